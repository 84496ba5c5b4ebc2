/*
 * Reads and writes form rows for MySQL, using the jdbcTemplate, namedTemplate and tableService it
 * gets from BaseFormData. Single inserts run SQL built by the inherited getInsertSql through
 * executeInsert, which returns the given or the generated primary key. Batch inserts build one
 * statement with its values written in for each row and send them all in one JDBC batch. Reads and
 * deletes compose SQL from table metadata and bind key values as parameters. Resource lookups run
 * a count and a LIMIT page over the same filtered select, and file permissions come back as a
 * condition fragment for a where clause.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.transaction.annotation.Transactional;

/**
 * MySql的实现类(默认数据库)
 */
public class MySqlFormData extends BaseFormData {

	@Override
	public String getFilePermissionSqlStr(Long moduleId, Long tableId, Long keyId, User user, int permissionType) {

		// Only the first matching permission row is read.
		List<Map<String, Object>> permissionList = jdbcTemplate.queryForList("select * from sys_file_permission where module_id=? and table_id=? and key_id=?", moduleId, tableId, keyId);
		if (permissionList == null || permissionList.size() == 0) {//没有配置权限
			// 1=2 never matches, so a caller that adds this condition gets no rows.
			return " 1=2 ";
		}
		Map<String, Object> permissionMap = permissionList.get(0);
		// A department matches when the user's department code starts with the granted
		// department's code: a grant to code 001 covers a user in 001002, because 001002 like 001%
		// holds.
		String deptCode = String.valueOf(user.getDept().getDeptCode());
		//是否仅被分配的人员可查看修改(tinyint(1)读出为true)
		String checkOnly = StringUtil.nullToEmpty(permissionMap.get("check_only"));
		if ("1".equals(checkOnly) || "true".equals(checkOnly)) {
			//先判断个人是否有该权限
			List<Map<String, Object>> permissionDetailList = jdbcTemplate.queryForList("select 1 from sys_file_permission_detail where module_id=? and table_id=? and key_id=? and permission_type=? and object_type=0 and object_id=?",
					moduleId, tableId, keyId, permissionType, user.getUserId());
			// The department rule is checked only when the user has no direct grant of this
			// permission type.
			if (permissionDetailList.size() == 0) {
				//部门
				permissionDetailList = jdbcTemplate.queryForList("select 1 from sys_file_permission_detail per,sys_dept dp where per.object_id = dp.dept_id and per.module_id=? and per.table_id=? and per.key_id=? and per.permission_type=? and per.object_type=1 and ? like concat(dp.dept_code,'%')",
						moduleId, tableId, keyId, permissionType, deptCode);
			}
			if (permissionDetailList.size() == 0) {
				return " 1=2 ";
			}
		}
		// Even when the checks above pass, the returned condition is a subquery that still
		// requires a direct grant for the user (object_type 0) or a department grant (object_type
		// 1). The closing parenthesis of exists is appended with the department branch.
		String filePermissionSqlStr = " exists (select 1 from sys_file_permission_detail as per where per.module_id=" + moduleId + " and per.table_id=" + tableId + " and per.key_id=" + keyId
				+ " and per.permission_type=" + permissionType + " and per.object_type=0 and object_id=" + user.getUserId();
		// 部门
		filePermissionSqlStr += " union all select 1 from sys_file_permission_detail as per,sys_dept as dp where per.object_id = dp.dept_id and per.module_id=" + moduleId + " and per.table_id=" + tableId
				+ " and per.key_id=" + keyId + " and per.permission_type=" + permissionType + " and per.object_type=1 and '" + quoteLiteral(deptCode) + "' like concat(dp.dept_code,'%'))";
		return filePermissionSqlStr;
	}

	@Override
	public Long insert(Long tableId, Map<String, Object> formData) {
		// The third argument false is the same insertPrimaryValue flag that executeBatch passes;
		// insertWithPrimaryValue passes true.
		String ssql = getInsertSql(tableId, formData, false, "MYSQL");
		return executeInsert(tableId, ssql, formData);
	}

	@Override
	@Transactional
	public void insertBatchData(Long tableId, List<Map<String, Object>> formDataList) {
		// The @Transactional annotation is meant to make the batch commit or roll back as a whole.
		executeBatch(tableId, formDataList, false);
	}

	@Override
	@Transactional
	public void insertBatchDataWithPrimaryValue(Long tableId, List<Map<String, Object>> formDataList) {
		executeBatch(tableId, formDataList, true);
	}

	@Override
	public Long insertWithPrimaryValue(Long tableId, Map<String, Object> formData) {
		String ssql = getInsertSql(tableId, formData, true, "MYSQL");
		return executeInsert(tableId, ssql, formData);
	}

