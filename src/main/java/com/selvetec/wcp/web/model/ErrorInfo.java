/*
 * Error payload carried by BaseAjaxResponse: a numeric code, a short message and optional details.
 */
package com.selvetec.wcp.web.model;

/**
 * 错误信息
 */
public class ErrorInfo {

    /**
     * 错误码（HTTP 状态码，普通业务错误为 0）
     */
    private int code;

    /**
     * 错误提示
     */
    private String message;

    /**
     * 错误详情
     */
    private String details;

    /**
     * Sets the message only, so code stays 0, the value the field comment gives for ordinary
     * business errors, and details stays null.
     */
    public ErrorInfo(String message) {
        this.message = message;
    }

    public ErrorInfo(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
