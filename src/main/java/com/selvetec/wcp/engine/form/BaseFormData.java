/*
 * Saves a submitted form as database rows and builds SQL text for table writes. The insert and
 * update entry points first load the form's column definitions. They then give unticked checkbox
 * groups an empty value, optionally store the user's kept column values, fill serial-number
 * columns, evaluate formula columns with the Nashorn script engine, and turn JSON-type sub-table
 * rows into strings. After that they write the main-table row and the relation-type sub-table
 * rows. The same formData map is changed in place at every step and returned to the caller. The
 * SQL builders read a table's column metadata, emit placeholders or literals by database type, and
 * rewrite the map so that empty values bind as null. The "user" attribute of the current Shiro
 * session supplies the creator fields.
 */
package com.selvetec.wcp.engine.form;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.FormColumnData;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.CodingSnService;
import com.selvetec.wcp.service.config.FormColumnDataService;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Being abstract, it is only instantiated through subclasses, which inherit the injected services
 * and the whole save pipeline below.
 */
public abstract class BaseFormData implements IFormData {

    /**
     * Used only for reading a single stored serial-number value when a manually numbered record is
     * updated.
     */
    @Autowired
    protected JdbcTemplate jdbcTemplate;
    /**
     * Named-parameter template, used so that a list of ids can be bound to one IN (:waitDeleteIds)
     * parameter when sub-table rows are removed.
     */
    @Autowired
    protected NamedParameterJdbcTemplate namedTemplate;
    @Autowired
    protected TableColumnService tableColumnService;
    @Autowired
    protected FormColumnService formColumnService;
    @Autowired
    protected CodingSnService codingSnService;
    @Autowired
    protected TableService tableService;
    @Autowired
    protected FormColumnDataService formColumnDataService;

    /**
     * Static and named after the base class, so every subclass logs under the same logger.
     */
    protected static final Logger logger = LoggerFactory.getLogger(BaseFormData.class);

