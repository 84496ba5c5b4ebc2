/*
 * Holds one in-site message row of table sys_message. It records the sender and receiver as id and
 * name, the text, a link with its open mode, a read flag, the ids of the business record, module
 * and flow definition it concerns, and the send time. MyBatis-Plus reads and writes it, and under
 * that library's default naming each field maps to the underscore-form column, so sendUserId goes
 * to send_user_id. The setters store values unchanged, and no field has a default.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 站内消息.
 *
 * @Title: Message
 */
@TableName(value = "sys_message")
public class Message implements Serializable {

    /**
     * Keeping this at 1L lets serialized copies made before a field change still deserialize;
     * changing it makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long messageId;
    /**
     * 发送人ID
     */
    private Long sendUserId;
    /**
     * 发送人
     */
    private String sendUser;
    /**
     * 接收人ID
     */
    private Long receiveUserId;
    /**
     * 接收人
     */
    private String receiveUser;
    /**
     * 消息内容
     */
    private String messageContent;
    /**
     * 链接地址
     */
    private String url;
    /**
     * 打开方式
     */
    private Integer openType;
    /**
     * 是否已读（0 未读，1 已读）
     */
    private Integer isRead;
    /**
     * 业务数据主键
     */
    private Long docId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 流程定义ID
     */
    private Long flowDefinitionId;
    /**
     * 发送时间
     */
    private Date sendTime;

    public Long getMessageId() {
        return messageId;
    }

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates the id on insert only when messageId is still
     * null; a value set here beforehand is kept.
     */
    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getSendUserId() {
        return sendUserId;
    }

    public void setSendUserId(Long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    public Long getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(Long receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveUser() {
        return receiveUser;
    }

    public void setReceiveUser(String receiveUser) {
        this.receiveUser = receiveUser;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getOpenType() {
        return openType;
    }

    public void setOpenType(Integer openType) {
        this.openType = openType;
    }

    public Integer getIsRead() {
        return isRead;
    }

    /**
     * isRead is an Integer, so besides 0 and 1 it can be null, which is neither state; this class
     * sets no default.
     */
    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }

    public Long getDocId() {
        return docId;
    }

    public void setDocId(Long docId) {
        this.docId = docId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getFlowDefinitionId() {
        return flowDefinitionId;
    }

    public void setFlowDefinitionId(Long flowDefinitionId) {
        this.flowDefinitionId = flowDefinitionId;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it through this reference changes
     * the entity.
     */
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }
}
