/*
 * Builds and runs an Oracle query for a configured view and returns one page of rows together with
 * the total match count. getBusinessDatas loads the view, its columns and its filter columns, then
 * adds conditions to one inner select in turn: the view's own where, the filter inputs from
 * getConditionColumnSql, advanced conditions, an id list, custom SQL, the relation, classification
 * and combination where, data permission and security level. It can then union one select per
 * search field, count the result, sort it and wrap it in ROWNUM paging. Fetched rows pass through
 * the formula and output-format helpers, and tree-style views get parent and state keys. "${...}"
 * placeholders are resolved by an ExpressionParser seeded with the view's module and main-table
 * values.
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
import java.util.Objects;

import javax.script.ScriptException;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleView extends BaseView{
	
	private static final Logger logger = LoggerFactory.getLogger(OracleView.class);
	
	/**
	 * Sort text must be one or more comma-separated names built from letters, digits, _, $, # and
	 * dots; "a.name, id" matches, but "name desc" fails because there is no comma between the two
	 * words.
	 */
	private static final String SORT_COLUMNS_PATTERN = "[\\p{L}\\p{N}_$#.]+(\\s*,\\s*[\\p{L}\\p{N}_$#.]+)*";
	
	/**
	 * Order text must be a comma-separated list of asc/desc in any letter case, such as "DESC,
	 * asc".
	 */
	private static final String SORT_ORDERS_PATTERN = "(?i)(asc|desc)(\\s*,\\s*(asc|desc))*";
	
	/**
	 * 将逗号分隔的主键值转换为 in 列表，数字原样输出，其他值作为字符串常量输出
	 */
	private static String toInList(String ids) {
		// Example: "12, abc ,'x',,o'k" gives 12,'abc','x','o''k'. Blank items are skipped, so an
		// input of only commas returns "", which the caller checks before adding an in clause.
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			String item = id.trim();
			if ("".equals(item)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			// Only whole integers, optionally negative, stay unquoted; "1.5" is quoted as a
			// string.
			if (item.matches("-?\\d+")) {
				sb.append(item);
			} else {
				// A value that already arrives wrapped in single quotes is unwrapped first so it
				// is not quoted twice; any inner quotes are then doubled.
				if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
					item = item.substring(1, item.length() - 1);
				}
				sb.append("'").append(item.replace("'", "''")).append("'");
			}
		}
		return sb.toString();
	}
	
	
	 /**
	 * 获取业务表格中显示的实际数据
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput, 
			String inputObj, Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds, 
			String classificationTreeTexts, String combinationConditions, String ids) throws ScriptException, NoSuchMethodException {
		// Passes null for advancedConditions, so no advanced-query clause is added.
		return getBusinessDatas(viewId, pageInput, inputObj, subtabId, relationTableId, relationKeyId, classificationTreeIds, classificationTreeTexts, combinationConditions, ids,null);
	}
	
	/**
	 * 获取业务表格中显示的实际数据
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput, 
			 String inputObj, Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds, 
			 String classificationTreeTexts, String combinationConditions, String ids,String advancedConditions) 
					 throws ScriptException, NoSuchMethodException  {
		// inputObj is JSON mapping a filter column id, as a string, to its input; range filters
		// use the keys "<id>_start" and "<id>_end".
		Map<String,Object> conditionColumnIdValues = null;
		if(inputObj!=null){
			conditionColumnIdValues  = JSONUtil.string2Obj(inputObj, 
					new TypeReference<Map<String,Object>>() {});
		}
		View view=null;
		List<ViewColumn> formulaViewColumns =new ArrayList<ViewColumn>();
		List<ViewColumn> outFormatViewColumns =new ArrayList<ViewColumn>();
		List<ViewConditionColumn> viewConditionColumns=null;
		// The view and its column lists are loaded only for a positive viewId.
		if(viewId!=null&&viewId>0){
			view = viewService.getViewById(viewId);
			List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
			for (ViewColumn viewColumn : viewColumnList) {
				// A column can land in both lists: content type 1 marks it for formula evaluation,
				// and any non-zero data type marks it for output formatting.
				if(viewColumn.getContentType()!=null&&viewColumn.getContentType().intValue()==1){
					formulaViewColumns.add(viewColumn);
				}
				if(viewColumn.getDataType()!=null&&viewColumn.getDataType().intValue()!=0){
					outFormatViewColumns.add(viewColumn);
				}
			}
			viewConditionColumns = viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
		}
		String sqlWhere = "";
		// These values are copied into the parser below so "${...}" placeholders in the
		// classification clause, the view where and the custom SQL can refer to them.
		Map<String,String> params=new HashMap<String,String>();
		params.put("moduleId",  view.getModuleId().toString());
		params.put("mainTableName", view.getMainTableName());
		params.put("mainTableId", view.getMainTableId().toString());
		// The relation filter applies only when both ids are given. A relation key of 0 or less
		// yields "1<>1", which matches no rows.
		if(relationTableId!=null&&relationKeyId!=null){
			if(relationKeyId>0){
				Table relationTable = tableService.getTableById(relationTableId);
				params.put("relationKeyId", relationKeyId.toString());
				params.put("relationTableId", relationTableId.toString());
				params.put("relationModuleId", relationTable.getModuleId().toString());
				// The related record's fields, plus the three relation values, are what
				// getSubtabSqlWhere builds the subtab condition from.
				Map<String, Object> formData = iFormData.getDataByPrimaryKey(relationTableId,relationKeyId);
				formData.put("relationKeyId", relationKeyId);
				formData.put("relationTableId", relationTableId);
				formData.put("relationModuleId", relationTable.getModuleId());
				sqlWhere = getSubtabSqlWhere(subtabId, formData);
			}else{
				sqlWhere = "1<>1";
			}
		}
		@SuppressWarnings("resource")
		ExpressionParser parser = new ExpressionParser();
		if(params!=null&&params.size()>0){
			for (String key : params.keySet()) {
				String valueObj=params.get(key);
				parser.put(key, valueObj);
			}
		}
		try {
			// The classification clause is resolved through the parser only when it contains "${",
			// and is then and-joined with any relation condition.
			if(classificationTreeIds!=null&&!"".equals(classificationTreeIds)){
				String classSqlWhere = getClassificationSqlWhere(classificationTreeIds,classificationTreeTexts);
				if(!"".equals(classSqlWhere)){
					if(classSqlWhere.contains("${")){
						classSqlWhere = parser.parsing(classSqlWhere);
					}
					if("".equals(sqlWhere)){
						sqlWhere=classSqlWhere;
					}else{
						sqlWhere = sqlWhere +" and "+classSqlWhere;
					}
					logger.info("***********sb:"+classSqlWhere);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
		
		try {
			if(combinationConditions!=null&&!"".equals(combinationConditions)){
				String conditionsSqlWhere = getCombinationConditionsSqlWhere(combinationConditions);
				if(!"".equals(conditionsSqlWhere)){
					if("".equals(sqlWhere)){
						sqlWhere=conditionsSqlWhere;
					}else{
						sqlWhere = sqlWhere +" and "+conditionsSqlWhere;
					}
					logger.info("***********sb:"+conditionsSqlWhere);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new IllegalStateException(ex);
		}
		
		// sbrSql holds the inner filtered select. sbrUnion holds either that select or the union
		// of per-field searches. sbrLastSql wraps the result as "select * from (...) t" and
		// carries the order by.
		StringBuffer sbrLastSql=new StringBuffer();//最外层sql
		StringBuffer sbrUnion = new StringBuffer();
		StringBuffer sbrSql = new StringBuffer();
		if(!"".equals(view.getSqlSelect())){
			sbrSql.append("select "+view.getSqlSelect());
			sbrLastSql.append("select * from (");
		}
		if(!"".equals(view.getSqlFrom())){
			sbrSql.append(" from "+view.getSqlFrom());
		}
		// "where 1=1" lets every later condition start with " and " whether or not an earlier one
		// was added.
		sbrSql.append(" where 1=1");
		if(view.getSqlWhere()!=null&&!"".equals(view.getSqlWhere().trim())){
			String where = view.getSqlWhere();
			if(where.contains("${")){
				where = parser.parsing(where);
			}
			sbrSql.append(" and (" + where + ")");
		}
		// Filter inputs apply only when the view has filter columns and the request sent values.
		if(viewConditionColumns!=null&&conditionColumnIdValues!=null){
			String conditionColumnSql = getConditionColumnSql(viewConditionColumns,conditionColumnIdValues);
			if(conditionColumnSql!=null&&!"".equals(conditionColumnSql.trim())){
				sbrSql.append(" and (" + conditionColumnSql + ")");
			}
		}
		//高级查询sql
		if(advancedConditions!=null){
			String advancedSql = getAdvancedConditionsSql(advancedConditions, view.getMainTableId());
			if(advancedSql!=null&&!"".equals(advancedSql.trim())){
				sbrSql.append(" and (" + advancedSql + ")");
			}
		}
		// Restricts the rows to the listed primary keys, matched on the view's id field.
		if(ids!=null&&!"".equals(ids)){
			String idList = toInList(ids);
			if(!"".equals(idList)){
				sbrSql.append(" and ("+ view.getIdField()+" in ("+idList+"))");
			}
		}
		// This is the combined relation, classification and combination condition built above.
		if(sqlWhere!=null&&!"".equals(sqlWhere.trim())){
			sbrSql.append(" and ("+ sqlWhere+")");
		}
		// Client custom SQL is decoded, its placeholders are resolved, and only then is it
		// validated for Oracle, so the text that is checked is the text that gets appended.
		if(pageInput.getCustomSql()!=null&&!"".equals(pageInput.getCustomSql())){
			String customSql = CustomSqlGuard.decode(pageInput.getCustomSql());
			if(customSql.contains("${")){
				customSql = parser.parsing(customSql);
			}
			CustomSqlGuard.validate(customSql, "oracle");
			sbrSql.append(" and ("+ customSql+")");
		}
		
		Table table = tableService.getTableById(view.getMainTableId());
		Module module = moduleService.getByIdModule(view.getModuleId());
		
		// The current user comes from the "user" attribute of the Shiro session.
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		
		//数据权限
		String dataAuthorizeSql = "";
		// Row-level permission needs four flags to be true: the view's module data authorize, the
		// table's main-table setting, and the module's data authorize and data item authorize.
		boolean isMainTable = table.getEnableSetMainTable()==null?false:table.getEnableSetMainTable().booleanValue();
		if(view.getEnableModuleDataAuthorize()!=null&&view.getEnableModuleDataAuthorize()&&isMainTable){
			if(module.getEnableDataAuthorize()!=null&&module.getEnableDataAuthorize()){
				if(module.getEnableDataItemAuthorize()!=null&&module.getEnableDataItemAuthorize()){
					//启用数据权限，查询当前登录人的当前模块的数据权限范围(sql where)，追加到view的sql where条件中
					List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(),user.getUserId(),0);
					String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
					// When the user has no permission condition, " and 1<>1" hides every row.
					if(!"".equals(conditionSql)){
						dataAuthorizeSql = conditionSql;
					}else {
						dataAuthorizeSql = " and 1<>1";
					}
					// With file permission on, substring(5) strips the leading " and " (five
					// characters), so " and 1<>1" becomes "1<>1 or exists(...)". A row is then
					// visible if it passes the condition or has a file-permission grant to the
					// user or to a department whose code prefixes the user's department code; a
					// grant to "01" covers a user in "0102".
					if( module.getEnableFilePermission()!=null&&module.getEnableFilePermission()){
						if(!dataAuthorizeSql.equals("")){
							dataAuthorizeSql = dataAuthorizeSql.substring(5) + " or ";
						}else{
							dataAuthorizeSql = " and";
						}
						dataAuthorizeSql = dataAuthorizeSql + " exists (select 1 from sys_file_permission_detail per where per.module_id="
								+ view.getModuleId()+" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=0 and object_id="+user.getUserId();
						dataAuthorizeSql = dataAuthorizeSql + " union all select 1 from sys_file_permission_detail per,sys_dept dp where per.object_id = dp.dept_id and per.module_id="
								+ view.getModuleId()+" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=1 and '" + user.getDept().getDeptCode() + "'" + " like concat(dp.dept_code,'%'))";
					}
				}
			}
		}
		// The plain condition already starts with " and " and is appended as is; the
		// file-permission form does not, so it is wrapped as " and (...)".
		if(!dataAuthorizeSql.equals("")){
			if(!dataAuthorizeSql.startsWith(" and ")){
				dataAuthorizeSql = " and (" + dataAuthorizeSql + ")";
			}
			sbrSql.append(dataAuthorizeSql);
		}
		// Rows without a security_code, or with one no higher than the user's level, stay visible;
		// a user without a level is treated as 0.
		if(module.getEnableDataSecret()!=null&&module.getEnableDataSecret()){
			int userSecurityLevel = 0;
			if(user.getSecurityLevel()!=null){
				userSecurityLevel = user.getSecurityLevel();
			}
			sbrSql.append(" and (" + view.getMainTableName() + ".security_code is null or "+view.getMainTableName() + ".security_code<="+userSecurityLevel+")");
		}
		// Keyword search runs only when both search text and default search fields are set.
		if(pageInput.getSearchText()!=null&&!"".equals(pageInput.getSearchText().trim())&&view.getDefaultSearchFields()!=null&&!"".equals(view.getDefaultSearchFields())){
			String[] defaultSearchFieldsArray = view.getDefaultSearchFields().split("\\,");
			int i=1;
			String sqlTemp="";
			String searchText=pageInput.getSearchText().trim();
			if(StringUtils.isNotEmpty(view.getDefaultSearchTextReplace())&&StringUtils.isNotEmpty(searchText)){
				if(defaultSearchFieldsArray.length>0){
					// Rules look like "a,b|c;d|e": each "a" and "b" becomes "c", then each "d"
					// becomes "e". A group without exactly one "|" is ignored.
					String[] relpaceGroups = view.getDefaultSearchTextReplace().split(";");
					for (String replaceGroup : relpaceGroups) {
						String[] groupParts = replaceGroup.split("\\|");
						if(groupParts.length==2){
							String[] replaceTexts = groupParts[0].split(",");
							String targetText = groupParts[1];
							if(replaceTexts.length>0){
								for (String replaceText : replaceTexts) {
									searchText = searchText.replace(replaceText, targetText);
								}
							}
						}
					}
				}
			}
			//此处实现进行多字段模糊查询
			for (String defaultSearchField : defaultSearchFieldsArray) {
				// Each search field gets a full copy of the inner select with its own like test
				// and group by. The copies are joined with " union ", so fields "name,code" give
				// two selects, and a row matching both appears once.
				sqlTemp = sbrSql + " and "+ defaultSearchField +" like '%"+ searchText.replace("'", "''") +"%'";
				if(StringUtils.isNotEmpty(view.getSqlGroupColumns())){
					sqlTemp+=" group by "+ view.getSqlGroupColumns();
				}
				if(i<defaultSearchFieldsArray.length)
					sbrUnion.append(sqlTemp+" union ");
				else
					sbrUnion.append(sqlTemp);
				i++;
			}
		}
		else{
			// sbrUnion becomes the same buffer as sbrSql, so the group by is appended to the inner
			// select itself.
			sbrUnion = sbrSql;
			if(StringUtils.isNotEmpty(view.getSqlGroupColumns())){
				sbrUnion.append(" group by "+ view.getSqlGroupColumns());
			}
		}
		//查询总记录数
		String ssqlCount="select count(1) from ("+sbrUnion+") t";
		Integer total = jdbcTemplate.queryForObject(ssqlCount, Integer.class);
		
		sbrLastSql.append(sbrUnion+") t");
		String sort = pageInput.getSort();
		// A client sort is used only if it matches SORT_COLUMNS_PATTERN; otherwise the view's
		// default order applies. An order failing its pattern is dropped while the sort is kept.
		if(sort!=null&&!"".equals(sort)&&sort.trim().matches(SORT_COLUMNS_PATTERN)){
			String order = pageInput.getOrder();
			sbrLastSql.append(" order by "+sort.trim()+(order!=null&&order.trim().matches(SORT_ORDERS_PATTERN)?" "+order.trim():""));
		}else if(StringUtils.isNotEmpty(view.getSqlOrder())){
			sbrLastSql.append(" order by "+view.getSqlOrder());
		}
		
		//拼装sql结束
		StringBuilder finalSql = new StringBuilder();
		// ROWNUM is taken over the already sorted subquery and filtered one level out, so the row
		// numbers follow the sort order.
		finalSql.append("SELECT * FROM (SELECT ROWNUM AS RN , tt.* FROM (");
		finalSql.append(sbrLastSql +") tt )");
		
		if(view.getEnablePagination()){
			// Page 3 with 20 rows gives startIndex 40 and keeps RN 41 to 60. A page or row count
			// of 0 returns every row.
			if(pageInput.getRows()!=0&&pageInput.getPage()!=0){
				Integer pageSize=pageInput.getRows();//每页多少条数据,
				Integer startIndex = (pageInput.getPage()-1)*pageSize;//每页开始的位置
				finalSql.append(" WHERE RN BETWEEN "+(startIndex+1)+" AND "+(startIndex+pageSize));
			}
		}
		//返回结果集
		List<Map<String,Object>> rows=null;
		DataTableVO<Map<String, Object>> dto = null;
		try {
			rows = jdbcTemplate.queryForList(finalSql.toString());
			dto = new DataTableVO<Map<String, Object>>();
			dto.setTotal(total);
			// querySql records the exact final SQL that was run.
			dto.setQuerySql(finalSql.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new IllegalStateException(ex);
		}
		// Formula values are computed first and output formatting is applied after, both in Java
		// on the fetched rows.
		rows = getFormulaRows(formulaViewColumns,rows);
		rows = getOutFormateRows(outFormatViewColumns,rows);
		// For list style 4 with a parent column, rows are shaped for a tree grid: a parent value
		// other than null or "0" becomes _parentId, and each such row starts "open" with the icon
		// class.
		if(view.getListStyleType().intValue() == 4 && !StringUtils.isEmpty(view.getTreeParentColumnName())){
			String parentColumnName = view.getTreeParentColumnName();
			Map<String, Object> hasChildRows = new HashMap<>();
			String iconCls = "fa fa-file-o";
			if(!StringUtils.isEmpty(view.getTreeNodeIconCls())){
				iconCls = view.getTreeNodeIconCls();
			}
			for (Map<String, Object> map : rows) {
				if(map.containsKey(parentColumnName)){
					if(map.get(parentColumnName)!=null&&!map.get(parentColumnName).toString().equals("0")){
						map.put("_parentId", map.get(parentColumnName));
						hasChildRows.put(map.get(parentColumnName).toString(), true);
					}
					map.put("state", "open");
					map.put("iconCls", iconCls);
				}
			}
			// Second pass: a row whose id appeared as some row's parent becomes "closed"; if row 5
			// has parent 2, row 2 is closed.
			for (Map<String, Object> map : rows) {
				String idField = view.getIdField();
				if(hasChildRows.containsKey(map.get(idField).toString())){
					map.put("state", "closed");
				}
			}
		}
		
		dto.setRows(rows);
		return dto;
	}
	
	/**
	 * Builds the and-joined filter from each condition column that received input; the caller
	 * wraps the result in parentheses. Any exception is logged, not rethrown, and whatever text
	 * was built so far is returned.
	 */
	@Override
	protected String getConditionColumnSql(List<ViewConditionColumn> viewConditionColumns, Map<String, Object> conditionColumnIdValues){
		StringBuffer sqlWhere = new StringBuffer();
		sqlWhere.append("");
		try {
			for (ViewConditionColumn viewConditionColumn : viewConditionColumns) {
				String columnName =  viewConditionColumn.getColumnName();//筛选字段名
				Integer searchMode = viewConditionColumn.getSearchMode();
				String value="";
				String startValue ="";
				String endValue="";
				//区间查询
				if(searchMode.intValue() == 4){
					startValue =Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()+"_start"), "").trim().replace("'", "''");
					endValue =Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()+"_end"), "").trim().replace("'", "''");
				}else{
					value=Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()), "").trim();
				}
				
				// A column with no value and no range bounds adds nothing, and no " and "
				// separator is written for it.
				if("".equals(value)&&!StringUtils.isNotEmpty(startValue)&&!StringUtils.isNotEmpty(endValue)){
					continue;
				}
				if(sqlWhere.length() > 0){
					sqlWhere.append(" and ");
				}
				// Modes 0 to 3 are equals, not equals, contains and not contains. The last two use
				// instr, so mode 2 with O'Neil gives instr(col,'O''Neil')>0.
				switch (searchMode) {
				case 0:
					sqlWhere.append(columnName + "='" + value.replace("'", "''") + "'");
					break;
				case 1:
					sqlWhere.append(columnName + "<>'" + value.replace("'", "''") + "'");
					break;
				case 2:
					sqlWhere.append("instr(" + columnName + ",'" + value.replace("'", "''") + "')>0");
					break;
				case 3:
					sqlWhere.append("instr(" + columnName + ",'" + value.replace("'", "''") + "')=0");
					break;
				case 4:{ //区间查询
					String dateFormat = viewConditionColumn.getDateFormat();
					Integer columnType = viewConditionColumn.getColumnType();
					// For a date column with a day-only format, the start is padded to 00:00:00
					// and the end to 23:59:59, and both bounds are inclusive, so the end day is
					// covered in full.
					if(columnType.intValue()==2&&"yyyy-MM-dd".equals(dateFormat)){//日期并且不带时分秒的，才将00：00：00，换成23:59:59传值
						if(StringUtils.isNotEmpty(startValue)&&StringUtils.isEmpty(endValue)){//结束日期为空，以startDate往后查询
							startValue="to_date('"+startValue+" "+"00:00:00','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + ">="+startValue);
						}else if(StringUtils.isEmpty(startValue)&&StringUtils.isNotEmpty(endValue)){//endDate往前查询
							endValue="to_date('"+endValue+" "+"23:59:59','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + "<="+endValue);
						}else if(StringUtils.isNotEmpty(startValue)&&StringUtils.isNotEmpty(endValue)){//同时以endDate往前查询，以startDate往后查询
							startValue="to_date('"+startValue+" "+"00:00:00','yyyy-mm-dd hh24:mi:ss')";
							endValue="to_date('"+endValue+" "+"23:59:59','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append(""+  columnName +">="+startValue+" and "+columnName+"<="+endValue);
						}
					}else{//日期，时间，年月
						// For other column types, the raw input is parsed with the full date-time
						// mask and both bounds are strict, using > and <.
						if(StringUtils.isNotEmpty(startValue)&&StringUtils.isEmpty(endValue)){//结束日期为空，以startDate往后查询
							startValue="to_date('"+startValue+"','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + ">"+startValue);
						}else if(StringUtils.isEmpty(startValue)&&StringUtils.isNotEmpty(endValue)){//endDate往前查询
							endValue="to_date('"+endValue+"','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + "<"+endValue);
						}else if(StringUtils.isNotEmpty(startValue)&&StringUtils.isNotEmpty(endValue)){//同时以endDate往前查询，以startDate往后查询
							startValue="to_date('"+startValue+"','yyyy-mm-dd hh24:mi:ss')";
							endValue="to_date('"+endValue+"','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append(""+  columnName +">"+startValue+" and "+columnName+"<"+endValue);
						}
					}
					break;
				}
				// In display mode 0, "{value}" in the configured template is replaced with the
				// quote-escaped input. In any other display mode, the input itself is used as SQL
				// after passing Oracle validation.
				case 5:{ //自定义SQL
					String customSearchSql = viewConditionColumn.getCustomSearchSql();
					if(StringUtils.isNotEmpty(customSearchSql)){
						if(viewConditionColumn.getDisplayMode().intValue()==0){
							if(customSearchSql.contains("{value}")){
								customSearchSql = customSearchSql.replace("{value}", value.replace("'", "''"));
							}
							sqlWhere.append(customSearchSql);
						}else{
							CustomSqlGuard.validate(value, "oracle");
							sqlWhere.append(value);
						}
					}
					break;
				}
				default:
					break;
				}
			}			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return sqlWhere.toString();
	}

}
