/*
 * Maps a JDBC driver class name to an OpsDbType constant through case-insensitive substring
 * checks, returning null for null, empty or unrecognised names.
 */
package com.selvetec.wcp.common.ops;

public final class OpsDbDriverResolver {
    private OpsDbDriverResolver() {}

    public static String resolveDbTypeFromDriverClassName(String driverClassName) {
        if (driverClassName == null || driverClassName.isEmpty()) return null;
        String driverName = driverClassName.toLowerCase();
        if (driverName.contains("mysql")) return OpsDbType.MYSQL;
        if (driverName.contains("oracle")) return OpsDbType.ORACLE;
        if (driverName.contains("sqlserver")) return OpsDbType.SQLSERVER;
        if (driverName.contains("kingbase")) return OpsDbType.KINGBASE;
        if (driverName.contains("xugu")) return OpsDbType.XUGU;
        // Checks run in order, so a name containing both "mysql" and "postgresql" resolves to
        // MYSQL; Gauss and Vastbase drivers are treated as PostgreSQL.
        if (driverName.contains("postgresql") || driverName.contains("gauss")
                || driverName.contains("vastbase") || driverName.contains("opengauss")) {
            return OpsDbType.POSTGRESQL;
        }
        return null;
    }
}
