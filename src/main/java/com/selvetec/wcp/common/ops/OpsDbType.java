/*
 * Holds the upper-case names of the six supported database types and answers whether a given name
 * is one of them.
 */
package com.selvetec.wcp.common.ops;

import java.util.Arrays;
import java.util.List;

public final class OpsDbType {
    public static final String MYSQL = "MYSQL";
    public static final String POSTGRESQL = "POSTGRESQL";
    public static final String ORACLE = "ORACLE";
    public static final String SQLSERVER = "SQLSERVER";
    public static final String KINGBASE = "KINGBASE";
    public static final String XUGU = "XUGU";
    private static final List<String> SUPPORTED = Arrays.asList(
            MYSQL, POSTGRESQL, ORACLE, SQLSERVER, KINGBASE, XUGU
    );

    private OpsDbType() {}

    public static boolean isSupported(String value) {
        // Input is upper-cased first, so "mysql" is accepted; null returns false.
        return value != null && SUPPORTED.contains(value.toUpperCase());
    }
}
