/*
 * Builds and runs the paged list query for a configured view against SQL Server, then
 * post-processes the rows. getBusinessDatas loads the view, its columns and its condition columns.
 * It chains filters for relation, classification, combination, condition columns, advanced search,
 * selected ids, custom SQL, data permissions, security level and search text onto one base query.
 * That query is wrapped in a count query and in a ROW_NUMBER paging query, both run through
 * jdbcTemplate. The helpers double single quotes inside quoted literals and limit sort input to
 * column-name characters and asc/desc; formula, output-format and tree conversions then run on the
 * fetched rows, in that order.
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
 * 视图sqlserver实现
 */
public class SqlServerView extends BaseView{

	private static final Logger logger = LoggerFactory.getLogger(SqlServerView.class);

	@Override
	public DataTableVO<Map<String,Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,String inputObj,Long  subtabId, Long relationTableId,Long  relationKeyId,
														String classificationTreeIds,String classificationTreeTexts,String combinationConditions,String ids) throws ScriptException, NoSuchMethodException {
		// Delegates with no advanced conditions, so the advanced-search step is skipped entirely.
		return getBusinessDatas(viewId,pageInput,inputObj,subtabId,relationTableId,relationKeyId,classificationTreeIds,classificationTreeTexts,combinationConditions,ids,null);
	}

	@Override
	public DataTableVO<Map<String,Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,String inputObj,Long  subtabId, Long relationTableId,Long  relationKeyId,
			String classificationTreeIds,String classificationTreeTexts,String combinationConditions,String ids,String advancedConditions) throws ScriptException, NoSuchMethodException{
		Map<String,Object> conditionColumnIdValues=null;
		if(inputObj!=null){
			// inputObj is a JSON object keyed by condition column id, with _start and _end
			// suffixes for range columns, as read by getConditionColumnSql.
			conditionColumnIdValues=JSONUtil.string2Obj(inputObj, new TypeReference<Map<String,Object>>(){});
		}
		View view=null;
		List<ViewColumn> formulaViewColumns=new ArrayList<ViewColumn>();
		List<ViewColumn> outFormatViewColumns=new ArrayList<ViewColumn>();
		List<ViewConditionColumn> viewConditionColumns=null;
		if(viewId!=null&&viewId>0){
			view=viewService.getViewById(viewId);
			List<ViewColumn> viewColumnList=viewColumnService.getViewColumnListByViewId(viewId);
			for(ViewColumn viewColumn : viewColumnList){
				// Content type 1 marks columns computed after the query by getFormulaRows, and any
				// non-zero data type routes a column through getOutFormateRows; one column can
				// land in both lists.
				if(viewColumn.getContentType()!=null&&viewColumn.getContentType()==1){
					formulaViewColumns.add(viewColumn);
				}
				if(viewColumn.getDataType()!=null&&viewColumn.getDataType()!=0){
					outFormatViewColumns.add(viewColumn);
				}
			}
			viewConditionColumns=viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
		}
		String sqlWhere="";
		Map<String,String> params=new HashMap<String,String>();
		//其他参数
		params.put("moduleId",view.getModuleId().toString());
		params.put("mainTableName",view.getMainTableName());
		params.put("mainTableId",view.getMainTableId().toString());
		if(relationTableId!=null&&relationKeyId!=null){
			if(relationKeyId>0){
				Table relationTable=tableService.getTableById(relationTableId);
				params.put("relationKeyId",relationKeyId.toString());
				params.put("relationTableId",relationTableId.toString());
				params.put("relationModuleId",relationTable.getModuleId().toString());
				// The related record's fields plus the relation ids are the variables
				// getSubtabSqlWhere uses to build the sub-tab filter.
				Map<String, Object> formData=iFormData.getDataByPrimaryKey(relationTableId,relationKeyId);
				formData.put("relationKeyId",relationKeyId);
				formData.put("relationTableId",relationTableId);
				formData.put("relationModuleId",relationTable.getModuleId());
				sqlWhere = getSubtabSqlWhere(subtabId, formData);
			}else{
				sqlWhere="1<>1"; //子表主表关联时，当关联值为空时，加入规则，后面拼接并条件之后，无数据返回。
			}
		}
		// Only params reach ${} placeholders in the classification, view and custom SQL: the three
		// view entries, plus the three relation entries when the related key is positive. formData
		// values do not.
		ExpressionParser parser=new ExpressionParser();
		if(params!=null&&params.size()>0) {
			for(String key:params.keySet()) {
				parser.put(key,params.get(key));
			}
		}
		//树形分类展示时，用ID过滤数据。
		try {
			if(classificationTreeIds!=null&&!"".equals(classificationTreeIds)){
				String classSqlWhere=getClassificationSqlWhere(classificationTreeIds, classificationTreeTexts);
				if(!"".equals(classSqlWhere)) {
					if(classSqlWhere.contains("${")){
						classSqlWhere=parser.parsing(classSqlWhere);
					}
					if("".equals(sqlWhere)) {
						sqlWhere=classSqlWhere;
					}else {
						sqlWhere+=" and "+classSqlWhere; 
					}
					logger.info("***********sb:"+classSqlWhere);
				}
			}
		}catch(Exception ex) {
			// Any failure here, parser errors included, is rethrown unchecked so the request fails
			// rather than running without the filter.
			throw new RuntimeException(ex);
		}
		//组合条件
		try {
			if(combinationConditions!=null&&!"".equals(combinationConditions)){
				String conditionsSqlWhere=getCombinationConditionsSqlWhere(combinationConditions);
				if(!"".equals(conditionsSqlWhere)) {
					if("".equals(sqlWhere)) {
						sqlWhere=conditionsSqlWhere;
					}else {
						sqlWhere+=" and "+conditionsSqlWhere; 
					}					
					logger.info("***********sb:"+conditionsSqlWhere);
				}
			}
		}catch(Exception ex) {
			throw new RuntimeException(ex);
		}
		//构建查询sql
		StringBuffer sbrLastSql=new StringBuffer();
		StringBuffer sbrUnion = new StringBuffer();
		StringBuffer sbrSql = new StringBuffer();
		// sbrLastSql later wraps the finished query as a derived table so the paging query can
		// number its rows.
		if(!"".equals(view.getSqlSelect())){
			sbrSql.append("select "+view.getSqlSelect());
			sbrLastSql.append("select * from (");
		}
		if(!"".equals(view.getSqlFrom())){
			sbrSql.append(" from "+view.getSqlFrom());
		}
		// A FROM ending in a join gets " on 1=1" so the join is complete; a comma-separated FROM
		// gets " where 1=1". Either way every later filter can simply start with " and ". The
		// match is case-sensitive.
		if(view.getSqlFrom().indexOf("left")>-1||view.getSqlFrom().indexOf("right")>-1||view.getSqlFrom().indexOf("inner")>-1){
			sbrSql.append(" on 1=1");
		}else{//逗号分隔
			sbrSql.append(" where 1=1"); 
		}
		if(view.getSqlWhere()!=null&&!"".equals(view.getSqlWhere().trim())){
			String where=view.getSqlWhere();
			if(where.contains("${")){
				where=parser.parsing(where);
			}
			sbrSql.append(" and ("+where+")");
		}
		// Condition-column filters apply only when both the view and inputObj were supplied.
		if(viewConditionColumns!=null&&conditionColumnIdValues!=null){
			String conditionColumnSql = getConditionColumnSql(viewConditionColumns,conditionColumnIdValues);
			if(conditionColumnSql!=null&&!"".equals(conditionColumnSql.trim())){
				sbrSql.append(" and ("+conditionColumnSql+")");
			}
		}
		//高级搜索
		if(advancedConditions!=null) {
			String advancedSql = getAdvancedConditionsSql(advancedConditions,view.getMainTableId());	
			if(advancedSql!=null&&!"".equals(advancedSql.trim())){
				sbrSql.append(" and ("+advancedSql+")");
			}
		}

		//选择id过滤
		if(ids!=null&&!"".equals(ids)){
			// Example: ids "5,'7'" with id field id gives "id in ('5','7')".
			sbrSql.append(" and ("+view.getIdField()+" in ("+ buildIdList(ids)+"))");
		}
		// sqlWhere carries the relation, classification and combination filters collected earlier;
		// the "1<>1" relation rule empties the result here.
		if(sqlWhere!=null&&!"".equals(sqlWhere.trim())){
			sbrSql.append(" and ("+sqlWhere+")");
		}
		if(pageInput.getCustomSql()!=null&&!"".equals(pageInput.getCustomSql())) {
			// The custom SQL arrives encoded: it is decoded and its placeholders resolved before
			// CustomSqlGuard validates it, so validation sees the exact text that is appended.
			String customSql=CustomSqlGuard.decode(pageInput.getCustomSql());
			if(customSql.contains("${")){
				customSql=parser.parsing(customSql);
			}
			CustomSqlGuard.validate(customSql, "sqlserver");
			sbrSql.append(" and ("+customSql+")");
		}
		//表信息
		Table table=tableService.getTableById(view.getMainTableId());
		//模块信息
		Module module=moduleService.getByIdModule(view.getModuleId());
		//获取用户信息 获取登录用户信息
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user=(User)session.getAttribute("user");
		//模块数据权限处理 
		String dataAuthorizeSql="";
		boolean isMainTable=table.getEnableSetMainTable()==null?false:table.getEnableSetMainTable();
		// Row permissions apply only when the view flag, the table's main-table flag and all three
		// module flags are true; a null flag counts as false.
		if(view.getEnableModuleDataAuthorize()!=null&&view.getEnableModuleDataAuthorize()&&isMainTable&&module.getEnableDataAuthorize()!=null&&module.getEnableDataAuthorize()
				&&module.getEnableDataItemAuthorize()!=null&&module.getEnableDataItemAuthorize()
				){
			List<String> conditionSqlList=permissionDataSettingService.selectDataConditionSql(module.getModuleId(), user.getUserId(), 0);
			String conditionSql=AuthorizeUtil.parseConditionSql(conditionSqlList);
			if(!"".equals(conditionSql)) {
				dataAuthorizeSql=conditionSql;
			}else {
				// A user with no permission rule sees no rows rather than all rows.
				dataAuthorizeSql=" and 1<>1";
			}
			if(module.getEnableFilePermission()!=null&&module.getEnableFilePermission()){//文件夹权限处理
				if(!dataAuthorizeSql.equals("")) {
					// Example: with no rules, " and 1<>1" loses its five-character " and " prefix
					// and becomes "1<>1 or exists(...)". Only rows granted by file permission to
					// the user, or to a department whose code prefixes the user's department code,
					// then remain.
					dataAuthorizeSql=dataAuthorizeSql.substring(5)+" or ";
				}else {
					dataAuthorizeSql=" and";
				}
				dataAuthorizeSql+=" exists (select 1 from sys_file_permission_detail as per where per.module_id="+view.getModuleId()+" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=0 and object_id="+user.getUserId();
				dataAuthorizeSql+=" union all select 1 from sys_file_permission_detail as per,sys_dept as dp where per.object_id = dp.dept_id and per.module_id="+view.getModuleId()+" and per.table_id="+view.getMainTableId()+" and per.key_id="+view.getMainTableName()+"."+view.getIdField()+" and per.permission_type=0 and per.object_type=1 and '"+user.getDept().getDeptCode()+"'"+" like concat(dp.dept_code,'%'))";
			}
		}
		if(!dataAuthorizeSql.equals("")) {
			// Text not already starting with " and " is wrapped in parentheses, so its OR terms
			// stay grouped under the preceding conditions.
			if(!dataAuthorizeSql.startsWith(" and ")) {
				dataAuthorizeSql = " and ("+dataAuthorizeSql+")";
			}			
			sbrSql.append(dataAuthorizeSql);
		}

		//数据密级处理逻辑
		if(module.getEnableDataSecret()!=null&&module.getEnableDataSecret()) {
			Integer userSecurityLevel=0;
			if(user.getSecurityLevel()!=null) {
				userSecurityLevel=user.getSecurityLevel();	
			}
			// Rows with no security code are visible to everyone; otherwise the user's level,
			// defaulting to 0, must be at least the row's code.
			sbrSql.append(" and ("+view.getMainTableName()+".security_code is null or "+ view.getMainTableName()+".security_code<="+userSecurityLevel+")");
		}
		//搜索文本
		if(pageInput.getSearchText()!=null&&!"".equals(pageInput.getSearchText().trim())&&view.getDefaultSearchFields()!=null&&!"".equals(view.getDefaultSearchFields()) ){
			String[] defaultSearchFieldsArray=view.getDefaultSearchFields().split("\\,");
			int i=1;
			String searchText=pageInput.getSearchText().trim();
			//替换处理
			if(StringUtils.isNotEmpty(view.getDefaultSearchTextReplace())&&StringUtils.isNotEmpty(searchText)&&defaultSearchFieldsArray.length>0){
				// Rules look like "colour,color|col;...". Each group with exactly one "|" replaces
				// every listed text with the target, and groups apply in order.
				String[] relpaceGroups=view.getDefaultSearchTextReplace().split(";");
				for(String replaceGroup:relpaceGroups) {
					String[] groupParts=replaceGroup.split("\\|");
					if(groupParts.length==2) {
						String[] replaceTexts=groupParts[0].split(",");
						String targetText=groupParts[1];
						if(replaceTexts.length>0) {
							for(String replaceText:replaceTexts) {
								searchText=searchText.replace(replaceText, targetText);
							}
						}
					}
				}
			}
			//转义单引号，防止拼接到SQL字面量时被截断
			searchText=searchText.replace("'", "''");
			for(String defaultSearchField:defaultSearchFieldsArray){
				// Each search field gets a full copy of the query with its own LIKE and group by,
				// and UNION merges the copies while dropping duplicate rows. Example: fields
				// "name,code" give two selects joined by one union.
				String sqlTemp=sbrSql+ " and "+defaultSearchField+" like '%"+ searchText+ "%'"+(StringUtils.isNotEmpty(view.getSqlGroupColumns())?" group by " + view.getSqlGroupColumns():"");
				if (i < defaultSearchFieldsArray.length) {
					sbrUnion.append(sqlTemp + " union ");
				} else {
					sbrUnion.append(sqlTemp);
				}
				i++;
			}
		}else {
			// sbrUnion now aliases sbrSql, so the group by is appended to the same buffer.
			sbrUnion=sbrSql;
			if(StringUtils.isNotEmpty(view.getSqlGroupColumns())) {
				sbrUnion.append(" group by " + view.getSqlGroupColumns());
			}
		}
		// The total counts every matching row before paging, so it can exceed the number of rows
		// returned.
		String ssqlCount = "select count(1) from (" + sbrUnion + ") t";
		Integer total=jdbcTemplate.queryForObject(ssqlCount,Integer.class);
		//排序处理
		sbrLastSql.append(sbrUnion+ ") t");
		String orderBySql="";
		if(pageInput.getSort()!=null&&!"".equals(pageInput.getSort())){
			// A requested sort wins, then the view's own order, then create_time desc. An invalid
			// field or direction makes buildSortClause return empty, and the choice falls through
			// to the next option.
			String sortClause = buildSortClause(pageInput.getSort(), pageInput.getOrder());
			if(!"".equals(sortClause)) {
				orderBySql = " order by " + sortClause;
			}
		}
		if("".equals(orderBySql)&&view.getSqlOrder()!=null&&!"".equals(view.getSqlOrder())){
			orderBySql = " order by " + view.getSqlOrder();
		}
		if ("".equals(orderBySql)) {
			orderBySql = "order by create_time desc";
		}
		//分页处理
		StringBuilder finalSql=new StringBuilder();
		// ROW_NUMBER needs an ORDER BY, which is why a default order is always set above.
		finalSql.append("SELECT * FROM (SELECT ROW_NUMBER() OVER(" + orderBySql + ") AS RN , tt.* FROM (");
		finalSql.append(sbrLastSql + ") tt ) ttt");
		if(view.getEnablePagination()&&pageInput.getRows()!=0&&pageInput.getPage()!=0) {//一页显示条数
			Integer pageSize = pageInput.getRows();
			// Example: page 3 with 10 rows gives startIndex 20 and "RN BETWEEN 21 AND 30". A zero
			// page or row count, or disabled pagination, returns every row.
			Integer startIndex = (pageInput.getPage() - 1) * pageSize;
			finalSql.append(" WHERE RN BETWEEN "+ (startIndex + 1) + " AND " + (startIndex + pageSize));// 分页查询
		}
		finalSql.append(" ORDER BY RN");
		List<Map<String, Object>> rows = null;
		DataTableVO<Map<String,Object>> dto=null;
		try {
			// Query failures are logged and rethrown; dto is created only after a successful
			// query.
			rows = jdbcTemplate.queryForList(finalSql.toString());
			dto=new DataTableVO<Map<String,Object>>();
			dto.setTotal(total);
			dto.setQuerySql(finalSql.toString()); //最终查询语句
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
		//公式数据输出
		rows=getFormulaRows(formulaViewColumns,rows);
		//输出格式的数据输出
		rows=getOutFormateRows(outFormatViewColumns,rows);
		// List style 4 turns the rows into a parent/child set. A non-null parent other than "0"
		// becomes _parentId, every row whose id appears as a parent is marked closed, and the rest
		// stay open.
		if(view.getListStyleType()==4&&!StringUtils.isEmpty(view.getTreeParentColumnName())){//树形分类转换
			String parentColumnName=view.getTreeParentColumnName();
			Map<String,Object> hasChildRows=new HashMap<String,Object>();
			String iconCls="fa fa-file-o";
			if(!StringUtils.isEmpty(view.getTreeNodeIconCls())) {
				iconCls=view.getTreeNodeIconCls();
			}
			for(Map<String,Object> map:rows) {
				if(map.containsKey(parentColumnName)) {
					if(map.get(parentColumnName)!=null&&!map.get(parentColumnName).toString().equals("0")) {
						map.put("_parentId",map.get(parentColumnName));
						hasChildRows.put(map.get(parentColumnName).toString(),true);	
					}
					map.put("state","open");
					map.put("iconCls", iconCls);
				}
			}
			for(Map<String,Object> map:rows) {
				String idField=view.getIdField();
				if(hasChildRows.containsKey(map.get(idField).toString())) {
					map.put("state","closed");	
				}
			}
		}
		dto.setRows(rows);
		return dto;
	}

	/**
	 * Builds an AND-joined clause from each condition column that has input, quoting values after
	 * doubling their single quotes. Columns with empty input are skipped. On any exception the
	 * error is logged and the clause built so far is returned.
	 */
	@Override
	protected String getConditionColumnSql(List<ViewConditionColumn> viewConditionColumns,Map<String,Object> conditionColumnIdValues){
		StringBuffer sqlWhere=new StringBuffer();
		sqlWhere.append("");
		try {
			for(ViewConditionColumn viewConditionColumn:viewConditionColumns){
				String columnName=viewConditionColumn.getColumnName();
				Integer searchMode=viewConditionColumn.getSearchMode();
				String value="";
				String startValue="";
				String endValue="";
				//范围搜索
				if(searchMode==4){
					// Range columns (mode 4) read the column id with _start and _end suffixes;
					// other modes read the plain id.
					startValue=textOf(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()+"_start")).trim().replace("'", "''");
					endValue=textOf(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()+"_end")).trim().replace("'", "''");
				}else{
					value=textOf(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString())).trim().replace("'", "''");
				}
				if("".equals(value)&&!StringUtils.isNotEmpty(startValue)&&!StringUtils.isNotEmpty(endValue)){
					continue;
				}
				if(sqlWhere.length()>0){
					sqlWhere.append(" and ");
				}
				switch (searchMode){
					//=
					case 0:
						sqlWhere.append(columnName+"="+"'"+value+"'");
						break;
					//<>
					case 1:
						sqlWhere.append(columnName+"<>"+"'"+value+"'");
						break;
					//like
					case 2:
						// Modes 2 and 3 test containment with charindex instead of LIKE, so % and
						// _ in the value are matched literally.
						sqlWhere.append("charindex('"+value+"',"+columnName+")>0");
						break;
					//not like
					case 3:
						sqlWhere.append("charindex('"+value+"',"+columnName+")=0");
						break;
					//begin_end
					case 4:
						String dateFormat=viewConditionColumn.getDateFormat();
						Integer columnType=viewConditionColumn.getColumnType();
						// Date columns in yyyy-MM-dd format get inclusive bounds covering the
						// whole start and end days; every other case uses strict > and <
						// comparisons.
						if(columnType==2&&"yyyy-MM-dd".equals(dateFormat)){
							if(StringUtils.isNotEmpty(startValue)&&StringUtils.isEmpty(endValue)){
								sqlWhere.append(""+columnName+">="+"'"+startValue+" 00:00:00'");
							}else if(StringUtils.isEmpty(startValue)&&StringUtils.isNotEmpty(endValue)){
								sqlWhere.append(""+columnName+"<="+"'"+endValue+" 23:59:59'");
							}else if(StringUtils.isNotEmpty(startValue)&&StringUtils.isNotEmpty(endValue)) {
								sqlWhere.append(""+columnName+">="+"'"+startValue+" 00:00:00' and "+columnName+"<="+"'"+endValue+" 23:59:59'");
							}
						}else{
							if(StringUtils.isNotEmpty(startValue)&&StringUtils.isEmpty(endValue)){
								sqlWhere.append(""+columnName+">"+"'"+startValue+"'");
							}else if(StringUtils.isEmpty(startValue)&&StringUtils.isNotEmpty(endValue)){
								sqlWhere.append(""+columnName+"<"+"'"+endValue+"'");
							}else if(StringUtils.isNotEmpty(startValue)&&StringUtils.isNotEmpty(endValue)) {
								sqlWhere.append(""+columnName+">"+"'"+startValue+"' and "+columnName+"<"+"'"+endValue+"'");
							}
						}
						break;
					default:
						break;
				}
			}
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
		}
		return sqlWhere.toString();
	}

	private static String textOf(Object value) {
		// Null maps to empty, so an absent key counts as no input.
		return value == null ? "" : value.toString();
	}

	private static String buildIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			String value = id.trim();
			// A value already wrapped in single quotes is unwrapped first so it is not quoted
			// twice; any remaining quotes are then doubled.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(value.replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/**
	 * Example: sort "name,age" with order "desc" gives "name desc,age"; a field without a
	 * direction keeps the database default.
	 */
	private static String buildSortClause(String sort, String order) {
		String[] sortFields = sort.split(",");
		String[] orders = order == null ? new String[0] : order.split(",");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sortFields.length; i++) {
			String field = sortFields[i].trim();
			if (!isColumnName(field)) {
				return "";
			}
			String direction = i < orders.length ? orders[i].trim() : "";
			if (!"".equals(direction) && !"asc".equalsIgnoreCase(direction) && !"desc".equalsIgnoreCase(direction)) {
				return "";
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(field);
			if (!"".equals(direction)) {
				sb.append(" ").append(direction);
			}
		}
		return sb.toString();
	}

	/**
	 * Accepts only letters, digits, underscore and dot, which allows qualified names like t.name
	 * but no spaces or punctuation.
	 */
	private static boolean isColumnName(String name) {
		if (name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
				return false;
			}
		}
		return true;
	}
}
