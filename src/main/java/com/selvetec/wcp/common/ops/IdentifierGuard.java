/*
 * Checks database identifiers before use: assertSimpleIdentifier tests the trimmed value against a
 * fixed format, and assertKnownIdentifier runs that test and then requires a case-insensitive
 * match in a caller-supplied catalogue; both signal failure by throwing
 * RejectedIdentifierException.
 */
package com.selvetec.wcp.common.ops;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 数据库标识符校验：用白名单格式正则约束字符集；assertKnownIdentifier 再要求命中给定目录。
 */
public final class IdentifierGuard {
    /**
     * A letter or underscore, then up to 63 letters, digits or underscores: "t_user1" passes,
     * "1user" and "a-b" fail.
     */
    private static final Pattern SIMPLE_IDENTIFIER = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]{0,63}$");

    private IdentifierGuard() {}

    public static void assertSimpleIdentifier(String value) {
        if (value == null || !SIMPLE_IDENTIFIER.matcher(value.trim()).matches()) {
            throw new RejectedIdentifierException("非法标识符：" + value);
        }
    }

    /** 在上一条校验之上再要求命中给定目录（大小写不敏感）。 */
    public static void assertKnownIdentifier(String value, Collection<String> knownValues) {
        assertSimpleIdentifier(value);
        String expected = value.trim();
        // A null catalogue rejects every value.
        boolean known = knownValues != null && knownValues.stream().anyMatch(expected::equalsIgnoreCase);
        if (!known) {
            throw new RejectedIdentifierException("标识符不在数据源目录中：" + value);
        }
    }

    /** 数据库标识符不合法（格式非法或不在已知目录）。 */
    public static class RejectedIdentifierException extends RuntimeException {
        public RejectedIdentifierException(String message) {
            super(message);
        }
    }
}
