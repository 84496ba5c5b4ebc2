/*
 * Carries a user's identity and department, and during a password change it also carries the old
 * and new passwords. Every field is a plain holder with no checks.
 */
package com.selvetec.wcp.data.vo.management;

/**
 * 用户VO：用户的基本信息，以及修改密码时提交的旧密码、新密码
 * (web.model.UserVO 在此基础上加上令牌和移动端模块)
 */
public class UserVO {

    /**
     * 用户ID
     */
    private Long userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 姓名
     */
    private String trueName;

    /**
     * 部门ID
     */
    private Long deptId;

    /**
     * 部门名称
     */
    private String deptName;

    /**
     * 密码（修改密码时为旧密码）
     */
    private String password;

    /**
     * 新密码
     */
    private String newPassword;

    /**
     * This is a boxed Long, so an unset id is null rather than 0.
     */
    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * This holds whatever text the caller set, and nothing in this class hashes or clears it.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
