/*
 * Derives the database type from the jdbc.url property and, for Kingbase, the SQL dialect from
 * jdbc.kingbase.mode or from a mode detected by CompatibilityDatabaseIdProvider. getDbType
 * identifies the server, and getSqlDbType gives the dialect that queries and pagination follow.
 * getSqlDialect and checkFieldNameIsNeedUpper are built on getSqlDbType. All members are static,
 * and the only mutable value is the detected dialect.
 */
package com.selvetec.wcp.engine;

import com.baomidou.mybatisplus.annotation.DbType;
import com.selvetec.wcp.common.PropertyUtil;

import java.util.Locale;

public class DataSourceConfig {

    /**
     * Volatile so that a value written by the id provider is seen by threads that later read it in
     * auto mode.
     */
    private static volatile DbType detectedKingbaseDialect;

    public static DbType getSqlDbType() {
        DbType dbType = getDbType();
        if (dbType != DbType.KINGBASE_ES) {
            return dbType;
        }

        // The property defaults to oracle when missing, so an unset mode never reaches the auto
        // branch.
        String mode = PropertyUtil.getProperty("jdbc.kingbase.mode", "oracle");
        if ("auto".equalsIgnoreCase(mode.trim())) {
            DbType detected = detectedKingbaseDialect;
            if (detected == null) {
                throw new IllegalStateException("Kingbase compatibility mode has not been initialized");
            }
            return detected;
        }
        return resolveKingbaseDialect(mode);
    }

    /**
     * Maps a mode name, trimmed and case-insensitive, to a dialect; Oracle mode is reported as
     * KINGBASE_ES rather than ORACLE, which callers translate. A null mode becomes an empty string
     * and, like auto or any other unlisted name, throws IllegalArgumentException.
     */
    public static DbType resolveKingbaseDialect(String mode) {
        String normalized = mode == null ? "" : mode.trim().toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "oracle":
                return DbType.KINGBASE_ES;
            case "pg":
            case "postgresql":
                return DbType.POSTGRE_SQL;
            case "mysql":
                return DbType.MYSQL;
            default:
                throw new IllegalArgumentException("Unsupported jdbc.kingbase.mode: " + mode
                        + "; expected oracle, mysql, pg, postgresql or auto");
        }
    }

    static void setDetectedKingbaseDialect(DbType dbType) {
        detectedKingbaseDialect = dbType;
    }

    /**
     * Resolve the SQL dialect name used by the shared dialect-specific query assets.
     *
     * Kingbase Oracle mode resolves to "oracle".
     */
    public static String getSqlDialect() {
        DbType sqlDbType = getSqlDbType();
        return sqlDbType == DbType.KINGBASE_ES ? "oracle" : sqlDbType.getDb();
    }
    /**
     * Checks run in order against substrings of the lower-cased URL, so the first name found wins.
     * A URL containing mysql is MYSQL even if it also names another product, and any URL not
     * matched earlier that contains dm becomes DM. An empty or unmatched URL defaults to MYSQL.
     */
    public static DbType getDbType() {

        String databaseUrl = PropertyUtil.getProperty("jdbc.url","").toLowerCase(Locale.ROOT);
        if(databaseUrl.startsWith("jdbc:kingbase")){
            return DbType.KINGBASE_ES;
        }else if(databaseUrl.contains("mysql")) {
            return DbType.MYSQL;
        }else if(databaseUrl.contains("oracle")) {
            return DbType.ORACLE;
        }else if(databaseUrl.contains("postgresql") || databaseUrl.contains("gauss")){
            return DbType.POSTGRE_SQL;
        }else if(databaseUrl.contains("sqlserver")){
            return DbType.SQL_SERVER;
        }else if(databaseUrl.contains("db2")){
            return DbType.DB2;
        }else if(databaseUrl.contains("mariadb")){
            return DbType.MARIADB;
        }else if(databaseUrl.contains("sqlite")){
            return DbType.SQLITE;
        }else if(databaseUrl.contains("h2")){
            return DbType.H2;
        }else if(databaseUrl.contains("dm")){
            return DbType.DM;
        }else if(databaseUrl.contains("kingbase")){
            return DbType.KINGBASE_ES;
        }else if(databaseUrl.contains("xugu")){
            return DbType.XU_GU;
        }
        return DbType.MYSQL; //默认为Mysql
    }

    /**
     * Goes by the dialect, not the server: Kingbase in Oracle mode needs upper-case names, but in
     * mysql or pg mode it does not.
     */
    public static boolean checkFieldNameIsNeedUpper() {
        boolean isNeedUpper = false;
        DbType dbType = getSqlDbType();
        switch(dbType)
        {
            case ORACLE:
            case DM:
            case KINGBASE_ES:
            case XU_GU:
                isNeedUpper = true;
                break;
            default:
                isNeedUpper = false;
                break;
        }
        return isNeedUpper;
    }
}
