/*
 * Carries what an interface account receives when it asks for a token: the app's id, name and key
 * together with the token that was issued.
 */
package com.selvetec.wcp.data.vo.management;

/**
 * 接口账号获取令牌的返回结果
 */
public class InterfaceAccountVO {
    /**
     * This is a boxed Long, so it can be null when not set.
     */
    private Long appId;
    private String appName;
    private String appKey;
    private String token;

    public Long getAppId() {
        return appId;
    }
    public void setAppId(Long appId) {
        this.appId = appId;
    }
    public String getAppName() {
        return appName;
    }
    public void setAppName(String appName) {
        this.appName = appName;
    }
    public String getAppKey() {
        return appKey;
    }
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
}
