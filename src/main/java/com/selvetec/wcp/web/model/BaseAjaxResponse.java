/*
 * Common frame of the Ajax answers: a success flag, an ErrorInfo for failures, a flag telling
 * whether the failure came from a missing login, and an address for the client to go to. The class
 * is abstract, so only subclasses of it are created.
 */
package com.selvetec.wcp.web.model;

/**
 * Ajax 请求的统一应答
 */
public abstract class BaseAjaxResponse {

    /**
     * 是否成功
     */
    public boolean success;

    /**
     * 失败时的错误信息
     */
    protected ErrorInfo error;

    /**
     * 是否因未登录而失败
     */
    protected Boolean unAuthorizedRequest;

    /**
     * 客户端随后要跳转的地址
     */
    private String targetUrl;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    /**
     * Boxed Boolean, so null means the flag was never set, which is not the same as false.
     */
    public Boolean getUnAuthorizedRequest() {
        return unAuthorizedRequest;
    }

    public void setUnAuthorizedRequest(Boolean unAuthorizedRequest) {
        this.unAuthorizedRequest = unAuthorizedRequest;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
