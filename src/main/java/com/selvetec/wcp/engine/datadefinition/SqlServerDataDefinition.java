/*
 * Builds SQL Server DDL text from Table and TableColumn metadata and runs it through a Spring
 * JdbcTemplate to create, alter and drop tables and columns, storing display names as
 * MS_Description extended properties. Each altering method walks its column list, appends
 * statements to one buffer, sends the buffer through batchUpdate and returns true when the buffer
 * was non-empty. updateTableColumn compares new column definitions with old ones matched by column
 * id, and reads existing constraint names from the catalog before composing drops. Literal values
 * pass through escapeLiteral before being quoted, while table and column names are concatenated as
 * given.
 */
package com.selvetec.wcp.engine.datadefinition;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.web.controller.config.FlowDefinitionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

public class SqlServerDataDefinition implements IDataDefinition{
	
	/**
	 * Injected by Spring, so the class must be a Spring-managed bean; it is shared by every method
	 * for both catalog lookups and DDL execution.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	/**
	 * Used only by deleteTable to record drop failures.
	 */
	private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);
	
	@Override
	public Boolean createTable(Table table, List<TableColumn> columnlist) {
		StringBuffer sbr = new StringBuffer();
		sbr.append("create table " + table.getTableName() + "(");
		String strPrimarykey = "";
		// Set to true only once the script has been passed to batchUpdate.
		boolean flag = false;		
		StringBuilder commentSql = new StringBuilder();

		for (int i = 0; i < columnlist.size(); i++) {
			String isNull = "";
			String defaultValue = "";
			String isIdentity = "";
			String unique = "";
			String length = "";
			sbr.append(System.lineSeparator());
			TableColumn column = columnlist.get(i);
			// A flag of "1" yields a null clause and any other value yields not null.
			if ("1".equals(column.getIsNotNull())) {
				isNull = "  null";
			} else {
				isNull = " not null";
			}
			// Only the two character types get a size suffix, for example a data size of 50 gives
			// "(50)".
			if ("varchar".equals(column.getDataType()) || "nvarchar".equals(column.getDataType())) {
				length = "(" + column.getDataSize() + ")";
			}
			if (!StringUtils.isEmpty(column.getDefaultValue())) {				
				defaultValue = " default ";
				// Character and datetime defaults are quoted and escaped, numeric and bit defaults
				// are appended raw, and any other type drops the default entirely.
				switch (column.getDataType()) {
				case "varchar":
					defaultValue = defaultValue + "'" + escapeLiteral(column.getDefaultValue()) + "'";
					break;
				case "nvarchar":
					defaultValue = defaultValue + "'" + escapeLiteral(column.getDefaultValue()) + "'";
					break;
				case "datetime":
					defaultValue = defaultValue + "'" + escapeLiteral(column.getDefaultValue()) + "'";
					break;
				case "bit":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "tinyint":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "bigint":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "float":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "decimal":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "int":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				default:
					defaultValue = "";
					break;
				}
			}
			// The identity clause is a single space for int or bigint, so no identity property is
			// actually emitted.
			if ("1".equals(column.getIsIdentity()) && (("int".equals(column.getDataType())) || ("bigint".equals(column.getDataType())))) {
				isIdentity = " ";
			}
			if ("1".equals(column.getIsUnique())) {
				unique = " unique";
			}
			// Only one primary key column is kept: if several columns are flagged, the last one
			// wins.
			if ("1".equals(column.getIsPrimary())) {
				strPrimarykey = column.getColumnName();
			}
			sbr.append(column.getColumnName() + " " + column.getDataType() + length + isIdentity + unique + defaultValue + isNull + ",");
			String displayName = column.getDisplayName();
			if(!StringUtils.isEmpty(displayName))
				commentSql.append("EXEC sp_addextendedproperty N'MS_Description', N'" + escapeLiteral(displayName) +"'" + ", N'SCHEMA', N'dbo'" +",N'TABLE', N'" + table.getTableName() +"'" +", N'COLUMN', N'" + column.getColumnName() +"';");
		}
		
		// Turns the trailing comma after the last column into the closing ");", which relies on at
		// least one column having been appended.
		sbr.replace(sbr.length() - 1, sbr.length(), ");");
		if (!"".equals(strPrimarykey)) {
			sbr.append("alter table " + table.getTableName() + " add primary key(" + strPrimarykey + ");");
		}
		
		// The table description is added unconditionally, unlike column descriptions, which are
		// skipped when the display name is empty.
		sbr.append("EXEC sp_addextendedproperty N'MS_Description', N'" + escapeLiteral(table.getDisplayName()) +"'" + ", N'SCHEMA', N'dbo'" + ", N'TABLE', N'" + table.getTableName()+ "'" + ";");
		sbr.append(commentSql);
		
		String sql = sbr.toString();
		if (!"".equals(sql)) {
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean updateTableColumn(Table table,Table coTable, List<TableColumn> columnlist, List<TableColumn> upList){
		StringBuffer sbr = new StringBuffer();
		String alterTable = "alter table " + table.getTableName();
		String isPrimary = "";
		Map<Long, TableColumn> cmap = new HashMap<>();
		boolean flag = false;
		
		// Rename statements come first so that later statements in the same batch can use the new
		// table and column names.
		if(!table.getTableName().equals(coTable.getTableName())){
			sbr.append("sp_rename " + coTable.getTableName() + ", " + table.getTableName() + ";");
		}
		
		if(!table.getDisplayName().equals(coTable.getDisplayName())){
			sbr.append("EXEC sp_updateextendedproperty N'MS_Description', N'" + escapeLiteral(table.getDisplayName()) + "'" + ", N'SCHEMA', N'dbo'" +", N'TABLE', N'" + table.getTableName()+"';");
		}	
		
		for (int i = 0; i < columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			cmap.put(column.getColumnId(), column);
		}
		
		StringBuilder commentSql = new StringBuilder();
		for (int j = 0; j < upList.size(); j++) {
			TableColumn upcolumn = upList.get(j);
			// Looks up the stored definition for the same column id, which supplies the old values
			// every change is compared against.
			TableColumn cl = cmap.get(upcolumn.getColumnId());
			String length = "";
			if ("varchar".equals(upcolumn.getDataType()) || "nvarchar".equals(upcolumn.getDataType())) {
				length = "(" + upcolumn.getDataSize() + ")";
			}
			
			if (!upcolumn.getColumnName().equals(cl.getColumnName())) {
				sbr.append("sp_rename " + table.getTableName() + "."  + cl.getColumnName() + ", " + upcolumn.getColumnName() + ", 'column';");
			}
			
			if (!StringUtils.isEmpty(upcolumn.getDisplayName())) {
				if (!upcolumn.getDisplayName().equals(cl.getDisplayName())) {
					sbr.append("EXECUTE sp_updateextendedproperty N'MS_Description', N'" + escapeLiteral(upcolumn.getDisplayName()) + "'" + ", N'SCHEMA', N'dbo'" + ", N'TABLE', N'"+table.getTableName() + "'" +", N'column', N'" + upcolumn.getColumnName()+"'");
				}
			}

			String clDataType = cl.getDataType();
			String upcolumnDataType = upcolumn.getDataType();
			// A type change is emitted only when the column keeps its name.
			if (!upcolumnDataType.equals(clDataType) && upcolumn.getColumnName().equals(cl.getColumnName())) {
				sbr.append("alter table " + table.getTableName() + " alter column " + upcolumn.getColumnName() + " " + upcolumnDataType + length + ";");
			}
			
			if (upcolumn.getDataSize() != null && !upcolumn.getDataSize().equals(cl.getDataSize()) ) {	
				sbr.append("alter table " + table.getTableName() + " alter column " + upcolumn.getColumnName() + " " + upcolumnDataType + length + ";");
			}
			if (!upcolumn.getIsPrimary().equals(cl.getIsPrimary())) {
				if (!"1".equals(upcolumn.getIsPrimary())) {
					// The primary key constraint name is read right away, before the batch runs,
					// because DROP CONSTRAINT needs the generated name.
					String sql = "SELECT name FROM sys.key_constraints WHERE type = 'PK' AND OBJECT_NAME(parent_object_id) = ?";
		        	List<String> pkName = jdbcTemplate.query(sql,(resultSet, rowNum) -> resultSet.getString("name") == null ? "" : resultSet.getString("name"), table.getTableName());
					sbr.append("ALTER TABLE " + table.getTableName() + " DROP CONSTRAINT " + pkName.get(0));
				} else {
					isPrimary = upcolumn.getColumnName();
				}
			}
			if (!upcolumn.getIsNotNull().equals(cl.getIsNotNull())) {
				String isnull = "";
				if ("1".equals(upcolumn.getIsNotNull())) {
					isnull = " null ";
				} else {
					isnull = " not null ";
				}
				sbr.append("alter table " + table.getTableName() + " alter column " + upcolumn.getColumnName() + " " + upcolumnDataType + length + " " + isnull + ";");
			}
			if (!upcolumn.getIsIdentity().equals(cl.getIsIdentity())) {
				String isIdentity = "";
				if ("1".equals(upcolumn.getIsIdentity()) && ("int".equals(upcolumn.getDataType()))) {
					isIdentity = "";
				}
			}
			if (!upcolumn.getIsUnique().equals(cl.getIsUnique())) {
				if ("1".equals(upcolumn.getIsUnique())) {
					sbr.append(alterTable + " add unique(" + upcolumn.getColumnName() + ");");
				} else {
					// These catalog queries run before the batch, so they use the old table and
					// column names from coTable and cl; the renames queued above have not been
					// applied yet.
					String uqSql = "SELECT kc.name FROM sys.key_constraints kc JOIN sys.index_columns ic ON kc.parent_object_id = ic.object_id AND kc.unique_index_id = ic.index_id JOIN sys.columns c ON ic.object_id = c.object_id AND ic.column_id = c.column_id WHERE kc.type = 'UQ' AND OBJECT_NAME(kc.parent_object_id) = ? AND c.name = ?";
					List<String> uqNames = jdbcTemplate.queryForList(uqSql, String.class, coTable.getTableName(), cl.getColumnName());
					for (String uqName : uqNames) {
						sbr.append(alterTable + " drop constraint " + uqName + ";");
					}
				}
			}
            // Any existing default constraint is dropped and, if a new value is set, re-added; in
            // this method every type is quoted, so "it's" becomes " default  'it''s'".
            if (!Objects.equals(upcolumn.getDefaultValue(), cl.getDefaultValue())) {
    			String defaultValue = " default ";
    			if ("varchar".equals(upcolumn.getDataType()) || "nvarchar".equals(upcolumn.getDataType())) {
    				defaultValue += " '" + escapeLiteral(upcolumn.getDefaultValue()) +"'";
    			}else if ("datetime".equals(upcolumn.getDataType())) {
    				defaultValue += " '" + escapeLiteral(upcolumn.getDefaultValue()) +"'";
    			} else {
    				defaultValue += " '" + escapeLiteral(upcolumn.getDefaultValue()) +"'";
    			}
                String dfSql = "SELECT dc.name FROM sys.default_constraints dc JOIN sys.columns c ON dc.parent_object_id = c.object_id AND dc.parent_column_id = c.column_id WHERE OBJECT_NAME(dc.parent_object_id) = ? AND c.name = ?";
                List<String> dfNames = jdbcTemplate.queryForList(dfSql, String.class, coTable.getTableName(), cl.getColumnName());
                for (String dfName : dfNames) {
                    sbr.append(alterTable + " drop constraint " + dfName + ";");
                }
                if (!StringUtils.isEmpty(upcolumn.getDefaultValue())) {
                    sbr.append(alterTable + " add" + defaultValue + " for " + upcolumn.getColumnName() + ";");
                }
            }
            
			// Description updates are collected separately and appended after all structural
			// changes.
			if (!StringUtils.isEmpty(upcolumn.getDisplayName())) {
				commentSql.append("EXECUTE sp_updateextendedproperty N'MS_Description', N'" + escapeLiteral(upcolumn.getDisplayName())+ "'"  + ", N'SCHEMA', N'dbo'"+ ", N'TABLE', N'"+ table.getTableName() + "'"+", N'column', N'" + upcolumn.getColumnName()+"';");
			}
		}
		
		// The new primary key is added once, after the loop, on the last column that newly became
		// primary.
		if(!"".equals(isPrimary)){
			sbr.append(alterTable + " add primary key(" + isPrimary + ");");
		}
		sbr.append(commentSql);
		String str = sbr.toString();
        if(!"".equals(str)) {
        	// Splits on semicolons that are followed by an even number of quotes up to the end,
        	// meaning they are outside a literal; in "N'a;b';x" only the second semicolon splits,
        	// and escaped '' pairs keep the count even.
        	String[] sql = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
			jdbcTemplate.batchUpdate(sql);
			flag = true;
        }
		return flag;
	}

	@Override
	public Boolean addTableColumn(Table table, List<TableColumn> columnlist) {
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
			// Adding a primary key column first drops the table's existing primary key constraint,
			// if there is one, so the new one can be added after the loop.
			if ("1".equals(column.getIsPrimary())) {
				String sql = "SELECT name FROM sys.key_constraints WHERE type = 'PK' AND OBJECT_NAME(parent_object_id) = ?";
	        	List<String> pkName = jdbcTemplate.query(sql,(resultSet, rowNum) -> resultSet.getString("name") == null ? "" : resultSet.getString("name"), table.getTableName());
				if (!pkName.isEmpty()) {
					sbr.append("alter table " + table.getTableName() + " drop constraint " + pkName.get(0) + ";");
				}
				isPrimary = column.getColumnName();
			}
			
			if ("1".equals(column.getIsNotNull())) {
				isNull = " null";
			} else {
				isNull = " not null";
			}
			if ("varchar".equals(column.getDataType()) || "nvarchar".equals(column.getDataType())) {
				// A missing size defaults to 100 and is written back into the caller's column
				// object, so a null size produces "(100)".
				if (StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(100);
				}
				length = "(" + column.getDataSize() + ")";
			}
			if (!StringUtils.isEmpty(column.getDefaultValue())) {
				defaultValue = " default ";
				switch (column.getDataType()) {
				case "varchar":
					defaultValue = defaultValue + "'" + escapeLiteral(column.getDefaultValue()) + "'";
					break;
				case "nvarchar":
					defaultValue = defaultValue + "'" + escapeLiteral(column.getDefaultValue()) + "'";
					break;
				case "datetime":
					defaultValue = defaultValue + "'" + escapeLiteral(column.getDefaultValue()) + "'";
					break;
				case "bit":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "tinyint":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "bigint":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "float":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "decimal":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				case "int":
					defaultValue = defaultValue + column.getDefaultValue();
					break;
				default:
					defaultValue = "";
					break;
				}
			}
			// Unlike createTable, only int qualifies here, and the clause is still just a space.
			if ("1".equals(column.getIsIdentity()) && "int".equals(column.getDataType())) {
				isIdentity = " ";
			}
			if ("1".equals(column.getIsUnique())) {
				unique = " unique";
			}
			sbr.append("alter table " + table.getTableName() + " add " + column.getColumnName() + " " + column.getDataType() + length + isIdentity + unique + defaultValue + isNull+ ";");
			
			String displayName = column.getDisplayName();
			if(!StringUtils.isEmpty(displayName))
				commentSql.append("EXECUTE sp_addextendedproperty N'MS_Description', N'" + escapeLiteral(displayName) + "'" + ", N'SCHEMA', N'dbo'" + ", N'TABLE', N'"+ table.getTableName() + "'" +", N'column', N'" + column.getColumnName()+"'");
		}
		// The primary key is added after all the column additions, because the column has to exist
		// first.
		if(!"".equals(isPrimary))
			sbr.append("alter table " + table.getTableName() + " add primary key(" + isPrimary + ");");
		sbr.append(commentSql);
		String sql = sbr.toString();
		if (!"".equals(sql)) {
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean deleteTableColumn(Table table, List<TableColumn> columnlist) {
		// All drops are sent as one batch entry; an empty list builds no statement and returns
		// false.
		StringBuffer sbr = new StringBuffer();
		boolean flag = false;
		for (int i = 0; i < columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			sbr.append("alter table " + table.getTableName() + " drop column " + column.getColumnName() + ";");
		}
		String sql = sbr.toString();
		if (!"".equals(sql)) {
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}
	
	@Override
	public Boolean deleteTable(List<Table> tableLsit) {
		boolean flag = false;
		if (tableLsit.size() > 0) {
			for (int i = 0; i < tableLsit.size(); i++) {
				Table table = tableLsit.get(i);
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
		String sqlTable = "select * from INFORMATION_SCHEMA.TABLES where table_name = ?";
		List<Map<String, Object>> list = jdbcTemplate.queryForList(sqlTable, usedTableName);
		return list;
	}

	@Override
	public List<Map<String, Object>> getColunm(String usedTableName, String column) {
		String sqlColunm = "select * from INFORMATION_SCHEMA.COLUMNS  where table_name = ? and column_name = ?";
		List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);	
		return colunms;
	}

	/**
	 * 转义字符串常量中的单引号
	 */
	private static String escapeLiteral(Object value) {
		// Doubles each single quote so the value can sit inside a quoted literal, for example it's
		// becomes it''s; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

}