    /**
     * The steps run in a fixed order. The serial number is taken with keyId 0, which marks a new
     * record. Formulas run after numbering, so they can read the generated number. The main row is
     * inserted next to obtain keyId, and relation sub-tables come last because each of their rows
     * needs that key. Kept values are saved before numbering and formulas, so they hold the raw
     * input. The result map carries the new key under "keyId" and the changed data under
     * "formData".
     */
    @Override
    public Map<String, Object> insert(Form form, Map<String, Object> formData) {
        List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(form.getFormId());
        // 处理checkbox控件值
        List<FormColumn> checkBoxFormColumnList = new ArrayList<FormColumn>();
        for (FormColumn formColumn : formColumnList) {
            // A checkbox group with nothing ticked sends no key. Writing "" makes the column
            // present, and the SQL builders here include only keys present in the map and bind an
            // empty value as null.
            if (formColumn.getControlType() != null && "checkboxs".equals(formColumn.getControlType())) {
                checkBoxFormColumnList.add(formColumn);
            }
        }
        for (FormColumn checkBoxformColumn : checkBoxFormColumnList) {
            if (formData.get(checkBoxformColumn.getColumnName()) == null) {
                formData.put(checkBoxformColumn.getColumnName(), "");
            }
        }
        // 处理保留字段值选项
        if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() == true) {
            saveKeepColumnDataList(form.getFormId(), formColumnList, formData);
        }
        // 处理自动生成编号控件
        formData = getCodeValue(formColumnList, formData, form, 0L);
        // 获取计算字段值
        formData = getFormulaValue(formColumnList, formData);
        // 获取子表控件存储在Json字段中的数据
        formData = getJsonSubTabValue(formColumnList, formData);
        // 添加主表数据 并获取主键id
        Long keyId = insert(form.getMainTableId(), formData);
        // 添加从表数据
        saveRelationSubTabData(formColumnList, formData, keyId);
        // 返回新增成功的数据
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("keyId", keyId);
        result.put("formData", formData);
        return result;
    }

    /**
     * Same pipeline as insert, but with the real keyId, so automatic numbering is skipped and
     * manual numbers are checked against the stored row. Unlike insert, kept values are saved
     * after numbering and formulas, so they include computed results.
     */
    @Override
    public Map<String, Object> update(Form form, Map<String, Object> formData, Long keyId) {
        List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(form.getFormId());
        // 处理checkbox控件值
        List<FormColumn> checkBoxFormColumnList = new ArrayList<FormColumn>();
        for (FormColumn formColumn : formColumnList) {
            if (formColumn.getControlType() != null && "checkboxs".equals(formColumn.getControlType())) {
                checkBoxFormColumnList.add(formColumn);
            }
        }
        for (FormColumn checkBoxformColumn : checkBoxFormColumnList) {
            if (formData.get(checkBoxformColumn.getColumnName()) == null) {
                formData.put(checkBoxformColumn.getColumnName(), "");
            }
        }
        // 处理自动生成编号控件
        formData = getCodeValue(formColumnList, formData, form, keyId);
        // 获取计算字段值
        formData = getFormulaValue(formColumnList, formData);
        // 获取子表控件存储在Json字段中的数据
        formData = getJsonSubTabValue(formColumnList, formData);
        // 处理保留字段值选项
        if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() == true) {
            saveKeepColumnDataList(form.getFormId(), formColumnList, formData);
        }
        // 更新数据
        Map<String, Object> result = new HashMap<String, Object>();
        // When the main-row update reports false, the relation sub-tables are left untouched, and
        // the flag is returned as "updateResult".
        boolean updateResult = update(form.getMainTableId(), formData, keyId);
        if (updateResult == true) {
            // 保存关联型子表数据
            saveRelationSubTabData(formColumnList, formData, keyId);
        }
        result.put("updateResult", updateResult);
        result.put("formData", formData);
        return result;
    }

    // 保存保留字段值列表
    @Override
    public void saveKeepColumnDataList(Long formId, List<FormColumn> formColumnList, Map<String, Object> formData) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        Map<String, Object> keepColumnDataMap = new HashMap<String, Object>();
        for (FormColumn formColumn : formColumnList) {
            String keepColumnName = "keepColumnDataCheck_" + formColumn.getColumnName();
            // The flag is compared through toString, so both the number 1 and the string "1"
            // select the column.
            if (formData.get(keepColumnName) != null && "1".equals(formData.get(keepColumnName).toString())) {
                keepColumnDataMap.put(formColumn.getColumnName(), formData.get(formColumn.getColumnName()));
                // 如果是关联选择框,并且设置了保存选择框高级HTML数据,额外保存保存选择框高级HTML数据
                switch (formColumn.getControlType()) {
                    case "text":
                        // For a text control whose data source type and save select type are both
                        // 1, the field named by saveSelectNameField is also kept, under that
                        // field's own name, so the stored set holds the paired field as well.
                        if (formColumn.getDataSourceType() != null && formColumn.getDataSourceType() == 1 && formColumn.getSaveSelectType() != null && formColumn.getSaveSelectType() == 1
                                && formColumn.getSaveSelectNameField() != null && !"".equals(formColumn.getSaveSelectNameField())) {
                            keepColumnDataMap.put(formColumn.getSaveSelectNameField(), formData.get(formColumn.getSaveSelectNameField()));
                        }
                        break;
                }
            }
        }
        FormColumnData formColumnData = new FormColumnData();
        QueryWrapper<FormColumnData> queryWrapper = new QueryWrapper<FormColumnData>();
        queryWrapper.eq("create_user_id", user.getUserId()).eq("form_id", formId);
        // Looks up the existing row by creator and form; MyBatis-Plus getOne expects at most one
        // match for this pair.
        formColumnData = formColumnDataService.getOne(queryWrapper);
        if (formColumnData == null) {
            // With no stored row, a fresh entity is created, and saveOrUpdate then inserts it
            // instead of updating.
            formColumnData = new FormColumnData();
        }
        formColumnData.setFormId(formId);
        formColumnData.setColumnDataJson(JSON.toJSONString(keepColumnDataMap));
        formColumnData.setCreateUserId(user.getUserId());
        formColumnData.setCreateUserName(user.getTrueName());
        // The creation time is reset on every save, so it records the latest save.
        formColumnData.setCreateTime(new Date());
        formColumnDataService.saveOrUpdate(formColumnData);
    }

    // 计算表达式值
    protected Map<String, Object> getFormulaValue(List<FormColumn> formColumnList, Map<String, Object> formData) {
        List<FormColumn> formulaFormColumnList = new ArrayList<FormColumn>();
        for (FormColumn formColumn : formColumnList) {
            if (formColumn.getControlType() != null && "formula".equals(formColumn.getControlType())) {
                formulaFormColumnList.add(formColumn);
            }
        }
        for (FormColumn formulaFormColumn : formulaFormColumnList) {
            if (formData.containsKey(formulaFormColumn.getColumnName()) == false) {
                continue;
            }
            String expression = formulaFormColumn.getExpression();
            if (StringUtils.isEmpty(expression)) {
                continue;
            }
            String expressionValue = "";
            try {
                // A new engine is created for each formula, so no script state carries over
                // between columns. If no engine named nashorn exists, this returns null and the
                // resulting exception is caught below.
                ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
                engine.eval("function fun(formData){" + expression + "}");
                Invocable invocable = (Invocable) engine;
                expressionValue = invocable.invokeFunction("fun", formData).toString();

            } catch (Exception ex) {
                // Any failure, whether a syntax error, a runtime error or a null result, stores a
                // fixed error message in the column instead of a value.
                expressionValue = "公式计算异常,请检查公式！";
            }
            formData.put(formulaFormColumn.getColumnName(), expressionValue);
        }
        return formData;
    }

    // 处理流水号 编号控件
    protected Map<String, Object> getCodeValue(List<FormColumn> formColumnList, Map<String, Object> formData, Form form, Long keyId) {
        List<FormColumn> serialFormColumnList = new ArrayList<FormColumn>();
        for (FormColumn formColumn : formColumnList) {
            if (formColumn.getControlType() != null && "serial".equals(formColumn.getControlType())) {
                serialFormColumnList.add(formColumn);
            }
        }
        for (FormColumn serialFormColumn : serialFormColumnList) {
            if (formData.containsKey(serialFormColumn.getColumnName()) == false) {
                continue;
            }
            try {
                Integer codingGetType = serialFormColumn.getCodingGetType();
                Long codingId = serialFormColumn.getCodingId();
                // A null coding type fails on unboxing here, and the error is logged by the catch
                // below.
                if (codingGetType == 0 && keyId.equals(0L)) {//0:自动取号
                    String sn = codingSnService.getCodingSn(codingId, formData);
                    String ret = codingSnService.saveCodingSn(codingId, sn, formData);
                    String codeValue = "";
                    // A non-empty result from saveCodingSn takes priority over the generated
                    // number; an empty result keeps sn.
                    if (!"".equals(ret)) {
                        codeValue = ret;
                    } else {
                        codeValue = sn;
                    }
                    formData.put(serialFormColumn.getColumnName(), codeValue);
                } else if (codingGetType == 1) {
                    Object columnValue = formData.get(serialFormColumn.getColumnName());
                    String sn = columnValue == null ? "" : columnValue.toString();
                    if (!sn.equals("")) {
                        // 判断是否修改过编号 防止重复存入流水号
                        if (keyId > 0L) {
                            Table table = tableService.getTableById(form.getMainTableId());
                            // Reads the current column value of this record by primary key.
                            // queryForObject expects exactly one row and throws otherwise; that
                            // exception is caught and logged below.
                            String strSql = "select " + serialFormColumn.getColumnName() + " from " + form.getMainTableName() + " where " + table.getPrimaryKey() + "=" + keyId;
                            String oldValue = this.jdbcTemplate.queryForObject(strSql, String.class);
                            if (StringUtils.isNotEmpty(oldValue)) {
                                // Skips registration and leaves the submitted value in formData as
                                // it is.
                                continue;
                            }
                        }
                        String ret = codingSnService.saveCodingSn(codingId, sn, formData);
                        String codeValue = "";
                        if (!"".equals(ret)) {
                            codeValue = ret;
                        } else {
                            codeValue = sn;
                        }
                        formData.put(serialFormColumn.getColumnName(), codeValue);
                    }
                } else if (codingGetType == 2) { // 2 :快速取号
                    Object columnValue = formData.get(serialFormColumn.getColumnName());
                    String sn = columnValue == null ? "" : columnValue.toString();
                    String ret = codingSnService.saveCodingSn(codingId, sn, formData);
                    // Type 2 only logs the save result; the submitted value in formData stays
                    // unchanged.
                    logger.info("ret={}", ret);
                }
            } catch (Exception ex) {
                logger.error("生成流水号出错：" + ex.getMessage(), ex);
            }
        }
        return formData;
    }

    // 子表控件存入数据到Json字段中
    protected Map<String, Object> getJsonSubTabValue(List<FormColumn> formColumnList, Map<String, Object> formData) {
        List<FormColumn> jsonSubTabFormColumnList = new ArrayList<FormColumn>();
        for (FormColumn formColumn : formColumnList) {
            if (formColumn.getControlType() != null && "listctrl".equals(formColumn.getControlType())) {
                if (formColumn.getListType() != null && formColumn.getListType() == 1) {
                    jsonSubTabFormColumnList.add(formColumn);
                }
            }
        }
        for (FormColumn jsonSubTabFormColumn : jsonSubTabFormColumnList) {
            String columnName = jsonSubTabFormColumn.getColumnName();
            if (formData.containsKey("subTabItems")) {
                Map<String, Object> subTabItems = (Map<String, Object>) formData.get("subTabItems");
                if (subTabItems.containsKey(columnName)) {
                    Map<String, Object> subTabData = (Map<String, Object>) subTabItems.get(columnName);
                    formData.put(columnName, JSONUtil.obj2String(subTabData.get("items")));
                }
            }
        }
        return formData;
    }

    // 保存关联型子表数据
    protected void saveRelationSubTabData(List<FormColumn> formColumnList, Map<String, Object> formData, Long keyId) {
        List<FormColumn> relationSubTabFormColumnList = new ArrayList<FormColumn>();
        for (FormColumn formColumn : formColumnList) {
            if (formColumn.getControlType() != null && "listctrl".equals(formColumn.getControlType())) {
                if (formColumn.getListType() != null && formColumn.getListType() == 0) {
                    relationSubTabFormColumnList.add(formColumn);
                }
            }
        }
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is formatted once, so every row written in this call shares the same
        // create and modify time.
        String dateNow = formatter.format(new Date());
        for (FormColumn relationTabFormColumn : relationSubTabFormColumnList) {
            String tableName = relationTabFormColumn.getTableName();
            // A table name written as $field$ is resolved at save time. For example,
            // "$targetTable$" uses the value of formData "targetTable". replace removes every "$"
            // sign, not only the outer two.
            if (tableName.startsWith("$") && tableName.endsWith("$")) {
                // 表名为$字段名$时, 取表单数据中该字段的值作为表名
                tableName = StringUtil.nullToEmpty(formData.get(tableName.replace("$", "")));
            }
            String columnName = relationTabFormColumn.getColumnName();
            String relationColumnName = relationTabFormColumn.getListCondition();
            String listHiddenParams = relationTabFormColumn.getListHiddenParams();
            Map<String, Object> hiddenParams = null;
            if (StringUtils.isNotEmpty(listHiddenParams)) {
                try {
                    // A parse failure is only logged, which leaves hiddenParams null; the delete
                    // step then treats onlyDeleteRelation as false.
                    hiddenParams = JSONUtil.string2Obj(listHiddenParams, new TypeReference<Map<String, Object>>() {
                    });
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
            // 获取表数据
            Table table = tableService.selectTable(tableName);
            String keyName = table.getPrimaryKey();
            if (formData.containsKey("subTabItems")) {
                Map<String, Object> subTabItems = (Map<String, Object>) formData.get("subTabItems");
                if (subTabItems.containsKey(columnName)) {
                    Map<String, Object> subTabData = (Map<String, Object>) subTabItems.get(columnName);
                    // 获取子表数据
                    List<Map<String, Object>> items = (List<Map<String, Object>>) subTabData.get("items");
                    // 挨个根据是否存在keyId保存
                    for (Map<String, Object> rowData : items) {
                        rowData.put(relationColumnName, keyId);
                        if (rowData.containsKey("id") && !rowData.get("id").toString().equals("")) { //修改
                            // Long.parseLong throws NumberFormatException for a non-numeric id,
                            // and nothing here catches it.
                            Long rowKeyId = Long.parseLong(rowData.get("id").toString());//取出id字段值
                            // "id" is removed before the row map is passed on as column data; the
                            // key travels separately as rowKeyId.
                            rowData.remove("id");
                            rowData.put("modify_time", dateNow);
                            update(table.getTableId(), rowData, rowKeyId);
                        } else { //新增
                            // Also clears an "id" key that is present but empty, so it is not
                            // passed on as column data.
                            rowData.remove("id");
                            rowData.put("create_user_id", user.getUserId());
                            rowData.put("create_user_name", user.getTrueName());
                            rowData.put("create_dept_id", user.getDeptId());
                            rowData.put("create_dept_name", user.getDeptName());
                            rowData.put("create_time", dateNow);
                            rowData.put("modify_time", dateNow);
                            Long rowKeyId = insert(table.getTableId(), rowData);
                            // Writes the generated key back into the row, which lives inside
                            // formData, so the returned formData shows the new ids.
                            rowData.put(keyName, rowKeyId);
                        }
                    }
                    // Every sub-table entry must carry a waitDeleteIds key, because toString is
                    // called on it without a null check.
                    String waitDeleteIds = subTabData.get("waitDeleteIds").toString();
                    if (waitDeleteIds.equals("") == false) {
                        boolean onlyDeleteRelation = getBooleanValueFromMap(hiddenParams, "onlyDeleteRelation");
                        List<Long> deleteIdList = new ArrayList<Long>();
                        // Blank parts are skipped; for example " 5, ,7" gives [5, 7]. A
                        // non-numeric part throws NumberFormatException.
                        for (String deleteId : waitDeleteIds.split(",")) {
                            String trimmedId = deleteId.trim();
                            if (!trimmedId.isEmpty()) {
                                deleteIdList.add(Long.parseLong(trimmedId));
                            }
                        }
                        if (!deleteIdList.isEmpty()) {
                            String strSql = "";
                            if (onlyDeleteRelation) {
                                // NamedParameterJdbcTemplate expands the list parameter into one
                                // placeholder per id inside IN(...).
                                strSql = "update " + tableName + " set " + relationColumnName + "=null where " + keyName + " in(:waitDeleteIds)";
                            } else {
                                strSql = "delete from " + tableName + " where " + keyName + " in(:waitDeleteIds)";
                            }
                            Map<String, Object> deleteParams = new HashMap<String, Object>();
                            deleteParams.put("waitDeleteIds", deleteIdList);
                            this.namedTemplate.update(strSql, deleteParams);
                        }
                        // The key is removed only when its value was non-empty; an empty
                        // waitDeleteIds stays in the entry.
                        subTabData.remove("waitDeleteIds");  //删除waitDeleteIds的值
                    }
                }
            }
        }
    }

    // 获取insert语句和参数
    protected String getInsertSql(Long tableId, Map<String, Object> formData, boolean insertPrimaryValue, String dbType) {
        Long primaryKeyValue = null;
        Table table = tableService.getTableById(tableId);
        String tableName = table.getTableName();
        String primaryKey = table.getPrimaryKey();
        StringBuffer ssql = new StringBuffer();
        StringBuffer sqlField = new StringBuffer();
        StringBuffer sqlValue = new StringBuffer();
        List<TableColumn> tableColumnList = tableColumnService.getColumnListByTableId(tableId);

        ssql.append("insert into " + tableName);

        List<TableColumn> primaryTableColumnList = tableColumnList.stream().filter(s -> s.getIsPrimary().equals("1")).collect(Collectors.toList());
        // The key value is set only when exactly one column is marked primary: type "2" generates
        // an id, type "1" uses 0, and anything else uses null. With zero or several primary
        // columns, the value stays null.
        if (primaryTableColumnList.size() == 1) {
            String isIdentity = primaryTableColumnList.get(0).getIsIdentity();
            if ("2".equals(isIdentity)) { //IsIdentity==2 由IdGenerater.getId生成主键
                primaryKeyValue = IdGenerater.getId();
            } else if ("1".equals(isIdentity)) {//IsIdentity==1 自增长字段, 设0
                primaryKeyValue = 0L;
            } else { //其他 null
                primaryKeyValue = null;
            }
        }

        sqlField.append("(");
        sqlValue.append(" values(");
        for (TableColumn tableColumn : tableColumnList) {
            String columnName = tableColumn.getColumnName();
            String formDataValue = "";
            try {
                formDataValue = StringUtil.nullToEmpty(formData.get(columnName));
                if (primaryKey.equals(columnName)) {
                    //PG自增长主键 参数设零, 生成sql去除主键字段
                    if (!"PG".equals(dbType) || insertPrimaryValue || !Long.valueOf(0L).equals(primaryKeyValue)) {
                        sqlField.append(columnName + ",");
                        sqlValue.append(":" + columnName + ",");
                    }
                    // A caller-supplied key is used only when insertPrimaryValue is true and the
                    // key exists in formData; an empty value binds as null. Otherwise the value
                    // computed above is bound.
                    if (insertPrimaryValue == true && formData.containsKey(columnName)) {
                        if (!"".equals(formDataValue)) {
                            formData.put(columnName, formDataValue);
                        } else {
                            formData.put(columnName, null);
                        }
                    } else {
                        formData.put(columnName, primaryKeyValue);
                    }
                } else {
                    if (formData.containsKey(columnName) == false) {
                        continue;
                    }
                    sqlField.append(columnName + ",");
                    // On PG and Oracle, datetime values pass through to_timestamp or to_date with
                    // 'yyyy-mm-dd hh24:mi:ss', so the bound value must be a string in that
                    // pattern. On PG, a tinyint is cast to INTEGER because every non-empty value
                    // is rebound as a string below.
                    if ("PG".equals(dbType) || "ORACLE".equals(dbType)) {
                        if ("datetime".equals(tableColumn.getDataType())) {
                            sqlValue.append(("PG".equals(dbType) ? "to_timestamp(" : "to_date(") + ":" + columnName + ",'yyyy-mm-dd hh24:mi:ss'),");
                        } else {
                            if ("PG".equals(dbType) && "tinyint".equals(tableColumn.getDataType())) {
                                sqlValue.append("CAST(:" + columnName + " AS INTEGER),");
                            } else {
                                sqlValue.append(":" + columnName + ",");
                            }
                        }
                    } else {
                        if ("PG".equals(dbType) && "tinyint".equals(tableColumn.getDataType())) {
                            sqlValue.append("CAST(:" + columnName + " AS INTEGER),");
                        } else {
                            sqlValue.append(":" + columnName + ",");
                        }
                    }
                    // The map is rewritten so that every non-empty value binds as its string form
                    // and an empty value binds as null.
                    if (!"".equals(formDataValue)) {
                        formData.put(columnName, formDataValue);
                    } else {
                        formData.put(columnName, null);
                    }
                }
            } catch (Exception ex) {
                //ignore
            }
        }
        // When no column was added, the field buffer holds only "(", and on PG the statement falls
        // back to default values.
        if ("PG".equals(dbType) && sqlField.length() == 1) {
            return "insert into " + tableName + " default values";
        }
        // Dropping the last character removes the trailing comma before the list is closed.
        ssql.append(sqlField.substring(0, sqlField.length() - 1) + ")");
        ssql.append(sqlValue.substring(0, sqlValue.length() - 1) + ")");
        return ssql.toString();
    }

    // insert语句,参数直接赋值到语句
    protected String getInsertSqlWithValue(Long tableId, Map<String, Object> formData, boolean insertPrimaryValue, String dbType) {
        Long primaryKeyValue = null;
        Table table = tableService.getTableById(tableId);
        String tableName = table.getTableName();
        String primaryKey = table.getPrimaryKey();
        StringBuffer ssql = new StringBuffer();
        StringBuffer sqlField = new StringBuffer();
        StringBuffer sqlValue = new StringBuffer();
        List<TableColumn> tableColumnList = tableColumnService.getColumnListByTableId(tableId);
        ssql.append("insert into " + tableName);
        List<TableColumn> primaryTableColumnList = tableColumnList.stream().filter(s -> s.getIsPrimary().equals("1")).collect(Collectors.toList());
        if (primaryTableColumnList.size() == 1) {
            String isIdentity = primaryTableColumnList.get(0).getIsIdentity();
            if ("2".equals(isIdentity)) { //IsIdentity==2 由IdGenerater.getId生成主键
                primaryKeyValue = IdGenerater.getId();
            } else if ("1".equals(isIdentity)) {//IsIdentity==1 自增长字段, 设0
                primaryKeyValue = 0L;
            } else { //其他 null
                primaryKeyValue = null;
            }
        }

        sqlField.append("(");
        sqlValue.append(" values(");
        for (TableColumn tableColumn : tableColumnList) {
            String columnName = tableColumn.getColumnName();
            String formDataValue = "";
            try {
                formDataValue = StringUtil.nullToEmpty(formData.get(columnName));
                if (primaryKey.equals(columnName)) {
                    if (insertPrimaryValue == true && formData.containsKey(columnName)) {
                        if (!"".equals(formDataValue)) {
                            formData.put(columnName, formDataValue);
                        } else {
                            formData.put(columnName, null);
                        }
                    } else {
                        // The key value is resolved before it is appended, so the literal below is
                        // the final value. A null value is concatenated as the text null.
                        formData.put(columnName, primaryKeyValue);
                    }
                    //PG自增长主键 参数设零, 生成sql去除主键字段
                    if (!"PG".equals(dbType) || insertPrimaryValue || !Long.valueOf(0L).equals(primaryKeyValue)) {
                        sqlField.append(columnName + ",");
                        sqlValue.append(formData.get(columnName) + ",");
                    }
                } else {
                    if (formData.containsKey(columnName) == false) {
                        continue;
                    }
                    // 处理空值
                    if (!"".equals(formDataValue)) {
                        switch (tableColumn.getDataType()) {
                            case "int":
                            case "float":
                            case "decimal":
                            case "bit":
                            case "tinyint":
                            case "bigint":
                                // A non-numeric value throws here, before anything is appended, so
                                // the column is left out and the error is logged below.
                                String numberValue = new java.math.BigDecimal(formDataValue.trim()).toString();
                                sqlField.append(columnName + ",");
                                sqlValue.append(numberValue + ",");
                                break;
                            case "varchar":
                            case "text": //将内部单引号替换成两个单引号
                                sqlField.append(columnName + ",");
                                sqlValue.append("'" + formDataValue.replace("'", "''") + "',");
                                break;
                            case "datetime":
                                sqlField.append(columnName + ",");
                                // PG and Oracle wrap the quoted date string in to_timestamp or
                                // to_date with the fixed pattern; other databases receive the
                                // plain quoted string.
                                if ("PG".equals(dbType) || "ORACLE".equals(dbType)) {
                                    sqlValue.append(("PG".equals(dbType) ? "to_timestamp('" : "to_date('") + formDataValue.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss'),");
                                } else {
                                    if ("PG".equals(dbType) && "tinyint".equals(dbType)) {
                                        sqlValue.append("CAST('" + formDataValue + "' AS INTEGER),");
                                    } else {
                                        sqlValue.append("'" + formDataValue.replace("'", "''") + "',");
                                    }
                                }
                                break;
                            default:
                                String s = "无法识别类型";
                                break;
                        }
                    } else {
                        sqlField.append(columnName + ",");
                        sqlValue.append("null,");
                    }
                }
            } catch (Exception ex) {
                logger.error("生成批量插入语句异常", ex);
            }
        }
        if ("PG".equals(dbType) && sqlField.length() == 1) {
            return "insert into " + tableName + " default values";
        }
        ssql.append(sqlField.substring(0, sqlField.length() - 1) + ")");
        ssql.append(sqlValue.substring(0, sqlValue.length() - 1) + ")");
        return ssql.toString();
    }

    // 获取更新语句和参数
    protected String getUpdateSql(Long tableId, Map<String, Object> formData, Long keyId, String dbType) {
        Table table = tableService.getTableById(tableId);
        String tableName = table.getTableName();
        String primaryKey = table.getPrimaryKey();
        StringBuffer ssql = new StringBuffer();
        StringBuffer sqlField = new StringBuffer();
        List<TableColumn> tableColumnList = tableColumnService.getColumnListByTableId(tableId);

        ssql.append("update " + tableName + " set ");
        for (TableColumn tableColumn : tableColumnList) {
            String formDataValue = "";
            tableColumn.getDataType();
            String columnName = tableColumn.getColumnName();
            if (formData.containsKey(columnName)) {
                try {
                    formDataValue = StringUtil.nullToEmpty(formData.get(columnName));
                    if ("PG".equals(dbType) || "ORACLE".equals(dbType)) {
                        if ("datetime".equals(tableColumn.getDataType())) {
                            sqlField.append(columnName + ("PG".equals(dbType) ? "=to_timestamp(" : "=to_date(") + ":" + columnName + ",'yyyy-mm-dd hh24:mi:ss'),");
                        } else {
                            if ("PG".equals(dbType) && "tinyint".equals(tableColumn.getDataType())) {
                                sqlField.append(columnName + "=CAST(:" + columnName + " AS INTEGER),");
                            } else {
                                sqlField.append(columnName + "=:" + columnName + ",");
                            }
                        }
                    } else {
                        if ("PG".equals(dbType) && "tinyint".equals(tableColumn.getDataType())) {
                            sqlField.append(columnName + "=CAST(:" + columnName + " AS INTEGER),");
                        } else {
                            sqlField.append(columnName + "=:" + columnName + ",");
                        }
                    }
                    if (!"".equals(formDataValue)) {
                        formData.put(columnName, formDataValue);
                    } else {
                        formData.put(columnName, null);
                    }
                } catch (Exception ex) {
                    //ignore
                }
            }
        }
        long count = tableColumnList.stream().filter(a -> "fulltext_state".equals(a.getColumnName())).count();
        // When the table has a fulltext_state column and the caller did not set it, each update
        // resets it to 0.
        if(count > 0 && !formData.containsKey("fulltext_state")) {
            sqlField.append("fulltext_state=:fulltext_state,");
            formData.put("fulltext_state", 0);
        }
        ssql.append(sqlField.substring(0, sqlField.length() - 1));
        ssql.append(" where " + primaryKey + "=:" + primaryKey);
        // The key is put into the map after the set list is built, so :pk binds keyId. If the key
        // column also appears in the set list, it binds keyId too, since both placeholders share
        // one name.
        formData.put(primaryKey, keyId);
        return ssql.toString();
    }

    /**
     * Returns true only when the value's text is "true" in any letter case; for example true or
     * "TRUE" give true, and "1" or "yes" give false. A null map, a missing key or a null value all
     * give false.
     */
    private boolean getBooleanValueFromMap(Map<String, Object> map, String paramName) {
        boolean ret = false;
        if (map != null && map.containsKey(paramName) && map.get(paramName) != null) {
            try {
                ret = Boolean.valueOf(map.get(paramName).toString());
            } catch (Exception ex) {
            }
        }
        return ret;
    }

}
