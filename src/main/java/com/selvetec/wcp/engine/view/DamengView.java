/*
 * Builds and runs a paged query over a configured view on a Dameng database, returning one page of
 * rows together with the total count and the executed SQL. The main overload loads the view and
 * its columns, then collects WHERE fragments from the related parent record, classification tree,
 * combination conditions, view SQL, condition columns, advanced conditions, id list, grid custom
 * SQL, data permissions and security level. Each fragment is appended as " and (...)" after "where
 * 1=1". Search text turns the query into a union with one branch per search field. A count over
 * that union gives the total, and a ROWNUM wrapper cuts out the page. The rows then go through the
 * formula and format steps and, for tree grids, get parent and open/closed markers.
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

/**
 * 达梦视图功能业务处理类
 */
public class DamengView extends BaseView{

    private static final Logger logger = LoggerFactory.getLogger(DamengView.class);

    /**
     * Same as the full overload with advancedConditions passed as null, so no advanced filter is
     * added.
     */
    @Override
    public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
                                                             String inputObj, Long subtabId,
                                                             Long relationTableId, Long relationKeyId,
                                                             String classificationTreeIds, String classificationTreeTexts,
                                                             String combinationConditions, String ids
    ) throws ScriptException, NoSuchMethodException {
        return getBusinessDatas(viewId, pageInput,
                inputObj, subtabId,
                relationTableId, relationKeyId,
                classificationTreeIds, classificationTreeTexts,
                combinationConditions, ids, null);
    }

    /**
     * inputObj is a JSON object mapping condition column ids to values, and ids is a
     * comma-separated key list. relationTableId and relationKeyId select the parent record when
     * the view is shown as a subtab. The result holds the total of the unpaged query, the current
     * page rows and the final SQL text.
     */
    @Override
    public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
                                                             String inputObj, Long subtabId,
                                                             Long relationTableId, Long relationKeyId,
                                                             String classificationTreeIds, String classificationTreeTexts,
                                                             String combinationConditions, String ids,
                                                             String advancedConditions) throws ScriptException, NoSuchMethodException {

        // Stays null when inputObj is null, and the condition column filter further down is then
        // skipped.
        Map<String, Object> conditionColumnIdValues = null;    //条件列Id值

        if (inputObj != null) {
            conditionColumnIdValues = JSONUtil.string2Obj(inputObj, new TypeReference<Map<String, Object>>() {
            });
        }


        View view = null;
        List<ViewColumn> formulaViewColumns = new ArrayList<>();    // 需要进行运算的视图列
        List<ViewColumn> outFormatViewColumns = new ArrayList<>();  // 需要进行格式化的视图列
        List<ViewConditionColumn> viewConditionColumns = null;
        // Columns are sorted into two lists that may overlap: contentType 1 goes to the formula
        // list, and any non-zero dataType goes to the format list.
        if (viewId != null && viewId > 0) {
            //查出视图数据
            view = viewService.getViewById(viewId);
            //查出视图列数据
            List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
            for (ViewColumn viewColumn : viewColumnList) {
                // 查出内容类型为公式的视图列项
                if (viewColumn.getContentType() != null && viewColumn.getContentType() == 1) {
                    formulaViewColumns.add(viewColumn);
                }
                //只要不是默认格式  全部保存至输出列表中  等待内容格式化
                if (viewColumn.getDataType() != null && viewColumn.getDataType() != 0) {
                    outFormatViewColumns.add(viewColumn);
                }
            }

            //查出视图条件列数据
            viewConditionColumns = viewConditionColumnService.getViewConditionColumnListByViewId(viewId);

        }
        //取出的被授权过的权限数据
        String sqlWhere = "";
        Map<String, String> params = new HashMap<>();
        // These values are what ${...} placeholders in classification SQL, the view's WHERE and
        // the grid custom SQL are resolved against.
        params.put("moduleId", view.getModuleId().toString());
        params.put("mainTableName", view.getMainTableName());
        params.put("mainTableId", view.getMainTableId().toString());


        if (relationTableId != null && relationKeyId != null) {

            // A positive key limits the rows to the subtab records of that parent: the parent's
            // row is loaded, tagged with its key, table and module ids, and handed to
            // getSubtabSqlWhere.
            if (relationKeyId > 0) {
                //查出子表数据  即滚动列表sql
                Table relationTable = tableService.getTableById(relationTableId);
                //子表参数
                //关联表Id  主键Id
                params.put("relationKeyId", relationKeyId.toString());
                // The relation keys are added to the placeholder values only in this branch, so
                // ${relationKeyId} resolves only when a parent key was given.
                params.put("relationTableId", relationTableId.toString());

                //子表的模块Id
                params.put("relationModuleId", relationTable.getModuleId().toString());
                // 查询数据
                Map<String, Object> formData = this.iFormData.getDataByPrimaryKey(relationTableId, relationKeyId);
                //主表参数
                //视图主键Id
                formData.put("relationKeyId", relationKeyId);
                //视图主表Id
                formData.put("relationTableId", relationTableId);
                //视图主表模块Id
                formData.put("relationModuleId", relationTable.getModuleId());
                // 权限设置 查询出子表数据sql
                sqlWhere = getSubtabSqlWhere(subtabId, formData);
            } else {
                // A zero or negative parent key yields a condition that is never true, so the
                // subtab shows no rows.
                sqlWhere="1<>1";
            }
        }

        // Every entry of params becomes a placeholder value; combination conditions and condition
        // column SQL are not passed through this parser.
        ExpressionParser parser = new ExpressionParser();
        //把参数放入exp表达式中
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                parser.put(key, params.get(key));
            }
        }


        try {
            // 判断传过来的是否有分类树数据
            if (classificationTreeIds != null && !"".equals(classificationTreeIds)) {
                String classSqlWhere = getClassificationSqlWhere(classificationTreeIds, classificationTreeTexts);
                if (!"".equals(classSqlWhere)) {
                    // 判断是否有键值替换情况
                    if (classSqlWhere.contains("${")) {
                        // 重新解析
                        classSqlWhere = parser.parsing(classSqlWhere);
                    }
                    // Fragments joined here get no parentheses of their own; the combined sqlWhere
                    // is wrapped as a whole when it is appended to the query.
                    if ("".equals(sqlWhere)) {
                        sqlWhere = classSqlWhere;
                    } else {
                        sqlWhere = sqlWhere + " and " + classSqlWhere;
                    }
                    logger.info("***********sb:" + classSqlWhere);
                }
            }
        } catch (Exception exception) {
            // Any failure while building the classification filter stops the query as an unchecked
            // exception.
            throw new RuntimeException(exception);
        }


        try {
            // 判断传过来的综合查询条件是否有
            if (combinationConditions != null && !"".equals(combinationConditions)) {
                String conditionsSqlWhere = getCombinationConditionsSqlWhere(combinationConditions);
                if (!"".equals(conditionsSqlWhere)) {
                    if ("".equals(sqlWhere)) {
                        sqlWhere = conditionsSqlWhere;
                    } else {
                        sqlWhere = sqlWhere + " and " + conditionsSqlWhere;
                    }
                    logger.info("***********sb:" + conditionsSqlWhere);
                }
            }
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // 拼接出执行的sql
        StringBuffer sbrLastSql = new StringBuffer();
        // sbrUnion receives the full inner query: either the union of search branches or the base
        // query itself.
        StringBuffer sbrUnion = new StringBuffer();
        StringBuffer sbrSql = new StringBuffer();


        // 判断视图的select语句不为空的情况下使用视图的sql，否则使用默认的Sql
        if (!"".equals(view.getSqlSelect())) {
            // The "select * from (" opened here is completed by the ") t" appended after the count
            // query.
            sbrSql.append("select " + view.getSqlSelect());
            sbrLastSql.append("select * from (");

        }


        // 判断视图的sqlFrom语句不为空
        if (!"".equals(view.getSqlFrom())) {
            sbrSql.append(" from " + view.getSqlFrom());
        }

        // Lets every following filter be appended uniformly as " and (...)".
        sbrSql.append(" where 1=1");

        //判断视图的sqlwere语句不为空
        if (view.getSqlWhere() != null && !"".equals(view.getSqlWhere().trim())) {
            // Placeholders are resolved before appending, e.g. "${moduleId}" becomes that module's
            // id taken from params.
            String where = view.getSqlWhere();
            // 判断是否有键值替换情况
            if (where.contains("${")) {
                // 重新解析
                where = parser.parsing(where);
            }
            sbrSql.append(" and (" + where + ")");
        }

        //判断是否用户配置了条件列Sql
        if (viewConditionColumns != null && conditionColumnIdValues != null) {
            // 判断配置的条件列值与带过来的有效Id集合是否为0
            String conditionColumnSql = getConditionColumnSql(viewConditionColumns, conditionColumnIdValues);
            // Added only when both the configured condition columns and the input values are
            // present and the built SQL is not blank.
            if (conditionColumnSql != null && !"".equals(conditionColumnSql.trim())) {
                sbrSql.append(" and (" + conditionColumnSql + ")");
            }
        }

        //判断是否有高级查询
        if (advancedConditions != null) {
            // Advanced conditions are turned into SQL relative to the view's main table.
            String advancedSql = getAdvancedConditionsSql(advancedConditions,view.getMainTableId());
            if (advancedSql != null && !"".equals(advancedSql.trim())) {
                sbrSql.append(" and (" + advancedSql + ")");
            }
        }


        //判断视图的条件Id是否不为空
        if (ids != null && !"".equals(ids)) {
            // toIdList re-parses each key as a long, so "3, 7,,9" becomes "id in (3,7,9)" and a
            // non-numeric entry throws NumberFormatException.
            sbrSql.append(" and (" + view.getIdField() + " in (" + toIdList(ids) + "))" );
        }


        //判断权限位置是否有sql
        if (sqlWhere != null && !"".equals(sqlWhere.trim())) {
            // Carries the combined subtab, classification and combination filters gathered above.
            sbrSql.append(" and (" + sqlWhere + ")");


        }

        //判断Easyui Grid传过来的自定义轻量级过滤条件是否有值
        if (pageInput.getCustomSql() != null && !"".equals(pageInput.getCustomSql())) {
            // The decoded text is checked with the "dm" rules only after its placeholders are
            // replaced, so the text that is checked is the text that runs.
            String customSql = CustomSqlGuard.decode(pageInput.getCustomSql());
            if (customSql.contains("${")) {
                customSql = parser.parsing(customSql);
            }

            CustomSqlGuard.validate(customSql, "dm");
            sbrSql.append(" and (" + customSql + ")");
        }

        Table table = tableService.getTableById(view.getMainTableId());
        Module module = moduleService.getByIdModule(view.getModuleId());
        //数据权限设置部分
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The logged-in user comes from the Shiro session attribute "user" and is used for the
        // data permission and security level filters.
        User user = (User) session.getAttribute("user");
        String dataAuthorizeSql = "";
        //判断当前视图模块 是否开启了数据权限控制
        boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();
        // The data permission filter applies only when the view, the main table, module data
        // authorization and data item authorization are all enabled.
        if (view.getEnableModuleDataAuthorize() != null && view.getEnableModuleDataAuthorize() && isMainTable) {
            if (module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize()) {
                if (module.getEnableDataItemAuthorize() != null && module.getEnableDataItemAuthorize()) {
                    List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(), user.getUserId(), 0);
                    String conditionSql = null;
                    conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
                    if (!"".equals(conditionSql)) {
                        dataAuthorizeSql = conditionSql;
                    } else {
                        // An empty condition list hides every row instead of showing everything.
                        dataAuthorizeSql = " and 1<>1";//如果返回为空，则查询结果为空
                    }

                    // 设置了视图权限而且用户可见文件权限
                    if (module.getEnableFilePermission() != null && module.getEnableFilePermission() == true) {
                        if (!dataAuthorizeSql.equals("")) {
                            // substring(5) strips the leading " and " so the item condition can be
                            // OR-ed with a file-permission check; e.g. " and a=1" becomes "a=1 or
                            // exists (...)".
                            dataAuthorizeSql = dataAuthorizeSql.substring(5) + " or ";
                        } else {
                            dataAuthorizeSql = " and";
                        }
                        //查询列是用户权限
                        dataAuthorizeSql += " exists (select 1 from sys_file_permission_detail as per " +
                                "where per.module_id=" + view.getModuleId() + " " +
                                "and per.table_id=" + view.getMainTableId() + " " +
                                "and per.key_id=" + view.getMainTableName() + "." + view.getIdField() + " " +
                                "and per.permission_type=0 " +
                                "and per.object_type=0 " +
                                "and object_id=" + user.getUserId();
                        //union查询列是用户所在部门的上上级部门的权限
                        dataAuthorizeSql += " union all select 1 from sys_file_permission_detail as per,sys_dept as dp " +
                                "where per.object_id = dp.dept_id " +
                                "and per.module_id=" + view.getModuleId() + " " +
                                "and per.table_id=" + view.getMainTableId() + " " +
                                "and per.key_id=" + view.getMainTableName() + "." + view.getIdField() + " " +
                                "and per.permission_type=0 " +
                                "and per.object_type=1 " +
                                "and '" + user.getDept().getDeptCode() + "' like concat(dp.dept_code,'%'))";
                    }
                }
            }
        }

        //如果返回不为空, 则拼接sql语句
        if (!dataAuthorizeSql.equals("")) {

            //判断是否返回值以' and '开头  如果不 则加上括号
            if (!dataAuthorizeSql.startsWith(" and ")) {
                // A fragment without a leading " and " is wrapped, so the OR form above ends up as
                // " and (a=1 or exists (...))".
                dataAuthorizeSql = " and (" + dataAuthorizeSql + ")";
            }
            sbrSql.append(dataAuthorizeSql);
        }
        // 判断该模块是否开启了启用数据密级以及该视图的主表是有安全密级字段
        if (module.getEnableDataSecret() != null && module.getEnableDataSecret()) {
            // A user without a security level counts as level 0 and sees only rows whose
            // security_code is null or at most 0.
            int userSecurityLevel = 0;
            // 判断用户是否有安全密级等级如果没有则为零
            if (user.getSecurityLevel() != null) {
                userSecurityLevel = user.getSecurityLevel();
            }
            sbrSql.append(" and (" + view.getMainTableName() + ".security_code is null or " + view.getMainTableName() + ".security_code<=" + userSecurityLevel + ")");
        }


        //判断是否有搜索文本以及配置值
        if (pageInput.getSearchText() != null && !"".equals(pageInput.getSearchText().trim())
                && StringUtils.isNotEmpty(view.getDefaultSearchFields())) {
            // Default search fields are listed with commas, and each one becomes its own union
            // branch below.
            String[] defaultSearchFieldsArray = view.getDefaultSearchFields().split("\\,");
            int i = 1;
            String searchText = pageInput.getSearchText().trim();
            // 根据配置的过滤条件参数进行过滤
            if (StringUtils.isNotEmpty(view.getDefaultSearchTextReplace()) && StringUtils.isNotEmpty(searchText)) {

                if (defaultSearchFieldsArray.length > 0) {
                    // Replacement rules have the form "a,b|x;c|y": each source text before the "|"
                    // is replaced by the target after it, and groups that do not split into
                    // exactly two parts are ignored; e.g. rule "a|z" turns "ab" into "zb".
                    String[] relpaceGroups = view.getDefaultSearchTextReplace().split(";");
                    for (String replaceGroup : relpaceGroups) {
                        String[] groupParts = replaceGroup.split("\\|");
                        if (groupParts.length == 2) {
                            String[] replaceTexts = groupParts[0].split(",");
                            String targetText = groupParts[1];
                            if (replaceTexts.length > 0) {
                                for (String replaceText : replaceTexts) {
                                    searchText = searchText.replace(replaceText, targetText);
                                }
                            }
                        }
                    }
                }

            }
            // 转义单引号，防止搜索文本破坏sql字符串
            searchText = searchText.replace("'", "''");
            // Each branch copies the whole base query and adds a LIKE on one field, so fields
            // "name,code" give "base and name like '%x%' union base and code like '%x%'"; UNION
            // drops duplicate rows, so a row matching both fields appears once.
            for (String defaultSearchField : defaultSearchFieldsArray) {
                String sqlTemp = sbrSql + " and " + defaultSearchField + " like '%" + searchText + "%'";
                //判断group字段是否为空
                if (StringUtils.isNotEmpty(view.getSqlGroupColumns())) {
                    sqlTemp = sqlTemp + " group by " + view.getSqlGroupColumns();
                }
                // i counts branches so " union " goes only between branches and not after the last
                // one.
                if (i < defaultSearchFieldsArray.length) {
                    sbrUnion.append(sqlTemp + " union ");
                } else {
                    sbrUnion.append(sqlTemp);
                }
                i++;
            }
        } else {
            // Both names now refer to the same buffer, so the group by below lands in sbrSql as
            // well.
            sbrUnion = sbrSql;
            if (StringUtils.isNotEmpty(view.getSqlGroupColumns())) {
                sbrUnion.append(" group by " + view.getSqlGroupColumns());
            }


        }

        //开始组装分页sql语句
        //判断是否需要分页
        String ssqlCount = "select count(1) from (" + sbrUnion + ") t";
        // The total is counted over the unsorted, unpaged query, so it covers all matching rows.
        Integer total = jdbcTemplate.queryForObject(ssqlCount, Integer.class);
        // 子查询
        sbrLastSql.append(sbrUnion + ") t");

        // 判断easyui的排序字段是否为空
        if (pageInput.getSort() != null && !"".equals(pageInput.getSort())) {
            // A grid sort passes through toOrderClause's checks; without one, the view's default
            // order is used, and with neither the rows come in no set order.
            sbrLastSql.append(toOrderClause(pageInput.getSort(), pageInput.getOrder()));
        } else {
            //判断默认排序是否为空
            if (StringUtils.isNotEmpty(view.getSqlOrder())) {
                sbrLastSql.append(" order by " + view.getSqlOrder());
            }

        }

        StringBuilder finalSql = new StringBuilder();
        // 外层子查询
        finalSql.append("SELECT * FROM (SELECT ROWNUM AS RN , tt.* FROM (");
        // ROWNUM is assigned over the already ordered subquery, so RN follows the sort order.
        finalSql.append(sbrLastSql + ") tt )");
        // 拼接分页
        if (view.getEnablePagination()) {
            // Page numbers start at 1: page 3 with 20 rows gives startIndex 40 and RN between 41
            // and 60; a page or row count of 0 returns every row.
            if (pageInput.getRows() != 0 && pageInput.getPage() != 0) {
                Integer pageSize = pageInput.getRows();
                Integer startIndex = (pageInput.getPage() - 1) * pageSize;
                finalSql.append(" WHERE RN BETWEEN " + (startIndex + 1) + " AND " + (startIndex + pageSize));
            }
        }


        List<Map<String, Object>> rows = null;
        DataTableVO<Map<String, Object>> dto = null;
        try {
            rows = jdbcTemplate.queryForList(finalSql.toString());
            dto = new DataTableVO<Map<String, Object>>();
            dto.setTotal(total);
            // The final SQL is returned to the caller along with the data.
            dto.setQuerySql(finalSql.toString());
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        //处理依据style为treegrid的情况下 列表数据是否有父Id字段 有则设置参数 给前台树形表格进行正确的层级关系 否则出错
        //判断需要进行公式运算的列表 是否有数据 如果有数据 循环各行数据 根据 公式运算列表中的每一列基础数据进行运算
        rows = getFormulaRows(formulaViewColumns, rows);

        //对需要进行内容格式化的数据进行格式化工作
        rows = getOutFormateRows(outFormatViewColumns, rows);


        // Style 4 is the tree grid: a non-null parent value other than "0" becomes _parentId, and
        // every row that has the parent column gets state "open" plus the configured or default
        // icon.
        if (view.getListStyleType() == 4) {
            if (!StringUtils.isEmpty(view.getTreeParentColumnName())) {
                String parentColumnName = view.getTreeParentColumnName();
                Map<String, Object> hasChildRows = new HashMap<>();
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


                // Rows whose id occurs as another row's parent are switched to "closed"; only
                // parents within the current page are found, and a null id in the id field throws.
                for (Map<String, Object> map : rows) {
                    String idField = view.getIdField();
                    if (hasChildRows.containsKey(map.get(idField).toString())) {
                        map.put("state", "closed");
                    }
                }
            }
        }

        dto.setRows(rows);
        return dto;


    }

    /**
     * Builds a comma-separated list of longs, skipping blank entries; input made only of blanks
     * and commas yields "".
     */
    private static String toIdList(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            String trimmed = id.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(trimmed));
        }
        return sb.toString();
    }

    /**
     * The sort must be one or more comma-separated names of letters, digits, "_", "$", "#" and
     * ".", otherwise IllegalArgumentException is thrown; order is appended only when it is a list
     * of asc/desc in any case, so "name" with "DESC" gives " order by name DESC" and an invalid
     * order is silently dropped.
     */
    private static String toOrderClause(String sort, String order) {
        if (!sort.matches("\\s*[\\p{L}\\p{N}_$#.]+(\\s*,\\s*[\\p{L}\\p{N}_$#.]+)*\\s*")) {
            throw new IllegalArgumentException("Invalid sort column: " + sort);
        }
        String clause = " order by " + sort;
        if (order != null && order.matches("(?i)\\s*(asc|desc)\\s*(,\\s*(asc|desc)\\s*)*")) {
            clause += " " + order;
        }
        return clause;
    }


}
