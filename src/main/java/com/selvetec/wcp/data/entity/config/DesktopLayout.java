/*
 * Holds one desktop layout record as a plain mutable bean that MyBatis-Plus maps to the
 * cnf_desktop_layout table. Each private field is read and written through a matching getter and
 * setter with no checks, conversion or defaults, so every value, null included, passes through
 * unchanged. The key is filled by the ID_WORKER strategy, and nothing in this class fills the
 * creator and time fields.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 桌面布局实体类
 * </p>
 *
 */
@TableName("cnf_desktop_layout")
public class DesktopLayout implements Serializable {

    /**
     * Fixed at 1L so Java serialization treats instances as compatible; changing it makes
     * previously serialized layouts fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key; with IdType.ID_WORKER, MyBatis-Plus assigns a generated 64-bit number on insert
     * when the field is still null, so callers normally leave it unset for new rows.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long layoutId;

    /** 名称 */
    private String layoutName;

    /** 启用状态 */
    private Boolean enablingState;

    /** 打开类型 */
    private String openType;

    /**
     * Has no accompanying comment and nothing here reads it; like the other strings, it is stored
     * as given, with no check against a fixed set of values.
     */
    private String layoutType;

    /** 背景颜色 */
    private String backgroundColor;

    /** 背景图片 */
    private String backgroundPicture;

    /** 外链地址 */
    private String externalChain;

    /** 排序编号 */
    private Integer sortNum;

    /** 启用权限 */
    private Boolean enablePermission;

    /** 权限名称 */
    private String permissionName;

    /** 布局行数 */
    private Integer layoutRowNumber;

    /** 创建人ID */
    private Long createUserId;

    /** 创建人姓名 */
    private String createUserName;

    /** 创建时间 */
    private Date createTime;

    /** 最后修改时间 */
    private Date modifyTime;

    /**
     * Declared as a String with no parsing here, so any structure inside it is opaque to this
     * class and is stored and returned exactly as set.
     */
    private String rowLayout;

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    /**
     * Boolean wrapper rather than boolean, so there are three states: true, false, and null for an
     * unset value; callers unboxing it must handle null.
     */
    public Boolean getEnablingState() {
        return enablingState;
    }

    public void setEnablingState(Boolean enablingState) {
        this.enablingState = enablingState;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundPicture() {
        return backgroundPicture;
    }

    public void setBackgroundPicture(String backgroundPicture) {
        this.backgroundPicture = backgroundPicture;
    }

    public String getExternalChain() {
        return externalChain;
    }

    public void setExternalChain(String externalChain) {
        this.externalChain = externalChain;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Boolean getEnablePermission() {
        return enablePermission;
    }

    public void setEnablePermission(Boolean enablePermission) {
        this.enablePermission = enablePermission;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public Integer getLayoutRowNumber() {
        return layoutRowNumber;
    }

    public void setLayoutRowNumber(Integer layoutRowNumber) {
        this.layoutRowNumber = layoutRowNumber;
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
     * Returns the same Date object that was stored, not a copy, so changing the returned value
     * changes this entity too.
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

    public String getRowLayout() {
        return rowLayout;
    }

    public void setRowLayout(String rowLayout) {
        this.rowLayout = rowLayout;
    }

    public String getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }
}
