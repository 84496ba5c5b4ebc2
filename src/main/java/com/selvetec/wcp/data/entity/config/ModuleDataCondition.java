/*
 * Maps one row of cnf_module_data_condition: a named SQL condition attached to a module by
 * moduleId, plus creator and last-modifier audit fields. Every accessor stores or returns its
 * field unchanged. Nothing here fills the audit fields or checks any value, so callers must set
 * them before saving.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 模块数据权限条件
 *
 * @Title: ModuleDataCondition
 */
@TableName(value = "cnf_module_data_condition")
public class ModuleDataCondition implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 条件ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long conditionId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 条件名称
     */
    private String conditionName;
    /**
     * 条件SQL
     */
    private String conditionSql;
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
     * 最后修改人ID
     */
    private Long lastModifyUserId;
    /**
     * 最后修改人姓名
     */
    private String lastModifyUserName;
    /**
     * 最后修改时间
     */
    private Date lastModifyTime;

    /**
     * Primary key. If it is still null at insert, MyBatis-Plus's ID_WORKER strategy generates a
     * distributed numeric ID, so new rows need not set it.
     */
    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * moduleId is a boxed Long, so compare it with equals. Using == only matches cached values
     * from -128 to 127.
     */
    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getConditionName() {
        return conditionName;
    }

    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }

    /**
     * Returns the SQL condition text exactly as stored. This entity does no parsing or checking of
     * it.
     */
    public String getConditionSql() {
        return conditionSql;
    }

    public void setConditionSql(String conditionSql) {
        this.conditionSql = conditionSql;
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

    /**
     * createTime and lastModifyTime are mutable java.util.Date objects. The getters return the
     * stored instance itself, so changing the returned Date also changes this entity.
     */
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

    /**
     * Name fields are stored as plain text beside their user IDs. Setting an ID does not update
     * the matching name, so callers must set both.
     */
    public String getLastModifyUserName() {
        return lastModifyUserName;
    }

    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
