/*
 * Wraps a raw JWT string as a Shiro authentication token. Principal and credentials are the same
 * string, so the realm gets nothing but the token itself.
 */
package com.selvetec.wcp.web.common;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * Shiro 登录用的 JWT 令牌：主体与凭证都是令牌字符串本身，
 * 由 ShiroDefaultRealm 解出 userName 并校验签名
 */
public class JWTToken implements AuthenticationToken {

    private static final long serialVersionUID = 1L;

    private final String token;

    public JWTToken(String token) {
        this.token = token;
    }

    @Override
    public Object getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
