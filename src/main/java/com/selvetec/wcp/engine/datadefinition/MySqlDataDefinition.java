/*
 * Generates and runs MySQL DDL for tables described by Table and TableColumn entities: creating a
 * table, adding, changing and dropping columns, and dropping tables, plus lookups in
 * information_schema. Each change method builds SQL text in a StringBuffer from the column flags,
 * where the string "1" means set, then hands it to the shared JdbcTemplate. Table creation runs as
 * a single execute; the alter methods split their ';'-terminated text into a batchUpdate. Text
 * literals pass through escapeLiteral, and keepAttributes rebuilds a column's null, default and
 * auto_increment clauses so MODIFY statements keep them. Most change methods return true once SQL
 * was sent and false when nothing was built.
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
import org.springframework.util.StringUtils;

public class MySqlDataDefinition implements IDataDefinition {
	@Autowired
    private JdbcTemplate jdbcTemplate;
    private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);

    @Override
    public Boolean createTable(Table table, List<TableColumn> columnlist) {
        StringBuffer sbr = new StringBuffer();
        sbr.append("create table " + table.getTableName() + "(");
        String strPrimarykey = "";
        boolean flag = false;
        //拼装整个table-创建
        for (int i = 0; i < columnlist.size(); i++) {
            String isNull = "";
            String defaultValue = "";
            String isIdentity = "";
            String unique = "";
            String length = "";
            // The line separators only make the generated SQL readable; MySQL ignores them.
            sbr.append(System.lineSeparator());
            TableColumn column = columnlist.get(i);

            //是否为空
            if ("1".equals(column.getIsNotNull())) {
                isNull = "  null";
            } else {
                isNull = " not null";
            }
            if ("float".equals(column.getDataType()) || "decimal".equals(column.getDataType())) {
                // StringUtils.isEmpty is true for null or "", so a float or decimal without a size
                // gets 10: decimal with size 12 and decimal point 2 gives "(12,2)", while float
                // with neither gives "(10)".
                if (StringUtils.isEmpty(column.getDataSize())) {
                    column.setDataSize(10);
                }
                length = "(" + column.getDataSize() + (StringUtils.isEmpty(column.getDecimalPoint()) ? "" : "," + column.getDecimalPoint()) + ")";
            } else if ("datetime".equals(column.getDataType()) || "text".equals(column.getDataType())) {
                length = "";
            } else {
            	// Every other type needs a length, defaulting to 100, so varchar without a size
            	// becomes "varchar(100)".
            	if (StringUtils.isEmpty(column.getDataSize())) {
            		column.setDataSize(100);
            	}
                length = "(" + column.getDataSize() + ")";
            }

            //是否存在默认值
            if (!StringUtils.isEmpty(column.getDefaultValue())) {
                defaultValue = " default ";
                // Only reached when a default exists; a null data type here would throw
                // NullPointerException from the string switch.
                switch (column.getDataType()) {
                    case "varchar":
                    case "nvarchar":
                    case "text":
                    case "datetime":
                        // String-like and date types get a quoted, escaped literal, e.g. default
                        // a'b becomes default 'a''b'.
                        defaultValue += "'" + escapeLiteral(column.getDefaultValue()) + "'";
                        break;
                    case "int":
                    case "bigint":
                    case "tinyint":
                    case "float":
                    case "decimal":
                    case "bit":
                        // 无需特殊处理
                        defaultValue += column.getDefaultValue();
                        break;
                    default:
                        // 不影响执行SQL的结果
                        defaultValue = "";
                        break;
                }
            }
            //是否自增
            if ("1".equals(column.getIsIdentity())) {
                // auto_increment is only added for int and bigint; the identity flag is ignored on
                // any other type.
                if ("int".equals(column.getDataType()) || "bigint".equals(column.getDataType())) {
                    isIdentity = " auto_increment";
                }

            }

            //是否唯一
            if ("1".equals(column.getIsUnique())) {
                unique = " unique";
            }

            //是否主键
            if ("1".equals(column.getIsPrimary())) {
                // Each flagged column overwrites the previous one, so with columns a and b both
                // primary the clause is primary key(b).
                strPrimarykey = "primary key(" + column.getColumnName() + ")";
            }

            // Every column line ends in a comma; the block below either follows it with the
            // primary key clause or removes the last comma.
            sbr.append(column.getColumnName() + " "
                    + column.getDataType() + length
                    + isNull + isIdentity + unique + defaultValue + " comment '" + escapeLiteral(column.getDisplayName()) + "',");

        }
        //判断主键是否存在，并组装
        if (!"".equals(strPrimarykey)) {
            // The trailing comma of the last column is kept here because the primary key clause
            // follows it.
            sbr.append(System.lineSeparator() + strPrimarykey);
        } else if (sbr.charAt(sbr.length() - 1) == ',') {
            sbr.deleteCharAt(sbr.length() - 1);
        }

        // The table comment is escaped like column comments; the final ';' is part of the single
        // executed statement.
        sbr.append(") comment='" + escapeLiteral(table.getDisplayName()) + "';");
        //执行SQL
        String sql = sbr.toString();
        if (!"".equals(sql)) {
            jdbcTemplate.execute(sql);
            flag = true;
        }
        return flag;
    }

    @Override
    public Boolean updateTableColumn(Table tabel, Table coTable, List<TableColumn> columnlist, List<TableColumn> upList) {
        StringBuffer sbr = new StringBuffer();
        String alterTable = "alter table " + tabel.getTableName();
        String isPrimary = "";
        Map<Long, TableColumn> cmap = new HashMap<>();
        TableColumn cl = null;
        boolean flag = false;

        //更新表名
        if (!tabel.getTableName().equals(coTable.getTableName())) {
            // The rename is appended first, so every later statement, which uses alterTable with
            // the new name, targets the renamed table.
            sbr.append("rename table " + coTable.getTableName() + " to " + tabel.getTableName() + ";");
        }

        //更新表术语
        if (!tabel.getDisplayName().equals(coTable.getDisplayName())) {
            sbr.append(alterTable + " comment '" + escapeLiteral(tabel.getDisplayName()) + "';");
        }

        for (int i = 0; i < columnlist.size(); i++) {
            TableColumn column = columnlist.get(i);
            // Indexes the stored columns by id; if two share an id, the later one wins.
            cmap.put(column.getColumnId(), column);
        }
        for (int j = 0; j < upList.size(); j++) {
            TableColumn upcolumn = upList.get(j);
            cl = cmap.get(upcolumn.getColumnId());
            // Edited columns with no stored counterpart are skipped here; they are not added by
            // this method.
            if (cl == null) {
                continue;
            }
            // modifyTable names the column by its new name, which exists only after a CHANGE
            // statement for a renamed column has run earlier in the batch.
            String modifyTable = alterTable + " modify column " + upcolumn.getColumnName();
            //设置长度
            String length = "";
            if ("float".equals(upcolumn.getDataType()) || "decimal".equals(upcolumn.getDataType())) {
                // Unlike createTable, no default size is filled in here, so a null size is written
                // as the text "null" inside the parentheses.
                length = "(" + upcolumn.getDataSize() + (StringUtils.isEmpty(upcolumn.getDecimalPoint()) ? "" : "," + upcolumn.getDecimalPoint()) + ")";
            } else if ("datetime".equals(upcolumn.getDataType()) || "text".equals(upcolumn.getDataType())) {
                length = "";
            } else {
                length = "(" + upcolumn.getDataSize() + ")";
            }

            //列名更新
            if (!upcolumn.getColumnName().equals(cl.getColumnName())) {
                // CHANGE renames from the stored name to the new one and carries the new type,
                // length and comment in the same statement.
                sbr.append(alterTable + " CHANGE " + cl.getColumnName() + " " + upcolumn.getColumnName() + " "
                        + upcolumn.getDataType() + length + " comment '" + escapeLiteral(upcolumn.getDisplayName()) + "';");

            }
            //显示名称更新
            if (!upcolumn.getDisplayName().equals(cl.getDisplayName())) {
                // MODIFY redefines the whole column in MySQL, so keepAttributes re-adds null,
                // default and auto_increment to keep them from being reset.
                sbr.append(modifyTable + " " + upcolumn.getDataType() + length + keepAttributes(upcolumn) + " comment '" + escapeLiteral(upcolumn.getDisplayName()) + "';");

            }
            //类型更新---
            if (!upcolumn.getDataType().equals(cl.getDataType()) && upcolumn.getColumnName().equals(cl.getColumnName())) {

                sbr.append(modifyTable + " " + upcolumn.getDataType() + length + keepAttributes(upcolumn) + " comment '" + escapeLiteral(upcolumn.getDisplayName()) + "';");

            }
            //数据位数更新----
            if (upcolumn.getDataSize() != null && !"".equals(upcolumn.getDataSize())) {
                // A size change is emitted only when neither the type nor the name changed, since
                // those paths already wrote the new length.
                if (!upcolumn.getDataSize().equals(cl.getDataSize())
                        && upcolumn.getDataType().equals(cl.getDataType())
                        && upcolumn.getColumnName().equals(cl.getColumnName())) {
                    sbr.append(modifyTable + " " + upcolumn.getDataType() + length + keepAttributes(upcolumn) + ";");
                }
            }

            if (upcolumn.getDecimalPoint() != null && !"".equals(upcolumn.getDecimalPoint())) {
                // A decimal point change is emitted only when name, type and size are all
                // unchanged, as otherwise an earlier statement already carried it.
                if (!upcolumn.getDecimalPoint().equals(cl.getDecimalPoint())
                        && upcolumn.getDataType().equals(cl.getDataType())
                        && upcolumn.getColumnName().equals(cl.getColumnName())
                        && upcolumn.getDataSize().equals(cl.getDataSize())) {
                    sbr.append(modifyTable + " " + upcolumn.getDataType() + length + keepAttributes(upcolumn) + ";");
                }
            }


            //主键信息更新
            if (!Objects.equals(upcolumn.getIsPrimary(), cl.getIsPrimary())) {
                // Clearing the flag drops the table's primary key outright; setting it records the
                // column, and the key is added after the loop so it follows all drops and renames.
                if (!"1".equals(upcolumn.getIsPrimary())) {
                    sbr.append(alterTable + " drop primary key;");
                } else {
                    isPrimary = upcolumn.getColumnName();
                }
            }


            //非空
            if (!Objects.equals(upcolumn.getIsNotNull(), cl.getIsNotNull())) {
                String isnull = "";
                if ("1".equals(upcolumn.getIsNotNull())) {
                    // A flag of "1" makes the column nullable with a null default; this statement
                    // omits keepAttributes, so only nullability and comment are written.
                    isnull = " default null comment '" + escapeLiteral(upcolumn.getDisplayName()) + "'";
                } else {
                    isnull = " not null comment '" + escapeLiteral(upcolumn.getDisplayName()) + "'";
                }
                sbr.append(modifyTable + " " + upcolumn.getDataType() + length + isnull + ";");
            }

            //是否自增
            if (!Objects.equals(upcolumn.getIsIdentity(), cl.getIsIdentity())) {
                String isIdentity = "";
                if ("1".equals(upcolumn.getIsIdentity())) {
                    if ("int".equals(upcolumn.getDataType()) || "bigint".equals(upcolumn.getDataType())) {
                        isIdentity = "auto_increment";
                    }

                }
                // This statement writes the type without its length and without the null or
                // default attributes, only the identity keyword and comment.
                sbr.append(modifyTable + " " + upcolumn.getDataType() + " "
                        + isIdentity + " comment '" + escapeLiteral(upcolumn.getDisplayName()) + "';");
            }


            //是否唯一
            if (!Objects.equals(upcolumn.getIsUnique(), cl.getIsUnique())) {
                if ("1".equals(upcolumn.getIsUnique())) {
                    // add unique(col) without an index name lets MySQL name the index after the
                    // column, which is the name the drop index branch uses.
                    sbr.append(alterTable + " add unique(" + upcolumn.getColumnName() + ");");

                } else {
                    sbr.append(alterTable + " drop index " + upcolumn.getColumnName() + ";");

                }

            }
            //默认值----
            if (!Objects.equals(upcolumn.getDefaultValue(), cl.getDefaultValue())) {
                // The old default is always dropped first, so an emptied default leaves the column
                // with none.
                sbr.append(alterTable + " alter column " + upcolumn.getColumnName()+" drop default;");
                String defaultValue = " default ";
                if ("varchar".equals(upcolumn.getDataType()) || "nvarchar".equals(upcolumn.getDataType())) {
                    // In every branch the value is quoted and escaped, whatever the data type.
                    defaultValue += "'" + escapeLiteral(upcolumn.getDefaultValue()) + "'";
                } else if ("datetime".equals(upcolumn.getDataType())) {

                    defaultValue += "'" + escapeLiteral(upcolumn.getDefaultValue()) + "'";
                }else{
                    defaultValue += "'" + escapeLiteral(upcolumn.getDefaultValue()) + "'";
                }
                if (!StringUtils.isEmpty(upcolumn.getDefaultValue())) {
                    sbr.append(alterTable + " alter column " + upcolumn.getColumnName() + " set " + defaultValue + ";");
                }
            }
        }
        //主键重新设置
        if (!"".equals(isPrimary)) {
            // Only the last column switched to primary is kept; the key is added after every
            // column statement has been queued.
            sbr.append(alterTable + " add primary key(" + isPrimary + ");");
        }

        //执行修改的SQL
        String str = sbr.toString();
        if (!"".equals(str)) {
            // Each appended statement ends with ';', so splitting gives one statement per entry;
            // String.split drops the trailing empty piece.
            String[] sql = str.split(";");
            // MySQL commits DDL implicitly, so statements that ran before a failing one stay
            // applied.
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

        for (int i = 0; i < columnlist.size(); i++) {
            String isNull = "";
            String defaultValue = "";
            String isIdentity = "";
            String unique = "";
            String length = "";
            TableColumn column = columnlist.get(i);
            //设置非--主键
            if ("1".equals(column.getIsPrimary())) {
                // The existing primary key is dropped before the new column is added, and
                // isPrimary keeps the last flagged column's name.
                sbr.append("alter table " + table.getTableName() + " drop primary key;");
                isPrimary = column.getColumnName();
            }

            //新增字段
            if ("1".equals(column.getIsNotNull())) {
                isNull = " null";
            } else {
                isNull = " not null";
            }
            if ("float".equals(column.getDataType()) || "decimal".equals(column.getDataType())) {
                if (StringUtils.isEmpty(column.getDataSize())) {
                    // Fills in the same 10 and 100 size defaults as createTable, writing them back
                    // into the caller's column.
                    column.setDataSize(10);
                }
                length = "(" + column.getDataSize() + (StringUtils.isEmpty(column.getDecimalPoint()) ? "" : "," + column.getDecimalPoint()) + ")";
            } else if ("datetime".equals(column.getDataType()) || "text".equals(column.getDataType())) {
                length = "";
            } else {
            	if (StringUtils.isEmpty(column.getDataSize())) {
            		column.setDataSize(100);
            	}
                length = "(" + column.getDataSize() + ")";
            }
            if (!StringUtils.isEmpty(column.getDefaultValue())) {
                defaultValue = " default ";
                switch (column.getDataType()) {
                    case "varchar":
                    case "nvarchar":
                    case "text":
                    case "datetime":
                        defaultValue += "'" + escapeLiteral(column.getDefaultValue()) + "'";
                        break;
                    case "int":
                    case "bigint":
                    case "tinyint":
                    case "float":
                    case "decimal":
                    case "bit":
                        // 无需特殊处理
                        defaultValue += column.getDefaultValue();
                        break;
                    default:
                        // 不影响执行SQL的结果
                        defaultValue = "";
                        break;
                }
            }
            if ("1".equals(column.getIsIdentity())) {
                if ("int".equals(column.getDataType()) || "bigint".equals(column.getDataType())) {
                    isIdentity = " auto_increment";
                }
            }
            if ("1".equals(column.getIsUnique())) {
                unique = " unique";
            }
            sbr.append("alter table " + table.getTableName() + " add " + column.getColumnName() + " " + column.getDataType()
                    + length + isNull + isIdentity + unique + defaultValue + " comment '" + escapeLiteral(column.getDisplayName()) + "';");
        }

        //重新设置主键
        if (!"".equals(isPrimary)) {
            // The key is re-added after all ADD statements so the new column already exists when
            // it is referenced.
            sbr.append("alter table " + table.getTableName() + " add primary key(" + isPrimary + ");");
        }

        //执行添加列
        String str = sbr.toString();
        if (!"".equals(str)) {
            // An empty column list builds no SQL, so no batch runs and the method returns false.
            String[] sql = str.split(";");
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
            // One drop column statement per listed column, all against the same table.
            sbr.append("alter table " + table.getTableName() + " drop column " + column.getColumnName() + ";");
        }

        //执行删除列
        String str = sbr.toString();
        if (!"".equals(str)) {
            String[] sql = str.split(";");
            jdbcTemplate.batchUpdate(sql);
            flag = true;
        }
        return flag;
    }

    @Override
    public Boolean deleteTable(List<Table> tabelLsit) {
        boolean flag = false;
        // An empty list returns false without touching the database.
        if (tabelLsit.size() > 0) {
            for (int i = 0; i < tabelLsit.size(); i++) {
                Table table = tabelLsit.get(i);
                String strSql = "drop table " + table.getTableName();
                // Each drop runs on its own so a failing table is logged and the rest are still
                // dropped; the result is true even if some drops failed.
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
        // select database() limits the lookup to the connection's current schema; the name is
        // bound as a parameter, and a missing table yields an empty list.
        String sqlTable = "select * from information_schema.TABLES where TABLE_SCHEMA=(select database()) and `table_name` = ?";
        List<Map<String, Object>> list = jdbcTemplate.queryForList(sqlTable, usedTableName);
        return list;
    }

    @Override
    public List<Map<String, Object>> getColunm(String usedTableName, String column) {
        // Same schema restriction as getTable; a missing table or column yields an empty list.
        String sqlColunm = "select * from information_schema.columns where TABLE_SCHEMA=(select database()) and table_name = ? and column_name = ?";
        List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);
        return colunms;
    }

    /**
     * 转义字符串常量中的反斜杠和单引号
     */
    private static String escapeLiteral(Object value) {
        // String.valueOf turns null into the text "null". Backslashes are doubled first, so the
        // quotes added next are not re-escaped: it's becomes it''s, and a\b becomes a\\b.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Rebuilds the attributes MODIFY COLUMN would otherwise reset, e.g. a varchar with not-null
     * flag "0" and default a'b gives " not null default 'a''b'". Unlike createTable, it never
     * writes a unique clause, and types outside the switch simply get no default.
     */
    private String keepAttributes(TableColumn column) {
        String attrs = "1".equals(column.getIsNotNull()) ? " null" : " not null";
        if (!StringUtils.isEmpty(column.getDefaultValue())) {
            switch (column.getDataType()) {
                case "varchar":
                case "nvarchar":
                case "text":
                case "datetime":
                    attrs += " default '" + escapeLiteral(column.getDefaultValue()) + "'";
                    break;
                case "int":
                case "bigint":
                case "tinyint":
                case "float":
                case "decimal":
                case "bit":
                    attrs += " default " + column.getDefaultValue();
                    break;
                default:
                    break;
            }
        }
        if ("1".equals(column.getIsIdentity())
                && ("int".equals(column.getDataType()) || "bigint".equals(column.getDataType()))) {
            attrs += " auto_increment";
        }
        return attrs;
    }
}
