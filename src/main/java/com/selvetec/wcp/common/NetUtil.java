package com.selvetec.wcp.common;

import javax.servlet.http.HttpServletRequest;

/**
 * 网络相关工具类
 */
public class NetUtil {

    private NetUtil() {
    }

    /**
     * 请求方的 IP 地址；request 为 null 时返回空串。
     * <p>
     * This is the address of the connection as the servlet container reports it. Headers such as
     * X-Forwarded-For are not read: any client can set them, and the login checks the user's
     * allowed IPs against this value. Behind a reverse proxy, let the container take the client
     * address from the proxy (Jetty's ForwardedRequestCustomizer, Tomcat's RemoteIpValve).
     */
    public static String getIpAddr(HttpServletRequest request) {
        if (request == null) {
            return "";
        }
        String ip = request.getRemoteAddr();
        return ip == null ? "" : ip;
    }
}
