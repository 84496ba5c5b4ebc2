package com.selvetec.wcp.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 页面传入的自定义查询条件（customSql）的解码与校验。
 * <p>
 * The callers splice the condition into their statement as {@code " and (" + condition + ")"}.
 * validate lets it through only if it stays a plain expression inside those parentheses: it
 * closes no parenthesis it did not open and leaves none open, ends no statement, comments out no
 * following text, and holds none of the high-risk syntax that SqlGuard refuses in the SQL console
 * (grant, revoke, exec/execute, call, into outfile/dumpfile, for update, lock in share mode,
 * select ... into). Subqueries are expressions and stay allowed: DataExportController itself
 * sends {@code col in (select ... from (...) tb)}.
 * <p>
 * Quoted text is skipped the way the dialect's lexer reads it, so a parenthesis, semicolon or
 * keyword inside a string is not counted. A quoted span whose end would depend on server settings
 * (a backslash right before the closing quote character, a quote inside an Oracle q'..' string)
 * is refused, as is one that is never closed.
 */
public final class CustomSqlGuard {

    /** The same high-risk syntax as SqlGuard's FORBIDDEN_KEYWORD. */
    private static final Pattern FORBIDDEN_KEYWORD = Pattern.compile(
            "\\b(grant|revoke|exec|execute|call|into\\s+outfile|into\\s+dumpfile|for\\s+update|lock\\s+in\\s+share\\s+mode)\\b",
            Pattern.CASE_INSENSITIVE
    );
    /** As in SqlGuard: "select ... into name" writes data; outfile and dumpfile are caught above. */
    private static final Pattern SELECT_INTO_TABLE = Pattern.compile(
            "\\bselect\\b.*?\\binto\\s+(?!outfile|dumpfile)\\w+",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );
    private static final Pattern DOLLAR_TAG = Pattern.compile("\\$([A-Za-z_][A-Za-z0-9_]*)?\\$");

    private CustomSqlGuard() {}

