/*
 * Issues and checks HMAC-SHA256 JWTs that carry a userName claim, all under one key made when the
 * class loads. sign and verify share that key, so a token only verifies in the same running JVM
 * that issued it. getClaim decodes without any check; verify is the step that checks.
 */
package com.selvetec.wcp.web.common;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;

import java.security.SecureRandom;
import java.util.Date;

/**
 * JWT 工具：签发、校验令牌，读取声明
 */
public class JwtUtils {

    /**
     * 令牌中保存用户名（接口账号为 appKey）的声明名
     */
    private static final String CLAIM_USER_NAME = "userName";

    /**
     * 令牌有效期：24 小时
     */
    private static final long EXPIRE_TIME = 24 * 60 * 60 * 1000L;

    /**
     * HMAC256 签名密钥，每次启动随机生成，不写入代码与配置：重启后旧令牌失效，需重新获取
     */
    private static final Algorithm ALGORITHM;

    static {
        // 32 random bytes give a 256-bit key for HMAC-SHA256.
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        ALGORITHM = Algorithm.HMAC256(secret);
    }

    private JwtUtils() {
    }

    /**
     * 为用户名签发令牌
     *
     * @param userName 用户名（接口账号为 appKey）
     * @return 令牌
     */
    public static String sign(String userName) {
        // Expiry is the signing time plus 24 hours, so a token signed at 10:00 stops verifying at
        // 10:00 the next day.
        Date expiresAt = new Date(System.currentTimeMillis() + EXPIRE_TIME);
        return JWT.create()
                .withClaim(CLAIM_USER_NAME, userName)
                .withExpiresAt(expiresAt)
                .sign(ALGORITHM);
    }

    /**
     * 校验令牌：签名、有效期及用户名须一致，否则抛出 JWTVerificationException
     *
     * @param token    令牌
     * @param userName 用户名
     */
    public static void verify(String token, String userName) throws JWTVerificationException {
        // The claim check makes a token signed for one name fail for any other name, even when its
        // signature is valid.
        JWT.require(ALGORITHM)
                .withClaim(CLAIM_USER_NAME, userName)
                .build()
                .verify(token);
    }

    /**
     * 读取令牌中的声明（不校验签名）
     *
     * @param token 令牌
     * @param name  声明名
     * @return 声明值，令牌无法解析或无此声明时为 null
     */
    public static String getClaim(String token, String name) {
        try {
            return JWT.decode(token).getClaim(name).asString();
        } catch (JWTDecodeException e) {
            return null;
        }
    }
}
