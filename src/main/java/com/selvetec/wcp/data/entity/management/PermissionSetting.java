/*
 * Holds one row of sys_permission_setting, which grants a role a single permission given both as a
 * numeric permissionId and as the string permissionName. It is a plain MyBatis-Plus bean with a
 * generated id and no logic.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 角色功能权限：角色持有的一个权限标识.
 *
 * @Title: PermissionSetting
 */
@TableName(value = "sys_permission_setting")
public class PermissionSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 记录ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 角色ID
     */
    private Long roleId;
    /**
     * 权限ID（系统内置权限或 cnf_permission 的权限）
     */
    private Long permissionId;
    /**
     * 权限标识（Shiro 校验用）
     */
    private String permissionName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public Long getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(Long permissionId) {
        this.permissionId = permissionId;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /**
     * permissionName is stored beside permissionId and is not derived from it, so the two can
     * drift apart if only one is updated.
     */
    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }
}
