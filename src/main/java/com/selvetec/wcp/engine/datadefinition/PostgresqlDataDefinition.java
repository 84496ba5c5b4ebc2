/*
 * Turns table and column metadata into PostgreSQL DDL, runs it through an injected JdbcTemplate,
 * and reads the catalog views to look up tables and columns. The create, update and add-column
 * methods each collect semicolon-terminated statements in one buffer. They then split that buffer
 * on semicolons that fall outside single-quoted literals and send the pieces as a single JDBC
 * batch, so statement order in the buffer is execution order. toCommentLiteral escapes comment
 * text so that this split cannot cut through a comment. Constraint names needed for drops are
 * queried from the catalog while the buffer is being built, before the batch runs.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.util.StringUtils;

public class PostgresqlDataDefinition implements IDataDefinition {
	/**
	 * Field injection leaves this null unless the instance is created by the Spring container, and
	 * every DDL statement and catalog query goes through it.
	 */
	@Autowired
    private JdbcTemplate jdbcTemplate;
	
	/**
	 * Used only by deleteTable to record a failed drop.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);
	/**
	 * 创建表
	 * @param table 表信息
	 * @param columnlist 表字段信息
	 */	
	@Override
	public Boolean createTable(Table table, List<TableColumn> columnlist) {
		// Holds the create statement first; the column comments are appended after it once the
		// loop ends.
		StringBuffer sbr = new StringBuffer();
		sbr.append("create table " + table.getTableName() + "(");
		boolean flag = false;
		StringBuilder commentSql = new StringBuilder();
		for (int i = 0; i < columnlist.size(); i++) {
			String strPrimarykey = "";
			String isNull = "";
			String defaultValue = "";
			String isIdentity = "";
			String unique = "";
			String length="";
			// Each column definition starts on its own line inside the create statement.
			sbr.append(System.lineSeparator());
			
			TableColumn column = columnlist.get(i);
			// A value of "1" yields a nullable column; any other value, including null, yields "
			// not null".
			if ("1".equals(column.getIsNotNull())) {
				isNull = "  null";
			} else {
				isNull = " not null";
			}
			
			// Float and decimal default to size 10, and only decimal adds a scale: size 10 with
			// point 2 gives "(10,2)", and a float of size 8 gives "(8)". The default is written
			// back into the caller's column object.
			if ("float".equals(column.getDataType())||"decimal".equals(column.getDataType())) {
				if (StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(10);
				}
				length = "(" + column.getDataSize() + ("decimal".equals(column.getDataType()) && !StringUtils.isEmpty(column.getDecimalPoint()) ? "," + column.getDecimalPoint() : "") + ")";
			}else if("datetime".equals(column.getDataType())||"text".equals(column.getDataType())) {
				length="";
			} else {
				// Other types default to size 100, so a varchar with no size becomes varchar(100).
				if (StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(100);
				}
				length = "(" + column.getDataSize() + ")";
			}

			// Text-like types get a quoted literal with embedded quotes doubled, so O'Neil becomes
			// 'O''Neil'. Numeric types get the raw value, and any other type gets no default at
			// all.
			if (!StringUtils.isEmpty(column.getDefaultValue())) {
				defaultValue = " default ";
				switch (column.getDataType()) {
				case "varchar": case "nvarchar": case "text": case "datetime":
					defaultValue += "'" + column.getDefaultValue().replace("'", "''") + "'";
					break;
				case "int": case "bigint": case "tinyint": case "float": case "decimal": case "bit":
					defaultValue += column.getDefaultValue();
					break;
				default:
					defaultValue = "";
					break;
				}
			}

			// The identity clause is applied only when the flag is "1" and the type is int or
			// bigint.
			if ("1".equals(column.getIsIdentity())
					&& ("int".equals(column.getDataType())||"bigint".equals(column.getDataType()))) {
				isIdentity = " IDENTITY(1,1)";
			}
			if ("1".equals(column.getIsUnique())) {
				unique = " unique";
			}

			// Clearing the null clause leaves nullability to the primary key, which in PostgreSQL
			// already implies not null.
			if ("1".equals(column.getIsPrimary())) {
				strPrimarykey = "  primary key ";
				isNull = "";
			}
			
			// Types containing int, bit or datetime get no length suffix. Datetime maps to
			// timestamp and tinyint to int2, while bigint and bit keep their names; everything
			// else receives the suffix computed above.
			String dataType = column.getDataType();
			if (dataType.contains("int") || dataType.contains("bit")||dataType.contains("datetime")) {
				if(dataType.contains("datetime")) {
					dataType = "timestamp";
				}else if(dataType.contains("tinyint")) {
					dataType = "int2";
				}
			}else {				
				dataType +=length;
			}
			// Every column ends with a comma; the last one is replaced below when the statement is
			// closed.
			sbr.append(column.getColumnName() + " " + dataType + isNull + isIdentity + unique + defaultValue
					+ strPrimarykey + ",");
			String displayName = column.getDisplayName();
			if (!StringUtils.isEmpty(displayName)) {
				// Comments are kept separate because they can only run after the create statement
				// has made the column.
				commentSql.append("comment on column " + table.getTableName() + "." + column.getColumnName()
						+ " is " + toCommentLiteral(displayName) + ";");
			}
		}
		// Replaces the final column's trailing comma with ");" to close the create statement.
		sbr.replace(sbr.length() - 1, sbr.length(), ");");
		  if(!StringUtils.isEmpty(commentSql)){ 
			  sbr.append(commentSql); 
		  }
		 
		String sql = sbr.toString();
		if (!"".equals(sql)) {
			// A semicolon splits only when an even number of quotes follows it to the end of the
			// text. In "x 'a;b'; y", the first ';' is followed by one quote and is kept, and the
			// second is followed by none and splits. String.split also drops the empty piece after
			// the last semicolon.
			String[] sqls = sql.split(";(?=(?:[^']*'[^']*')*[^']*$)");
			jdbcTemplate.batchUpdate(sqls);
			flag = true;
		}
		return flag;		
	}
	
	/*
	 * 修改表名，表的字段名，类型，长度，精度
	 */
	@Override
	public Boolean updateTableColumn(Table tabel,Table coTable, List<TableColumn> columnlist,List<TableColumn> upList) {
		// tabel is the edited table and coTable the stored one. columnlist holds the stored
		// columns and upList the edited ones, matched by column id.
		StringBuffer sbr = new StringBuffer();
		String alterTable ="alter table " + tabel.getTableName() ;
		String isPrimary = "";
		Map<Long,TableColumn> cmap = new HashMap<Long,TableColumn>();
		boolean flag = false;
		// The rename is queued first, so every later statement in the batch can address the table
		// by its new name.
		if(!tabel.getTableName().equals(coTable.getTableName())) {
			sbr.append("alter table "+coTable.getTableName()+" rename to " + tabel.getTableName() + ";");
		}
		if(!tabel.getDisplayName().equals(coTable.getDisplayName())){
			sbr.append("COMMENT ON TABLE "+tabel.getTableName()+ " IS "+toCommentLiteral(tabel.getDisplayName())+";");
		}
		for(int i=0; i<columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			cmap.put(column.getColumnId(), column);
		}
		for(int j=0; j<upList.size(); j++) {
			TableColumn upcolumn = upList.get(j);
			// Each upList column needs an id present in columnlist; otherwise cl is null and the
			// comparisons below throw.
			TableColumn cl = cmap.get(upcolumn.getColumnId());
			String modifyTable = alterTable + " modify " + upcolumn.getColumnName();
			String length = "";
			// Unlike createTable, the length here carries only the size, so a decimal of size 10
			// gets "(10)".
			if ("folat".equals(upcolumn.getDataType())||"decimal".equals(upcolumn.getDataType())) {				
				length = "(" + upcolumn.getDataSize() + ")";
			}else if("datetime".equals(upcolumn.getDataType())||"text".equals(upcolumn.getDataType())) {
				length="";
			}else {
				length = "(" + upcolumn.getDataSize() + ")";
			}
			if(!upcolumn.getColumnName().equals(cl.getColumnName())) {
				sbr.append("alter table "+tabel.getTableName()+" alter "+cl.getColumnName()+" rename to "+upcolumn.getColumnName()+";");
			}
			if(!upcolumn.getDisplayName().equals(cl.getDisplayName())){
				sbr.append("comment on column "+tabel.getTableName()+"."+upcolumn.getColumnName()
										+" is "+toCommentLiteral(upcolumn.getDisplayName())+";");
			}
			// This check and the two below are mutually exclusive: a type change, then a size
			// change with the same type, then a decimal-point change with the same type and size.
			// At most one of them emits a statement per column, and none does if the column was
			// renamed.
			if(!upcolumn.getDataType().equals(cl.getDataType())&& upcolumn.getColumnName().equals(cl.getColumnName())) {
				String dataType = upcolumn.getDataType();
				if (!dataType.contains("int") && !dataType.contains("bit")) {
					dataType = dataType + length;
				}
				sbr.append("alter table "+tabel.getTableName()+" modify "+upcolumn.getColumnName()+" "+dataType+";");
			}
			if(upcolumn.getDataSize()!=null&& !"".equals(upcolumn.getDataSize())&&!upcolumn.getDataSize().equals(cl.getDataSize())&& 
					upcolumn.getDataType().equals(cl.getDataType()) && upcolumn.getColumnName().equals(cl.getColumnName()) ) {
				String dataType = upcolumn.getDataType();
				if (!dataType.contains("int") && !dataType.contains("bit")) {
					dataType = dataType + length;
				}
				sbr.append("alter table "+tabel.getTableName()+" modify "+upcolumn.getColumnName()+" "+dataType+";");
			}
			if(upcolumn.getDecimalPoint()!=null&&!"".equals(upcolumn.getDecimalPoint())&&!upcolumn.getDecimalPoint().equals(cl.getDecimalPoint())&& 
					upcolumn.getDataType().equals(cl.getDataType()) && upcolumn.getColumnName().equals(cl.getColumnName()) 
					&& upcolumn.getDataSize().equals(cl.getDataSize())) {
				String dataType = upcolumn.getDataType();
				if (!dataType.contains("int") && !dataType.contains("bit")) {
					dataType = dataType + length;
				}
				sbr.append("alter table "+tabel.getTableName()+" modify (" + upcolumn.getColumnName() + " " + dataType+");");
			}
			// Marking a column as primary only records its name, and only the last such column is
			// kept. Unmarking looks up the existing primary key constraint so it can be dropped by
			// name.
			if(!upcolumn.getIsPrimary().equals(cl.getIsPrimary())) {
				if("1".equals(upcolumn.getIsPrimary())){
					isPrimary = upcolumn.getColumnName();
				}else {
					String sql = "SELECT tc.constraint_name FROM information_schema.table_constraints tc JOIN information_schema.key_column_usage kcu"
							+ " ON tc.constraint_name = kcu.constraint_name WHERE tc.table_name = ? and column_name= ? and tc.constraint_type = 'PRIMARY KEY'";
					// The extractor keeps the constraint name from the last row, or "" when there
					// are no rows, in which case nothing is dropped.
					String ret = jdbcTemplate.query(sql, new ResultSetExtractor<String>() {
						@Override
						public String extractData(ResultSet resultSet) throws SQLException, DataAccessException {
							String retStr = "";
							while (resultSet.next()) {
								retStr = resultSet.getString("constraint_name");
							}
							return retStr;
						}
					}, tabel.getTableName(), upcolumn.getColumnName());
					if(!StringUtils.isEmpty(ret)) {
						sbr.append(alterTable + " drop constraint " + ret+";");
					}
				}
			} 
			// As in createTable, "1" means nullable, here written as " default null "; any other
			// value gives " not null ".
			if(!upcolumn.getIsNotNull().equals(cl.getIsNotNull())) {
				String isnull = "";
				if ("1".equals(upcolumn.getIsNotNull())) {
					isnull = " default null ";
				} else {
					isnull = " not null ";
				}
				String dataType = upcolumn.getDataType();
				if (!dataType.contains("int") && !dataType.contains("bit")) {
					dataType = dataType + length;
				}
				sbr.append(modifyTable+" "+dataType+isnull+";");
			}
			if(!upcolumn.getIsIdentity().equals(cl.getIsIdentity())) {
				String isIdentity = "";
				if ("1".equals(upcolumn.getIsIdentity()) && "int".equals(upcolumn.getDataType())) {
					isIdentity = " IDENTITY(1,1) ";
				}
				sbr.append(modifyTable+" "+upcolumn.getDataType()+" "+isIdentity+" ;");
			}
			// Adding unique lets the database name the constraint; removing it looks that
			// generated name up from information_schema.
			if(!upcolumn.getIsUnique().equals(cl.getIsUnique())) {
				if("1".equals(upcolumn.getIsUnique())) {
					sbr.append(alterTable+" add unique("+upcolumn.getColumnName()+");");
				}else {
					String sql = "SELECT tc.constraint_name FROM information_schema.table_constraints tc JOIN information_schema.key_column_usage kcu"
							+ " ON tc.constraint_name = kcu.constraint_name WHERE tc.table_name = ? and column_name= ? and tc.constraint_type = 'UNIQUE'";
					String ret = jdbcTemplate.query(sql, (ResultSetExtractor<String>) resultSet -> {
						String retStr = "";
						while (resultSet.next()) {
							retStr = resultSet.getString("constraint_name");
						}
						return retStr;
					}, tabel.getTableName(), upcolumn.getColumnName());
					if(!StringUtils.isEmpty(ret)) {
						sbr.append(alterTable + " drop constraint " + ret+";");
					}
				}
			}
			// The old default is always dropped first. A new one is set only when it is non-empty,
			// so clearing the value leaves the column without a default. Both branches quote the
			// value the same way.
			if(!upcolumn.getDefaultValue().equals(cl.getDefaultValue())) {
				sbr.append(alterTable+" alter column "+upcolumn.getColumnName()+" drop default;");
				String defaultValue = "default";
				if("varchar".equals(upcolumn.getDataType())||"nvarchar".equals(upcolumn.getDataType())) {
					defaultValue+=" '"+upcolumn.getDefaultValue().replace("'", "''")+"'";
				}else {
					defaultValue+=" '"+upcolumn.getDefaultValue().replace("'", "''")+"'";
				}
				if(!StringUtils.isEmpty(upcolumn.getDefaultValue())) {
					sbr.append(alterTable + " alter column "+upcolumn.getColumnName()+" set " + defaultValue +";");
				}
			}
		}
		// The primary key is added after the loop, so any constraint drops queued above run before
		// it. The constraint takes the column's name, for example constraint id primary key(id).
		if (!"".equals(isPrimary)) {
			sbr.append(alterTable + " add constraint "+ isPrimary +" primary key(" + isPrimary+");");
		}
		String str = sbr.toString();
		if(!"".equals(str)) {
			String sql[] = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	
	/*
	 * 添加字段
	 */
	@Override
	public Boolean addTableColumn(Table table,List<TableColumn> columnlist) {
		StringBuffer sbr = new StringBuffer();
		String isPrimary="";
		boolean flag = false;
		for(int i=0; i<columnlist.size(); i++) {
			String isNull="";
			String defaultValue = "";
			String isIdentity = "";
			String unique = "";
			String length="";
			TableColumn column = columnlist.get(i);
			// A column marked primary replaces the table's current primary key: the existing
			// constraint, found through pg_constraint, is dropped before any column is added, and
			// the new key is added after the loop.
			if("1".equals(column.getIsPrimary())) {
				String sql = "SELECT conname AS constraint_name  FROM pg_constraint c where conrelid::regclass = '"
						+ table.getTableName()+"'::regclass and contype='p'";
				String ret=  jdbcTemplate.query(sql, new ResultSetExtractor<String>() {
					@Override
					public String extractData(ResultSet resultSet) throws SQLException,DataAccessException {
						String retStr="";
						while(resultSet.next()) {
							retStr = resultSet.getString("constraint_name");
						}
						return retStr;
					}
				});
				if(!StringUtils.isEmpty(ret)) {
					sbr.append("alter Table "+table.getTableName()+ " drop constraint "+ret+";");
				}
				isPrimary=column.getColumnName();
			
			}
			if("1".equals(column.getIsNotNull())) {
				isNull=" null";
			}else {
				isNull=" not null";
			}
			
			if(("float".equals(column.getDataType())||"decimal".equals(column.getDataType()))) {
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(10);
				}
				// Here float and decimal both always carry the decimal point, so size 10 with
				// point 2 gives "(10,2)".
				length="("+column.getDataSize()+","+column.getDecimalPoint()+")";
			}else if("datetime".equals(column.getDataType())||"text".equals(column.getDataType())) {
				length="";
			}else {
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(100);
				}
				length="("+column.getDataSize()+")";
			}
			 
			  if(!StringUtils.isEmpty(column.getDefaultValue())) {
			  defaultValue=" default ";  
			  switch (column.getDataType()) {
				case "varchar": case "nvarchar": case "text": case "datetime":
					defaultValue+= "'"+column.getDefaultValue().replace("'", "''")+"'";
					break;
				case "int": case "bigint": case "tinyint": case "float": case "decimal": case "bit":
					defaultValue+= column.getDefaultValue();
					break;
				default:defaultValue="";
					
				} 
			  }
			 
			  // The identity keyword is applied only when the flag is "1" and the type is exactly
			  // int.
			  if("1".equals(column.getIsIdentity()) && "int".equals(column.getDataType())) {
			  isIdentity=" auto_increment";
			  }
			  if("1".equals(column.getIsUnique())) { unique=" unique"; }
			 
			String dataType=column.getDataType();
	
			  // Only types containing int or datetime skip the length here, so tinyint keeps its
			  // name and bit receives a size.
			  if(dataType.contains("int") || dataType.contains("datetime")){ 
				  if(dataType.contains("datetime")) { 
					  dataType = "timestamp"; 
					  } 
				  }else { 
					  dataType+=length; 
				  } 
			  sbr.append("alter table "+table.getTableName()+" add "+column.getColumnName()+" "+
					  dataType+isNull+isIdentity+unique+defaultValue+";");
			  // A comment is queued for every added column; String.valueOf turns a null display
			  // name into the text "null".
			  sbr.append("comment on column "+table.getTableName()+"."+column.getColumnName()+" is "
					  										+toCommentLiteral(String.valueOf(column.getDisplayName()))+";");
			 
		}
		// Runs after every add column statement, because the key column has to exist before the
		// constraint can reference it.
		if(!"".equals(isPrimary)) {
			sbr.append("alter table "+ table.getTableName()+" add primary key("+isPrimary+");");
		}
		String str = sbr.toString();
		if(!"".equals(str)) {
			String sql[] = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;		
	}
	
	/**
	 * 删除表字段
	 * @param table 表信息
	 * @param columnlist 要删除的字段
	 */
	@Override
	public Boolean deleteTableColumn(Table table,List<TableColumn> columnlist) {
		StringBuffer sbr = new StringBuffer();
		boolean flag = false;
		for(int i=0; i<columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			sbr.append("alter table "+table.getTableName()+" drop column "+column.getColumnName()+";");
			
		}
		String str = sbr.toString();
		if(!"".equals(str)) {
			// A plain split is enough here because these statements contain no quoted literals.
			String sql[] = str.split(";");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;			
	}
	
	
	/**
	 * 删除表
	 * @param tabelLsit
	 */
	@Override
	public Boolean deleteTable(List<Table> tabelLsit) {
		boolean flag = false;
		// An empty list returns false. Otherwise each drop runs on its own, a failure is logged
		// and skipped so later tables are still dropped, and the result is true even if some drops
		// failed.
		if (tabelLsit.size() > 0) {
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
	
	
	/**
	 * 根据表名查询表信息
	 */
	@Override
	public List<Map<String, Object>> getTable(String usedTableName){
		// Filters by table name only, so tables with that name in several schemas all appear in
		// the result.
		String sqlTable = "select * from pg_tables where tablename = ?";
		List<Map<String,Object>> list = jdbcTemplate.queryForList(sqlTable, usedTableName);
		return list;
	}
	
	/**
	 * 根据表名和字段名查询字段信息
	 */
	@Override
	public List<Map<String, Object>> getColunm(String usedTableName,String column){
		// Matches on table and column name across all schemas, returning one map per matching row.
		String sqlColunm = "select * from information_schema.columns where table_name = ? and column_name = ?";
		List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);
		return colunms;
	}

	/**
	 * Builds an escape-string literal. Backslashes are doubled first so the \073 added later stays
	 * a single escape; quotes are doubled; each semicolon becomes the octal escape \073, which
	 * PostgreSQL reads back as ';'. This keeps the batch split away from the text. Example: a;b'c
	 * becomes E'a\073b''c'.
	 */
	private static String toCommentLiteral(String text) {
		return "E'" + text.replace("\\", "\\\\").replace("'", "''").replace(";", "\\073") + "'";
	}
}
