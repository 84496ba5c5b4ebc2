/*
 * Plain data holder for one pending-task text message: the recipient's id, name and mobile number,
 * the message body, and the link to the business page. Each field has a getter and setter and no
 * checks.
 */
package com.selvetec.wcp.engine.flow.ext;

/**
 * 一条待发送的流程待办短信
 */
public class SmsNotifyContext {

    /**
     * 接收人ID
     */
    private Long userId;

    /**
     * 接收人名称
     */
    private String userName;

    /**
     * 接收人手机号
     */
    private String mobile;

    /**
     * 短信内容
     */
    private String content;

    /**
     * 办理地址
     */
    private String businessUrl;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }
}
