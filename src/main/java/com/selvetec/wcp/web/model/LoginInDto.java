/*
 * Login form bound from the request: the credentials, a remember-me choice, a verification code
 * and the address to return to after login. Fields the request leaves out keep their defaults:
 * null for the strings and false for rememberMe.
 */
package com.selvetec.wcp.web.model;

/**
 * 登录表单
 */
public class LoginInDto {

    /**
     * 用户名
     */
    private String userName;

    /**
     * 密码
     */
    private String password;

    /**
     * 记住我
     */
    private boolean rememberMe;

    /**
     * 验证码
     */
    private String validateCode;

    /**
     * 登录后返回的地址
     */
    private String returnUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A get-prefixed accessor on a primitive boolean; JavaBeans introspection accepts get as well
     * as is, so the property is still named rememberMe.
     */
    public boolean getRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
