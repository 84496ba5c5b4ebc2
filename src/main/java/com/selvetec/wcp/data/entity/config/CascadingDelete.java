/*
 * Mutable MyBatis-Plus entity bound to table cnf_cascading_delete. Each row links a module's main
 * table to a cascading module and table through a condition string. Fields are reached only
 * through getter and setter pairs, which store and return values unchanged with no checks.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 级联删除配置：删除模块数据时，按条件一并删除下级表中关联的数据
 *
 * @Title: CascadingDelete
 */
@TableName(value = "cnf_cascading_delete")
public class CascadingDelete implements Serializable {

    /**
     * An explicit serialVersionUID keeps serialized instances readable after compatible field
     * changes, instead of relying on a UID computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 级联删除配置ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long id;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 主表ID
     */
    private Long tableId;
    /**
     * 主表名称
     */
    private String tableName;
    /**
     * 级联模块ID
     */
    private Long cascadingModuleId;
    /**
     * 级联表ID
     */
    private Long cascadingTableId;
    /**
     * 级联条件（主表别名a，级联表别名b，如 a.id=b.parent_id）
     */
    private String cascadingCondition;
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
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus generates the value on
     * insert when it is still null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    /**
     * tableName is stored beside tableId, and nothing here keeps the two consistent; setting one
     * does not update the other.
     */
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Long getCascadingModuleId() {
        return cascadingModuleId;
    }

    public void setCascadingModuleId(Long cascadingModuleId) {
        this.cascadingModuleId = cascadingModuleId;
    }

    public Long getCascadingTableId() {
        return cascadingTableId;
    }

    public void setCascadingTableId(Long cascadingTableId) {
        this.cascadingTableId = cascadingTableId;
    }

    /**
     * Returns the condition text exactly as stored, with no parsing or alias check in this class.
     */
    public String getCascadingCondition() {
        return cascadingCondition;
    }

    public void setCascadingCondition(String cascadingCondition) {
        this.cascadingCondition = cascadingCondition;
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
     * Dates are kept by reference, not copied, so changing the returned Date changes this entity
     * too.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
