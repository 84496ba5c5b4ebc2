/*
 * Holds one row of sys_role: a role's name, display name, default and built-in flags, sort number,
 * and its creation and change audit fields. It is a plain MyBatis-Plus bean whose roleId is
 * generated on insert while null; the setters store values unchanged and nothing here reads them.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 角色.
 *
 * @Title: Role
 */
@TableName(value = "sys_role")
public class Role implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 角色ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long roleId;
    /**
     * 角色名称（唯一标识）
     */
    private String roleName;
    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 是否默认角色（新用户自动加入，1 是）
     */
    private Integer isDefault;
    /**
     * 是否系统内置角色（1 是，初始化数据时保留）
     */
    private Integer isStatic;
    /**
     * 排序号
     */
    private Integer sortNum;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 最后修改时间
     */
    private Date lastModifyTime;

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * This class does not enforce that roleName is unique.
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    /**
     * isDefault and isStatic may be null as well as 0 or 1; this class sets no default.
     */
    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Integer getIsStatic() {
        return isStatic;
    }

    public void setIsStatic(Integer isStatic) {
        this.isStatic = isStatic;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    /**
     * sortNum has no default and is not used for ordering within this class.
     */
    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * createTime and lastModifyTime hold the Date objects passed in, not copies.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    /**
     * lastModifyTime is not refreshed by the other setters; it changes only when set here.
     */
    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
