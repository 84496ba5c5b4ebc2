/*
 * Maps one menu item row of sys_menuitem. Items belong to a Menu through menuId and nest under one
 * another through parentId, while itemCode records the same nesting as a dotted string. A type
 * string sits beside two kinds of target, moduleId with viewId and a url, and openType with a
 * width and height describes how the item opens. All these fields are independent here, and none
 * is checked against another.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 菜单项，以 parentId 组成树，itemCode 为层级编码（如 0001.0002）.
 *
 * @Title: MenuItem
 */
@TableName(value = "sys_menuitem")
public class MenuItem implements Serializable {

    /**
     * A fixed serial version keeps serialized items compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 菜单项ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long itemId;
    /**
     * 所属菜单ID
     */
    private Long menuId;
    /**
     * 上级菜单项ID，顶级为0
     */
    private Long parentId;
    /**
     * 层级编码
     */
    private String itemCode;
    /**
     * 菜单项名称
     */
    private String itemName;
    /**
     * 图标样式
     */
    private String icon;
    /**
     * 菜单项类型（0 无链接，1 内置视图链接，2 自定义链接）
     */
    private String menuitemType;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 视图ID
     */
    private Long viewId;
    /**
     * 自定义链接
     */
    private String url;
    /**
     * 打开方式（0 页签，1 新窗口，2 弹出层）
     */
    private String openType;
    /**
     * 弹出层宽度
     */
    private Integer openWidth;
    /**
     * 弹出层高度
     */
    private Integer openHeight;
    /**
     * 是否默认打开
     */
    private Boolean defaultOpened;
    /**
     * 是否按权限显示
     */
    private Boolean isPermission;
    /**
     * 权限标识
     */
    private String permissionName;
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

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * Does not check that a parent item shares the same menuId, so a tree can span menus if
     * callers allow it.
     */
    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * parentId and itemCode describe the same position twice and are set separately. Moving an
     * item therefore means updating both, or a tree built from parentId and one ordered by
     * itemCode will disagree.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getItemCode() {
        return itemCode;
    }

    /**
     * For a code in the dotted form shown on the class, such as 0001.0002, the two four-digit
     * segments give depth 2 and the parent code is the part before the last dot, 0001. Zero
     * padding makes text order match number order, so 0001.0002 sorts before 0001.0010.
     */
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMenuitemType() {
        return menuitemType;
    }

    /**
     * Setting a new type does not clear moduleId, viewId or url, so values from a former type stay
     * on the row.
     */
    public void setMenuitemType(String menuitemType) {
        this.menuitemType = menuitemType;
    }

    /**
     * A Long wrapper that stays null unless set, whatever the item type is.
     */
    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * It is not checked that the view belongs to moduleId.
     */
    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stored as given, with no format check, and it is kept even when the type is not a custom
     * link.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpenType() {
        return openType;
    }

    /**
     * A string like menuitemType, so an unlisted value is accepted unchanged.
     */
    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public Integer getOpenWidth() {
        return openWidth;
    }

    /**
     * An Integer wrapper with no unit or range check, so a caller must handle null, zero or a
     * negative width before using it as a size.
     */
    public void setOpenWidth(Integer openWidth) {
        this.openWidth = openWidth;
    }

    public Integer getOpenHeight() {
        return openHeight;
    }

    /**
     * Same as the width: null unless set, with no range check.
     */
    public void setOpenHeight(Integer openHeight) {
        this.openHeight = openHeight;
    }

    /**
     * A Boolean wrapper, so null must be handled before unboxing, and several items can be marked
     * as opened by default.
     */
    public Boolean getDefaultOpened() {
        return defaultOpened;
    }

    public void setDefaultOpened(Boolean defaultOpened) {
        this.defaultOpened = defaultOpened;
    }

    /**
     * Named so that the bean property matches the field isPermission; a null flag needs
     * Boolean.TRUE.equals to avoid an unboxing error.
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

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    /**
     * An Integer wrapper, so an unset order is null, and it orders only items that share a parent
     * if callers sort that way.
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
     * Named modifyTime, as in Menu; it returns the held Date reference, not a copy.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
