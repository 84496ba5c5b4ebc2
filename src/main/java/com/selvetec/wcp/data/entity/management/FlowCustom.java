/*
 * Maps one row of sys_flow_custom through MyBatis-Plus. It stores, per tableId, keyId and flowId,
 * a user task's id and name, a skip-enabled flag, default user ids and names, a sort number and
 * audit fields. Three more fields, allowSkip, roleIdsRange and multiSelect, are marked exist =
 * false, so they live only on the object and in serialized payloads and are left out of generated
 * SQL. The class has only fields and accessors.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * 流程自定义实体类
 */
@TableName("sys_flow_custom")
public class FlowCustom {
    /**
     * 自定义节点ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long flowCustomId;

    /**
     * 表ID
     */
    private Long tableId;

    /**
     * 关键词ID
     */
    private Long keyId;

    /**
     * 流程ID
     */
    private Long flowId;

    /**
     * 任务ID
     */
    private String userTaskId;

    /**
     * 任务名称
     */
    private String userTaskName;

    /**
     * 是否启用跳过
     */
    private boolean enableSkip;

    /**
     * 默认办理人ID
     */
    private String defaultUserIds;

    /**
     * 默认办理人
     */
    private String defaultUserNames;

    /**
     * 排序字段
     */
    private Integer sortNum;

    /**
     * 创建人ID
     */
    private Long createUserId;

    /**
     * 创建人姓名
     */
    private String createUserName;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 修改时间
     */
    private Date lastModifyTime;

    /**
     * 是否允许跳过
     */
    @TableField(exist = false)
    private boolean allowSkip;

    /**
     * 角色ID范围
     */
    @TableField(exist = false)
    private String roleIdsRange;

    /**
     * 是否多选
     */
    @TableField(exist = false)
    private boolean multiSelect;

    /**
     * flowCustomId is filled by ID_WORKER with a generated 64-bit id on insert when it is null.
     */
    public Long getFlowCustomId() {
        return flowCustomId;
    }

    public void setFlowCustomId(Long flowCustomId) {
        this.flowCustomId = flowCustomId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Long getFlowId() {
        return flowId;
    }

    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }

    public String getUserTaskId() {
        return userTaskId;
    }

    public void setUserTaskId(String userTaskId) {
        this.userTaskId = userTaskId;
    }

    public String getUserTaskName() {
        return userTaskName;
    }

    public void setUserTaskName(String userTaskName) {
        this.userTaskName = userTaskName;
    }

    /**
     * enableSkip is a primitive boolean, so an unset object reports false rather than null. Even
     * with the get prefix, bean introspection maps this accessor to the property enableSkip.
     */
    public boolean getEnableSkip() {
        return enableSkip;
    }

    public void setEnableSkip(boolean enableSkip) {
        this.enableSkip = enableSkip;
    }

    public String getDefaultUserIds() {
        return defaultUserIds;
    }

    public void setDefaultUserIds(String defaultUserIds) {
        this.defaultUserIds = defaultUserIds;
    }

    public String getDefaultUserNames() {
        return defaultUserNames;
    }

    public void setDefaultUserNames(String defaultUserNames) {
        this.defaultUserNames = defaultUserNames;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * allowSkip is separate from enableSkip, and neither accessor reads the other. Since it is not
     * a column, it is false on every object loaded by generated queries until a caller sets it.
     */
    public boolean getAllowSkip() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    /**
     * Boxed Integer, so an unset sortNum is null, and comparing it by unboxing throws
     * NullPointerException.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    /**
     * Not persisted; it holds whatever string a caller puts here, and nothing here parses it.
     */
    public String getRoleIdsRange() {
        return roleIdsRange;
    }

    public void setRoleIdsRange(String roleIdsRange) {
        this.roleIdsRange = roleIdsRange;
    }

    /**
     * Not persisted; primitive, so it is false until set.
     */
    public boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }
}
