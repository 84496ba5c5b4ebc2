/*
 * Guards requests with a JWT token. Paths under /api/token/ and /api/v1/ pass without checks. For
 * other paths the token comes from the "token" header or, when that is empty, the "token" request
 * parameter. With no token, the request passes only if the Shiro session already holds a "user"
 * attribute. With a token, the subject is logged in through a JWTToken, and the user's role set
 * and User record are cached in the session. Each rejection writes a JSON AjaxResponse with
 * success false and returns false, which leaves the request to the inherited access-denied
 * handling.
 */
package com.selvetec.wcp.web.common;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authc.BasicHttpAuthenticationFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

/**
 * token过滤器
 */
public class TokenFilter extends BasicHttpAuthenticationFilter {

    /**
     * Looks up the User and the role set by the token's userName claim after a successful login.
     */
    @Autowired
    private UserService userService;

    /**
     * 判断请求路径是否属于无需校验的接口（/api/token/ 与 /api/v1/）
     */
    private boolean isLoginAttempt(ServletRequest request) {
        // This method takes one argument, so it is a separate private overload and not an override
        // of the inherited two-argument isLoginAttempt.
        HttpServletRequest req = (HttpServletRequest) request;
        String servletPath = req.getServletPath();
        // The servlet path excludes the context path. For example, "/api/v1/orders" matches, but
        // "/api/v1" with no trailing slash does not.
        return servletPath.startsWith("/api/token/") || servletPath.startsWith("/api/v1/");
    }

    /**
     * 此方法调用登入，验证逻辑
     */
    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        // Exempt paths return before any token is read or any session is touched.
        if (isLoginAttempt(request)) {
            return true;
        }

        HttpServletRequest httpServletRequest = (HttpServletRequest) request;
        String token = httpServletRequest.getHeader("token");

        // The header wins. The query parameter is consulted only when the header is null or empty.
        if (StringUtils.isEmpty(token)) {
            token = httpServletRequest.getParameter("token");
        }

        Subject subject = SecurityUtils.getSubject();
        // Shiro's no-argument getSession() creates a session when none exists, so a first-time
        // token caller gets a fresh session to hold the attributes set below.
        Session session = subject.getSession();

        if (StringUtils.isEmpty(token)) {
            // This branch lets a browser that logged in through AccountController.loginIn, which
            // stores "user" in the session, call without a token.
            if (null != session && session.getAttribute("user") != null) {
                return true;
            }
            AjaxResponse ajaxResponse = new AjaxResponse(new ErrorInfo("Token参数无效"), false);
            responseOutWithJson(response, ajaxResponse);
            return false;
        }

        try {
            // login hands the token to the configured Shiro realm. A rejection throws
            // AuthenticationException before any session attribute is written.
            JWTToken jwtToken = new JWTToken(token);
            subject.login(jwtToken);
            String userName = JwtUtils.getClaim(token, "userName");
            User user = userService.getUserByName(userName);

            Set<String> roleSet = userService.getRoles(userName);
            // The role set is stored even when no User is found, so appKey tokens still leave
            // their roles in the session.
            session.setAttribute("roles", roleSet);

            // An interface account's token names an appKey, which has no user.
            if (user != null) {
                user.setRoles(roleSet);
            }

            if (null != session) {
                if (user != null) {
                    // Once stored, later token-less requests in the same session pass through the
                    // session check above.
                    session.setAttribute("user", user);
                }
            }

            // 如果没有抛出异常则代表登入成功，返回true
            return true;
        } catch (AuthenticationException e) {
            // 认证出现异常，传递错误信息msg
            AjaxResponse ajaxResponse = new AjaxResponse(new ErrorInfo("Token验证失败：" + e.getMessage()), false);
            // The realm's exception message is appended after the "Token verification failed"
            // prefix.
            responseOutWithJson(response, ajaxResponse);
            return false;
        } catch (Exception e) {
            // Any other failure, such as in claim reading or the user service, is reported under a
            // different prefix ("Token verification error").
            AjaxResponse ajaxResponse = new AjaxResponse(new ErrorInfo("Token验证出错：" + e.getMessage()), false);
            responseOutWithJson(response, ajaxResponse);
            return false;
        }
    }

    /**
     * 以JSON格式输出
     *
     * @param response 响应体
     * @param object   需要输出的对象
     */
    protected void responseOutWithJson(ServletResponse response, Object object) {
        // fastjson serialises the AjaxResponse to a JSON string before anything is written.
        String retStr = JSONObject.toJSONString(object);

        HttpServletResponse httpServletResponse = (HttpServletResponse) response;
        // 将格式化后的字符串写入响应
        httpServletResponse.setCharacterEncoding("UTF-8");
        // Encoding and content type are both set before getWriter, because the servlet writer's
        // charset is fixed when the writer is obtained.
        httpServletResponse.setContentType("application/json; charset=utf-8");

        PrintWriter out = null;
        try {
            out = httpServletResponse.getWriter();
            out.append(retStr);
        } catch (IOException e) {
            // A write failure is only printed. The caller still returns false.
            e.printStackTrace();
        } finally {
            if (out != null) {
                // Closing the writer flushes the JSON body and commits the response.
                out.close();
            }
        }
    }
}
