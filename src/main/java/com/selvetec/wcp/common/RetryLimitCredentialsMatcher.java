/*
 * Checks logins by hashing the submitted password with the configured algorithm and comparing the
 * result, ignoring case, with the stored credential. Tokens that are not username/password tokens
 * fall back to Shiro's plain comparison. When password-mistake checking is on, a per-user counter
 * in the Ehcache cache "passwordRetryCache" is checked before hashing, incremented on a mismatch
 * and removed on success.
 */
package com.selvetec.wcp.common;

import java.util.concurrent.atomic.AtomicInteger;

import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.common.LicenseException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.ExcessiveAttemptsException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.SimpleCredentialsMatcher;

/**
 * 登录密码校验：提交的密码按系统设置的加密算法（MD5 或 SM3，与 UserController 保存密码的方式一致）加密后
 * 与库中的密码比较；启用密码错误检测时，错误次数记在 passwordRetryCache 中，达到允许次数后抛出
 * ExcessiveAttemptsException，直到缓存项空闲超时（锁定时间）。token 登录仍按原值比较。
 */
public class RetryLimitCredentialsMatcher extends SimpleCredentialsMatcher {

    @Override
    public boolean doCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) {
        if (!(token instanceof UsernamePasswordToken)) {
            return super.doCredentialsMatch(token, info);
        }
        SystemConfig config;
        try {
            config = SystemConfig.getInstance();
        } catch (LicenseException e) {
            throw new AuthenticationException(e.getMessage(), e);
        }
        String userName = ((UsernamePasswordToken) token).getUsername();
        // A null cache, whether because checking is off or because Ehcache has no cache of that
        // name, skips all counting below.
        Cache cache = Boolean.TRUE.equals(config.getEnablePasswordMistake())
                ? CacheManager.getInstance().getCache("passwordRetryCache") : null;
        AtomicInteger retryCount = null;
        if (cache != null) {
            Element element = cache.get(userName);
            if (element == null) {
                element = new Element(userName, new AtomicInteger(0));
                cache.put(element);
            }
            retryCount = (AtomicInteger) element.getObjectValue();
            // With 5 allowed mistakes, five wrong passwords bring the count to 5, and the sixth
            // attempt is refused before its password is even hashed, right or wrong.
            if (retryCount.get() >= config.getAllowPasswordMistakeTimes()) {
                throw new ExcessiveAttemptsException();
            }
        }
        String password = new String(((UsernamePasswordToken) token).getPassword());
        String encrypted = "MD5".equals(config.getEncryptionAlgorithm())
                ? EncryptUtil.getInstance().MD5(password) : EncryptUtil.getInstance().sm3(password);
        // Ignoring case lets upper- and lower-case hex digests match. A null hash never matches.
        boolean matches = encrypted != null && encrypted.equalsIgnoreCase(String.valueOf(info.getCredentials()));
        if (retryCount != null) {
            if (matches) {
                cache.remove(userName);
            } else {
                retryCount.incrementAndGet();
            }
        }
        return matches;
    }
}
