/*
 * Builds and runs database DDL through Spring's JdbcTemplate from Table and TableColumn metadata,
 * and reads the database's user_tables and user_columns catalog views. createTable builds one
 * CREATE TABLE statement and runs it directly. The column methods instead gather many
 * semicolon-terminated statements in one buffer, split it on semicolons that sit outside quoted
 * literals, and run the pieces as a single batch. The methods share one type mapping: bit becomes
 * int, text becomes clob, and types containing "int" or "float" get no length suffix. The
 * jdbcTemplate field is filled by Spring injection and must be set before any method runs.
 */
package com.selvetec.wcp.engine.datadefinition;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.web.controller.config.FlowDefinitionController;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.util.StringUtils;

public class XuguDataDefinition implements IDataDefinition {

	@Autowired
	private JdbcTemplate jdbcTemplate;

	/** 日志打印 */
	private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);

	/**
	 * 创建table
	 */
	@Override
	public Boolean createTable(Table table, List<TableColumn> columnlist) {
		// Each column goes on its own line and ends with a comma; the last comma is either
		// followed by the primary key clause or deleted after the loop.
		StringBuffer sbr = new StringBuffer();
		sbr.append("create table"+" "+table.getTableName()+"(");
		// Each later primary column overwrites this, so the key clause names only one column.
		String strPrimarykey = "";
		boolean flag = false;
		for (int i = 0; i < columnlist.size(); i++) {
			String isNull = "";
			String defaultValue = "";
			String isIdentity = "";
			String unique = "";
			String length = "";
			sbr.append(System.lineSeparator());
			TableColumn column = columnlist.get(i);
			//是否为空
			if("1".equals(column.getIsNotNull())) {
				isNull = "  null";
			}else {
				isNull = " not null";
			}
			//字段长度
			if("float".equals(column.getDataType())||"decimal".equals(column.getDataType())){
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(10);
				}
				length = "("+column.getDataSize()+","+column.getDecimalPoint()+")";
			}else if("datetime".equals(column.getDataType())||"text".equals(column.getDataType())||"binary".equals(column.getDataType())) {
				length = "";
			}else {
				// Any other sized type gets a default size of 100; for example, a varchar with no
				// size becomes "(100)".
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(100);
				}
				length = "("+column.getDataSize()+")";
			}
			//默认值
			if(!StringUtils.isEmpty(column.getDefaultValue())) {
				defaultValue = " default ";
				switch (column.getDataType()) {
				case "varchar":
				case "nvarchar":
				case "text":
				case "datetime":
					defaultValue += "'"+quote(column.getDefaultValue())+"'";
					break;
				case "int":
				case "bigint":
				case "tinyint":
				case "float":
				case "decimal":
				case "bit":
					defaultValue += column.getDefaultValue();
					break;
				default:
					defaultValue = "";
					break;
				}
			}
			//自动递增
			if("1".equals(column.getIsIdentity())&&("int".equals(column.getDataType())||"bigint".equals(column.getDataType()))) {
				isIdentity = " auto_increment";
			}
			//唯一约束
			if("1".equals(column.getIsUnique())) {
				unique = " unique";
			}
			//主键
			if("1".equals(column.getIsPrimary())) {
				strPrimarykey = "primary key("+column.getColumnName()+")";
			}
			
			// Because contains("int") matches int, bigint and tinyint, those types never get a
			// length. A varchar of size 50 becomes "varchar(50)" and a decimal becomes
			// "decimal(10,2)", while float ends up with no suffix.
			String dataType = column.getDataType();
			if("bit".equals(dataType)) {
				dataType = "int";
			}
			if("text".equals(dataType)) {
				dataType = "clob";
			}
			if(!dataType.contains("int") && !dataType.contains("float")) {
				dataType = dataType + length;
			}
			sbr.append(column.getColumnName()+" "+ dataType+isNull+isIdentity+unique+defaultValue+" comment '"+quote(column.getDisplayName())+"',");
		}
		// With a key, the comma after the last column stays and separates it from the key clause.
		// Without one, that trailing comma is removed.
		if(!"".equals(strPrimarykey)) {
			sbr.append(System.lineSeparator()+strPrimarykey);
		}else {
			sbr.deleteCharAt(sbr.length()-1);
		}
		sbr.append(")"+" comment '"+quote(table.getDisplayName())+"';");
		String sql = sbr.toString();
		// The built string always holds at least the CREATE prefix, so flag becomes true once
		// execute returns. Any SQL error propagates to the caller.
		if(!"".equals(sql)) {
			jdbcTemplate.execute(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean updateTableColumn(Table tabel, Table coTable, List<TableColumn> columnlist,
			List<TableColumn> upList) {
		// tabel is the new definition and coTable the stored one; columnlist holds the stored
		// columns and upList the edited ones, matched by columnId.
		StringBuffer sbr = new StringBuffer();
		String alterTable = "alter table "+tabel.getTableName();
		//主键
		String isPrimary = "";
		Map<Long, TableColumn> cmap = new HashMap<>();
		boolean flag = false;

		// 修改表名
		if (!tabel.getTableName().equals(coTable.getTableName())) {
			// The rename uses the old name, and every later statement uses the new name, so the
			// rename must stay first in the buffer.
			sbr.append("alter table " + coTable.getTableName() + "  rename to " + tabel.getTableName() + ";");
		}
		// 修改表注释
		if (!tabel.getDisplayName().equals(coTable.getDisplayName())) {
			sbr.append(" comment on table "+tabel.getTableName()+" is '"+quote(tabel.getDisplayName())+"';");
		}
		for(int i=0;i<columnlist.size();i++) {
			TableColumn column = columnlist.get(i);
			cmap.put(column.getColumnId(), column);
		}
		// Each upList column's id must exist in columnlist; otherwise cl is null and the
		// comparisons below throw.
		for(int j=0;j<upList.size();j++) {
			TableColumn upcolumn = upList.get(j);
			TableColumn cl = cmap.get(upcolumn.getColumnId());
			String modifyTable = alterTable+" modify column "+upcolumn.getColumnName();
			String length = "";
			// Unlike createTable, no default size is applied here; the size and decimal point are
			// used as given.
			if("float".equals(upcolumn.getDataType())||"decimal".equals(upcolumn.getDataType())){		
				length = "("+upcolumn.getDataSize()+","+upcolumn.getDecimalPoint()+")";
			}else if("datetime".equals(upcolumn.getDataType())||"text".equals(upcolumn.getDataType())||"binary".equals(upcolumn.getDataType())) {
				length = "";
			}else {
				length = "("+upcolumn.getDataSize()+")";
			}

			// 修改字段名称
			if (!upcolumn.getColumnName().equals(cl.getColumnName())) {
				sbr.append("alter table "+tabel.getTableName()+" rename "+cl.getColumnName()+" to "+ upcolumn.getColumnName()+";");
			}
			//修改注释
			if(!upcolumn.getDisplayName().equals(cl.getDisplayName())) {
				sbr.append(" comment on column "+tabel.getTableName()+"."+upcolumn.getColumnName()+" is '"+quote(upcolumn.getDisplayName())+"';");
			}
			//修改数据类型
			if(!upcolumn.getDataType().equals(cl.getDataType())) {
				String dataType = upcolumn.getDataType();
				if("bit".equals(dataType)) {
					dataType = "int";
				}
				if("text".equals(dataType)) {
					dataType = "clob";
				}
				if(!dataType.contains("int") && !dataType.contains("float")) {
					dataType = dataType + length;
				}
				sbr.append("alter table "+tabel.getTableName()+" alter column "+upcolumn.getColumnName()+" "+dataType+ ";");
			}
			//修改字段长度和精度
			if(upcolumn.getDataType().equals(cl.getDataType()) && (!Objects.equals(upcolumn.getDataSize(), cl.getDataSize()) || (upcolumn.getDecimalPoint()!=null && !"".equals(upcolumn.getDecimalPoint()) && !upcolumn.getDecimalPoint().equals(cl.getDecimalPoint())))) {
				sbr.append(modifyTable+" "+upcolumn.getDataType()+length+";");
			}
			//是否为主键
			if(!upcolumn.getIsPrimary().equals(cl.getIsPrimary())) {
				if(!"1".equals(upcolumn.getIsPrimary())) {
					String sql = "SELECT CONS_NAME as constraint_name FROM user_constraints a left join user_tables b on a.table_id = b.table_id where b.table_name = UPPER(?) and a.define = ?";
					String ret = jdbcTemplate.query(sql, new ResultSetExtractor<String>() {

						@Override
						public String extractData(ResultSet resultSet) throws SQLException, DataAccessException {
							String retStr = "";
							while (resultSet.next()) {
								retStr = resultSet.getString("constraint_name");
							}
							return retStr;
						}
					}, tabel.getTableName(), "\"" + upcolumn.getColumnName().toUpperCase() + "\"");
					if(!StringUtils.isEmpty(ret)) {
						sbr.append(alterTable+" drop constraint "+ret+";");
					}
				}else {
					isPrimary = upcolumn.getColumnName();
				}
			}
			// 修改是否为空
			if (!upcolumn.getIsNotNull().equals(cl.getIsNotNull())) {
				String isnull = "";
				if ("1".equals(upcolumn.getIsNotNull())) {
					sbr.append("alter table " + tabel.getTableName() + " alter column " + upcolumn.getColumnName()
							+ " drop not null;");
				} else {
					sbr.append("alter table " + tabel.getTableName() + " alter column " + upcolumn.getColumnName()
							+ " set not null;");
				}
			}
			// 修改是否自动递增
			if (!upcolumn.getIsIdentity().equals(cl.getIsIdentity())) {
				String isIdentity ="";
				if ("1".equals(upcolumn.getIsIdentity()) && "int".equals(upcolumn.getDataType())) {
					isIdentity = "identity(1,1)";
					String dataType = upcolumn.getDataType();
					if(!dataType.contains("int") && !dataType.contains("float")) {
						dataType = dataType + length;
					}
					sbr.append("alter table " + tabel.getTableName()+" alter column " + upcolumn.getColumnName() + " " +dataType+ isIdentity +";");
				}

			}
			// 修改唯一约束
			if (!upcolumn.getIsUnique().equals(cl.getIsUnique())) {
				if("1".equals(upcolumn.getIsUnique())) {
					sbr.append(alterTable+" add unique("+upcolumn.getColumnName()+");");
				}else {
					sbr.append(alterTable+" drop index "+upcolumn.getColumnName()+";");
				}
			}

			// 修改默认值
			if (!upcolumn.getDefaultValue().equals(cl.getDefaultValue())) {
				sbr.append(alterTable+" alter column "+upcolumn.getColumnName()+" drop default;");
				String  defaultValue = " default ";
				if("varchar".equals(upcolumn.getDataType())||"nvarchar".equals(upcolumn.getDataType())) {
					defaultValue += "'"+quote(upcolumn.getDefaultValue())+"'";
				}else if("datetime".equals(upcolumn.getDataType())) {
					defaultValue += "'"+quote(upcolumn.getDefaultValue())+"'";
				}else if(!StringUtils.isEmpty(upcolumn.getDefaultValue()) && ("int".equals(upcolumn.getDataType())||"bigint".equals(upcolumn.getDataType())||"tinyint".equals(upcolumn.getDataType())||"float".equals(upcolumn.getDataType())||"decimal".equals(upcolumn.getDataType())||"bit".equals(upcolumn.getDataType()))) {
					defaultValue += upcolumn.getDefaultValue();
				}else {
					defaultValue +="'"+quote(upcolumn.getDefaultValue())+"'";
				}
				sbr.append(alterTable+" alter column "+upcolumn.getColumnName()+" set "+defaultValue+";");
			}
		}
		if(!"".equals(isPrimary)) {
			// The constraint is named after the column it covers.
			sbr.append("alter table "+tabel.getTableName()+" add constraint "+isPrimary+" primary key("+isPrimary+");");
		}
		
		String str = sbr.toString();

		if (!"".equals(str)) {
			// The lookahead matches a semicolon only when an even number of quotes follows it to
			// the end, that is, outside any literal. For example, "is 'a;b';alter ..." splits only
			// after 'a;b'. Because quote doubles embedded quotes, the count stays even. Trailing
			// empty pieces are dropped by split.
			String[] sql = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean addTableColumn(Table table, List<TableColumn> columnlist) {
		// Column comments are collected separately and appended after the add and primary key
		// statements, so each comment runs once its column exists.
		StringBuffer sbr = new StringBuffer();
		String isPrimary = "";
		boolean flag = false;
		StringBuilder commentSql = new StringBuilder();
		for (int i = 0; i < columnlist.size(); i++) {
			String isNull = "";
			String defaultValue = "";
			String isIdentity = "";
			String unique = "";
			String length = "";
			TableColumn column = columnlist.get(i);
			//判断是否为主键
			if("1".equals(column.getIsPrimary())){
				sbr.append("alter table "+table.getTableName()+" drop primary key;");
				isPrimary = column.getColumnName();
			}
			//是否可为空
			if("1".equals(column.getIsNotNull())) {
				isNull = " null";
			}else {
				isNull = " not null";
			}
			//长度
			if("float".equals(column.getDataType())||"decimal".equals(column.getDataType())){
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(10);
				}
				length = "("+column.getDataSize()+","+column.getDecimalPoint()+")";
			}else if("datetime".equals(column.getDataType())||"text".equals(column.getDataType())||"binary".equals(column.getDataType())) {
				length = "";
			}else {
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(100);
				}
				length = "("+column.getDataSize()+")";
			}
			//默认值
			if(!StringUtils.isEmpty(column.getDefaultValue())) {
				defaultValue = " default ";
				switch (column.getDataType()) {
				case "varchar":
				case "nvarchar":
				case "text":
				case "datetime":
					defaultValue += "'"+quote(column.getDefaultValue())+"'";
					break;
				case "int":
				case "bigint":
				case "tinyint":
				case "float":
				case "decimal":
				case "bit":
					defaultValue += column.getDefaultValue();
					break;
				default:
					defaultValue = "";
					break;
				}
			}
			//自动递增
			if("1".equals(column.getIsIdentity())&&"int".equals(column.getDataType())) {
				isIdentity = " auto_increment";
			}
			//唯一约束
			if("1".equals(column.getIsUnique())) {
				unique = " unique";
			}
			String dataType = column.getDataType();
			if("bit".equals(dataType)) {
				dataType = "int";
			}
			if("text".equals(dataType)) {
				dataType = "clob";
			}
			if(!dataType.contains("int") && !dataType.contains("float")) {
				dataType = dataType + length;
			}
			sbr.append("alter table " + table.getTableName() + " add " + column.getColumnName() + " " + dataType
					+ isNull + isIdentity + unique + defaultValue + ";");
			
			String displayName = column.getDisplayName();
			// A column with an empty display name gets no comment statement.
			if (!StringUtils.isEmpty(displayName))
				commentSql.append("comment on column " + table.getTableName() + "." + column.getColumnName()
						+ " is '" + quote(displayName) + "';");
		}
		if(!"".equals(isPrimary)) {
			sbr.append("alter table "+table.getTableName()+" add primary key("+isPrimary+");");
		}
		if (!StringUtils.isEmpty(commentSql))
			sbr.append(commentSql);

		String str = sbr.toString();
		
		if(!"".equals(str)) {
			String[] sql = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean deleteTableColumn(Table table, List<TableColumn> columnlist) {
		StringBuffer sbr = new StringBuffer();
		boolean flag = false;
		for (int i = 0; i < columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			sbr.append("alter table " + table.getTableName() + " drop column " + column.getColumnName() + ";");
		}
		String str = sbr.toString();
		if(!"".equals(str)) {
			// A plain split is used here because these statements contain no quoted literals.
			String[] sql = str.split(";");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean deleteTable(List<Table> tabelLsit) {
		boolean flag = false;
		if(tabelLsit.size()>0) {
			for (int i = 0; i < tabelLsit.size(); i++) {
				Table table = tabelLsit.get(i);
				String strSql = "drop table " + table.getTableName();
				try {
					jdbcTemplate.execute(strSql);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			flag = true;
		}
		return flag;
	}

	@Override
	public List<Map<String, Object>> getTable(String usedTableName) {
		// The name is upper-cased so it matches the catalog's stored table names.
		String sqlTable = "select * from user_tables where  table_name = UPPER(?)";
		List<Map<String,Object>> list =jdbcTemplate.queryForList(sqlTable, usedTableName);
		return list;
	}

	@Override
	public List<Map<String, Object>> getColunm(String usedTableName,String column) {
		// Both the table name and the column name are upper-cased to match the catalog entries.
		String sqlColunm = "SELECT * FROM user_columns a left join user_tables b on a.table_id = b.table_id where b.table_name=UPPER(?) and a.col_name = UPPER(?)";
		List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);
		return colunms;
	}

	/**
	 * Doubles single quotes so the value can sit inside a SQL literal; for example, it's becomes
	 * it''s. A null value passes through unchanged, so the text null ends up between the quotes of
	 * the caller's literal.
	 */
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
