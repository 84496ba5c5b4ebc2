/*
 * Builds and runs the list query for one configured view and returns one page of rows with the
 * total count. The view's select, from and where settings form a base query, which then gets
 * filters added in turn: condition columns, advanced panel, imported ids, subtab and
 * classification clauses, custom SQL, data authorization and security level. A keyword search
 * turns the base query into a union with one branch per default search field. The rows are
 * counted, wrapped with ordering and a limit, and run through the inherited jdbcTemplate. Formula,
 * output-format and tree-node processing is then applied to the rows.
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
import java.util.regex.Pattern;

import javax.script.ScriptException;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XuguView extends BaseView {

	private static final Logger logger = LoggerFactory.getLogger(XuguView.class);

	/**
	 * Accepts only letters, digits, underscore, dollar sign and dot, so "t.name" passes and "name
	 * desc" fails on the space; the sort value is put into the order by clause only after it
	 * matches.
	 */
	private static final Pattern SORT_COLUMN_PATTERN = Pattern.compile("[\\p{L}\\p{N}_$.]+");

	/**
	 * 将逗号分隔的主键ID转换为数值列表
	 */
	private static String toIdList(String ids) {
		// Each entry is trimmed, blank entries are skipped and the rest are parsed as long, so "
		// 3, ,07" becomes "3,7" and a non-numeric entry throws NumberFormatException; all-blank
		// input gives an empty string.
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
	 * 获取视图数据（列表）
	 * @param viewId 视图ID
	 * @param pageInput 自定义参数
	 * @return 视图数据
	 * @throws NoSuchMethodException 
	 * @throws ScriptException 
	 */	
	@Override
	public DataTableVO<Map<String,Object>> getBusinessDatas(Long viewId,PagedSortedAndFilteredInputDto pageInput,String inputObj,Long subtabId,Long relationTableId,Long relationKeyId,String classificationTreeIds,String classificationTreeTexts,String combinationConditions,String ids)throws ScriptException, NoSuchMethodException{		
		// Passing null for the advanced conditions means the advanced panel filter is skipped.
		return getBusinessDatas(viewId, pageInput, inputObj, subtabId, relationTableId, relationKeyId, classificationTreeIds, classificationTreeTexts, combinationConditions, ids,null);
	}
	/**
	 * 获取视图数据（列表）
	 * @param viewId 视图ID
	 * @param pageInput 自定义参数
	 * @param inputObj 查询条件列参数
	 * @param subtabId 主表记录编辑页面子表ID
	 * @param relationTableId 主表记录编辑页面子表关联的主表名称ID
	 * @param relationKeyId 主表记录编辑页面子表关联的主表主键ID
	 * @param classificationTreeIds 数据分类树参数
	 * @param classificationTreeTexts 数据分类树参数
	 * @param combinationConditions 分类组合条件参数
	 * @param ids 导入ids参数
	 * @param advancedConditions 高级面板查询条件
	 * @return 视图数据
	 * @throws NoSuchMethodException 
	 * @throws ScriptException 
	 */	
	@Override
	public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
			String inputObj, Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds,
			String classificationTreeTexts, String combinationConditions, String ids, String advancedConditions)
			throws ScriptException, NoSuchMethodException {

		// Stays null when no input object is given, and then the condition-column filter below is
		// not applied.
		Map<String, Object> conditionColumnIdValues = null;
		if (inputObj != null) {
			// 指定类型
			conditionColumnIdValues = JSONUtil.string2Obj(inputObj, new TypeReference<Map<String, Object>>() {
			});
		}

		// View is only loaded for a positive viewId, and later steps call its getters without a
		// null check, so callers must pass a valid view id.
		View view = null;
		List<ViewColumn> formulaViewColumns = new ArrayList<ViewColumn>();
		List<ViewColumn> outFormatViewColumns = new ArrayList<ViewColumn>();
		List<ViewConditionColumn> viewConditionColumns = null;
		// 查询集合处理
		if (viewId != null && viewId > 0L) {// 页面操作
			// 获取视图配置信息
			view = viewService.getViewById(viewId);
			// 获取视图列集合
			List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
			// 获取含有计算公式的字段
			// 获取含有输出格式的字段
			for (ViewColumn viewColumn : viewColumnList) {
				// Content type 1 marks a formula column and any non-zero data type marks an
				// output-format column; one column can be in both lists.
				if (viewColumn.getContentType() != null && viewColumn.getContentType() == 1) {
					formulaViewColumns.add(viewColumn);
				}
				if (viewColumn.getDataType() != null && viewColumn.getDataType() != 0) {
					outFormatViewColumns.add(viewColumn);
				}
			}
			// 获取视图查询集合
			viewConditionColumns = viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
		}

		// 子表查询条件
		String sqlWhere = "";

		// 公式参数行集合
		Map<String, String> params = new HashMap<String, String>();
		// These values become expression variables, so ${...} placeholders in view, classification
		// and custom SQL can refer to them.
		params.put("moduleId", view.getModuleId().toString());
		params.put("mainTableName", view.getMainTableName());
		params.put("mainTableId", view.getMainTableId().toString());

		// A positive relation key loads the parent record and builds the subtab clause from it;
		// zero or below means the parent is not saved yet, so "1<>1" returns no rows.
		if (relationTableId != null && relationKeyId != null) {
			if (relationKeyId > 0L) {
				Table relationTable = tableService.getTableById(relationTableId);
				params.put("relationKeyId", relationKeyId.toString());
				params.put("relationTableId", relationTableId.toString());
				params.put("relationModuleId", relationTable.getModuleId().toString());

				Map<String, Object> formData = iFormData.getDataByPrimaryKey(relationTableId, relationKeyId);
				formData.put("relationKeyId", relationKeyId);
				formData.put("relationTableId", relationTableId);
				formData.put("relationModuleId", relationTable.getModuleId());
				sqlWhere = getSubtabSqlWhere(subtabId, formData);
			} else {
				// 新记录下，子表表格数据为空
				sqlWhere = "1<>1";
			}
		}

		// 创建表达式引擎
		ExpressionParser parser = new ExpressionParser();
		// 场景变量设置
		if (params != null && params.size() > 0) {
			// Every parameter is registered before any parsing call, because the where clauses
			// below are resolved against these variables.
			for (String key : params.keySet()) {
				parser.put(key, params.get(key));
			}
		}

		// 分类计算sql条件——树形结构
		try {
			if (classificationTreeIds != null && !"".equals(classificationTreeIds)) {
				String classSqlWhere = getClassificationSqlWhere(classificationTreeIds, classificationTreeTexts);
				if (!"".equals(classSqlWhere)) {
					if (classSqlWhere.contains("${")) {
						classSqlWhere = parser.parsing(classSqlWhere);
					}
					if ("".equals(sqlWhere)) {
						sqlWhere = classSqlWhere;
					} else {
						sqlWhere += " and " + classSqlWhere;
					}

					logger.info("***********sb:" + classSqlWhere);
				}
			}
		} catch (Exception e) {
			// Checked exceptions from building or parsing the clause are rethrown unchecked, which
			// ends the whole request.
			throw new RuntimeException(e);
		}

		// 分类组合条件筛选——文字+关系+数值
		try {
			if (combinationConditions != null && !"".equals(combinationConditions)) {
				String conditionsSqlWhere = getCombinationConditionsSqlWhere(combinationConditions);
				if (!"".equals(conditionsSqlWhere)) {
					if ("".equals(sqlWhere)) {
						sqlWhere = conditionsSqlWhere;
					} else {
						sqlWhere += " and " + conditionsSqlWhere;
					}

					logger.info("***********sb:" + conditionsSqlWhere);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// sbrSql holds the filtered base query, sbrUnion holds the keyword union or the base query
		// itself, and sbrLastSql wraps it as "select * from (...) t" with ordering and paging.
		StringBuffer sbrLastSql = new StringBuffer();
		StringBuffer sbrUnion = new StringBuffer();
		StringBuffer sbrSql = new StringBuffer();

		if (!"".equals(view.getSqlSelect())) {
			sbrSql.append("select " + view.getSqlSelect());
			sbrLastSql.append("select * from (");
		}

		if (!"".equals(view.getSqlFrom())) {
			sbrSql.append(" from " + view.getSqlFrom());
		}

		// The constant true condition lets every later filter be appended as " and (...)" without
		// checking whether it is the first.
		sbrSql.append(" where 1=1");
		// The view's where clause is wrapped in parentheses so an OR inside it cannot widen the
		// other filters.
		if (!"".equals(view.getSqlWhere().trim())) {
			String where = view.getSqlWhere();
			if (where.contains("${")) {
				where = parser.parsing(where);
			}
			sbrSql.append(" and (" + where + ")");
		}

		if (viewConditionColumns != null && conditionColumnIdValues != null) {
			String conditionColumnSql = getConditionColumnSql(viewConditionColumns, conditionColumnIdValues);
			if (conditionColumnSql != null && !"".equals(conditionColumnSql.trim())) {
				sbrSql.append(" and (" + conditionColumnSql + ")");
			}
		}

		// 高级面板查询sql条件
		if (advancedConditions != null) {
			String advancedSql = getAdvancedConditionsSql(advancedConditions, view.getMainTableId());
			if (advancedSql != null && !"".equals(advancedSql.trim())) {
				sbrSql.append(" and (" + advancedSql + ")");
			}
		}

		// 导入ids参数
		if (ids != null && !"".equals(ids)) {
			// Imported ids, for example "5,9", become "idField in (5,9)"; if every entry is blank,
			// "1<>1" is used instead so no rows return.
			String idList = toIdList(ids);
			if ("".equals(idList)) {
				sbrSql.append(" and (1<>1)");
			} else {
				sbrSql.append(" and (" + view.getIdField() + " in (" + idList + "))");
			}
		}

		// 子表查询条件
		if (sqlWhere != null && !"".equals(sqlWhere.trim())) {
			sbrSql.append(" and (" + sqlWhere + ")");
		}

		// 外部sql条件
		if (pageInput.getCustomSql() != null && !"".equals(pageInput.getCustomSql())) {
			// 解码外部sql条件
			String customSql = CustomSqlGuard.decode(pageInput.getCustomSql());
			// Placeholders are resolved before validation, so the guard checks the final text that
			// is added to the query.
			if (customSql.contains("${")) {
				customSql = parser.parsing(customSql);
			}

			// 安全检查
			CustomSqlGuard.validate(customSql, "xugu");
			sbrSql.append(" and (" + customSql + ")");
		}

		// 处理数据权限过滤
		Table table = tableService.getTableById(view.getMainTableId());
		Module module = moduleService.getByIdModule(view.getModuleId());
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");


		String dataAuthorizeSql = "";
		// A null main-table flag counts as false, so only main tables with both module
		// authorization flags on get the authorization filter.
		boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();
		if(view.getEnableModuleDataAuthorize() != null && view.getEnableModuleDataAuthorize() && isMainTable &&
				module.getEnableDataAuthorize() && module.getEnableDataItemAuthorize()){
			// An empty rule result becomes " and 1<>1", so a user with no matching data rules sees
			// no rows.
			List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(), user.getUserId(), 0);
			String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
			if(!"".equals(conditionSql)){
				dataAuthorizeSql = conditionSql;
			}else{
				dataAuthorizeSql = " and 1<>1";
			}

			//文档授权
			if(module.getEnableFilePermission() != null && module.getEnableFilePermission()){
				if(!dataAuthorizeSql.equals("")){
					// substring(5) removes the leading " and " of the rule clause so it can be
					// joined with OR; for example " and a=1" becomes "a=1 or " before the exists
					// clause is added.
					dataAuthorizeSql = dataAuthorizeSql.substring(5) + " or ";
				}else{
					dataAuthorizeSql = " and";
				}

				// Grants access when a file-permission record links the row to the user directly
				// (object type 0), or through the union branch to a department whose code is a
				// prefix of the user's department code (object type 1).
				dataAuthorizeSql += " exists (select 1 from sys_file_permission_detail as per where per.module_id="+view.getModuleId()+" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=0 and object_id="+user.getUserId();
				dataAuthorizeSql += " union all select 1 from sys_file_permission_detail as per,sys_dept as dp where per.object_id = dp.dept_id and per.module_id="+view.getModuleId()+" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=1 and '"+user.getDept().getDeptCode()+"' like concat(dp.dept_code,'%'))";
			}
		}
		// Text without a leading " and " is wrapped, so "a=1 or exists(...)" becomes " and (a=1 or
		// exists(...))".
		if(!dataAuthorizeSql.equals("")){
			//处理不包含 and的数据
			if(!dataAuthorizeSql.startsWith(" and ")){
				dataAuthorizeSql = " and ("+dataAuthorizeSql+")";
			}	

			sbrSql.append(dataAuthorizeSql);
		}

		// Rows with no security code stay visible; others need a code at or below the user's
		// level, which is 0 when the user has none.
		if (module.getEnableDataSecret() != null && module.getEnableDataSecret()) {
			int userSecurityLevel = 0;
			if (user.getSecurityLevel() != null) {
				userSecurityLevel = user.getSecurityLevel();
			}

			sbrSql.append(" and (" + view.getMainTableName() + ".security_code is null or "
					+ view.getMainTableName() + ".security_code<=" + userSecurityLevel + ")");
		}

		// 关键词查询：每个默认查询字段一条语句，以union合并
		if (pageInput.getSearchText() != null && !"".equals(pageInput.getSearchText().trim()) && view.getDefaultSearchFields() != null && !"".equals(view.getDefaultSearchFields())) {
			// Each default field gets a full copy of the base query plus its own like test, so
			// fields "name,code" give "Q and name like '%x%' union Q and code like '%x%'", and
			// union drops duplicate rows.
			String[] defaultSearchFieldsArray = view.getDefaultSearchFields().split("\\,");
			int i = 1;
			//处理扩展查询关键词
			String searchText = pageInput.getSearchText().trim();	
			if(StringUtils.isNotEmpty(view.getDefaultSearchTextReplace()) && StringUtils.isNotEmpty(searchText) && defaultSearchFieldsArray.length > 0){
				
				// Groups use the form "a,b|c;d|e", replacing a and b with c and then d with e; a
				// group without exactly one "|" is ignored, and later groups see earlier
				// replacements.
				String[] relpaceGroups = view.getDefaultSearchTextReplace().split(";");
				for(String replaceGroup : relpaceGroups){
					String[] groupParts = replaceGroup.split("\\|");
					if(groupParts.length == 2){
						
						String[] replaceTexts = groupParts[0].split(",");
						String targetText = groupParts[1];
						if(replaceTexts.length > 0){
							for(String replaceText : replaceTexts){
								searchText = searchText.replace(replaceText, targetText);
							}
						}
					}
				}
				
			}
			// 转义单引号，防止关键词破坏sql语句
			searchText = searchText.replace("'", "''");
			for (String defaultSearchField : defaultSearchFieldsArray) {
				// The counter i adds " union " only between branches, not after the last one.
				String sqlTemp = sbrSql + " and " + defaultSearchField + " like '%" + searchText + "%'";
				if (i < defaultSearchFieldsArray.length) {
					sbrUnion.append(sqlTemp + " union ");
				} else {
					sbrUnion.append(sqlTemp);
				}
				i++;
			}
		} else {
			// Without a keyword, sbrUnion refers to the same buffer as sbrSql rather than a copy.
			sbrUnion = sbrSql;
		}
		// 查询总数
		String ssqlCount = "select count(1) from (" + sbrUnion + ") t";
		// The count runs on the unpaged query, so the total covers all matching rows, not just the
		// current page.
		Integer total = jdbcTemplate.queryForObject(ssqlCount, Integer.class);

		sbrLastSql.append(sbrUnion + ") t");

		// 增加排序字段
		String sortOrder = pageInput.getOrder() == null ? "" : pageInput.getOrder().trim();
		// A requested sort is used only if its column matches the pattern and its order is empty,
		// asc or desc in any case; otherwise the view's configured order is used, or none.
		boolean validOrder = "".equals(sortOrder) || "asc".equalsIgnoreCase(sortOrder) || "desc".equalsIgnoreCase(sortOrder);
		if (pageInput.getSort() != null && !"".equals(pageInput.getSort())
				&& SORT_COLUMN_PATTERN.matcher(pageInput.getSort().trim()).matches() && validOrder) {
			sbrLastSql.append(" order by " + pageInput.getSort().trim() + " " + sortOrder);
		} else {
			if(StringUtils.isNotEmpty(view.getSqlOrder())){
				sbrLastSql.append(" order by " + view.getSqlOrder());
			}
		}

		// 分页记录数
		if (view.getEnablePagination() && pageInput.getRows() != 0 && pageInput.getPage() != 0) {
			// Pages are 1-based, so page 3 with 20 rows gives "limit 40,20"; a zero page or row
			// count, or disabled pagination, returns all rows.
			Integer pageSize = pageInput.getRows();// 每页多少条记录
			Integer startIndex = (pageInput.getPage() - 1) * pageSize;
			sbrLastSql.append(" limit " + startIndex + "," + pageSize);
		}

		List<Map<String, Object>> rows = null;
		DataTableVO<Map<String, Object>> dto = null;
		// 执行SQL语句
		try {
			// The final SQL text is stored on the result together with the total.
			rows = jdbcTemplate.queryForList(sbrLastSql.toString());
			dto = new DataTableVO<Map<String, Object>>();
			dto.setTotal(total);
			dto.setQuerySql(sbrLastSql.toString());
		} catch (Exception ex) {
			// 异常信息
			throw new RuntimeException(ex);
		}
		// 视图表格包含计算字段，需处理公示计算字段行
		rows = getFormulaRows(formulaViewColumns, rows);

		// 视图表格行的输出格式处理
		rows = getOutFormateRows(outFormatViewColumns, rows);

		// 树形信息
		if (view.getListStyleType() == 4 && !StringUtils.isEmpty(view.getTreeParentColumnName())) {
			// For tree lists, rows with a parent value other than null or "0" get a _parentId, and
			// each parent id is recorded in hasChildRows.
			String parentColumnName = view.getTreeParentColumnName();
			Map<String, Object> hasChildRows = new HashMap<String, Object>();
			// 按钮图标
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
					// Every row that has the parent column starts open with the configured icon,
					// or "fa fa-file-o" when none is set.
					map.put("state", "open");
					map.put("iconCls", iconCls);
				}
			}
			// A second pass marks a row closed when its id appeared as a parent; it calls toString
			// on the id value, so every row needs a non-null id.
			for (Map<String, Object> map : rows) {
				String idField = view.getIdField();
				if (hasChildRows.containsKey(map.get(idField).toString())) {
					map.put("state", "closed");
				}
			}
		}

		// The rows set here are the ones after formula, output-format and tree processing.
		dto.setRows(rows);
		return dto;
	}
}
