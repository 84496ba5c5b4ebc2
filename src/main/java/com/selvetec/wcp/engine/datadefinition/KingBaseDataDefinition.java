/*
 * Turns Table and TableColumn descriptions into DDL text and runs it through a shared Spring
 * JdbcTemplate to create, alter and drop tables and columns, and to look up tables, columns and
 * constraints in information_schema. Each change method builds one SQL string of
 * semicolon-terminated statements. createTable sends that string in a single execute call. The
 * other change methods cut it with splitStatements and run the pieces with batchUpdate. Names pass
 * through identifier and quoted values through literal. The change methods rewrite sizes and types
 * on the column objects they are given, so callers see those changes afterwards.
 */
package com.selvetec.wcp.engine.datadefinition;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.web.controller.config.FlowDefinitionController;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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

/**
 * 数据库定义
 */
public class KingBaseDataDefinition implements IDataDefinition {
    /**
     * Injected by Spring and used by every method, so it must be set before any call.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

	private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);

	/**
	 * 新增表
	 */
	@Override
    public  Boolean createTable(Table table, List<TableColumn> columnlist) {
        // create table table_name (name int,age int,constraint constraint_name 唯一约束|检查约束 | 主键约束 | 外键约束)
        StringBuffer sbr = new StringBuffer();
        // identifier throws IllegalArgumentException before any SQL runs. Only this create clause
        // upper-cases the table name; the comment statements below use the name as given.
        sbr.append("create table " + identifier(table.getTableName()).toUpperCase()  + "(");
        String strPrimarykey = "";
        boolean flag = false;
	    // Column comments are gathered apart and appended after the closing parenthesis, because
	    // "comment on column" can only run once the table exists.
	    StringBuilder commentSql = new StringBuilder();
        for (int i = 0 ; i < columnlist.size() ; i++){
            String isNull = "";
            String defaultValue = "";
            String isIdentity = "";
            String unique = "";
            String length = "";
            sbr.append(System.lineSeparator());
            TableColumn column = columnlist.get(i);
            // The return value is discarded; the call only rejects a bad column name before
            // anything executes.
            identifier(column.getColumnName());
            //判断是否允许空 null/not null
            if ("1".equals(column.getIsNotNull())){
                isNull = "  null";
            } else {
                isNull = " not null";
            }
            //判断长度
            if("float".equals(column.getDataType()) || "decimal".equals(column.getDataType())){
                // An empty size is filled in on the caller's column. For example, a decimal with
                // no size and decimal point 2 becomes "(10,2)", and a varchar with no size becomes
                // "(100)".
                if(StringUtils.isEmpty(column.getDataSize())){
	                column.setDataSize(10);
                }
                length = "(" + column.getDataSize() + "," +column.getDecimalPoint() + ")";
            }else if("datetime".equals(column.getDataType()) || "text".equals(column.getDataType())){
                length = "";
            }else {
                if(StringUtils.isEmpty(column.getDataSize())) {
                	column.setDataSize(100);
                }
                length = "(" + column.getDataSize() + ")";
            }
            //判断默认值
            if(!StringUtils.isEmpty(column.getDefaultValue())){
                defaultValue = " default ";
                // Switching on a null data type throws NullPointerException. Both case groups
                // quote the value with literal. Any type not listed clears the default entirely.
                switch (column.getDataType()){
                    case "varchar" :
                    case "nvarchar" :
                    case "text" :
                    case "datetime" :
                        defaultValue += literal(column.getDefaultValue());
                        break;
                    case "int" :
                    case "bigint" :
                    case "tinyint" :
                    case "float" :
                    case "decimal" :
                    case "bit" :
                        defaultValue += literal(column.getDefaultValue());
                        break;
                    default:
                        defaultValue = "";
                }
            }
            //自增长判断
            if ("1".equals(column.getIsIdentity())){
                // This swap runs before formatting, so serial and bigserial get no length suffix.
                // It also changes the caller's column type.
                if ("int".equals(column.getDataType())){column.setDataType("serial");}
                if ("bigint".equals(column.getDataType())){column.setDataType("bigserial");}
            }
            //唯一约束
            if("1".equals(column.getIsUnique())){
                unique = " unique";
            }
            //判断是否主键
            if ("1".equals(column.getIsPrimary())){
                // The clause is overwritten for each flagged column, so only the last column
                // marked primary becomes the key.
                strPrimarykey = "primary key(" + column.getColumnName() + ")";
            }
            //格式转换
            String dataType = column.getDataType();
            // The length is appended only to types that contain none of int, bit, float or serial.
            // So decimal becomes decimal(10,2), float keeps no precision, and datetime and text
            // get an empty suffix, which lets the equality check below map datetime to timestamp.
            if (!dataType.contains("int") && !dataType.contains("bit") && !dataType.contains("float") && !dataType.contains("serial")) {
            	dataType += length;
            }
            if (dataType.equals("datetime")) {
            	dataType = "timestamp";
            }
            if (dataType.contains("binary")) {
            	dataType = "blob";
            }
            //字段拼接
            sbr.append(column.getColumnName() + " " + dataType + isNull + unique + defaultValue + ",");
	        //获取字段注释
	        String displayName = column.getDisplayName();
	        if(!StringUtils.isEmpty(displayName)){
		        commentSql.append("comment on column "+ table.getTableName()+"."+column.getColumnName()+" is "+literal(displayName)+";");
	        }
        }
        //判断是否主键
        if(!"".equals(strPrimarykey)){
            sbr.append(System.lineSeparator() + strPrimarykey);
        }
        sbr.append(");");
        sbr.append(commentSql);
	    //获取表注释
	    if(!StringUtils.isEmpty(table.getDisplayName())){
		    sbr.append("comment on table "+ table.getTableName()+" is "+literal(table.getDisplayName())+";");
	    }
        String sql = sbr.toString();
        // sql always starts with "create table", so the whole multi-statement string runs in one
        // execute. flag is true whenever that call does not throw.
        if (!"".equals(sql)){
            jdbcTemplate.execute(sql);
            flag = true;
        }
        return  flag;
    }

