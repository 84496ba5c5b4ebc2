/*
 * Carries one operation attached to a form, joining the link row with the operation's own name and
 * type plus audit fields. It holds data only, and no logic ties the getters and setters together.
 */
package com.selvetec.wcp.data.vo.config;

import java.util.Date;

/**
 * 表单操作（cnf_form_operation 关联 cnf_operation）
 */
public class FormOperationVO {
    /**
     * This is the key of the form-operation link row, which is distinct from operationId, the key
     * of the operation record itself.
     */
    private Long id;
    private Long formId;
    private Long operationId;
    private String operationName;
    /**
     * The label shown on the form is kept apart from operationName, so the two can differ.
     */
    private String displayName;
    private String operationType;
    /**
     * This is a boxed Integer, so null means no sort order was given, which is different from 0.
     */
    private Integer sortNum;
    private Date createTime;
    /**
     * These audit fields carry the last modifier's id and name side by side, so the name can be
     * displayed without looking up the user by id.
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
    public Long getOperationId() {
        return operationId;
    }
    public void setOperationId(Long operationId) {
        this.operationId = operationId;
    }
    public String getOperationName() {
        return operationName;
    }
    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getOperationType() {
        return operationType;
    }
    public void setOperationType(String operationType) {
        this.operationType = operationType;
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
