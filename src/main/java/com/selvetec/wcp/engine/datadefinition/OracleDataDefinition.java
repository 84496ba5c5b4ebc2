/*
 * Generates and runs Oracle DDL for tables and columns whose TableColumn data types are given in
 * MySQL terms, and looks tables and columns up in the connected schema's data dictionary. Each
 * method that creates or changes columns first copies the column list through mysqlToOracle, then
 * builds SQL text and hands it to the injected JdbcTemplate. createTable, addTableColumn and
 * deleteTableColumn wrap their statements in one anonymous PL/SQL block of execute immediate
 * calls, so literals nested inside them are quote-escaped twice. updateTableColumn instead sends
 * separate plain statements as a JDBC batch, escaping literals once.
 */
package com.selvetec.wcp.engine.datadefinition;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.web.controller.config.FlowDefinitionController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class OracleDataDefinition implements IDataDefinition {

	/**
	 * Filled by Spring injection; every method that touches the database needs it set first.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);

	/**
	 * Maps MySQL type names to the Oracle column types written into the generated DDL.
	 */
	private enum MysqlToOracleEnum{
		TINYINT("tinyint", "NUMBER(3)"),
		INT("int","NUMBER(8)"),
		BIGINT("bigint","NUMBER(24)"),
		DATETIME("datetime","DATE"),
		BIT("bit","RAW(10)"),
		FLOAT("float", "FLOAT"),
		DECIMAL("decimal", "FLOAT(24)"),
		BINARY("binary","BLOB"),
		TEXT("text","CLOB"),
		VARCHAR("varchar","VARCHAR2"),
		NVARCHAR("nvarchar","NVARCHAR2")
		;

		private String mysqlType;
		
		private String oracleType;
		
		private MysqlToOracleEnum(String mysqlType, String oracleType) {
			this.mysqlType = mysqlType;
			this.oracleType = oracleType;
		}
		
		public String getOracleType() {
			return oracleType;
		}
		
		/**
		 * Matches the MySQL name exactly and case-sensitively, e.g. "varchar" gives "VARCHAR2"
		 * while "VARCHAR" or an unknown name gives null; a null argument also gives null because
		 * equals is called on the constant's own field.
		 */
		public static String getOracleTypeByMysqlType(String mysqlType) {
			MysqlToOracleEnum[] values = values();
			for(MysqlToOracleEnum obj : values) {
				if( obj.mysqlType.equals(mysqlType)) {
					return obj.getOracleType();
				}
			}
			return null;
		}
	}

	/**
	 * 转义字符串常量中的单引号
	 */
	private static String escapeLiteral(Object value) {
		// Doubles every single quote so the value can sit inside an Oracle string literal, e.g.
		// it's becomes it''s; String.valueOf turns null into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 *将mysql的数据类型转换为oracle的数据类型
	 *
	 */
	private List<TableColumn> mysqlToOracle(List<TableColumn> columnList){
		// Works on BeanUtils copies, so the new dataType and any size defaulting done later never
		// reach the caller's TableColumn objects; types missing from the enum become null on the
		// copy.
		List<TableColumn> copyColumnList = new ArrayList<TableColumn>();
		for(TableColumn tableColumn : columnList){
			// 字段类型复制
			TableColumn copyTableColumn = new TableColumn();
			BeanUtils.copyProperties(tableColumn, copyTableColumn);
			// 数据类型
			String dataType = tableColumn.getDataType();
			// 转换为Oracle数据类型
			String oracleType = MysqlToOracleEnum.getOracleTypeByMysqlType(dataType);
			copyTableColumn.setDataType(oracleType);
			copyColumnList.add(copyTableColumn);
		}
		return copyColumnList;
	}
	/**
	 * 创建表
	 *
	 * @param table，
	 *            表信息
	 * @return 创建成功返回true，否则返回false
	 */
	@Override
	public Boolean createTable(Table table,List<TableColumn> columnlist) {
		// 数据库类型转换
		columnlist = mysqlToOracle(columnlist);
		// 存放sql语句
		StringBuffer sbr = new StringBuffer();

		// The whole create table statement lives inside one execute immediate literal that is
		// closed after the last column definition.
		sbr.append("begin execute immediate 'create table ");
		sbr.append(escapeLiteral(table.getTableName()));
		sbr.append("(");
		String strPrimarykey = "";
		boolean flag = false;
		StringBuilder commentSql = new StringBuilder();
		for (int i = 0; i < columnlist.size(); i++) {
			// 非空
			String isNull = "";
			// 默认值
			String defaultValue = "";
			// 自动编号
			String isIdentity = "";
			String unique = "";
			// 长度
			String length ="";
			sbr.append(System.lineSeparator());
			TableColumn column = columnlist.get(i);
			if ("1".equals(column.getIsNotNull())) {
				isNull = "  null";
			} else {
				isNull = " not null";
			}
			// Only string types get an explicit length; the other mapped types carry their
			// precision in the enum text, such as NUMBER(8).
			if("VARCHAR2".equals(column.getDataType())||"NVARCHAR2".equals(column.getDataType())){
				length ="("+column.getDataSize()+")";
			}
			if (!StringUtils.isEmpty(column.getDefaultValue())) {
				defaultValue = " default ";
				// 根据数据类型，来处理值
				switch (column.getDataType()) {
				case "VARCHAR2":
					// oracle varchar
				case "NVARCHAR2":
					//oracle nvarchar
				case "CLOB":
					// oracle 转换clob
				case "DATE":
					// Text and date defaults are a quoted literal nested inside the execute
					// immediate literal, so the value is escaped twice: it's becomes it''''s,
					// which the outer literal reduces to it''s and the inner one to it's.
					defaultValue += "''" + escapeLiteral(escapeLiteral(column.getDefaultValue())) + "''";
					break;
				// Numeric and raw defaults go in unquoted and need only the single escape required
				// by the outer literal.
				case "NUMBER(8)":
					// oracle转换int 
				case "NUMBER(24)":
					// oracle转换bigint
				case "NUMBER(3)":
					// oracle数据类转换tinyint类型
				case "FLOAT":
					// oracle数据类型转换float
				case "FLOAT(24)":
					// oracle转换decimal
				case "RAW(10)":
					// oracle转换bit
					defaultValue += escapeLiteral(column.getDefaultValue());
					break;
				// Any other type, such as BLOB, gets no default clause even when a default value
				// is set.
				default:
					defaultValue = "";
					break;
				}
			}
			if ("1".equals(column.getIsIdentity()) && ("int".equals(column.getDataType())
					|| "bigint".equals(column.getDataType()) )) {
				isIdentity = " ";
			}
			if ("1".equals(column.getIsUnique())) {
				unique = " unique";
			}
			// Only one name is kept, so if several columns are flagged primary the last one
			// becomes the single-column key.
			if ("1".equals(column.getIsPrimary())) {
				strPrimarykey = escapeLiteral(column.getColumnName());
			}
			// Every definition ends with a comma; the final one is replaced by the closing
			// parenthesis and quote below.
			sbr.append(escapeLiteral(column.getColumnName()) + " " + column.getDataType() + length
					+ isIdentity + unique + defaultValue + isNull + ",");
			String displayName = column.getDisplayName();
			if(!StringUtils.isEmpty(displayName)) {
				commentSql.append("execute immediate 'comment on column "+escapeLiteral(table.getTableName())+"."+escapeLiteral(column.getColumnName())+" is ''"+escapeLiteral(escapeLiteral(displayName))+"''';");
			}
		}
		// 替换最后一个字符为)'；，并加入分号
		sbr.replace(sbr.length() - 1, sbr.length(), ")';"
				);
		// The key is added by a separate statement that runs after the table exists.
		if (!"".equals(strPrimarykey)) {
			sbr.append("execute immediate 'alter table " + escapeLiteral(table.getTableName())
					+ " add primary key(" + strPrimarykey + ")';");
		}
		// 加入表注释
		sbr.append("execute immediate 'comment on table " + escapeLiteral(table.getTableName())
				+ " is ''" + escapeLiteral(escapeLiteral(table.getDisplayName())) + "''';");
		// Column comments run after the table comment, once all columns exist.
		sbr.append(commentSql);
		// end
		sbr.append(" end;");
		String sql = sbr.toString();
		// The buffer always starts with "begin", so this check always passes and flag becomes true
		// whenever batchUpdate returns without throwing.
		if (!"".equals(sql)) {
			jdbcTemplate.batchUpdate(new String[] { sql });
			flag = true;
		}
		return flag;
	}

	/**
	 * 修改表及列
	 *
	 * @param tabel 实体表对象
	 * @param coTable 原表对象
	 * @param columnlist 原表包含的列对象集合
	 * @param upList 要修改的列对象集合
	 * @return 修改成功返回true，否则返回false
	 */
	@Override
	public Boolean updateTableColumn(Table tabel, Table coTable,
			List<TableColumn> columnlist, List<TableColumn> upList) {
		// 数据库类型转换
		upList = mysqlToOracle(upList);
		// 存放sql语句
		List<String> statements = new ArrayList<String>();
		// 修改表名
		String alterTable = "alter table " + tabel.getTableName();
		// 设置主键
		String isPrimary = "";
		// 通过map集合，存放要原表中包含的列，进行数据的比较
		Map<Long, TableColumn> cmap = new HashMap<>();
		boolean flag = false;
		// The rename is queued first; all later statements use the new name in alterTable, so they
		// must run after it.
		if (!tabel.getTableName().equals(coTable.getTableName())) {
			statements.add("alter table " + coTable.getTableName() + " rename to "
					+ tabel.getTableName());
		}
		// 添加表注释
		if (!tabel.getDisplayName().equals(coTable.getDisplayName())) {
			// These statements run directly rather than inside execute immediate, so literals here
			// are escaped only once.
			statements.add(" comment on table " + tabel.getTableName() + " is '"
					+ escapeLiteral(tabel.getDisplayName()) + "'");
		}
		// 存放原表数据
		for (int i = 0; i < columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			// Indexes the original columns by id; each entry of upList must have a matching id
			// here, otherwise cl is null and the name comparison below throws
			// NullPointerException.
			cmap.put(column.getColumnId(), column);

		}
		List<String> commentSql = new ArrayList<String>();
		// 修改表列数据
		for (int j = 0; j < upList.size(); j++) {
			TableColumn upcolumn = upList.get(j);
			TableColumn cl = cmap.get(upcolumn.getColumnId());
			String length = "";
			if("VARCHAR2".equals(upcolumn.getDataType())||"NVARCHAR2".equals(upcolumn.getDataType())){
				length = "("+upcolumn.getDataSize()+")";
			}
			// 列名
			if (!upcolumn.getColumnName().equals(cl.getColumnName())) {
				statements.add(alterTable + " rename column " + cl.getColumnName()
						+ " to " + upcolumn.getColumnName() + " ");
			}
			// The stored type is still in MySQL form, so it is mapped before comparing; a type
			// change is issued only when the name is unchanged (ignoring case), so a renamed
			// column keeps its old type in the same call.
			if ((!upcolumn.getDataType().equalsIgnoreCase(MysqlToOracleEnum.getOracleTypeByMysqlType(cl.getDataType()))) &&
					upcolumn.getColumnName().equalsIgnoreCase(cl.getColumnName())){
				String dataType = upcolumn.getDataType();
				// LOB types are applied by dropping and re-adding the column, which removes the
				// column's existing contents.
				if("CLOB".equalsIgnoreCase(dataType) || "BLOB".equalsIgnoreCase(dataType)) {
					// 大字段类型需删除列再添加列
					statements.add(alterTable + " drop column " + upcolumn.getColumnName());
					statements.add(alterTable + " add (" + upcolumn.getColumnName() + " " + dataType + length
							+ ")");
				}else {
					// 数据类型
					statements.add(alterTable + " modify (" + upcolumn.getColumnName() + " " + dataType + length
							+ ")");
				}
			}
			// 数据类型长度
			if (upcolumn.getDataSize() != null
					&& !"".equals(upcolumn.getDataSize())) {
				// A modify is queued whenever a size is present, even if it matches the original,
				// except for CLOB and BLOB columns.
				String dataType = upcolumn.getDataType();
				if("CLOB".equalsIgnoreCase(dataType) || "BLOB".equalsIgnoreCase(dataType)) {
				}else {
					statements.add(alterTable + " modify ("
							+ upcolumn.getColumnName() + " " + dataType + length
							+ ")");
				}
			}
			// 小数位数
			if (upcolumn.getDecimalPoint() != null
					&& !"".equals(upcolumn.getDecimalPoint())) {
				// A changed decimal count produces a modify only when type, name and size are all
				// unchanged.
				if (!upcolumn.getDecimalPoint().equals(cl.getDecimalPoint())) {
					// 判断如果小数位数不一致时
					if (upcolumn.getDataType().equals(MysqlToOracleEnum.getOracleTypeByMysqlType(cl.getDataType()))
							&& upcolumn.getColumnName().equals(
									cl.getColumnName())
							&& upcolumn.getDataSize().equals(
									cl.getDataSize())) {
						String dataType = upcolumn.getDataType();
						if("CLOB".equalsIgnoreCase(dataType) || "BLOB".equalsIgnoreCase(dataType)) {
						}else {
							statements.add(alterTable + " modify ("
									+ upcolumn.getColumnName() + " " + dataType + length
									+ ")");
						}
					}
				}
			}
			// Dropping a key is queued in place, while adding is deferred until after the loop so
			// that one add uses the last column flagged primary.
			if (!upcolumn.getIsPrimary().equals(cl.getIsPrimary())) {
				if (!"1".equals(upcolumn.getIsPrimary())) {
					statements.add(alterTable + " drop primary key");
				} else {
					isPrimary = upcolumn.getColumnName();
				}

			}
			// 非空
			if (!upcolumn.getIsNotNull().equals(cl.getIsNotNull())) {
				String isnull = "";
				if ("1".equals(upcolumn.getIsNotNull())) {
					isnull = " null ";
				} else {
					isnull = " not null ";
				}
				statements.add(alterTable + " modify " + upcolumn.getColumnName()
						+ " " + isnull);
			}
			// 自增标识
			if (!upcolumn.getIsIdentity().equals(cl.getIsIdentity())) {
				String isIdentity = "";
				if ("1".equals(upcolumn.getIsIdentity())
						&& "int".equals(upcolumn.getDataType())) {
					isIdentity = "";
				}
			}
			// 唯一
			if (!upcolumn.getIsUnique().equals(cl.getIsUnique())) {
				if ("1".equals(upcolumn.getIsUnique())) {
					statements.add(alterTable + " add unique("
							+ upcolumn.getColumnName() + ")");
				} else {
					statements.add(alterTable + " drop unique("
							+ upcolumn.getColumnName() + ")");
				}
			}
			// 默认值修改
			if (!upcolumn.getDefaultValue().equals(cl.getDefaultValue())) {
				// DATE columns get default null; every other type gets a quoted literal escaped
				// once, e.g. it's becomes 'it''s'.
				String defaultValue = " default ";
				// 根据不同的格式输出默认值数据
				if (!("VARCHAR2".equals(upcolumn.getDataType())||"NVARCHAR2".equals(upcolumn.getDataType()))){
					if ("DATE".equals(upcolumn.getDataType())) {
						defaultValue += " null ";
					}else{
						defaultValue += " '"+ escapeLiteral(upcolumn.getDefaultValue()) + "'";
					}
				} else {
					// oracle转换varchar
					defaultValue += " '" + escapeLiteral(upcolumn.getDefaultValue()) + "'";
				}
				statements.add(alterTable + " modify " + upcolumn.getColumnName()
						+ " " + defaultValue);
			}
			if(!StringUtils.isEmpty(upcolumn.getDisplayName())) {
				// A comment is queued for every column that has a display name, changed or not.
				commentSql.add("comment on column "+tabel.getTableName()+"."+upcolumn.getColumnName()+" is '"+escapeLiteral(upcolumn.getDisplayName())+"'");
			}
		}
		// 修改添加主键
		if (!"".equals(isPrimary)) {

			statements.add(alterTable + " add primary key(" + isPrimary + ")");
		}
		// Comments run last, after any rename and key change.
		statements.addAll(commentSql);
		if (!statements.isEmpty()) {

			String[] sql = statements.toArray(new String[statements.size()]);
			// The batch runs the statements in list order; a failing statement raises an exception
			// instead of returning false.
			jdbcTemplate.batchUpdate(sql);
			flag = true;
		}
		return flag;
	}

	/**
	 * 添加字段
	 *
	 * @param table 表实体对象
	 * @param columnlist 字段数据
	 * @return 添加成功返回true，否则返回false
	 */
	@Override
	public Boolean addTableColumn(Table table, List<TableColumn> columnlist) {
		// 数据库类型转换
		columnlist =mysqlToOracle(columnlist);
		// 存放sql语句
		StringBuffer sbr = new StringBuffer();
		// 主键
		String isPrimary = "";
		boolean flag = false;
		// All column additions, key changes and comments run inside this single PL/SQL block.
		sbr.append("begin ");
		StringBuilder commentSql  = new StringBuilder();
		for (int i = 0; i < columnlist.size(); i++) {
			// 非空
			String isNull = "";
			// 默认值
			String defaultValue = "";
			// 自动编号
			String isIdentity = "";
			String unique = "";
			String length= "";
			// For a primary column, the block loops over P constraints in user_constraints for the
			// uppercased table name, so the drop runs only when a key exists, and keeps the column
			// name for the add at the end.
			TableColumn column = columnlist.get(i);
			// 设置主键
			if ("1".equals(column.getIsPrimary())) {
				// 删除原主键
				sbr.append("for pk in (select 1 from user_constraints where table_name = upper('"
						+ escapeLiteral(table.getTableName()) + "') and constraint_type = 'P') loop "
						+ "execute immediate 'alter table " + escapeLiteral(table.getTableName())
						+ " drop primary key'; end loop;");
				// 设置主键名
				isPrimary =  escapeLiteral(column.getColumnName());
			}

			// 设置非空
			if ("1".equals(column.getIsNotNull())) {
				isNull = " null";
			} else {
				isNull = " not null";
			}
			// 判断varchar，oracle设置varchar
			if("VARCHAR2".equals(column.getDataType())|| "NVARCHAR2".equals(column.getDataType())){
				// A string column without a size gets 100, set on the copied column only, e.g.
				// VARCHAR2(100).
				if(StringUtils.isEmpty(column.getDataSize())){
					column.setDataSize(100);
				}
				length = "("+column.getDataSize()+")";
			}
			// 在有默认值时设置字段默认值
			if (!StringUtils.isEmpty(column.getDefaultValue())) {
				defaultValue = " default ";
				// Defaults are handled exactly as in createTable: text and date values escaped
				// twice and quoted, numeric values escaped once.
				switch (column.getDataType()) {
				case "VARCHAR2":
					// oracle数据类型转换varchar
				case "NVARCHAR2":
					//oracle 转换nvarchar2
				case "CLOB":
					// oracle数据类型转换clob
				case "DATE":
					defaultValue += "''" + escapeLiteral(escapeLiteral(column.getDefaultValue())) + "''";
					break;
				case "NUMBER(8)":
					// oracle数据类型转换int
				case "NUMBER(24)":
					// oracle数据类型转换bigint
				case "NUMBER(3)":
					// oracle数据类型转换tinyint
				case "FLOAT":
					// oracle数据类型转换float
				case "FLOAT(24)":
					// oracle数据类型转换decimal
				case "RAW(10)":
					// oracle数据类型转换bit
					defaultValue += escapeLiteral(column.getDefaultValue());
					break;
				default:
					defaultValue = "";
					break;
				}
			}

			// 设置自动编号
			if ("1".equals(column.getIsIdentity())
					&& "int".equals(column.getDataType())){
				isIdentity = " ";
			}
			// 设置唯一
			if ("1".equals(column.getIsUnique())) {
				unique = " unique";
			}
			// Each column gets its own execute immediate inside the block.
			sbr.append("execute immediate 'alter table " + escapeLiteral(table.getTableName()) + " add "
					+ escapeLiteral(column.getColumnName()) + " " + column.getDataType()
					+ length + isIdentity + unique + defaultValue
					+ isNull + "';");
			String displayName = column.getDisplayName();
			if(!StringUtils.isEmpty(displayName)) {
				commentSql.append("execute immediate 'comment on column "+escapeLiteral(table.getTableName())+"."+escapeLiteral(column.getColumnName())+" is ''"+escapeLiteral(escapeLiteral(displayName))+"''';");
			}
		}
		// 添加主键
		if (!"".equals(isPrimary)) {
			// The key is added once all columns exist; with several flagged columns, the last one
			// is used.
			sbr.append("execute immediate 'alter table " + escapeLiteral(table.getTableName())
					+ " add primary key(" + isPrimary + ")';");
		}
		sbr.append(commentSql);
		sbr.append(" end; ");
		String sql = sbr.toString();
		// The buffer always starts with "begin", so this branch always runs when no exception
		// occurs.
		if (!"".equals(sql)) {
			jdbcTemplate.batchUpdate(new String[] { sql });
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除列
	 *
	 * @param table 要修改的表
	 * @param columnlist 要删除的列
	 * @return 删除成功返回true，否则返回false
	 */

	@Override
	public Boolean deleteTableColumn(Table table, List<TableColumn> columnlist) {
		// Column types are not used here, so no conversion through mysqlToOracle is needed.
		StringBuffer sbr = new StringBuffer();
		boolean flag = false;
		sbr.append("begin ");
		for (int i = 0; i < columnlist.size(); i++) {
			TableColumn column = columnlist.get(i);
			// Every drop is its own execute immediate inside one block sent as a single batch
			// entry.
			sbr.append("execute immediate 'alter table " + escapeLiteral(table.getTableName()) + " drop column "
					+ escapeLiteral(column.getColumnName()) + "';");
		}
		sbr.append("end; ");
		String sql = sbr.toString();
		if (!"".equals(sql)) {
			jdbcTemplate.batchUpdate(new String[] { sql });
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除表
	 *
	 *
	 * @return 删除成功返回true，否则返回false
	 */
	@Override
	public Boolean deleteTable(List<Table> tabelLsit) {
		boolean flag = false;
		if (tabelLsit.size() > 0) {
			// Each drop runs on its own; a failure is logged and the loop continues with the next
			// table.
			for (int i = 0; i < tabelLsit.size(); i++) {
				Table table = tabelLsit.get(i);
				String strSql = "drop table " + table.getTableName();
				try {
					jdbcTemplate.execute(strSql);

				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			// True for any non-empty list, even when every drop failed; an empty list returns
			// false.
			flag = true;
		}
		return flag;
	}

	/**
	 * 根据表名查找表
	 *
	 * @param usedTableName，表名称
	 */

	@Override
	public List<Map<String, Object>> getTable(String usedTableName) {
		// 根据名称查找表的sql语句
		String sqlTable = "select * from user_tables where table_name = upper(?)";
		// The name is bound as a parameter and uppercased to match dictionary entries for unquoted
		// identifiers; an absent table gives an empty list.
		List<Map<String, Object>> list = jdbcTemplate.queryForList(sqlTable, usedTableName);
		return list;
	}

	/**
	 * 根据字段名称和表名，查询字段信息
	 *
	 * @param usedTableName，表名
	 * @param column，字段名
	 * @return 返回字段
	 */

	@Override
	public List<Map<String, Object>> getColunm(String usedTableName,
			String column) {
		// 根据名称以及字段名称查找字段的sql语句
		String sqlColunm = "select * from user_tab_columns where table_name = upper(?) and column_name = upper(?)";
		// Both names are bound and uppercased the same way; the result holds the matching
		// user_tab_columns row or is empty.
		List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);
		return colunms;

	}
}
