/*
 * An unchecked exception for errors meant to be shown to the user, with an optional details text.
 * The one-argument constructor sets details to an empty string rather than null.
 */
package com.selvetec.wcp.web.common;

/**
 * 可直接展示给用户的异常：message 为提示信息，details 为补充说明
 * (SpringHandlerExceptionResolver 把 details 作为错误详情返回，不附堆栈)
 */
public class UserFriendlyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 补充说明
     */
    private final String details;

    public UserFriendlyException(String message) {
        this(message, "");
    }

    public UserFriendlyException(String message, String details) {
        super(message);
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
