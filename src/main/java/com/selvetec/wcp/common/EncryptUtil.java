package com.selvetec.wcp.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * 摘要与编码工具：MD5、SM3（国密）、Base64。
 * <p>
 * Strings are taken as UTF-8 bytes. Digests come back as lower-case hex (MD5: 32 characters,
 * SM3: 64), which is the form stored in sys_user.password. Null input gives null.
 */
public class EncryptUtil {

    private static final EncryptUtil instance = new EncryptUtil();

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EncryptUtil() {
    }

    public static EncryptUtil getInstance() {
        return instance;
    }

    /**
     * MD5 摘要，小写十六进制
     */
    public String MD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * SM3 摘要（BouncyCastle），小写十六进制
     */
    public String sm3(String str) {
        if (str == null) {
            return null;
        }
        byte[] input = str.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return toHex(out);
    }

    /**
     * 标准 Base64 编码（RFC 4648 字母表，带"="补位）
     */
    public String Base64Encode(String str) {
        if (str == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 标准 Base64 解码为 UTF-8 字符串；内容不是合法的 Base64 时抛出 IllegalArgumentException
     */
    public String Base64Decode(String str) {
        if (str == null) {
            return null;
        }
        return new String(Base64.getDecoder().decode(str.trim()), StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
