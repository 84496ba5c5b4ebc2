/*
 * Builds and runs the list query for a configured view against PostgreSQL, returning one page of
 * rows plus the total count. getBusinessDatas loads the view, its columns and condition columns,
 * then stacks conditions onto one where clause: view SQL, condition-column input, advanced
 * conditions, an id list, subtab, classification and combination filters, custom SQL, data and
 * file permissions and the security level. It then adds an optional search-text union, runs a
 * count query, and applies ordering and LIMIT/OFFSET. Rows go through formula and output-format
 * processing, and tree-style lists get parent and state keys. getConditionColumnSql,
 * toQuotedInList and isSortColumnList supply the condition fragments, quoted id lists and sort
 * checks.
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

/**
 * PostgreSQL variant of BaseView; the services and jdbcTemplate used below are inherited from the
 * base class.
 */
public class PostgresqlView extends BaseView  {
    private static final Logger logger = LoggerFactory.getLogger(PostgresqlView.class);

	@Override
	public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
			String inputObj, Long subtabId, Long relationTableId, Long relationKeyId,String classificationTreeIds,String classificationTreeTexts,String combinationConditions,String ids) throws ScriptException, NoSuchMethodException {
		// Delegates with a null advancedConditions, so the advanced-conditions step is skipped.
		return this.getBusinessDatas(viewId, pageInput, inputObj, subtabId, relationTableId, relationKeyId, classificationTreeIds, classificationTreeTexts, combinationConditions, ids,null);
	}
			

	@Override
	public DataTableVO<Map<String, Object>> getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput,
			String inputObj, Long subtabId, Long relationTableId, Long relationKeyId,String classificationTreeIds,String classificationTreeTexts,String combinationConditions,String ids,String advancedConditions) throws ScriptException, NoSuchMethodException {
		// inputObj is JSON keyed by condition column id (or id plus "_start"/"_end"); it stays
		// null without input, and the condition-column step is then skipped.
		Map<String, Object> conditionColumnIdValues = null;
		if (inputObj != null) {
			conditionColumnIdValues = JSONUtil.string2Obj(inputObj, new TypeReference<Map<String, Object>>() {
			});
		}

		View view = null;
		List<ViewColumn> formulaViewColumns = new ArrayList<ViewColumn>();
		List<ViewColumn> outFormatViewColumns = new ArrayList<ViewColumn>();
		List<ViewConditionColumn> viewConditionColumns = null;
		if (viewId != null && viewId > 0) {
			view = viewService.getViewById(viewId);
			List<ViewColumn> viewColumnList = this.viewColumnService.getViewColumnListByViewId(viewId);
			// Columns with contentType 1 go to getFormulaRows and columns with a non-zero dataType
			// go to getOutFormateRows; one column can be in both lists.
			for (ViewColumn viewColumn : viewColumnList) {
				if (viewColumn.getContentType() != null && viewColumn.getContentType().intValue() == 1) {
					formulaViewColumns.add(viewColumn);
				}
				if (viewColumn.getDataType() != null && viewColumn.getDataType().intValue() != 0) {
					outFormatViewColumns.add(viewColumn);
				}
			}
			viewConditionColumns = this.viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
		}
		String sqlWhere = "";
		Map<String, String> params = new HashMap<String, String>();
		// These entries are loaded into the ExpressionParser so that ${...} placeholders in
		// classification and view where text resolve to the view's module and table values.
		params.put("moduleId", view.getModuleId().toString());
		params.put("mainTableName", view.getMainTableName());

		params.put("mainTableId", view.getMainTableId().toString());

		// With a positive key, the related record is read and extended with the relation ids, and
		// getSubtabSqlWhere builds the subtab filter from it; a key of zero or below yields
		// "1<>1", so no rows match.
		if (relationTableId != null && relationKeyId != null) {
			if (relationKeyId > 0) {
				Table relationTable = this.tableService.getTableById(relationTableId);
				params.put("relationKeyId", relationKeyId.toString());
				params.put("relationTableId", relationTableId.toString());
				params.put("relationModuleId", relationTable.getModuleId().toString());

				Map<String, Object> formData = iFormData.getDataByPrimaryKey(relationTableId, relationKeyId);
				formData.put("relationKeyId", relationKeyId);
				formData.put("relationTableId", relationTableId);
				formData.put("relationModuleId", relationTable.getModuleId());

				sqlWhere = getSubtabSqlWhere(subtabId, formData);
			} else {
				sqlWhere = "1<>1";
			}
		}

		ExpressionParser parser = new ExpressionParser();

		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {
				parser.put(key, params.get(key));
			}
		}

		////////////////////////////////////////////////////////////////////////////////////////
		//////////////// 分类树控件查询条件
		try {
			// The classification filter has its placeholders resolved and is joined to earlier
			// filters with " and "; any failure is rethrown as a RuntimeException.
			if (classificationTreeIds != null && !"".equals(classificationTreeIds)) {
				String classSqlWhere = this.getClassificationSqlWhere(classificationTreeIds,
						classificationTreeTexts);
				if (!"".equals(classSqlWhere)) {
					if (classSqlWhere.contains("${"))
						classSqlWhere = parser.parsing(classSqlWhere);
					if ("".equals(sqlWhere))
						sqlWhere = classSqlWhere;
					else
						sqlWhere = sqlWhere + " and " + classSqlWhere;
					logger.info("***********sb:" + classSqlWhere);
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		////////////////////////////////////////////////////////////////////////////////////////
		//////////////// 组合查询条件
		try {
			if (combinationConditions != null && !"".equals(combinationConditions)) {
				// Combination conditions are joined the same way, but are not run through the
				// parser.
				String conditionsSqlWhere = this.getCombinationConditionsSqlWhere(combinationConditions);
				if (!"".equals(conditionsSqlWhere)) {
					if ("".equals(sqlWhere))
						sqlWhere = conditionsSqlWhere;
					else
						sqlWhere = sqlWhere + " and " + conditionsSqlWhere;
					logger.info("***********sb:" + conditionsSqlWhere);
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		// sbrSql holds the shared select/from/where; sbrUnion is the body that is counted and
		// wrapped; sbrLastSql wraps it as "select * from (...) t" for ordering and paging.
		StringBuffer sbrLastSql = new StringBuffer(); ////////////最终查询语句
		StringBuffer sbrUnion = new StringBuffer(); //////////全文相关匹配时候用
		StringBuffer sbrSql = new StringBuffer(); /////////////////////////统一查询条件


        if(!"".equals(view.getSqlSelect()))
        {
            sbrSql.append("select " + view.getSqlSelect());
            sbrLastSql.append("select * from (");
        }
		if (!"".equals(view.getSqlFrom())) {
			sbrSql.append(" from " + view.getSqlFrom());
		}

		// "where 1=1" lets every later condition be appended with a leading " and ".
		sbrSql.append(" where 1=1");

		if (view.getSqlWhere() != null && !"".equals(view.getSqlWhere().trim())) {
			String where = view.getSqlWhere();
			if (where.contains("${")) {
				where = parser.parsing(where);
			}
			sbrSql.append(" and (" + where + ")");
		}

		// 条件列查询条件
		if (viewConditionColumns != null && conditionColumnIdValues != null) {
			String conditionColumnSql = this.getConditionColumnSql(viewConditionColumns, conditionColumnIdValues);
			if (conditionColumnSql != null && !"".equals(conditionColumnSql.trim())) {
				sbrSql.append(" and (" + conditionColumnSql + ")");
			}
		}

		///////////////////////// 高级查询条件///////////////////////////////////
		if (advancedConditions != null) {
			String advancedSql = this.getAdvancedConditionsSql(advancedConditions, view.getMainTableId());
			if (advancedSql != null && !"".equals(advancedSql.trim())) {
				sbrSql.append(" and (" + advancedSql + ")");
			}
		}

		if (ids != null && !"".equals(ids)) {
			// Each comma-separated id is quoted by toQuotedInList, e.g. "5, 7" gives "idField in
			// ('5','7')".
			sbrSql.append(" and (" + view.getIdField() + " in (" + toQuotedInList(ids) + "))");
		}

		// 子表、分类树及组合查询条件
		if (sqlWhere != null && !"".equals(sqlWhere.trim())) {
			sbrSql.append(" and (" + sqlWhere + ")");
		}

		if (pageInput.getCustomSql() != null && !"".equals(pageInput.getCustomSql())) {
			// Custom SQL from the page input is decoded and passed through CustomSqlGuard.validate
			// for postgresql before it is appended.
			String customSql = CustomSqlGuard.decode(pageInput.getCustomSql());
			CustomSqlGuard.validate(customSql, "postgresql");
			sbrSql.append(" and (" + customSql + ")");
		}
		

		/////////////////////////// 加入权限控制///////////////////////////////////////////////////
		Table table = this.tableService.getTableById(view.getMainTableId()); ////////////视图对应的主表对象
		Module module = this.moduleService.getByIdModule(view.getModuleId()); ////////////视图的模块对象
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");

		String dataAuthorizeSql = "";
		boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable().booleanValue();

		// Row-level permission applies only when the view flag, the table's main-table flag, and
		// both module authorize flags are all true.
		if (view.getEnableModuleDataAuthorize() != null && view.getEnableModuleDataAuthorize() == true && isMainTable == true
				&& module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize() == true
				&& module.getEnableDataItemAuthorize() != null && module.getEnableDataItemAuthorize() == true) {
			/////////////////////////////////////////////////////////
			List<String> conditionSqlList = this.permissionDataSettingService.selectDataConditionSql(
					module.getModuleId(), user.getUserId(), 0);
			// An empty combined condition becomes " and 1<>1", which hides every row.
			String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);

			if (!"".equals(conditionSql))
				dataAuthorizeSql = conditionSql;
			else
				dataAuthorizeSql = " and 1<>1";

			///////////////////////////////////////////////////////////////////////////////

			/// 启用文件权限时追加按用户和部门授权的条件
			if (module.getEnableFilePermission() != null && module.getEnableFilePermission() == true) {
				// substring(5) removes the leading " and " so the item condition becomes the first
				// branch of an OR, e.g. " and 1<>1" becomes "1<>1 or ".
				if (!dataAuthorizeSql.equals(""))
					dataAuthorizeSql = dataAuthorizeSql.substring(5) + " or ";
				else 
					dataAuthorizeSql=" and";

				// The exists clause passes a row if its id has a view grant for this user
				// (object_type 0) or, through the union, for a department whose code is a prefix
				// of the user's department code (object_type 1).
				dataAuthorizeSql = dataAuthorizeSql
						+ " exists (select 1 from sys_file_permission_detail as per where per.module_id="
						+ view.getModuleId() + " and per.table_id=" + view.getMainTableId() + " and per.key_id="
						+ view.getMainTableName() + "." + view.getIdField()
						+ " and per.permission_type=0 and per.object_type=0 and object_id=" + user.getUserId();
				dataAuthorizeSql = dataAuthorizeSql + " union all select 1 from sys_file_permission_detail as per,sys_dept as dp where per.object_id = dp.dept_id and per.module_id="
						+ view.getModuleId() + " and per.table_id=" + view.getMainTableId() + " and per.key_id="
						+ view.getMainTableName() + "." + view.getIdField()
						+ " and per.permission_type=0 and per.object_type=1 and '" + user.getDept().getDeptCode()
						+ "' like concat(dp.dept_code,'%'))";
			}
		}

		//////////////////拼接权限语句
		if (!dataAuthorizeSql.equals("")) {
			// The OR form from the file-permission step lacks the leading " and ", so it is
			// wrapped, e.g. "1<>1 or exists(...)" becomes " and (1<>1 or exists(...))".
			if (!dataAuthorizeSql.startsWith(" and "))
				dataAuthorizeSql = " and (" + dataAuthorizeSql + ")";
			sbrSql.append(dataAuthorizeSql);
		}

		//////////////// 加入数据密级///////////////////////////////////////////////////////
		if (module.getEnableDataSecret() != null && module.getEnableDataSecret() == true) {
			//////////////// 加用户密级控制/////////////////
			int userSecurityLevel=0;
			// A null security level counts as 0, so only rows with a null security_code or a code
			// of 0 or below pass.
			if(user.getSecurityLevel()!=null) userSecurityLevel=user.getSecurityLevel().intValue();
			sbrSql.append(" and (security_code is null or security_code<=" + userSecurityLevel + ")");
		}

		///////////////////根据搜索文本框的搜索////////////////////////////
		if (pageInput.getSearchText() != null && !"".equals(pageInput.getSearchText().trim())
				&& view.getDefaultSearchFields() != null && !"".equals(view.getDefaultSearchFields())) {
			// Each listed search field gets its own copy of the full query, and the copies are
			// joined with " union ", which also drops duplicate rows, e.g. fields "name,code" give
			// "... and name like '%t%' union ... and code like '%t%'".
			String[] defaultSearchFieldsArray = view.getDefaultSearchFields().split("\\,");
			int i = 1;
			String searchText = pageInput.getSearchText().trim();

			/////////////// 关键字替换
			if (StringUtils.isNotEmpty(view.getDefaultSearchTextReplace()) && StringUtils.isNotEmpty(searchText)
					&& defaultSearchFieldsArray.length > 0) {
				// The replace setting has the form "a,b|x;c|y": each of a and b is replaced by x,
				// then c by y; groups without exactly one '|' are ignored.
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
			//////////////////

			// 转义单引号
			searchText = searchText.replace("'", "''");

			for (String defaultSearchField : defaultSearchFieldsArray) {
				String sqlTemp = "" + sbrSql + " and " + defaultSearchField + " like '%" + searchText + "%'";
				if( StringUtils.isNotEmpty(view.getSqlGroupColumns()) )
				{
					sqlTemp=sqlTemp+" group by "+view.getSqlGroupColumns();
				}
				// i runs from 1 to the field count, so only the last query gets no trailing "
				// union ".
				if (i < defaultSearchFieldsArray.length)
					sbrUnion.append(sqlTemp + " union ");
				else
					sbrUnion.append(sqlTemp);
				i++;
			}
		} else {
			// sbrUnion now refers to the same buffer as sbrSql, so the group by is appended to
			// that shared buffer.
			sbrUnion = sbrSql;

			if( StringUtils.isNotEmpty(view.getSqlGroupColumns()) )
			{
				sbrUnion.append(" group by "+view.getSqlGroupColumns());
			}
		}

		// The count runs on the body before ordering and paging, so total covers all matching
		// rows, not just this page.
		String ssqlCount = "select count(1) from (" + sbrUnion + ") t";
		Integer total = jdbcTemplate.queryForObject(ssqlCount, Integer.class);
		sbrLastSql.append(sbrUnion + ") t");

		//////////////////////SQL排序设置////////////////////////////////
		if (pageInput.getSort() != null && !"".equals(pageInput.getSort())) {
			String sort = pageInput.getSort().trim();
			// The sort text is accepted only if every comma-separated part is made of letters,
			// digits, '_' or '.'; anything else throws IllegalArgumentException.
			if (!isSortColumnList(sort)) {
				throw new IllegalArgumentException("Invalid sort column: " + sort);
			}
			String order = pageInput.getOrder() == null ? "" : pageInput.getOrder().trim();
			// A direction other than asc or desc (case ignored) is dropped, leaving SQL's default
			// ascending order; it applies only to the last column in the sort list.
			if (!"asc".equalsIgnoreCase(order) && !"desc".equalsIgnoreCase(order)) {
				order = "";
			}
			sbrLastSql.append(" order by " + sort + " " + order);
		}
		else{
			if( StringUtils.isNotEmpty( view.getSqlOrder() ) )
			{
			sbrLastSql.append(" order by "+view.getSqlOrder());	
			}
		}
		//////////////////////////////////////
		
        
		/////////////////////////// 组装分页Map//////////////////////////////////		
        if (view.getEnablePagination() && pageInput.getRows() != 0 && pageInput.getPage() != 0) {
           
        	// Pages are 1-based: page 3 with 20 rows gives LIMIT 20 OFFSET 40; paging is skipped
        	// when pagination is off or rows or page is 0.
        	Integer pageSize=pageInput.getRows();
        	Integer startIndex=(pageInput.getPage() - 1) * pageSize;
        	sbrLastSql.append( " LIMIT "+pageSize+" OFFSET "+startIndex );
        }
			
		
	
		
		

		List<Map<String, Object>> rows = null;
		DataTableVO<Map<String, Object>> dto = null;
		try {
			rows = jdbcTemplate.queryForList(sbrLastSql.toString());
			dto = new DataTableVO<Map<String, Object>>();
			dto.setTotal(total);
			// The final query text is returned in the result alongside the rows.
			dto.setQuerySql(sbrLastSql.toString());
		} catch (Exception ex) {
			ex.getMessage();
			throw new RuntimeException(ex);
		}

		// Formula columns are computed before output formatting is applied to the rows.
		rows = this.getFormulaRows(formulaViewColumns, rows);
		rows = this.getOutFormateRows(outFormatViewColumns, rows);

		////////////////树表列表需要特殊处理/////////////////////////////////
		if (view.getListStyleType() == 4 && !StringUtils.isEmpty(view.getTreeParentColumnName())) {
			// 获取树对应的父节点列数据
			String parentColumnName = view.getTreeParentColumnName();
			// 把有子节点父节点信息保存起来
			Map<String, Object> hasChildRows = new HashMap<String, Object>();

			// Tree rows get this icon class unless the view sets its own.
			String iconCls = "fa fa-file-o";
			if (!StringUtils.isEmpty(view.getTreeNodeIconCls())) {
				iconCls = view.getTreeNodeIconCls();
			}
			for (Map<String, Object> map : rows) {
				if (map.containsKey(parentColumnName)) {
					// A non-null parent other than "0" sets _parentId and records that parent id
					// as having children; every row that has the parent column starts in the open
					// state.
					if (map.get(parentColumnName) != null && !map.get(parentColumnName).toString().equals("0")) {
						map.put("_parentId", map.get(parentColumnName));
						hasChildRows.put(map.get(parentColumnName).toString(), true);
					}

					// 默认展开
					map.put("state", "open");
					map.put("iconCls", iconCls);
				}
			}

			// 有子节点的行折叠
			for (Map<String, Object> map : rows) {
				// Second pass: a row whose id was recorded as a parent is set to closed; only
				// parents among the rows of this page are found.
				String idField = view.getIdField();
				if (hasChildRows.containsKey(map.get(idField).toString())) {
					map.put("state", "closed");
				}
			}
		}

		dto.setRows(rows);

		return dto;
	}

	@Override
	protected String getConditionColumnSql(List<ViewConditionColumn> viewConditionColumns,
			Map<String, Object> conditionColumnIdValues) {
		// Fragments for columns with input are joined by " and ".
		StringBuffer sqlWhere = new StringBuffer();
		sqlWhere.append("");
        
		
		try {
			for (ViewConditionColumn viewConditionColumn : viewConditionColumns) {
				String columnName = viewConditionColumn.getColumnName();
				Integer searchMode = viewConditionColumn.getSearchMode();
	            String value = "";
	            String startValue="";
	            String endValue = "";
	            
	            // Mode 4 reads the "<id>_start" and "<id>_end" values and all other modes read
	            // "<id>"; missing entries become "" through the Objects.toString default.
	            if(searchMode.intValue()==4)
	            {
	            	startValue = Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString() + "_start"), "").trim().replace("'", "''");
					endValue = Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString() + "_end"), "").trim().replace("'", "''");	
	            }else {						
	                value = Objects.toString(conditionColumnIdValues.get(viewConditionColumn.getColumnId().toString()), "").trim();
	            }
	        
				// Columns without input are skipped, and the separator is written only when a
				// fragment already exists.
				if (!"".equals(value) || StringUtils.isNotEmpty(startValue)
						|| StringUtils.isNotEmpty(endValue)) {
					if (sqlWhere.length() > 0) {
						sqlWhere.append(" and ");
					}
				} else {
					continue;
				}

				switch (searchMode) {
				/** 等于 **/
				case 0:
					sqlWhere.append(columnName + "='" + value.replace("'", "''") + "'");
					break;
				/** 不等于 **/
				case 1:
					sqlWhere.append(columnName + "<>'" + value.replace("'", "''") + "'");
					break;
				/** 包含 **/
				case 2:
					// position returns the 1-based index of the value in the column, or 0 when it
					// is absent, so >0 means "contains".
					sqlWhere.append("position('" + value.replace("'", "''") + "' in " + columnName + ")>0");
					break;
				/** 不包含 **/
				case 3:
					sqlWhere.append("position('" + value.replace("'", "''") + "' in " + columnName + ")=0");
					break;
				/** 时间段 **/
				case 4:
					String dateFormat = viewConditionColumn.getDateFormat();
					Integer columnType = viewConditionColumn.getColumnType();
					// 格式为yyyy-MM-dd比较日期类型
					if (columnType == 2 && "yyyy-MM-dd".equals(dateFormat)) {
						// For columnType 2 with yyyy-MM-dd, a day D is widened to D 00:00:00 for
						// the start and D 23:59:59 for the end, and both bounds are inclusive;
						// other formats pass the value through unchanged and use strict > and <.
						if (StringUtils.isNotEmpty(startValue) && StringUtils.isEmpty(endValue)) {
							startValue="to_timestamp('"+startValue+" 00:00:00','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + ">=" + startValue);
						} else if (StringUtils.isEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
							endValue="to_timestamp('"+endValue+" 23:59:59','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + "<=" + endValue);
						} else if (StringUtils.isNotEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
							startValue="to_timestamp('"+startValue+" 00:00:00','yyyy-mm-dd hh24:mi:ss')";
							endValue="to_timestamp('"+endValue+" 23:59:59','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + ">=" + startValue + " and " + columnName + "<=" + endValue);
						}
					} else {
						if (StringUtils.isNotEmpty(startValue) && StringUtils.isEmpty(endValue)) {
							startValue="to_timestamp('"+startValue+"','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + ">" + startValue);
						} else if (StringUtils.isEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
							endValue="to_timestamp('"+endValue+"','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + "<" + endValue);
						} else if (StringUtils.isNotEmpty(startValue) && StringUtils.isNotEmpty(endValue)) {
							startValue="to_timestamp('"+startValue+"','yyyy-mm-dd hh24:mi:ss')";
							endValue="to_timestamp('"+endValue+"','yyyy-mm-dd hh24:mi:ss')";
							sqlWhere.append("" + columnName + ">" + startValue + " and " + columnName + "<" + endValue);
						}
					}
					break;
				/** 自定义 **/
				case 5:
					String customSearchSql = viewConditionColumn.getCustomSearchSql();
					if (StringUtils.isNotEmpty(customSearchSql)) {
						// With displayMode 0, the configured template has {value} replaced by the
						// quote-escaped input; otherwise the input itself is the SQL and is
						// checked by CustomSqlGuard first.
						if (viewConditionColumn.getDisplayMode() == 0) {
							if (customSearchSql.contains("{value}")) {
								customSearchSql = customSearchSql.replace("{value}", value.replace("'", "''"));
							}
							sqlWhere.append(customSearchSql);
						} else {
							CustomSqlGuard.validate(value, "postgresql");
							sqlWhere.append(value);
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			// Any exception is logged, and the fragments built so far are returned instead of
			// being thrown.
			logger.error(ex.getMessage(), ex);
		}
		return sqlWhere.toString();
	}

	/**
	 * Empty entries are skipped and quotes are doubled, e.g. "a, ,b'c" gives 'a','b''c'; empty
	 * input yields "".
	 */
	private static String toQuotedInList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			String trimmed = id.trim();
			if (trimmed.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(trimmed.replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/**
	 * For example, "t.name,age" passes, while "name desc" fails because of the space and "a,,b"
	 * fails because of the empty part; Character.isLetterOrDigit also accepts non-ASCII letters.
	 */
	private static boolean isSortColumnList(String sort) {
		for (String part : sort.split(",")) {
			String column = part.trim();
			if (column.isEmpty()) {
				return false;
			}
			for (int i = 0; i < column.length(); i++) {
				char c = column.charAt(i);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '.') {
					return false;
				}
			}
		}
		return true;
	}
}
