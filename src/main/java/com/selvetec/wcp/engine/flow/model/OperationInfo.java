/*
 * Settings for one operation button on a user task: an identifier, display names, and five
 * independent flags saying which kinds of user may use it. All flags start false, and several may
 * be true at once.
 */
package com.selvetec.wcp.engine.flow.model;

import java.io.Serializable;

/**
 * 用户任务节点上的操作按钮设置
 */
public class OperationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 操作唯一标识ID（如 btnComplate、btnRollBack）
     */
    private String operationId;

    /**
     * 操作名称
     */
    private String operationName;

    /**
     * 其他名称（显示名称）
     */
    private String operationOtherName;

    /**
     * 经办人可用
     */
    private boolean operator;

    /**
     * 读者可用
     */
    private boolean reader;

    /**
     * 管理员可用
     */
    private boolean admin;

    /**
     * 创建人可用
     */
    private boolean creator;

    /**
     * 已办人可用
     */
    private boolean dealed;

    public String getOperationId() {
        return operationId;
    }

    public void setOperationId(String operationId) {
        this.operationId = operationId;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationOtherName() {
        return operationOtherName;
    }

    public void setOperationOtherName(String operationOtherName) {
        this.operationOtherName = operationOtherName;
    }

    /**
     * Each flag is a plain field with no link to the others. Setting one never changes another, so
     * callers must check every role they care about.
     */
    public boolean isOperator() {
        return operator;
    }

    public void setOperator(boolean operator) {
        this.operator = operator;
    }

    public boolean isReader() {
        return reader;
    }

    public void setReader(boolean reader) {
        this.reader = reader;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isCreator() {
        return creator;
    }

    public void setCreator(boolean creator) {
        this.creator = creator;
    }

    public boolean isDealed() {
        return dealed;
    }

    public void setDealed(boolean dealed) {
        this.dealed = dealed;
    }
}
