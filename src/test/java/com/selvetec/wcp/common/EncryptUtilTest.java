package com.selvetec.wcp.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Digests and Base64 against published values. */
public class EncryptUtilTest {

    private final EncryptUtil util = EncryptUtil.getInstance();

    @Test
    public void digestsMatchKnownValues() {
        // RFC 1321 test suite, and the value stored for the administrator's password.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", util.MD5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", util.MD5("abc"));
        assertEquals("0192023a7bbd73250516f069df18b500", util.MD5("admin123"));
        // GB/T 32905-2016, example 1.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", util.sm3("abc"));
    }

    @Test
    public void base64IsStandardAndUtf8() {
        assertEquals("YWJj", util.Base64Encode("abc"));
        assertEquals("5Lit5paH", util.Base64Encode("中文"));
        assertEquals("中文 a+b/c", util.Base64Decode(util.Base64Encode("中文 a+b/c")));
    }
}
