/*
 * Maps a top-level menu row of sys_menu, which MenuItem rows reference by menuId. Its display is
 * described by three Boolean flags for permission, built-in and enabled state, a permission name,
 * and a sort number. The class stores these values and applies none of them.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 系统菜单（门户顶部的一级菜单，下挂菜单项 MenuItem）.
 *
 * @Title: Menu
 */
@TableName(value = "sys_menu")
public class Menu implements Serializable {

    /**
     * A fixed serial version keeps serialized menus compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 菜单ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long menuId;
    /**
     * 菜单名称
     */
    private String menuName;
    /**
     * 是否按权限显示
     */
    private Boolean isPermission;
    /**
     * 权限标识
     */
    private String permissionName;
    /**
     * 是否系统内置菜单
     */
    private Boolean isStatic;
    /**
     * 是否启用
     */
    private Boolean state;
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
     * 修改时间
     */
    private Date modifyTime;

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * Named getIsPermission so that the JavaBeans property matches the field isPermission. Because
     * this is a Boolean wrapper, checking it with Boolean.TRUE.equals avoids the
     * NullPointerException that unboxing a null would raise.
     */
    public Boolean getIsPermission() {
        return isPermission;
    }

    public void setIsPermission(Boolean isPermission) {
        this.isPermission = isPermission;
    }

    public String getPermissionName() {
        return permissionName;
    }

    /**
     * Accepted whatever the permission flag says, so a name can be stored on a menu whose flag is
     * false or null.
     */
    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public Boolean getIsStatic() {
        return isStatic;
    }

    /**
     * Only stores the built-in flag; this setter does not stop a built-in menu from being changed
     * or removed.
     */
    public void setIsStatic(Boolean isStatic) {
        this.isStatic = isStatic;
    }

    /**
     * A Boolean wrapper, so a stored null is neither enabled nor disabled here;
     * Boolean.TRUE.equals(getState()) would treat null as disabled.
     */
    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    /**
     * An Integer wrapper, so an unset order is null rather than 0.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Date getCreateTime() {
        return createTime;
    }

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

    /**
     * Named modifyTime rather than lastModifyTime; it returns the held Date reference.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
