/*
 * Supplies catalogue SQL that lists tables, columns, indexes and constraints of the connected
 * database, picked by an OpsDbType name. Every method passes the type through requireSupported
 * first, which throws for unknown names and upper-cases the rest so the switches match the
 * constants whatever case the caller used. The table-scoped queries take the table name through
 * one ? placeholder for the caller to bind. KINGBASE and XUGU have no cases of their own and reach
 * the default branches, which use the PostgreSQL-style queries scoped to the public schema.
 */
package com.selvetec.wcp.common.ops;

public final class OpsSchemaSql {
    private OpsSchemaSql() {}

    public static String listTablesSql(String dbType) {
        switch (requireSupported(dbType)) {
            case OpsDbType.POSTGRESQL:
                // Limited to base tables in the public schema, so views and tables in other
                // schemas are left out.
                return "select table_name from information_schema.tables where table_schema = 'public'"
                        + " and table_type = 'BASE TABLE' order by table_name";
            case OpsDbType.ORACLE:
                // user_tables covers only tables owned by the connected user.
                return "select table_name from user_tables order by table_name";
            case OpsDbType.SQLSERVER:
                // No schema filter here, so base tables from every schema the connection can see
                // are listed.
                return "select table_name from information_schema.tables"
                        + " where table_type = 'BASE TABLE' order by table_name";
            case OpsDbType.MYSQL:
                // database() scopes the list to the schema the connection is currently using.
                return "select table_name from information_schema.tables"
                        + " where table_schema = database() and table_type = 'BASE TABLE' order by table_name";
            default:
                return "select table_name from information_schema.tables where table_schema = 'public'"
                        + " and table_type = 'BASE TABLE' order by table_name";
        }
    }

    public static String listColumnsSql(String dbType) {
        // Only Oracle differs: it reads user_tab_columns and returns nullable as Y or N ordered by
        // column_id, while every other type reads information_schema.columns by table name alone
        // and returns is_nullable.
        if (OpsDbType.ORACLE.equals(requireSupported(dbType))) {
            return "select column_name, data_type, nullable from user_tab_columns"
                    + " where table_name = ? order by column_id";
        }
        return "select column_name, data_type, is_nullable from information_schema.columns"
                + " where table_name = ? order by ordinal_position";
    }

    /**
     * Result shapes differ: PostgreSQL and the default give one row per index with its full
     * definition, while Oracle, SQL Server and MySQL give one row per indexed column with its
     * position as seq_in_index and uniqueness as uniqueness, is_unique or non_unique.
     */
    public static String listIndexesSql(String dbType) {
        switch (requireSupported(dbType)) {
            case OpsDbType.POSTGRESQL:
                return "select indexname as index_name, indexdef from pg_indexes"
                        + " where schemaname = 'public' and tablename = ? order by indexname";
            case OpsDbType.ORACLE:
                return "select ui.index_name, uic.column_name, ui.uniqueness, uic.column_position as seq_in_index"
                        + " from user_indexes ui"
                        + " join user_ind_columns uic on ui.index_name = uic.index_name"
                        + " where ui.table_name = ? order by ui.index_name, uic.column_position";
            // The name filter drops the unnamed entries sys.indexes holds for heap tables.
            case OpsDbType.SQLSERVER:
                return "select i.name as index_name, c.name as column_name, i.is_unique, ic.key_ordinal as seq_in_index"
                        + " from sys.indexes i"
                        + " join sys.index_columns ic on i.object_id = ic.object_id and i.index_id = ic.index_id"
                        + " join sys.columns c on ic.object_id = c.object_id and ic.column_id = c.column_id"
                        + " join sys.tables t on i.object_id = t.object_id"
                        + " where t.name = ? and i.name is not null order by i.name, ic.key_ordinal";
            case OpsDbType.MYSQL:
                return "select index_name, column_name, non_unique, seq_in_index from information_schema.statistics"
                        + " where table_schema = database() and table_name = ? order by index_name, seq_in_index";
            default:
                return "select indexname as index_name, indexdef from pg_indexes"
                        + " where schemaname = 'public' and tablename = ? order by indexname";
        }
    }

    public static String listConstraintsSql(String dbType) {
        switch (requireSupported(dbType)) {
            case OpsDbType.ORACLE:
                return "select uc.constraint_name, uc.constraint_type, ucc.column_name"
                        + " from user_constraints uc"
                        + " join user_cons_columns ucc on uc.constraint_name = ucc.constraint_name"
                        + " where uc.table_name = ?"
                        + " order by uc.constraint_type, uc.constraint_name, ucc.position";
            // Only the MySQL variant adds the referenced table and column of each key column; like
            // the others, rows are ordered by constraint type, name, then column position.
            case OpsDbType.MYSQL:
                return "select tc.constraint_name, tc.constraint_type, kcu.column_name,"
                        + " kcu.referenced_table_name, kcu.referenced_column_name"
                        + " from information_schema.table_constraints tc"
                        + " join information_schema.key_column_usage kcu"
                        + " on tc.constraint_schema = kcu.constraint_schema"
                        + " and tc.constraint_name = kcu.constraint_name"
                        + " where tc.table_schema = database() and tc.table_name = ?"
                        + " order by tc.constraint_type, tc.constraint_name, kcu.ordinal_position";
            // SQL Server is not filtered by schema, so the table name alone selects the rows.
            case OpsDbType.SQLSERVER:
                return "select tc.constraint_name, tc.constraint_type, kcu.column_name"
                        + " from information_schema.table_constraints tc"
                        + " join information_schema.key_column_usage kcu"
                        + " on tc.constraint_name = kcu.constraint_name"
                        + " and tc.table_schema = kcu.table_schema"
                        + " where tc.table_name = ?"
                        + " order by tc.constraint_type, tc.constraint_name, kcu.ordinal_position";
            default:
                return "select tc.constraint_name, tc.constraint_type, kcu.column_name"
                        + " from information_schema.table_constraints tc"
                        + " join information_schema.key_column_usage kcu"
                        + " on tc.constraint_name = kcu.constraint_name"
                        + " and tc.table_schema = kcu.table_schema"
                        + " where tc.table_schema = 'public' and tc.table_name = ?"
                        + " order by tc.constraint_type, tc.constraint_name, kcu.ordinal_position";
        }
    }

    /**
     * Null or unsupported types throw IllegalArgumentException before any SQL is chosen; the
     * upper-cased return lets "mysql" match the MYSQL case.
     */
    private static String requireSupported(String dbType) {
        if (!OpsDbType.isSupported(dbType)) {
            throw new IllegalArgumentException("不支持的数据库类型：" + dbType);
        }
        return dbType.toUpperCase();
    }
}
