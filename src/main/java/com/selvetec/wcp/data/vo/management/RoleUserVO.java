/*
 * Carries one role-membership row with the role name and the member's real name joined in, so
 * member lists can be shown without separate lookups.
 */
package com.selvetec.wcp.data.vo.management;

/**
 * 角色成员（sys_role_user 关联 sys_role、sys_account）
 */
public class RoleUserVO {
    /**
     * This is the key of the membership row itself, distinct from roleId and userId.
     */
    private Long id;
    private Long roleId;
    private String roleName;
    private Long userId;
    private String trueName;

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
    public String getRoleName() {
        return roleName;
    }
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public String getTrueName() {
        return trueName;
    }
    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }
}
