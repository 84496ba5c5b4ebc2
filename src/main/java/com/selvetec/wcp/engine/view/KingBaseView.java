/*
 * Builds and runs the paged list query for one configured view, then shapes the returned rows. One
 * SQL body is assembled from the view's stored select, from and where parts. It then adds
 * relation, classification and combination filters, condition-column and advanced conditions, an
 * id list, user custom SQL, row and file permissions, a security-level cap and keyword search.
 * Values such as module and table ids seed an ExpressionParser that resolves ${} placeholders in
 * the stored fragments. The body is counted, wrapped for ordering, wrapped again with ROWNUM for
 * paging and executed through jdbcTemplate. The rows are then post-processed for formula,
 * output-format and tree columns.
 */
package com.selvetec.wcp.engine.view;

import com.fasterxml.jackson.core.type.TypeReference;
import com.selvetec.wcp.common.AuthorizeUtil;
import com.selvetec.wcp.common.CustomSqlGuard;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KingBaseView extends BaseView {

	private static final Logger logger = LoggerFactory.getLogger(KingBaseView.class);
    
    /**
     * Delegates with advancedConditions set to null, so no advanced-condition SQL is appended.
     */
    @Override    
    public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput, String inputObj,
            Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds, String classificationTreeTexts,
            String combinationConditions, String ids) throws ScriptException, NoSuchMethodException {
        return getBusinessDatas(viewId, pageInput, inputObj, subtabId, relationTableId, relationKeyId, classificationTreeIds,
                classificationTreeTexts, combinationConditions, ids, null);
    }
    
    //加载多行表列表数据
    @Override
    @SuppressWarnings("unchecked")
    public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput, String inputObj,
            Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds, String classificationTreeTexts,
            String combinationConditions, String ids, String advancedConditions) throws ScriptException, NoSuchMethodException {
        // Stays null when inputObj is null, which later skips the condition-column SQL.
        Map<String, Object> conditionColumnIdValues = null;
        if (inputObj != null)
            conditionColumnIdValues = JSONUtil.string2Obj(inputObj, new TypeReference<Map<String, Object>>() {
            });//查询条件字段自动值（值为：列名/字段ID/值）
        //视图
        View view = null;
        //视图表达式运算字段
        List<ViewColumn> formulaViewColumns = new ArrayList<ViewColumn>();
        //视图输出格式转换字段
        List<ViewColumn> outFormatViewColumns = new ArrayList<ViewColumn>();
        //查询条件字段
        List<ViewConditionColumn> viewConditionColumns = null;
        if (viewId != null && viewId > 0) {
            view = viewService.getViewById(viewId);
            List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
            // Columns are sorted by two independent checks, so a column with content type 1 and a
            // nonzero data type lands in both lists.
            for (ViewColumn viewColumn : viewColumnList) {
                //筛选视图表达式运算字段
                if (viewColumn.getContentType() != null && viewColumn.getContentType() == 1) {
                    formulaViewColumns.add(viewColumn);
                }
                //筛选视图输出格式转换字段
                if (viewColumn.getDataType() != null && viewColumn.getDataType() != 0) {
                    outFormatViewColumns.add(viewColumn);
                }
            }
            viewConditionColumns = viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
        }
        String sqlWhere = "";
        Map<String, String> params = new HashMap<String, String>();
        // These string values become parser globals and are also used for the relation lookup
        // below.
        params.put("moduleId", view.getModuleId().toString());
        params.put("mainTableName", view.getMainTableName());
        params.put("mainTableId", view.getMainTableId().toString());
        // Applies only when both relation values are given: a positive key turns the related
        // record into a subtab filter, while a key of zero or below gives 1<>1, so no rows match.
        if (relationTableId != null && relationKeyId != null) {
            if (relationKeyId > 0) {
                Table relationTable = tableService.getTableById(relationTableId);
                params.put("relationKeyId", relationKeyId.toString());
                params.put("relationTableId", relationTableId.toString());
                params.put("relationModuleId", relationTable.getModuleId().toString());
                // 获取关联对象的数据
                Map<String, Object> formData = iFormData.getDataByPrimaryKey(relationTableId, relationKeyId);

                // The relation ids are added to the loaded record so getSubtabSqlWhere receives
                // them alongside the record's own fields.
                formData.put("relationKeyId", relationKeyId);
                formData.put("relationTableId", relationTableId);
                formData.put("relationModuleId", relationTable.getModuleId());
                sqlWhere = getSubtabSqlWhere(subtabId, formData);
            } else
                sqlWhere = "1<>1";
        }
        // params always holds at least the three view entries here, so the parser is always seeded
        // with them.
        ExpressionParser parser = new ExpressionParser();
        // 加入全局变量（模块ID、表ID、表名等）
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                parser.put(key, params.get(key));
            }
        }
        //------------------------------------------分类树查询条件代码开始-----------------------------------------------------------
        try {
            // The classification filter has its placeholders resolved, then is AND-ed onto any
            // relation filter; any exception is rethrown unchecked.
            if (classificationTreeIds != null && !"".equals(classificationTreeIds)) {
                String classSqlWhere = getClassificationSqlWhere(classificationTreeIds, classificationTreeTexts);
                if (!"".equals(classSqlWhere)) {
                    //调用表达式解析
                    if (classSqlWhere.contains("${"))
                        classSqlWhere = parser.parsing(classSqlWhere);
                    if ("".equals(sqlWhere))
                        sqlWhere = classSqlWhere;
                    else
                        sqlWhere = sqlWhere + " and " + classSqlWhere;
                    logger.info("***********sb:" + classSqlWhere);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //------------------------------------------分类树查询条件代码结束-----------------------------------------------------------
        //------------------------------------------组合查询条件代码开始-----------------------------------------------------------
        try {
            //调用组合查询条件
            if (combinationConditions != null && !"".equals(combinationConditions)) { // Json格式的组合查询条件
                // Appended to sqlWhere in the same way as the classification filter, but without
                // placeholder parsing.
                String conditionsSqlWhere = getCombinationConditionsSqlWhere(combinationConditions);
                if (!"".equals(conditionsSqlWhere)) {
                    if ("".equals(sqlWhere))
                        sqlWhere = conditionsSqlWhere;
                    else
                        sqlWhere = sqlWhere + " and " + conditionsSqlWhere;
                    logger.info("***********sb:" + conditionsSqlWhere);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        //------------------------------------------组合查询条件代码结束-----------------------------------------------------------
        //1. 视图基表SQL语句		
        StringBuffer sbrLastSql = new StringBuffer();
        // sbrSql holds the single query body, sbrUnion holds either that body or a union of
        // per-field search queries, and sbrLastSql wraps the result as a derived table for
        // ordering.
        StringBuffer sbrUnion = new StringBuffer();
        StringBuffer sbrSql = new StringBuffer();
        // When the stored select is empty, neither "select" nor the "select * from (" wrapper is
        // written.
        if (!"".equals(view.getSqlSelect())) {
            sbrSql.append("select " + view.getSqlSelect());
            sbrLastSql.append("select * from (");
        }
        if (!"".equals(view.getSqlFrom()))
            sbrSql.append(" from " + view.getSqlFrom());
        //视图条件开始
        sbrSql.append(" where 1=1");
        if (view.getSqlWhere() != null && !"".equals(view.getSqlWhere().trim())) {
            String where = view.getSqlWhere();
            if (where.contains("${"))
                where = parser.parsing(where);
            sbrSql.append(" and (" + where + ")");
        }
        //5. 查询条件字段自动SQL
        if (viewConditionColumns != null && conditionColumnIdValues != null) {
            String conditionColumnSql = getConditionColumnSql(viewConditionColumns, conditionColumnIdValues);
            if (conditionColumnSql != null && !"".equals(conditionColumnSql.trim()))
                sbrSql.append(" and (" + conditionColumnSql + ")");
        }
        //高级查询条件字段动态获取sql
        if (advancedConditions != null) {
            String advancedSql = getAdvancedConditionsSql(advancedConditions, view.getMainTableId());
            if (advancedSql != null && !"".equals(advancedSql.trim()))
                sbrSql.append(" and (" + advancedSql + ")");
        }
        //指定主表查询记录
        if (ids != null && !"".equals(ids)) {
            // buildIdList turns the raw list into SQL literals, e.g. "5, 'a'" becomes 5,'a' inside
            // the IN list.
            sbrSql.append(" and (" + view.getIdField() + " in (" + buildIdList(ids) + "))");
        }
        //关联键值查询
        if (sqlWhere != null && !"".equals(sqlWhere.trim())) {
            sbrSql.append(" and (" + sqlWhere + ")");
        }
        //视图条件结束
        //6. 用户自定义SQL语言
        if (pageInput.getCustomSql() != null && !"".equals(pageInput.getCustomSql())) {
            // The text is decoded and its placeholders resolved before validation, so substituted
            // values are checked as part of the final fragment.
            String customSql = CustomSqlGuard.decode(pageInput.getCustomSql());
            if (customSql.contains("${")) {
                customSql = parser.parsing(customSql);
            }
            // 校验自定义SQL
            CustomSqlGuard.validate(customSql, "oracle");
            sbrSql.append(" and (" + customSql + ")");
        }

        //7. 加入数据权限判断
        Table table = tableService.getTableById(view.getMainTableId());
        Module module = moduleService.getByIdModule(view.getModuleId());
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        String dataAuthorizeSql = "";
        boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();
        if (view.getEnableModuleDataAuthorize() != null && view.getEnableModuleDataAuthorize() && isMainTable) {
            if (module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize()
                    && module.getEnableDataItemAuthorize() != null && module.getEnableDataItemAuthorize()) {
                //数据行权限
                List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(),
                        user.getUserId(), 0);
                // An empty permission condition becomes " and 1<>1", hiding every row unless the
                // file-permission branch widens it.
                String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
                if (!"".equals(conditionSql))
                    dataAuthorizeSql = conditionSql;
                else
                    dataAuthorizeSql = " and 1<>1";
                //数据文件权限
                if (module.getEnableFilePermission() != null && module.getEnableFilePermission()) {
                    // The first five characters, the leading " and " that the fragments above
                    // start with, are dropped. The row condition is then OR-ed with an EXISTS over
                    // personal and department file grants. A department grant matches when the
                    // user's department code starts with the granted department's code.
                    if (!dataAuthorizeSql.equals(""))
                        dataAuthorizeSql = dataAuthorizeSql.substring(5) + " or ";
                    else
                        dataAuthorizeSql = " and";
                    //人员权限
                    dataAuthorizeSql += " exists (select 1 from sys_file_permission_detail as per where per.module_id="
                            + view.getModuleId() + " and per.table_id=" + view.getMainTableId() + " and per.key_id="
                            + view.getMainTableName() + "." + view.getIdField()
                            + " and per.permission_type=0 and per.object_type=0 and object_id="
                            + user.getUserId();
                    //部门权限
                    dataAuthorizeSql += " union all select 1 from sys_file_permission_detail as per,sys_dept as dp where per.object_id = dp.dept_id and per.module_id="
                            + view.getModuleId() + " and per.table_id=" + view.getMainTableId() + " and per.key_id="
                            + view.getMainTableName() + "." + view.getIdField() + " and per.permission_type=0 and per.object_type=1 and '"
                            + user.getDept().getDeptCode() + "' like concat(dp.dept_code,'%'))";
                }
            }
        }
        // A fragment without a leading " and " is wrapped, e.g. "a=1 or exists(...)" becomes " and
        // (a=1 or exists(...))".
        if (!dataAuthorizeSql.equals("")) {
            if (!dataAuthorizeSql.startsWith(" and "))
                dataAuthorizeSql = " and (" + dataAuthorizeSql + ")";
            sbrSql.append(dataAuthorizeSql);
        }

        //8. 加入保密判断
        if (module.getEnableDataSecret() != null && module.getEnableDataSecret()) {
            // A user with no level counts as 0 and then sees only rows whose security_code is null
            // or at most 0.
            int userSecurityLevel = 0;
            if (user.getSecurityLevel() != null)
                userSecurityLevel = user.getSecurityLevel();
            sbrSql.append(" and (" + view.getMainTableName() + ".security_code is null or " + view.getMainTableName()
                    + ".security_code<=" + userSecurityLevel + ")");
        }
        //全文检索(使用replace方法防止SQL注入漏洞)
        if (pageInput.getSearchText() != null && !"".equals(pageInput.getSearchText().trim())
                && view.getDefaultSearchFields() != null && !"".equals(view.getDefaultSearchFields())) {
            // Each default search field gets its own copy of the body with a LIKE filter and any
            // group by. The copies are joined with union, e.g. fields "name,code" give
            // body-and-name-like union body-and-code-like.
            String[] defaultSearchFieldsArray = view.getDefaultSearchFields().split("\\,");
            int i = 1;
            //搜索关键词替换
            String searchText = pageInput.getSearchText().trim();
            if (StringUtils.isNotEmpty(view.getDefaultSearchTextReplace()) && StringUtils.isNotEmpty(searchText) && defaultSearchFieldsArray.length > 0){
                //格式：特殊词1,特殊词2,特殊词3|返回替换后的值;特殊词1,特殊词2,特殊词3|返回替换后的值;
                //例如：车辆类型|app:APP车辆对象;
                //$上验|180017;
                String[] relpaceGroups=view.getDefaultSearchTextReplace().split(";");
                for (String replaceGroup:relpaceGroups) {
                    String[] groupParts = replaceGroup.split("\\|");
                    if (groupParts.length==2){
                        String[] replaceTexts = groupParts[0].split(",");
                        String targetText = groupParts[1];
                        if (replaceTexts.length > 0)
                        {
                            for (String replaceText:replaceTexts) {
                                searchText = searchText.replace(replaceText,targetText);
                            }
                        }
                    }
                }
            }
            //转义单引号
            searchText = searchText.replace("'", "''");
            for (String defaultSearchField : defaultSearchFieldsArray) {
                // Concatenating sbrSql copies its current text, so each field's query shares the
                // same filters built so far.
                String sqlTemp = sbrSql
                        + " and " + defaultSearchField + " like '%" + searchText + "%'";
                //添加分组功能
                if (StringUtils.isNotEmpty(view.getSqlGroupColumns()))
                     sqlTemp = sqlTemp + " group by " + view.getSqlGroupColumns();
                //非最后一个条件后接union
                if (i < defaultSearchFieldsArray.length)
                    sbrUnion.append(sqlTemp + " union ");
                else
                    sbrUnion.append(sqlTemp);
                i++;
            }
        } else {
            // sbrUnion now refers to the same buffer as sbrSql, so the group by is appended to the
            // body itself.
            sbrUnion = sbrSql;
             //添加分组功能
            if (StringUtils.isNotEmpty(view.getSqlGroupColumns()))
                sbrUnion.append(" group by " + view.getSqlGroupColumns());
        }
        //总记录数
        String ssqlCount = "select count(1) from (" + sbrUnion + ") t";

        Integer total = jdbcTemplate.queryForObject(ssqlCount , Integer.class);
        sbrLastSql.append(sbrUnion + ") t");
        //自定义排序
        String sortClause = null;
        // The client sort is used only if buildSortClause accepts every field and direction; a
        // null result falls back to the view's stored order.
        if (pageInput.getSort() != null && !"".equals(pageInput.getSort())) {
            sortClause = buildSortClause(pageInput.getSort(), pageInput.getOrder());
        }
        if (sortClause != null && !"".equals(sortClause)) {
            sbrLastSql.append(" order by " + sortClause);
        } else {
            //排序字段
            if (StringUtils.isNotEmpty(view.getSqlOrder())) {
                sbrLastSql.append(" order by " + view.getSqlOrder());
            }
        }

        //分页
        StringBuilder finalSql = new StringBuilder();
        // ROWNUM is taken over the already ordered derived table, so the numbering follows the
        // order by above.
        finalSql.append("SELECT * FROM (SELECT ROWNUM AS RN , tt.* FROM ("); //KingBase
        finalSql.append(sbrLastSql + ") tt )");
        if (view.getEnablePagination() && pageInput.getRows() != 0 && pageInput.getPage() != 0) {
            Integer pageSize = pageInput.getRows();
            // Page 3 with 20 rows gives startIndex 40 and RN between 41 and 60. Paging is skipped
            // when either value is 0 or the view disables pagination.
            Integer startIndex = (pageInput.getPage() - 1) * pageSize;
            finalSql.append(" WHERE RN BETWEEN " + (startIndex + 1) + " AND " + (startIndex + pageSize));
        }

        //执行SQL
        List<Map<String, Object>> rows = null;
        DataTableVO<Map<String, Object>> dto = null;
        try{
            // The result keeps the earlier count as total and the final paged SQL as querySql.
            rows = jdbcTemplate.queryForList(finalSql.toString());
            dto = new DataTableVO<Map<String, Object>>();
            dto.setTotal(total);
            dto.setQuerySql(finalSql.toString());
        }catch (Exception ex){
            throw new RuntimeException(ex);
        }

        //表达式运算字段（字段内容类型为表达式运算时使用表达式运算出结果）
        rows = getFormulaRows(formulaViewColumns, rows);
        //输出格式转换字段
        rows = getOutFormateRows(outFormatViewColumns, rows);
        //如果树形数据（添加State和iconCls值）
        if (view.getListStyleType() == 4 && !StringUtils.isEmpty(view.getTreeParentColumnName())) {
            // Tree styling applies to list style type 4. A row whose parent value is neither null
            // nor "0" gets _parentId and marks that parent as having children. Every row that has
            // the parent column starts open with the icon.
            String parentColumnName = view.getTreeParentColumnName();
            //父ID集合
            Map<String, Object> hasChildRows = new HashMap<String, Object>();
            String iconCls = "fa fa-file-o";
            if (!StringUtils.isEmpty(view.getTreeNodeIconCls())) {
                iconCls = view.getTreeNodeIconCls();
            }
            for (Map<String, Object> map : rows) {
                if (map.containsKey(parentColumnName)) {
                    if (map.get(parentColumnName) != null && !map.get(parentColumnName).toString().equals("0")) {
                        map.put("_parentId", map.get(parentColumnName));
                        hasChildRows.put(map.get(parentColumnName).toString(), true);
                    }
                    map.put("state", "open");
                    map.put("iconCls", iconCls);
                }
            }
            //设置关闭状态
            for (Map<String, Object> map : rows) {
                String idField = view.getIdField();
                // A second pass closes each row whose id, compared as a string, appears as some
                // row's parent, e.g. id 7 is closed when a child carries parent 7.
                if (hasChildRows.containsKey(map.get(idField).toString())) {
                    map.put("state", "closed");
                }
            }
        }

        // The rows were changed in place, so the returned rows carry the tree fields added above.
        dto.setRows(rows);

        return dto;
    }

    /**
     * Splits on commas, trims, strips one pair of surrounding quotes and emits integer tokens bare
     * and others quoted with inner quotes doubled. For example, "12,'ab',x'y" becomes
     * 12,'ab','x''y', and an empty token becomes ''.
     */
    private static String buildIdList(String ids) {
        StringBuilder list = new StringBuilder();
        for (String token : ids.split(",")) {
            String id = token.trim();
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
                id = id.substring(1, id.length() - 1);
            if (list.length() > 0)
                list.append(",");
            if (id.matches("-?\\d+"))
                list.append(id);
            else
                list.append("'").append(id.replace("'", "''")).append("'");
        }
        return list.toString();
    }

    /**
     * Pairs sort fields with directions by position, so sort "name,age" with order "desc" gives
     * "name desc,age". The whole clause becomes null if any field fails isColumnName or any
     * direction is neither asc, desc nor blank.
     */
    private static String buildSortClause(String sort, String order) {
        String[] sortFields = sort.split(",");
        String[] orders = order == null ? new String[0] : order.split(",");
        StringBuilder clause = new StringBuilder();
        for (int i = 0; i < sortFields.length; i++) {
            String field = sortFields[i].trim();
            if (!isColumnName(field))
                return null;
            if (clause.length() > 0)
                clause.append(",");
            clause.append(field);
            if (i < orders.length) {
                String direction = orders[i].trim();
                if ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction))
                    clause.append(" ").append(direction);
                else if (!"".equals(direction))
                    return null;
            }
        }
        return clause.toString();
    }

    /**
     * Accepts names that do not start with a digit and contain only letters, digits, '_' or '.',
     * so "t.name" passes while "1col" and "name desc" fail. Character.isLetterOrDigit also admits
     * non-ASCII letters.
     */
    private static boolean isColumnName(String name) {
        if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0)))
            return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '.')
                return false;
        }
        return true;
    }
}
