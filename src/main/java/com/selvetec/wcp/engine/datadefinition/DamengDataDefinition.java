/*
 * Generates and runs DDL for user-configured tables on a Dameng database, using the JdbcTemplate
 * field both for dictionary lookups and for execution. Each change method builds one
 * semicolon-joined script from Table and TableColumn settings, where flag fields are compared
 * against the string "1", then splits it into separate statements and sends them in one
 * batchUpdate. Update and add also query user_cons_columns, user_constraints or ALL_CONSTRAINTS
 * while building, to find constraint names to drop, and put primary-key creation after the
 * per-column statements. Existence checks query user_tables and user_tab_columns with names
 * upper-cased.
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

public class DamengDataDefinition implements IDataDefinition{


    /**
     * Used for every query and batch in this class; the class itself never assigns it.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    private final static Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);

    /**
     * Builds one create table statement followed by a comment on column statement for each column
     * with a display name, then runs them as a batch. It mutates the passed columns by filling in
     * a default data size where it is empty. Returns true once the batch has run; a database error
     * propagates as an exception instead of returning false.
     */
    @Override
    public Boolean createTable(Table table, List<TableColumn> columnlist) {
        StringBuffer sbr = new StringBuffer();
        sbr.append("create table "+table.getTableName()+"(");
        Boolean flag = false;
        StringBuilder commentSql = new StringBuilder();
        //循环列
        for (int i = 0; i < columnlist.size(); i++) {
            String strPrimarykey = "";
            String isNull = "";
            String defaultValue = "";
            String isIdentity = "";
            String unique = "";
            String length = "";
            sbr.append(System.lineSeparator());
            TableColumn column = columnlist.get(i);
            // isNotNull equal to "1" makes the column nullable; any other value, including null,
            // makes it not null.
            if("1".equals( column.getIsNotNull())){
                isNull = "  null";
            }else{
                isNull = " not null";
            }
            // float and decimal default to size 10 and other sized types to 100; decimal adds the
            // scale when one is set, so decimal with size 12 and point 2 gives (12,2), and decimal
            // with neither gives (10).
            if("float".equals(column.getDataType()) || "decimal".equals(column.getDataType())){
                if(StringUtils.isEmpty(column.getDataSize())){
                    column.setDataSize(10);
                }
                length = "("+ column.getDataSize()+ ")";
                if("decimal".equals(column.getDataType()) && !StringUtils.isEmpty(column.getDecimalPoint())){
                    length = "("+ column.getDataSize()+ ","+column.getDecimalPoint()+")";
                }
            }else{
                if("datetime".equals(column.getDataType()) || "text".equals(column.getDataType())){
                    length ="";
                }else{
                    if(StringUtils.isEmpty(column.getDataSize())){
                        column.setDataSize(100);
                    }
                    length = "("+column.getDataSize()+")";
                }
            }
            // Text and datetime defaults are quoted with single quotes doubled, so O'Brien becomes
            // 'O''Brien'; numeric and bit defaults are inserted as given; any other type gets no
            // default at all.
            if(!StringUtils.isEmpty(column.getDefaultValue())){
                defaultValue = " default ";
                switch (column.getDataType()){
                    case "varchar":
                    case "nvarchar":
                    case "text":
                    case "datetime":
                        defaultValue += "'"+column.getDefaultValue().replace("'", "''")+"'";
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
                }
            }
            //自增
            if("1".equals(column.getIsIdentity())){
                // Identity is applied only to int and bigint; for other types the flag is ignored.
                if("int".equals(column.getDataType()) || "bigint".equals(column.getDataType())){
                    isIdentity = " IDENTITY(1,1)";
                }
            }
            //唯一
            if("1".equals(column.getIsUnique())){
                unique = " unique";
            }
            //主键
            if("1".equals(column.getIsPrimary())){
                // A primary key column gets no null or not null clause, since primary key columns
                // cannot hold nulls anyway.
                strPrimarykey = "  primary key ";
                isNull = "";
            }
            String dataType = column.getDataType();
            // Any type whose name contains int or bit, such as bigint or tinyint, is written
            // without a length.
            if (!dataType.contains("int") && !dataType.contains("bit")){
                dataType+=length;
            }
            // Example: column code, type varchar, size 50, isNotNull "0", unique "1" yields code
            // varchar(50) not null unique, followed by a comma.
            sbr.append(column.getColumnName()+" "+dataType+isNull+isIdentity+unique+defaultValue+strPrimarykey+",");
            String displayName = column.getDisplayName();
            if(!StringUtils.isEmpty(displayName)){
                // Column comments are standalone statements, so they are collected apart and
                // appended after the create statement is closed.
                commentSql.append("comment on column "+table.getTableName()+"."+column.getColumnName()+" is '"+displayName.replace("'", "''")+"';");
            }
        }
        //替换最后一个字符，括号结束
        sbr.replace(sbr.length()-1,sbr.length(),");");
        //拼接列注释
        if(!StringUtils.isEmpty(commentSql)){
            sbr.append(commentSql);
        }
        String sql =  sbr.toString();
        //执行语句
        if(!"".equals(sql)){
            // Splits only on semicolons followed by an even number of single quotes up to the end,
            // that is, semicolons outside quoted literals; a display name such as a;b inside
            // quotes stays in one statement, and doubled quotes keep the count even. The trailing
            // semicolon leaves no empty last element because String.split drops trailing empty
            // strings.
            String[] sqls = sql.split(";(?=(?:[^']*'[^']*')*[^']*$)");
            jdbcTemplate.batchUpdate(sqls);
            flag = true;
        }
        return flag;
    }

    /**
     * tabel holds the new table settings and coTable the stored ones; columnlist holds the stored
     * columns and upList the edited ones, matched by column ID. Each kind of difference appends
     * its own statement, constraint lookups run at once, and the whole script runs in one batch at
     * the end. Returns false only when nothing differs and the script stays empty.
     */
    @Override
    public Boolean updateTableColumn(Table tabel,  Table coTable, List<TableColumn> columnlist, List<TableColumn> upList) {
        StringBuffer sbr = new StringBuffer();
        String alterTable = "alter table "+tabel.getTableName();
        String isPrimary = "";
        Map<Long,TableColumn> cmap = new HashMap();
        Boolean flag = false;
        //修改表名
        if(!tabel.getTableName().equals(coTable.getTableName())){
            // The rename comes first, so every later statement, including the column comments,
            // refers to the new table name.
            sbr.append("alter table "+coTable.getTableName()+" rename to "+tabel.getTableName()+";");
        }
        //修改备注
        if(!tabel.getDisplayName().equals(coTable.getDisplayName())){
            sbr.append("comment on table "+tabel.getTableName()+" is '"+tabel.getDisplayName().replace("'", "''")+"';");
        }
        //将原列，按列ID 装入缓存
        for (int i = 0; i < columnlist.size(); i++) {
            TableColumn column = columnlist.get(i);
            // If two stored columns share an ID, the later one wins.
            cmap.put(column.getColumnId(),column);
        }
        String modifyTable = "";
        for (int j = 0; j < upList.size(); j++) {
            TableColumn upcolumn = upList.get(j);
            TableColumn cl = cmap.get(upcolumn.getColumnId());
            // Uses the column's new name; it serves the not-null and identity statements below.
            modifyTable = alterTable+" modify "+upcolumn.getColumnName();
            String length = "";
            if ("folat".equals(upcolumn.getDataType()) || "decimal".equals(upcolumn.getDataType())){
                length = "("+upcolumn.getDataSize()+")";
            }else {
                if ("datetime".equals(upcolumn.getDataType()) || "text".equals(upcolumn.getDataType())){
                    length = "";
                }else{
                    length = "("+upcolumn.getDataSize()+")";
                }
            }
            //修改列名
            if(!upcolumn.getColumnName().equals(cl.getColumnName())){
                // The old name comes from the stored column and the new one from the edit.
                sbr.append("alter table "+tabel.getTableName()+" alter "+cl.getColumnName()+" rename to "+upcolumn.getColumnName()+";");
            }
            //修改页面中显示的中文名备注
            if(!upcolumn.getDisplayName().equals(cl.getDisplayName())){
                sbr.append("comment on column "+tabel.getTableName()+"."+upcolumn.getColumnName()+" is '"+upcolumn.getDisplayName().replace("'", "''")+"';");
            }
            //修改数据类型
            if(!upcolumn.getDataType().equals(cl.getDataType()) && upcolumn.getColumnName().equals(cl.getColumnName())){
                // Type, size and scale changes exclude each other by their conditions: a type
                // change needs the type to differ, a size change needs it equal, and a scale
                // change needs the size equal. All three also need the name unchanged, so an edit
                // that renames and retypes a column only renames it.
                String dataType = upcolumn.getDataType();
                if (!dataType.contains("int") && !dataType.contains("bit")){
                    dataType+=length;
                }
                sbr.append("alter table "+tabel.getTableName()+" modify "+upcolumn.getColumnName()+" "+dataType+";");
            }
            //修改长度
            if(null != upcolumn.getDataSize() && !"".equals(upcolumn.getDataSize()) && !upcolumn.getDataSize().equals(cl.getDataSize())
                    && upcolumn.getDataType().equals(cl.getDataType())&& upcolumn.getColumnName().equals(cl.getColumnName())){
                // Size-only change, e.g. varchar 50 to 100 gives modify name varchar(100).
                String dataType = upcolumn.getDataType();
                if (!dataType.contains("int") && !dataType.contains("bit")){
                    dataType+=length;
                }
                sbr.append("alter table "+tabel.getTableName()+" modify "+upcolumn.getColumnName()+" "+dataType+";");
            }
            //修改小数点位数
            if(null != upcolumn.getDecimalPoint() && !"".equals(upcolumn.getDecimalPoint()) && !upcolumn.getDecimalPoint().equals(cl.getDecimalPoint())
                    && upcolumn.getDataType().equals(cl.getDataType())&& upcolumn.getColumnName().equals(cl.getColumnName()) && upcolumn.getDataSize().equals(cl.getDataSize())){
                // A scale-only change writes both size and scale, e.g. decimal(10,2) with point 4
                // gives modify (amount decimal(10,4)).
                String dataType = upcolumn.getDataType();
                if (!dataType.contains("int") && !dataType.contains("bit")){
                    dataType+="("+upcolumn.getDataSize()+","+upcolumn.getDecimalPoint()+")";
                }
                sbr.append("alter table "+tabel.getTableName()+" modify ("+upcolumn.getColumnName()+" "+dataType+");");
            }

            //修改主键，取消主键时先查出约束名再删除
            if(!upcolumn.getIsPrimary().equals(cl.getIsPrimary())){
                // Dropping a primary key needs its constraint name, so it is read from the
                // dictionary now, matching table and column upper-cased; if nothing is found, no
                // drop is added.
                if(!"1".equals(upcolumn.getIsPrimary())){
                    String sql = "select c.constraint_name from user_cons_columns c, user_constraints k where c.constraint_name = k.constraint_name and c.table_name = upper(?) and c.column_name = upper(?) and k.constraint_type = 'P'";
                    String ret = jdbcTemplate.query(sql, new ResultSetExtractor<String>() {
                        @Override
                        public String extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                            String retStr = "";
                            // If several rows match, the last one read is kept.
                            while (resultSet.next()){
                                retStr = resultSet.getString("constraint_name");
                            }
                            return retStr;
                        }
                    }, tabel.getTableName(), upcolumn.getColumnName());
                    if(!StringUtils.isEmpty(ret)){
                        sbr.append(alterTable + " drop constraint "+ret+";");
                    }
                }else{
                    // Adding the key waits until after the loop; when several columns gain the
                    // flag, only the last one is kept.
                    isPrimary = upcolumn.getColumnName();
                }
            }

            //修改非空
            if(!upcolumn.getIsNotNull().equals(cl.getIsNotNull())){
                String isnull = "";
                // Same convention as createTable: "1" means nullable, written here as default
                // null.
                if("1".equals( upcolumn.getIsNotNull())){
                    isnull = " default null ";
                }else{
                    isnull = " not null ";
                }

                String dataType = upcolumn.getDataType();
                if (!dataType.contains("int") && !dataType.contains("bit")){
                    dataType+=length;
                }
                sbr.append(modifyTable+" "+dataType+isnull+";");
            }
            //修改自增
            if(!upcolumn.getIsIdentity().equals(cl.getIsIdentity())){
                String isIdentity = "";
                // Only int gets IDENTITY(1,1); turning identity off, or on for another type, just
                // restates the bare type without a length.
                if("1".equals(upcolumn.getIsIdentity())){
                    if("int".equals(upcolumn.getDataType())){
                        isIdentity = " IDENTITY(1,1) ";
                    }
                }
                sbr.append(modifyTable+" "+upcolumn.getDataType()+" "+isIdentity+" ;");
            }
            //修改唯一
            if(!upcolumn.getIsUnique().equals(cl.getIsUnique())){
                // The added unique constraint has no explicit name, which is why removal must look
                // the name up by constraint type 'U'.
                if("1".equals(upcolumn.getIsUnique())){
                    sbr.append(alterTable+" add unique("+upcolumn.getColumnName()+");");
                }else{
                    String sql = "select c.constraint_name from user_cons_columns c, user_constraints k where c.constraint_name = k.constraint_name and c.table_name = upper(?) and c.column_name = upper(?) and k.constraint_type = 'U'";
                    String ret = jdbcTemplate.query(sql, resultSet -> {
                        String retStr = "";
                        while (resultSet.next()){
                            retStr = resultSet.getString("constraint_name");
                        }
                        return retStr;
                    }, tabel.getTableName(), upcolumn.getColumnName());
                    if(!StringUtils.isEmpty(ret)){
                        sbr.append(alterTable + " drop constraint "+ret+";");
                    }
                }
            }
            //修改默认值
            if(!upcolumn.getDefaultValue().equals(cl.getDefaultValue())){
                // The old default is always dropped first; a new one is set only when the edited
                // value is non-empty, so clearing the field leaves no default. Quoting follows
                // createTable, e.g. varchar abc gives set default 'abc'.
                sbr.append(alterTable +" alter column "+upcolumn.getColumnName()+" drop default;");
                String defaultValue = "default";
                if(StringUtils.isEmpty(upcolumn.getDefaultValue())){
                    defaultValue = "default";
                }else if("varchar".equals(upcolumn.getDataType()) || "nvarchar".equals(upcolumn.getDataType())
                        || "text".equals(upcolumn.getDataType()) || "datetime".equals(upcolumn.getDataType())){
                    defaultValue += " '"+upcolumn.getDefaultValue().replace("'", "''")+"'";
                }else{
                    defaultValue += " "+upcolumn.getDefaultValue();
                }
                if(!defaultValue.equals("default")){
                    sbr.append(alterTable +" alter column "+upcolumn.getColumnName()+" set "+defaultValue+";");
                }
            }
        }
        // Appended after every drop in the script, so the old key is dropped before the new one is
        // added; the constraint is named after the column.
        if(!"".equals(isPrimary)){
            sbr.append(alterTable+" add constraint "+isPrimary+" primary key("+isPrimary+");");
        }
        String str = sbr.toString();
        if(!"".equals(str)){
            String sql[] = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
            jdbcTemplate.batchUpdate(sql);
            flag = true;
        }
        return flag;
    }

    /**
     * Appends an add statement and a comment statement per column, then one primary-key statement
     * at the end, all run as one batch. Like createTable, it fills in empty data sizes on the
     * passed columns.
     */
    @Override
    public Boolean addTableColumn(Table table, List<TableColumn> columnlist) {
        StringBuffer sbr = new StringBuffer();
        String isPrimary = "";
        Boolean flag = false;
        for (int i = 0; i < columnlist.size(); i++) {
            String isNull = "";
            String defaultValue = "";
            String isIdentity = "";
            String unique = "";
            String length = "";
            TableColumn column = columnlist.get(i);
            if("1".equals(column.getIsPrimary())){
                // A column flagged primary causes the table's current primary key, found by table
                // name in ALL_CONSTRAINTS, to be dropped before the new columns are added.
                String sql = "select constraint_name from ALL_CONSTRAINTS where table_name =  upper(?) and CONSTRAINT_TYPE='P'";
                String ret = jdbcTemplate.query(sql, new ResultSetExtractor<String>() {
                    @Override
                    public String extractData(ResultSet resultSet) throws SQLException, DataAccessException {
                        String retStr = "";
                        while (resultSet.next()){
                            retStr = resultSet.getString("constraint_name");
                        }
                        return retStr;
                    }
                }, table.getTableName());
                if(!StringUtils.isEmpty(ret)){
                    sbr.append("alter Table "+table.getTableName()+" drop constraint "+ret+";");
                }
                // Only the last flagged column becomes the new key.
                isPrimary = column.getColumnName();
            }
            if("1".equals( column.getIsNotNull())){
                isNull = " null";
            }else{
                isNull = " not null";
            }
            if("float".equals(column.getDataType()) || "decimal".equals(column.getDataType())){
                if(StringUtils.isEmpty(column.getDataSize())){
                    column.setDataSize(10);
                }
                length = "("+ column.getDataSize()+ ","+column.getDecimalPoint()+")";
            }else{
                if("datetime".equals(column.getDataType()) || "text".equals(column.getDataType())){
                    length ="";
                }else{
                    if(StringUtils.isEmpty(column.getDataSize())){
                        column.setDataSize(100);
                    }
                    length = "("+column.getDataSize()+")";
                }
            }
            if(!StringUtils.isEmpty(column.getDefaultValue())){
                defaultValue = " default ";
                switch (column.getDataType()){
                    case "varchar":
                    case "nvarchar":
                    case "text":
                    case "datetime":
                        defaultValue += "'"+column.getDefaultValue().replace("'", "''")+"'";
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
                }
            }
            //自增
            if("1".equals(column.getIsIdentity())){
                // Unlike createTable, bigint gets no identity here.
                if("int".equals(column.getDataType())){
                    isIdentity = " auto_increment";
                }
            }
            //唯一
            if("1".equals(column.getIsUnique())){
                unique = " unique";
            }
            String dataType = column.getDataType();
            if (!dataType.contains("int") && !dataType.contains("bit")){
                dataType+=length;
            }
            sbr.append("alter table "+table.getTableName()+" add "+column.getColumnName()+" "+dataType+isNull+isIdentity+unique+defaultValue+";");
            // A comment is added for every column; String.valueOf turns a null display name into
            // the text null.
            sbr.append("comment on column "+table.getTableName()+"."+column.getColumnName()+" is '"+String.valueOf(column.getDisplayName()).replace("'", "''")+"';");
        }
        if(!"".equals(isPrimary)){
            sbr.append("alter table "+table.getTableName()+" add primary key("+isPrimary+");");
        }
        String str = sbr.toString();
        if(!"".equals(str)){
            String sql[] = str.split(";(?=(?:[^']*'[^']*')*[^']*$)");
            jdbcTemplate.batchUpdate(sql);
            flag = true;
        }
        return flag;
    }

    @Override
    public Boolean deleteTableColumn(Table table, List<TableColumn> columnlist) {
        // Drops each listed column with its own statement; returns true whenever the list is
        // non-empty.
        StringBuffer sbr = new StringBuffer();
        Boolean flag = false;
        for (int i = 0; i < columnlist.size(); i++) {
            TableColumn column = columnlist.get(i);
            sbr.append("alter table "+table.getTableName()+" drop column "+column.getColumnName()+";");
        }
        String str = sbr.toString();
        if(!"".equals(str)){
            // Plain split on every semicolon with no quote check, as these statements hold no
            // quoted literals.
            String sql[] = str.split(";");
            jdbcTemplate.batchUpdate(sql);
            flag = true;
        }
        return flag;
    }

    /**
     * Drops each table on its own, logging and skipping any failure so the rest still run; returns
     * true for any non-empty list even if every drop failed, and false for an empty one.
     */
    @Override
    public Boolean deleteTable(List<Table> tabelLsit) {
        Boolean flag = false;
        if(tabelLsit.size()>0){
            for (int i = 0; i < tabelLsit.size(); i++) {
                Table table = tabelLsit.get(i);
                String strSql = "drop table " + table.getTableName();
                try{
                    jdbcTemplate.execute(strSql);
                }catch (Exception e){
                    logger.error(e.getMessage(), e);
                }
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public List<Map<String, Object>> getTable(String usedTableName) {
        // Matches the name upper-cased, so a lower-case argument finds a table stored in upper
        // case; an empty list means no match.
        String sqlTable = "select * from user_tables where table_name = upper(?)";
        List<Map<String, Object>> list = jdbcTemplate.queryForList(sqlTable, usedTableName);
        return list;
    }

    @Override
    public List<Map<String, Object>> getColunm(String usedTableName, String column) {
        // Both names are matched upper-cased against the current user's tables; an empty list
        // means the column was not found.
        String sqlColunm = "select * from user_tab_columns where table_name = upper(?) and column_name = upper(?)";
        List<Map<String, Object>> colunms = jdbcTemplate.queryForList(sqlColunm, usedTableName, column);
        return colunms;
    }
}
