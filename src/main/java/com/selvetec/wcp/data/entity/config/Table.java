/*
 * Maps one row of cnf_table, the configuration record for a business table. It holds the table
 * name, display name, primary key column, a title column shown in business logs, and the owning
 * module by ID and name. Two flags mark main-table status and whether the physical table is still
 * uncreated. Accessors pass values straight through with no checks.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 业务表
 *
 * @Title: Table
 */
@TableName(value = "cnf_table")
public class Table implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 表ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long tableId;
    /**
     * 表名
     */
    private String tableName;
    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 主键字段名
     */
    private String primaryKey;
    /**
     * 标题字段（业务日志显示用）
     */
    private String keyword;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 是否模块主表
     */
    private Boolean enableSetMainTable;
    /**
     * 是否尚未在数据库中创建
     */
    private Boolean notCreated;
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
    private Date modifyTime;

    /**
     * Primary key. When it is null at insert, MyBatis-Plus's ID_WORKER strategy generates a
     * distributed numeric ID.
     */
    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    /**
     * tableName, primaryKey and keyword hold database identifiers as plain text. Nothing here
     * checks that such a table or column exists.
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * moduleName is stored separately from moduleId. Updating one does not change the other.
     */
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Both flags are boxed Booleans and may be null. Unboxing a null throws NullPointerException,
     * so test with Boolean.TRUE.equals(...).
     */
    public Boolean getEnableSetMainTable() {
        return enableSetMainTable;
    }

    public void setEnableSetMainTable(Boolean enableSetMainTable) {
        this.enableSetMainTable = enableSetMainTable;
    }

    /**
     * notCreated reads inverted: true means the physical table is still absent, so the check for
     * an existing table is Boolean.FALSE.equals(getNotCreated()).
     */
    public Boolean getNotCreated() {
        return notCreated;
    }

    public void setNotCreated(Boolean notCreated) {
        this.notCreated = notCreated;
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

    /**
     * createTime and modifyTime are mutable Dates. The getters return the stored instance, not a
     * copy, so changes to it show up in this entity.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
