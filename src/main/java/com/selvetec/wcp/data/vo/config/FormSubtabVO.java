/*
 * Carries one subtab attached to a form, joining the link row with the subtab's own identifier,
 * name and type plus audit fields. It holds data only, and no logic ties the accessors together.
 */
package com.selvetec.wcp.data.vo.config;

import java.util.Date;

/**
 * 表单页签（cnf_form_subtab 关联 cnf_subtab）
 */
public class FormSubtabVO {
    /**
     * This is the key of the form-subtab link row, not of the subtab, which is subtabId.
     */
    private Long id;
    private Long formId;
    private Long subtabId;
    /**
     * This is a string identifier of the subtab, kept separately from the numeric subtabId, so
     * either can be used as a lookup key.
     */
    private String subtabIdentify;
    private String subtabName;
    private String subtabType;
    /**
     * This is a boxed Integer, so an unset sort order is null rather than 0.
     */
    private Integer sortNum;
    private Date createTime;
    /**
     * These audit fields carry the last modifier's id and name together, so displaying the name
     * needs no extra user lookup.
     */
    private Long lastModifyUserId;
    private String lastModifyUserName;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getFormId() {
        return formId;
    }
    public void setFormId(Long formId) {
        this.formId = formId;
    }
    public Long getSubtabId() {
        return subtabId;
    }
    public void setSubtabId(Long subtabId) {
        this.subtabId = subtabId;
    }
    public String getSubtabIdentify() {
        return subtabIdentify;
    }
    public void setSubtabIdentify(String subtabIdentify) {
        this.subtabIdentify = subtabIdentify;
    }
    public String getSubtabName() {
        return subtabName;
    }
    public void setSubtabName(String subtabName) {
        this.subtabName = subtabName;
    }
    public String getSubtabType() {
        return subtabType;
    }
    public void setSubtabType(String subtabType) {
        this.subtabType = subtabType;
    }
    public Integer getSortNum() {
        return sortNum;
    }
    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
    public Long getLastModifyUserId() {
        return lastModifyUserId;
    }
    public void setLastModifyUserId(Long lastModifyUserId) {
        this.lastModifyUserId = lastModifyUserId;
    }
    public String getLastModifyUserName() {
        return lastModifyUserName;
    }
    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }
}