	/**
	 * 修改表
	 * postgreSql修改字段语法: ALTER TABLE 表名 ALTER 列名 TYPE 类型;
	 * 单独修改某些属性
	 *   alter table user alter column id type text;  //修改字段类型
	 *   alter table user rename column id to  userId; //修改字段名称
	 *   alter table user alter column age set not null; //设置非空
	 *   alter table user alter column age drop not null;//去掉非空
	 *   alter table user alter column age set default 18; //设置默认值
	 *   alter table user alter column age drop default; //去掉默认值
	 *   alter table user add primary key (id);//设置主键
	 *   alter table user drop constraint pk_user;//去掉主键
	 */
	@Override
	public Boolean updateTableColumn(Table tabel, Table coTable, List<TableColumn> columnlist, List<TableColumn> upList) {
		// tabel holds the edited table and coTable the stored one. columnlist holds the current
		// columns and upList the edited ones, matched by columnId. The SQL statements are built in
		// loop order and then run as one batch.
		StringBuffer sbr = new StringBuffer();
		String alterTable = "alter table "+identifier(tabel.getTableName());
		String isPrimary = "";
		Map<Long,TableColumn> cmap = new HashMap<>();
		boolean flag = false;

		//修改表名
		if(!tabel.getTableName().equals(coTable.getTableName())){
			// The rename uses the old name, while every later statement uses the new name, so it
			// has to come first in the batch.
			sbr.append("alter table "+coTable.getTableName()+" rename to "+tabel.getTableName()+";");
		}
		//修改表注释
		if(!tabel.getDisplayName().equals(coTable.getDisplayName())){
			sbr.append("comment on table "+ tabel.getTableName()+" is "+literal(tabel.getDisplayName())+";");
		}
		//查询对象 转换Map
		for(int i =0; i < columnlist.size(); i++){
			TableColumn column = columnlist.get(i);
			// A later column with a duplicate id replaces an earlier one. Every upList id must be
			// present here, or cl is null and the first comparison below throws
			// NullPointerException.
			cmap.put(column.getColumnId(), column);
		}

		 //对比字段
		for(int j =0; j < upList.size(); j++){
			TableColumn  upcolumn = upList.get(j);
			identifier(upcolumn.getColumnName());
			TableColumn  cl = cmap.get(upcolumn.getColumnId());
			String length = "";
			//判断长度
			if("folat".equals(upcolumn.getDataType()) || "decimal".equals(upcolumn.getDataType())){
				length = "(" + upcolumn.getDataSize() + "," + upcolumn.getDecimalPoint() + ")";
			}else if("datetime".equals(upcolumn.getDataType()) || "text".equals(upcolumn.getDataType())){
				length = "";
			}else {
				length = "(" + upcolumn.getDataSize() + ")";
			}
			//修改字段名称
			if(!upcolumn.getColumnName().equals(cl.getColumnName())){
				// Later statements for this column use the new name, so the rename is appended
				// ahead of them.
				sbr.append(alterTable+" rename column "+cl.getColumnName()+" to "+upcolumn.getColumnName()+";");
			}
			//修改字段注释
			if(!upcolumn.getDisplayName().equals(cl.getDisplayName())){
				sbr.append("comment on column "+ tabel.getTableName()+"."+upcolumn.getColumnName()+" is "+literal(upcolumn.getDisplayName())+";");
			}
			//修改字段类型
			if((!upcolumn.getDataType().equals(cl.getDataType()) && upcolumn.getColumnName().equals(cl.getColumnName()))  ||
					(upcolumn.getDataSize() != null && !"".equals(upcolumn.getDataSize()))){
				// A type statement is emitted when the type changed without a rename, or whenever
				// a size is supplied, even an unchanged one.
				String dataType = upcolumn.getDataType();
				if (!dataType.contains("int") && !dataType.contains("bit") && !dataType.contains("float") && !dataType.contains("serial")) {
					dataType += length;
				}
				if (dataType.equals("datetime")) {
					dataType = "timestamp";
				}
				if (dataType.contains("binary")) {
					dataType = "blob";
				}
				sbr.append("alter table " + tabel.getTableName() + " alter column " + upcolumn.getColumnName() + " type " + dataType  + ";");
			}
			//修改精度
			if((upcolumn.getDecimalPoint() != null && !"".equals(upcolumn.getDecimalPoint())) &&
					(!upcolumn.getDecimalPoint().equals(cl.getDecimalPoint())  && upcolumn.getDataType().equals(cl.getDataType())
							  && upcolumn.getColumnName().equals(cl.getColumnName()) && upcolumn.getDataSize().equals(cl.getDataSize()) )){
				// This branch covers a changed decimal point while type, name and size stay the
				// same, and re-emits the type with the new length.
				String dataType = upcolumn.getDataType();
				if (!dataType.contains("int") && !dataType.contains("bit") && !dataType.contains("float") && !dataType.contains("serial")) {
					dataType += length;
				}
				if (dataType.equals("datetime")) {
					dataType = "timestamp";
				}
				if (dataType.contains("binary")) {
					dataType = "blob";
				}
				sbr.append("alter table " + tabel.getTableName() + " alter column " + upcolumn.getColumnName() + " type " + dataType  + ";");
			}
			//主键调整
			if(!upcolumn.getIsPrimary().equals(cl.getIsPrimary())){
				if(!"1".equals(upcolumn.getIsPrimary())){
					// Finds the primary-key constraint that covers this column. The extractor
					// keeps the name from the last row, and an empty result means nothing is
					// dropped.
					String sql = "select k.constraint_name from information_schema.key_column_usage k join information_schema.table_constraints c on k.constraint_name = c.constraint_name and k.constraint_schema = c.constraint_schema where c.constraint_type = 'PRIMARY KEY' and k.table_name =  upper(?) and k.column_name = upper(?)";
					String ret = jdbcTemplate.query(sql,new ResultSetExtractor<String>(){
						@Override
						public String extractData(ResultSet resultSet) throws SQLException, DataAccessException {
							String retStr = "";
							while (resultSet.next()) {
								retStr = resultSet.getString("constraint_name");
							}
							return retStr;
						}
					}, tabel.getTableName(), upcolumn.getColumnName());
					if(!StringUtils.isEmpty(ret)){
						sbr.append(alterTable+" drop constraint "+ ret+";");
					}
				}else{
					//判断是否主键
					isPrimary = upcolumn.getColumnName();
				}
			}
			//判断是否为空
			if(!upcolumn.getIsNotNull().equals(cl.getIsNotNull())){
				String isnull = "";
				if("1".equals(upcolumn.getIsNotNull())){
					// As in createTable, a "1" means nullable, so it drops the not-null rule.
					sbr.append("alter table " + tabel.getTableName() + " alter column " + upcolumn.getColumnName() + " drop not null;");
				}else {
					sbr.append("alter table " + tabel.getTableName() + " alter column " + upcolumn.getColumnName() + " set not null;");
				}
			}
			//判断自增长
			if(!upcolumn.getIsIdentity().equals(cl.getIsIdentity())){
				if ("1".equals(upcolumn.getIsIdentity())){
					//自增长判断
					if ("int".equals(upcolumn.getDataType())){upcolumn.setDataType("serial");}
					if ("bigint".equals(upcolumn.getDataType())){upcolumn.setDataType("bigserial");}
					// Sequence names are built as table_column_seq, for example ORDERS and ID give
					// "ORDERS_ID_seq". The serial swap above only changes the object, because the
					// type statement was already appended; the default switch below then sees the
					// new type.
					String seq = tabel.getTableName() + "_" + upcolumn.getColumnName() + "_seq";
					sbr.append("create sequence " + seq + ";");
					sbr.append(alterTable + " alter column " + upcolumn.getColumnName() + " set default nextval(" + literal(seq) + ");");
				}
			}
			//判断唯一性
			if(!upcolumn.getIsUnique().equals(cl.getIsUnique())){
				if("1".equals(upcolumn.getIsUnique())){
					sbr.append(alterTable+" add unique(" + upcolumn.getColumnName() +");");
				}else{
					// Looks up a UNIQUE constraint on this column and drops only the first name
					// returned.
					String uq = constraintName(tabel.getTableName(), upcolumn.getColumnName(), "UNIQUE");
					if(!StringUtils.isEmpty(uq)){
						sbr.append(alterTable+" drop constraint "+uq+";");
					}
				}
			}
			//判断默认值
			if(!upcolumn.getDefaultValue().equals(cl.getDefaultValue())){
				//先删除默认值
				sbr.append(alterTable+" alter column "+upcolumn.getColumnName()+" drop default;");
				// The old default is always dropped first. For a varchar default abc this then
				// appends "alter column X set  default 'abc'".
				String defaultValue = " default ";
				switch (upcolumn.getDataType()){
					case "varchar" :
					case "nvarchar" :
						defaultValue += literal(upcolumn.getDefaultValue());
						break;
					case "datetime" :
						//日期类型只删除默认值，不再设置
						defaultValue += " 0";
						// continue moves straight to the next upList column, so a datetime default
						// is only dropped, never set.
						continue;
					default:
						defaultValue += literal(upcolumn.getDefaultValue());
				}
				sbr.append(alterTable+" alter column "+upcolumn.getColumnName()+" set "+defaultValue+";");
			}
		}
		// The key is added after the loop, so all drops come before it. If several columns became
		// primary, the last one wins.
		if(!"".equals(isPrimary)){
			//设置主键
			sbr.append(alterTable+" add primary key(" + isPrimary +");");
		}
		String str = sbr.toString();
		if(!"".equals(str)){
			// Cuts the string at semicolons that fall outside quotes, so each statement becomes
			// one batch entry.
			String[] sql=splitStatements(str);
		    jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	@Override
	public Boolean addTableColumn(Table table, List<TableColumn> columnlist) {
		// Appends new columns to an existing table using one "alter table … add" statement per
		// column.
		StringBuffer sbr = new StringBuffer();
		String isPrimary = "";
		boolean flag = false;
		StringBuilder commentSql = new StringBuilder();
		for (int i = 0 ; i < columnlist.size() ; i++){
			String isNull = "";
			String defaultValue = "";
			String isIdentity = "";
			String unique = "";
			String length = "";
			TableColumn column = columnlist.get(i);
			// Both calls only validate the names and throw IllegalArgumentException on a bad
			// character.
			identifier(table.getTableName());
			identifier(column.getColumnName());
			//判断是否主键
			if ("1".equals(column.getIsPrimary())){
				// The table's existing primary key is looked up and dropped only for the first
				// primary column, while isPrimary is still empty. Later primary columns just
				// replace the name that is added after the loop.
				String pk = "".equals(isPrimary) ? constraintName(table.getTableName(), null, "PRIMARY KEY") : "";
				if(!StringUtils.isEmpty(pk)){
					sbr.append("alter table " + table.getTableName() + " drop constraint " + pk + ";");
				}
				isPrimary = column.getColumnName();
			}
			//判断是否允许空 null/not null
			if ("1".equals(column.getIsNotNull())){
				// A "1" makes the column nullable, and anything else makes it not null.
				isNull = " null";
			} else {
				isNull = " not null";
			}
			//判断长度
			if("float".equals(column.getDataType()) || "decimal".equals(column.getDataType())){
				if(StringUtils.isEmpty(column.getDataSize())){
					column.setDataSize(10);
				}
				length = "(" + column.getDataSize() + "," +column.getDecimalPoint() + ")";
			}else if("datetime".equals(column.getDataType()) || "text".equals(column.getDataType())){
				length = "";
			}else {
				if(StringUtils.isEmpty(column.getDataSize())) {
					column.setDataSize(100);
				}
				length = "(" + column.getDataSize() + ")";
			}
			//判断默认值
			if(!StringUtils.isEmpty(column.getDefaultValue())){
				defaultValue = " default ";
				switch (column.getDataType()){
					case "varchar" :
					case "nvarchar" :
					case "text" :
					case "datetime" :
						defaultValue += literal(column.getDefaultValue());
						break;
					case "int" :
					case "bigint" :
					case "tinyint" :
					case "float" :
					case "decimal" :
					case "bit" :
						defaultValue += literal(column.getDefaultValue());
						break;
					default:
						defaultValue = "";
				}
			}
			//自增长判断
			if ("1".equals(column.getIsIdentity())){
				if ("int".equals(column.getDataType())){column.setDataType("serial");}
				if ("bigint".equals(column.getDataType())){column.setDataType("bigserial");}
			}
			if("1".equals(column.getIsUnique())){
				unique = " unique";
			}
			//格式转换
			String dataType = column.getDataType();
			if (!dataType.contains("int") && !dataType.contains("bit") && !dataType.contains("float") && !dataType.contains("serial")) {
				dataType += length;
			}
			if (dataType.equals("datetime")) {
					dataType = "timestamp";
			}
			if (dataType.contains("binary")){
				dataType = "blob";
			}
			//添加字段
			sbr.append("alter table "+ table.getTableName()+" add "+column.getColumnName()+" "+dataType+isNull+isIdentity+unique+defaultValue+";");
			//获取字段注释
			String displayName = column.getDisplayName();
			if(!StringUtils.isEmpty(displayName)) {
				commentSql.append("comment on column " + table.getTableName() + "." + column.getColumnName() + " is " + literal(displayName) + ";");
			}
		}
		//判断是否主键
		if(!"".equals(isPrimary)){
			sbr.append("alter table " + table.getTableName() + " add primary key(" + isPrimary +");");
		}
		// Comments come after the add and primary-key statements, so the columns exist when they
		// run.
		if(!StringUtils.isEmpty(commentSql)){
			sbr.append(commentSql);
		}
		String str = sbr.toString();
		if(!"".equals(str)){
			String[] sql = splitStatements(str);
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return  flag;
	}

	@Override
	public  Boolean deleteTableColumn(Table table, List<TableColumn> columnlist) {
		// Emits one drop statement per column after checking both names. An empty list runs
		// nothing and returns false.
		StringBuffer sbr = new StringBuffer();
		boolean flag = false;
		for(int i =0; i < columnlist.size(); i++){
			TableColumn column = columnlist.get(i);
			sbr.append("alter table "+identifier(table.getTableName())+" drop column "+identifier(column.getColumnName())+";");
		}
		String str = sbr.toString();
		if(!"".equals(str)){
			String[] sql = splitStatements(str);
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}


	@Override
	public Boolean deleteTable(List<Table> tabelLsit) {
		// An empty list returns false. Otherwise the result is true, even if some drops failed.
		boolean flag = false;
		if(tabelLsit.size() > 0) {
			for(int i = 0; i < tabelLsit.size(); i++) {
				Table table =  tabelLsit.get(i);
				// identifier runs outside the try, so a bad name throws and stops the loop. SQL
				// errors inside the try are only logged, and the loop goes on to the next table.
				String strSql = "drop table "+ identifier(table.getTableName());
				try {
					jdbcTemplate.execute(strSql);
				} catch(Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			flag = true;
		}
		return flag;
	}

	@Override
	public List<Map<String, Object>> getTable(String usedTableName) {
		//查询表是否存在
		String sqlTable ="select table_name from information_schema.TABLES where table_name = UPPER(?)";
		// Returns one row per match, or an empty list when no table matches the upper-cased name.
		List<Map<String, Object>> list = jdbcTemplate.queryForList(sqlTable, usedTableName);
		return list;
	}

	@Override
	public List<Map<String, Object>> getColunm(String usedTableName, String column) {
		//查询表字段信息
		String sqlColunm = "select table_name, column_name from information_schema.columns where table_name = UPPER(?) and column_name = UPPER(?)";
		// Returns an empty list when the table or column is not found under its upper-cased name.
		List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);
		return colunms;
	}

	private String constraintName(String tableName, String columnName, String constraintType) {
		// The join gives one row per key column. With a null columnName, any column of the given
		// constraint type matches. Returns the first name, or "" when there is none.
		String sql = "select c.constraint_name from information_schema.table_constraints c join information_schema.key_column_usage k on c.constraint_name = k.constraint_name and c.constraint_schema = k.constraint_schema where c.constraint_type = ? and c.table_name = upper(?)";
		List<String> names = columnName == null
				? jdbcTemplate.queryForList(sql, String.class, constraintType, tableName)
				: jdbcTemplate.queryForList(sql + " and k.column_name = upper(?)", String.class, constraintType, tableName, columnName);
		return names.isEmpty() ? "" : names.get(0);
	}

	private static String literal(Object value) {
		// Doubles embedded quotes, so O'Brien becomes 'O''Brien'. A null value becomes 'null'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private static String identifier(String name) {
		// Accepts only characters that Character.isLetterOrDigit allows, plus underscore, dollar
		// and dot, and otherwise throws IllegalArgumentException. The name is returned unchanged.
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '.') {
				throw new IllegalArgumentException("Invalid identifier: " + name);
			}
		}
		return name;
	}

	private static String[] splitStatements(String sql) {
		List<String> statements = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean inLiteral = false;
		// Each quote flips the in-literal state, so a doubled quote flips it twice and the state
		// stays right. For example, "comment on x is 'a;b';drop y;" splits into two statements.
		for (char c : sql.toCharArray()) {
			if (c == '\'') {
				inLiteral = !inLiteral;
			}
			if (c == ';' && !inLiteral) {
				statements.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		// Text left after the last semicolon is kept, but an empty tail is not, so a trailing
		// semicolon adds no blank statement.
		if (current.length() > 0) {
			statements.add(current.toString());
		}
		return statements.toArray(new String[0]);
	}
}