	/**
	 * 按主键删除数据
	 * @return 删除的行数
	 */
	@Override
	public String delete(String tableName, String keyName, String ids) {
		List<String> idList = new ArrayList<String>();
		// Blank entries are dropped, so the ids 3, ,5, become the list [3, 5].
		for (String id : ids.split(",")) {
			if (!"".equals(id.trim())) {
				idList.add(id.trim());
			}
		}
		if (idList.size() == 0) {
			// No statement is run when no id is left.
			return "0";
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", idList);
		// namedTemplate expands the list parameter into one placeholder per id, so [3, 5] becomes
		// in (?, ?).
		int count = namedTemplate.update("delete from " + tableName + " where " + keyName + " in (:ids)", params);
		return String.valueOf(count);
	}

	/**
	 * 修改数据
	 * @param tableId
	 */
	@Override
	public Boolean update(Long tableId, Map<String, Object> formData, Long keyId) {
		String ssql = getUpdateSql(tableId, formData, keyId, "MYSQL");

		// The data map supplies the named parameters of the built statement.
		int updateCount = namedTemplate.update(ssql, formData);

		return updateCount > 0;
	}

	@Override
	public Map<String, Object> getDataByPrimaryKey(Long tableId, Long keyId) {
		Table table = tableService.getTableById(tableId);
		String ssql = "select * from " + table.getTableName() + " where " + table.getPrimaryKey() + "=?";
		// queryForMap needs exactly one row and throws when the key matches none.
		return jdbcTemplate.queryForMap(ssql, keyId);
	}

	@Override
	public Map<String, Object> getDataByPrimaryKey(Form form, Long keyId) {
		Table table = tableService.getTableById(form.getMainTableId());
		String tableName = table.getTableName();
		String getFields = "*";
		String sqlWhere = table.getPrimaryKey() + "=?";

		// With other tables enabled, the main table is joined by a comma list. For example, main
		// table a, other tables b and relation a.x=b.y give: select columns from a,b where key=?
		// and a.x=b.y.
		if (form.getEnableOtherTables() != null && form.getEnableOtherTables()) {
			getFields = form.getSelectColumnsName();
			if (form.getOtherTablesName() != null && !"".equals(form.getOtherTablesName())) {
				//获取其它表
				tableName = tableName + "," + form.getOtherTablesName();
			}
			if (form.getRelationSql() != null && !"".equals(form.getRelationSql())) {
				//添加数据关联的SQL
				sqlWhere = sqlWhere + " and " + form.getRelationSql();
			}
		}
		String ssql = "select " + getFields + " from " + tableName + " where " + sqlWhere;
		return jdbcTemplate.queryForMap(ssql, keyId);
	}

	@Override
	public List<Map<String, Object>> getDataBySqlWhere(String tableName, String sqlWhere) {
		String ssql = "select * from " + tableName + " where " + sqlWhere;
		return jdbcTemplate.queryForList(ssql);
	}

	@Override
	public DataTableVO<Map<String, Object>> selectResource(FormColumn formColumn, PagedSortedAndFilteredInputDto pageInput) {
		// The offset is counted from page 1: page 3 with 10 rows starts at row 20.
		Integer startIndex = (pageInput.getPage() - 1) * pageInput.getRows();
		StringBuffer ssql = new StringBuffer();
		ssql.append("select " + formColumn.getTargetColumnNames() + " from " + formColumn.getTargetTableName());
		//模糊查询
		List<Object> params = new ArrayList<Object>();
		String searchText = pageInput.getSearchText();
		if (searchText != null && !"".equals(searchText)) {
			// Each target column gets its own like condition, and the conditions are joined with
			// or. Every condition binds the same %text% value, so three columns add three
			// parameters.
			String[] formColumnNameArray = formColumn.getTargetColumnNames().split(",");
			ssql.append(" where 1=1 and (");
			for (int i = 0; i < formColumnNameArray.length; i++) {
				if (i > 0) {
					ssql.append(" or ");
				}
				ssql.append(formColumnNameArray[i] + " like ?");
				params.add("%" + searchText.trim() + "%");
			}
			ssql.append(")");
		}
		//计算总数
		Integer total = jdbcTemplate.queryForObject("select count(1) from (" + ssql + ") t", Integer.class, params.toArray());

		// MySQL's limit offset,count form takes its two values from the last two parameters.
		ssql.append(" limit ?,?");
		params.add(startIndex);
		params.add(pageInput.getRows());
		List<Map<String, Object>> data = jdbcTemplate.queryForList(ssql.toString(), params.toArray());

		DataTableVO<Map<String, Object>> dto = new DataTableVO<Map<String, Object>>();
		dto.setTotal(total);
		dto.setRows(data);
		return dto;
	}

	/**
	 * 执行insert语句, 自增主键取数据库生成的值
	 */
	private Long executeInsert(Long tableId, String ssql, Map<String, Object> formData) {
		Table table = tableService.getTableById(tableId);
		String primaryKey = table.getPrimaryKey();
		Long primaryKeyValue = null;
		// A primary key value already present in the data is parsed as a number. A value that is
		// not numeric throws NumberFormatException before anything is inserted.
		if (!"".equals(StringUtil.nullToEmpty(formData.get(primaryKey)))) {
			primaryKeyValue = Long.parseLong(formData.get(primaryKey) + "");
		}
		KeyHolder keyHolder = new GeneratedKeyHolder();
		int count = namedTemplate.update(ssql, new MapSqlParameterSource(formData), keyHolder);
		// The generated key is used only when no non-zero key was given and exactly one row was
		// inserted. A given key of 42 is returned as is, while a missing or 0 key returns the
		// value MySQL generated.
		if ((primaryKeyValue == null || primaryKeyValue == 0) && count == 1 && keyHolder.getKey() != null) {
			primaryKeyValue = keyHolder.getKey().longValue();
		}
		return primaryKeyValue;
	}

	/**
	 * 批量执行insert语句(值直接写入语句)
	 */
	private void executeBatch(Long tableId, List<Map<String, Object>> formDataList, boolean insertPrimaryValue) {
		List<String> sqlList = new ArrayList<String>();
		for (Map<String, Object> formData : formDataList) {
			String ssql = getInsertSqlWithValue(tableId, formData, insertPrimaryValue, "MYSQL");
			// Rows whose statement comes back empty are skipped rather than sent.
			if (!"".equals(ssql)) {
				sqlList.add(ssql);
			}
		}
		if (sqlList.size() > 0) {
			// All statements go to the database as one JDBC batch without bind parameters, so each
			// statement already holds its values.
			jdbcTemplate.batchUpdate(sqlList.toArray(new String[0]));
		}
	}

	private static String quoteLiteral(String value) {
		// Backslashes are doubled before quotes, so a quote is turned into two quotes and its
		// backslashes are not escaped twice. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
}
