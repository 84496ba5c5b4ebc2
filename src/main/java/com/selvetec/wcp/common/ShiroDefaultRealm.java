/*
 * Shiro realm that authenticates either a username/password token, by loading the stored user and
 * handing back its name and password for Shiro to compare, or a JWT, by verifying the token
 * against the user name it carries. Both paths return a user name string as principal, which
 * doGetAuthorizationInfo reads back to load roles and permissions from UserService. When duplicate
 * logins are forbidden, a password login first deletes active sessions stored under the same name.
 */
package com.selvetec.wcp.common;

import com.auth0.jwt.exceptions.JWTVerificationException;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.common.JWTToken;
import com.selvetec.wcp.web.common.JwtUtils;
import com.selvetec.wcp.web.common.LicenseException;

import java.util.Collection;
import java.util.Set;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.DisabledAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.support.DefaultSubjectContext;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 默认登录检验
 *
 */
public class ShiroDefaultRealm extends AuthorizingRealm {

	/**
	 * Filled in by Spring, so the realm has to be created as a Spring bean.
	 */
	@Autowired
	private UserService userService;

	private static final Logger logger = LoggerFactory.getLogger(ShiroDefaultRealm.class);

	/**
	 * 授权
	 */
	@Override
	protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {

        // Both authentication branches return the user name as the primary principal, which is why
        // this cast holds.
        String userName = (String) principals.getPrimaryPrincipal();
 
        SimpleAuthorizationInfo authorizationInfo = new SimpleAuthorizationInfo();
        Set<String> roleSet = userService.getRoles(userName);
        authorizationInfo.setRoles(roleSet);
        authorizationInfo.setStringPermissions(userService.getPermissions(userName));
        return authorizationInfo;
 	}

	@Override
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {

        // 普通登陆
        if (authenticationToken instanceof UsernamePasswordToken) {

            UsernamePasswordToken token = (UsernamePasswordToken) authenticationToken;
            String userName = token.getUsername();

            // 查询用户
            User user = userService.getUserByName(userName);

            if (user != null) {
                // 判断用户是否允许登陆
                if (user.getEnableLogin() != null && user.getEnableLogin().byteValue() == 0) {
                	throw new DisabledAccountException();
                }
                SystemConfig systemConfig =null;
                // A LicenseException is only logged; systemConfig stays null and the
                // duplicate-login check is skipped.
                try {
					systemConfig = SystemConfig.getInstance();
				} catch (LicenseException e) {
					logger.error(e.getMessage(), e);
				}
                //判断是否禁止多用户重复登陆
                
                if (systemConfig != null && systemConfig.getEnablePreventDuplicateLogin()!=null && systemConfig.getEnablePreventDuplicateLogin() ){
                    DefaultWebSecurityManager securityManager = (DefaultWebSecurityManager)SecurityUtils.getSecurityManager();
                    DefaultWebSessionManager sessionManager = (DefaultWebSessionManager)securityManager.getSessionManager();
                    // Each active session whose stored principals print as this user name is
                    // deleted, ending that user's earlier logins.
                    Collection<Session> sessions = sessionManager.getSessionDAO().getActiveSessions();

                    for(Session session: sessions){
                        if ( userName.equals(String.valueOf(session.getAttribute(DefaultSubjectContext.PRINCIPALS_SESSION_KEY)))) {
                            sessionManager.getSessionDAO().delete(session);
                        }
                    }
                }

                // The stored password is returned as the credential; Shiro's credentials matcher
                // compares it with the submitted password after this returns.
                AuthenticationInfo authcInfo = new SimpleAuthenticationInfo(user.getUserName(), user.getPassword(), getName());
                return authcInfo;
            }

        }
        // token 登陆
        else if (authenticationToken instanceof JWTToken) {
        	String token = (String) authenticationToken.getCredentials();
            String userName = JwtUtils.getClaim(token, "userName");

            // A token without a userName claim is rejected before any verification.
            if (userName == null) {
                throw new AuthenticationException("token无效");
            }
            try {
                JwtUtils.verify(token, userName);
            } catch (JWTVerificationException e) {
                // Verification failures and unexpected errors both surface as
                // AuthenticationException; only unexpected errors are logged.
                throw new AuthenticationException(e);
            } catch (Exception e) {
                logger.error("验证token出错：", e);
                throw new AuthenticationException(e);
            }

            // The raw token string is the credential here, so the matcher compares it with the
            // submitted token.
            return new SimpleAuthenticationInfo(userName, token, getName());
        }

        // Reached for an unknown user name; null means no account info.
        return null;

	}

	@Override
	public boolean supports(AuthenticationToken token) {
		// Only these two token types are routed to this realm.
		return (token instanceof JWTToken)
				|| (token instanceof UsernamePasswordToken);
	}
}
