/*
 * Classifies one SQL statement as QUERY, UPDATE_COUNT or EXECUTE, or throws RejectedSqlException.
 * assertSafeStatement strips comments while keeping quoted text, refuses more than one statement,
 * then checks in order the leading keyword, a list of forbidden phrases, SELECT INTO and, for
 * UPDATE and DELETE, a WHERE clause.
 */
package com.selvetec.wcp.common.ops;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlGuard {
    /**
     * select, show, desc, describe and explain map to QUERY; insert, update, delete and replace to
     * UPDATE_COUNT; create and alter to EXECUTE.
     */
    public enum StatementKind { QUERY, UPDATE_COUNT, EXECUTE }

    private static final Pattern LEADING_KEYWORD = Pattern.compile(
            "^(select|show|desc|describe|explain|insert|update|delete|replace|create|alter)\\b",
            Pattern.CASE_INSENSITIVE
    );
    private static final Pattern FORBIDDEN_KEYWORD = Pattern.compile(
            "\\b(grant|revoke|exec|execute|call|into\\s+outfile|into\\s+dumpfile|for\\s+update|lock\\s+in\\s+share\\s+mode)\\b",
            Pattern.CASE_INSENSITIVE
    );
    private static final Pattern QUERY_KEYWORDS = Pattern.compile(
            "^(select|show|desc|describe|explain)$",
            Pattern.CASE_INSENSITIVE
    );
    private static final Pattern UPDATE_COUNT_KEYWORDS = Pattern.compile(
            "^(insert|update|delete|replace)$",
            Pattern.CASE_INSENSITIVE
    );
    private static final Pattern WHERE_CLAUSE = Pattern.compile("\\bwhere\\b", Pattern.CASE_INSENSITIVE);
    /**
     * Catches writes such as "select * into backup from t"; into outfile and into dumpfile are
     * excluded here because FORBIDDEN_KEYWORD already rejects them.
     */
    private static final Pattern SELECT_INTO_TABLE = Pattern.compile(
            "\\bselect\\b.*?\\binto\\s+(?!outfile|dumpfile)\\w+",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /** Group 1 is a quoted literal or identifier, kept as is; the other branches are comments. */
    private static final Pattern COMMENT_OR_LITERAL = Pattern.compile(
            "('(?:[^'\\\\]|\\\\.|'')*'|\"(?:[^\"\\\\]|\\\\.|\"\")*\"|`[^`]*`)|/\\*.*?\\*/|--[^\\n]*",
            Pattern.DOTALL
    );

    private SqlGuard() {}

    public static StatementKind assertSafeStatement(String raw) {
        if (raw == null) {
            throw new RejectedSqlException("SQL不能为空");
        }
        String body = stripComments(raw).trim();
        if (body.isEmpty()) {
            throw new RejectedSqlException("SQL不能为空");
        }
        // Trailing semicolons are dropped so "select 1;" passes; any other semicolon, even inside
        // a quoted string, causes rejection.
        body = body.replaceAll(";+\\s*$", "");
        if (body.contains(";")) {
            throw new RejectedSqlException("不允许一次提交多条语句");
        }
        body = body.trim();

        Matcher leading = LEADING_KEYWORD.matcher(body);
        if (!leading.find()) {
            throw new RejectedSqlException("不支持的语句类型");
        }
        String keyword = leading.group(1).toLowerCase();
        // These three return before the forbidden-phrase scan below.
        if ("show".equals(keyword) || "desc".equals(keyword) || "describe".equals(keyword)) {
            return StatementKind.QUERY;
        }
        // The scan includes quoted text, so "select 'grant'" is rejected too.
        if (FORBIDDEN_KEYWORD.matcher(body).find()) {
            throw new RejectedSqlException("SQL中包含不允许的高风险语法");
        }
        if (QUERY_KEYWORDS.matcher(keyword).matches()) {
            if (SELECT_INTO_TABLE.matcher(body).find()) {
                throw new RejectedSqlException("不允许通过 SELECT INTO 写入数据");
            }
            return StatementKind.QUERY;
        }
        // Only the presence of the word where is tested: "delete from t where id = 1" passes,
        // "delete from t" is rejected.
        if (("update".equals(keyword) || "delete".equals(keyword))
                && !WHERE_CLAUSE.matcher(body).find()) {
            throw new RejectedSqlException("UPDATE/DELETE 语句必须带 WHERE 条件，不允许整表更新或删除");
        }
        return UPDATE_COUNT_KEYWORDS.matcher(keyword).matches()
                ? StatementKind.UPDATE_COUNT
                : StatementKind.EXECUTE;
    }

    private static String stripComments(String sql) {
        Matcher m = COMMENT_OR_LITERAL.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, m.group(1) != null ? Matcher.quoteReplacement(m.group(1)) : " ");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** SQL 语句被安全护栏判定为不允许执行。 */
    public static class RejectedSqlException extends RuntimeException {
        public RejectedSqlException(String message) {
            super(message);
        }
    }
}
