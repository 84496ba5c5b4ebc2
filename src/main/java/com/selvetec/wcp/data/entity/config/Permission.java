/*
 * Maps one row of cnf_permission and also serves as an in-memory permission node. Stored rows form
 * a tree through parentId. subPermissions is left out of table mapping by @TableField(exist =
 * false), so a permission can carry its children directly in memory. The constructors that take
 * arguments fill only ID, name, display name, type and, optionally, children; every other field
 * stays null.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 权限项；系统内置权限（SystemPermissions）不存库，带子权限列表
 *
 * @Title: Permission
 */
@TableName(value = "cnf_permission")
public class Permission implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 权限ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long permissionId;
    /**
     * 上级权限ID，顶级为0
     */
    private Long parentId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 权限标识
     */
    private String permissionName;
    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 权限类型（DEFAULT、MODULE、OPERATION 等）
     */
    private String permissionType;
    /**
     * 排序号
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
     * 最后修改时间
     */
    private Date lastModifyTime;
    /**
     * 子权限（仅系统内置权限使用）
     */
    @TableField(exist = false)
    private List<Permission> subPermissions;

    /**
     * Leaves every field null. All other fields must be filled later through setters.
     */
    public Permission() {
    }

    /**
     * 系统内置权限
     *
     * @param permissionId   权限ID
     * @param permissionName 权限标识
     * @param displayName    显示名称
     * @param permissionType 权限类型
     */
    public Permission(Long permissionId, String permissionName, String displayName, String permissionType) {
        // Only these four fields are assigned. parentId, moduleId, sortNum and the audit fields
        // stay null, so code reading them from an instance built this way must allow for null.
        this.permissionId = permissionId;
        this.permissionName = permissionName;
        this.displayName = displayName;
        this.permissionType = permissionType;
    }

    /**
     * 带子权限的系统内置权限
     *
     * @param permissionId   权限ID
     * @param permissionName 权限标识
     * @param displayName    显示名称
     * @param permissionType 权限类型
     * @param subPermissions 子权限
     */
    public Permission(Long permissionId, String permissionName, String displayName, String permissionType,
                      List<Permission> subPermissions) {
        // Calls the four-argument constructor first, then keeps the given list reference itself,
        // not a copy. Later changes to that list show through getSubPermissions, and passing null
        // leaves it null.
        this(permissionId, permissionName, displayName, permissionType);
        this.subPermissions = subPermissions;
    }

    public Long getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(Long permissionId) {
        this.permissionId = permissionId;
    }

    /**
     * parentId is a boxed Long, and the field comment marks the top level with 0. Test it with
     * equals, because == on Long objects only matches cached values from -128 to 127.
     */
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * permissionType is free text, with values such as DEFAULT, MODULE or OPERATION per the field
     * comment. The setter accepts any string.
     */
    public String getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }

    /**
     * sortNum is a boxed Integer that may be null, for example on instances built by the argument
     * constructors. Comparators must handle null.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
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
     * Returns the stored list itself, or null when none was set. Rows loaded from the table leave
     * it null, because the field is excluded from mapping.
     */
    public List<Permission> getSubPermissions() {
        return subPermissions;
    }

    /**
     * Replaces only the reference. The list is neither copied nor written to the table.
     */
    public void setSubPermissions(List<Permission> subPermissions) {
        this.subPermissions = subPermissions;
    }
}