    /**
     * 解码页面传来的条件：标准 Base64（RFC 4648，"+"、"/"，带"="补位）编码的 UTF-8 文本，
     * 与 EncryptUtil.Base64Encode 一致。A "+" that reached the server as a space (a query string
     * that was not URL-encoded) is read back as "+", since Base64 has no space.
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(encoded.replace(' ', '+').trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new RejectedConditionException("自定义条件的编码无效");
        }
    }

    /**
     * 校验解码后的条件，不是单纯的 WHERE 条件表达式时抛出 RejectedConditionException。
     *
     * @param sql     解码后的条件
     * @param dialect 数据库方言：mysql、mariadb、oracle、dm、postgresql、sqlserver、xugu 等（DbType 的名称）
     */
    public static void validate(String sql, String dialect) {
        if (sql == null || sql.trim().isEmpty()) {
            throw new RejectedConditionException("自定义条件不能为空");
        }
        String code = maskQuoted(sql, dialect == null ? "" : dialect.trim().toLowerCase(Locale.ROOT));
        if (code.indexOf(';') >= 0) {
            throw new RejectedConditionException("自定义条件中不允许出现分号");
        }
        int depth = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth < 0) {
                    throw new RejectedConditionException("自定义条件的括号不匹配");
                }
            }
        }
        if (depth != 0) {
            throw new RejectedConditionException("自定义条件的括号不匹配");
        }
        if (FORBIDDEN_KEYWORD.matcher(code).find()) {
            throw new RejectedConditionException("自定义条件中包含不允许的高风险语法");
        }
        if (SELECT_INTO_TABLE.matcher(code).find()) {
            throw new RejectedConditionException("自定义条件中不允许 SELECT INTO");
        }
    }

    /**
     * Returns the condition with every string literal and quoted identifier blanked out, leaving
     * only the code. Refuses comments, which the database would apply to the text after the
     * condition.
     */
    private static String maskQuoted(String sql, String dialect) {
        boolean mysql = "mysql".equals(dialect) || "mariadb".equals(dialect);
        boolean sqlServer = "sqlserver".equals(dialect) || "sqlserver2005".equals(dialect);
        boolean oracleLike = "oracle".equals(dialect) || "dm".equals(dialect);
        // Kingbase in Oracle mode is passed as "oracle" and also reads PostgreSQL's $$ strings; in
        // Oracle and DM a "$" cannot start a token, so reading it as a quote there refuses nothing valid.
        boolean dollarQuotes = "postgresql".equals(dialect) || oracleLike;

        StringBuilder code = new StringBuilder(sql.length());
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            char next = i + 1 < n ? sql.charAt(i + 1) : '\0';
            int end = -1;
            if ((c == '-' && next == '-') || (c == '/' && next == '*') || (c == '#' && mysql)) {
                throw new RejectedConditionException("自定义条件中不允许包含注释");
            } else if (c == '\'') {
                end = oracleLike && isQuotePrefix(sql, i) ? endOfQQuote(sql, i) : endOfQuoted(sql, i, '\'');
            } else if (c == '"') {
                end = endOfQuoted(sql, i, '"');
            } else if (c == '`' && mysql) {
                end = endOfQuoted(sql, i, '`');
            } else if (c == '[' && sqlServer) {
                end = endOfBracket(sql, i);
            } else if (c == '$' && dollarQuotes && (i == 0 || !isIdentifierChar(sql.charAt(i - 1)))) {
                Matcher tag = DOLLAR_TAG.matcher(sql).region(i, n);
                if (tag.lookingAt()) {
                    int close = sql.indexOf(tag.group(), tag.end());
                    if (close < 0) {
                        throw new RejectedConditionException("自定义条件中的引号不匹配");
                    }
                    end = close + tag.group().length();
                }
            }
            if (end >= 0) {
                for (int k = i; k < end; k++) {
                    code.append(' ');
                }
                i = end;
            } else {
                code.append(c);
                i++;
            }
        }
        return code.toString();
    }

    /** The index after a span quoted with quote, in which a doubled quote stands for one. */
    private static int endOfQuoted(String sql, int start, char quote) {
        int n = sql.length();
        int j = start + 1;
        while (j < n) {
            char c = sql.charAt(j);
            if (c == quote) {
                if (j + 1 < n && sql.charAt(j + 1) == quote) {
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            // MySQL reads \' (or \") as an escaped quote, the SQL standard as a backslash followed by
            // the closing quote; which one applies depends on the server mode.
            if (c == '\\' && quote != '`' && j + 1 < n && sql.charAt(j + 1) == quote) {
                throw new RejectedConditionException("自定义条件中的引号前不允许使用反斜杠");
            }
            j++;
        }
        throw new RejectedConditionException("自定义条件中的引号不匹配");
    }

    /** SQL Server's [identifier], in which "]]" stands for "]". */
    private static int endOfBracket(String sql, int start) {
        int n = sql.length();
        int j = start + 1;
        while (j < n) {
            if (sql.charAt(j) == ']') {
                if (j + 1 < n && sql.charAt(j + 1) == ']') {
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            j++;
        }
        throw new RejectedConditionException("自定义条件中的引号不匹配");
    }

    /** Whether the quote at index i opens an Oracle q'..' (or nq'..') string. */
    private static boolean isQuotePrefix(String sql, int i) {
        if (i < 1 || Character.toLowerCase(sql.charAt(i - 1)) != 'q') {
            return false;
        }
        if (i < 2 || !isIdentifierChar(sql.charAt(i - 2))) {
            return true;
        }
        return Character.toLowerCase(sql.charAt(i - 2)) == 'n' && (i < 3 || !isIdentifierChar(sql.charAt(i - 3)));
    }

    /**
     * The index after q'Xtext X'. A quote inside is refused: a database that does not read q''
     * strings would end the string there.
     */
    private static int endOfQQuote(String sql, int quoteIndex) {
        if (quoteIndex + 1 >= sql.length()) {
            throw new RejectedConditionException("自定义条件中的引号不匹配");
        }
        char open = sql.charAt(quoteIndex + 1);
        char close;
        switch (open) {
            case '[': close = ']'; break;
            case '(': close = ')'; break;
            case '{': close = '}'; break;
            case '<': close = '>'; break;
            default: close = open; break;
        }
        int end = sql.indexOf(String.valueOf(close) + "'", quoteIndex + 2);
        if (end < 0) {
            throw new RejectedConditionException("自定义条件中的引号不匹配");
        }
        if (open == '\'' || sql.substring(quoteIndex + 2, end).indexOf('\'') >= 0) {
            throw new RejectedConditionException("自定义条件中的 q'' 字符串内不允许出现引号");
        }
        return end + 2;
    }

    private static boolean isIdentifierChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$';
    }

    /** 自定义条件不是单纯的 WHERE 条件表达式，被拒绝执行。 */
    public static class RejectedConditionException extends RuntimeException {
        public RejectedConditionException(String message) {
            super(message);
        }
    }
}
