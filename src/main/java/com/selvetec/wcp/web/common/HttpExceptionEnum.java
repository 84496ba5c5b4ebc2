/*
 * Pairs each handled web error category with a numeric code and a display message, which the
 * exception resolver copies into its responses.
 */
package com.selvetec.wcp.web.common;

public enum HttpExceptionEnum {

    /**
     * Some codes are HTTP statuses and others are small sequence numbers. The resolver branches
     * only on 401 (login redirect) and 450 (license page), so changing those two values changes
     * behaviour.
     */
    NOT_FOUND_EXCEPTION(1, "无法找到请求的资源"),
    NOT_SUPPORTED_METHOD_EXCEPTION(405, "请求的方法类型不支持"),
    NOT_SUPPORTED_MEDIA_TYPE_EXCEPTION(415, "不支持的MIME类型"),
    NOT_ACCEPTABLE_MEDIA_TYPE_EXCEPTION(406, "无和请求accept匹配的MIME类型"),
    MISSING_REQUEST_PARAMETER_EXCEPTION(5, "缺少参数"),
    REQUEST_BINDING_EXCEPTION(6, "参数绑定错误"),
    NOT_SUPPORTED_CONVERSION_EXCEPTION(7, "不支持的转换"),
    TYPE_MISMATCH_EXCEPTION(400, "类型转换失败"),
    MESSAGE_NOT_READABLE_EXCEPTION(400, "错误的请求"),
    MESSAGE_NOT_WRITABLE_EXCEPTION(500, "服务器内部错误"),
    NOT_VALID_METHOD_ARGUMENT_EXCEPTION(11, "参数无效"),
    /**
     * These entries carry an empty message, so their responses show no error text.
     */
    MISSING_REQUEST_PART_EXCEPTION(12,""),
    BIND_EXCEPTION(13,""),
    ASYNC_REQUEST_TIMEOUT_EXCEPTION(14,""),
    UNAUTHENTICATED_EXCEPTION(401, "未登录"),
    UNAUTHORIZED_EXCEPTION(403, "未授权"),
    UNLICENSE_EXCEPTION(450,"许可文件无效");

    int code;
    String message;

    HttpExceptionEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
