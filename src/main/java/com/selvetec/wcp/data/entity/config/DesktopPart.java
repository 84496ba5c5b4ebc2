/*
 * Holds one desktop part record as a plain mutable bean that MyBatis-Plus maps to the
 * cnf_desktop_part table. Each field is read and written through a matching accessor with no
 * validation or conversion, so URL, SQL and template text are kept exactly as set. Height, width
 * and the open-window sizes are Strings, so their format is never checked here. The key comes from
 * the ID_WORKER strategy, and creator and time fields are filled only through their setters as far
 * as this class shows.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 桌面部件实体类
 * </p>
 *
 */
@TableName("cnf_desktop_part")
public class DesktopPart implements Serializable {

    /**
     * Kept at 1L; altering it breaks deserialization of instances serialized under the old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primary key generated by the ID_WORKER strategy on insert when left null; set it yourself
     * only to update or look up an existing part.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long partId;

    /** 名称 */
    private String partName;

    /** 高度 */
    private String partHeight;

    /** 宽度 */
    private String partWidth;

    /** 工具提示 */
    private String partTips;

    /** 部件描述 */
    private String partDescription;

    /** 显示内容类型 */
    private String displayContentType;

    /** 渲染类型 */
    private String renderType;

    /**
     * Template text stored verbatim; nothing here escapes or validates it, so whatever renders it
     * receives exactly what was saved.
     */
    private String htmlTemplate;

    /**
     * Kept as an opaque string; this class neither checks nor resolves what it names.
     */
    private String dataTable;

    /**
     * Field and accessor names are used as they stand; MyBatis-Plus derives the column name from
     * this field name, so renaming it changes which column is read and written.
     */
    private String wepPageContent;

    /** 数据来源类型 */
    private String dataSourcesType;

    /**
     * 模块Id
     */
    private Long moduleId;

    /**
     * 模块名称
     */
    private String moduleName;

    /** 视图ID */
    private Long viewId;

    /** 系统数据类型 */
    private String systemDataType;

    /**
     * Primitive int, unlike the wrapper types around it: it can never be null, and a new part
     * reads 0 until setTopNum is called.
     */
    private int topNum;

    /**
     * Free-form string with no comment and nothing here that reads it; any allowed values are not
     * enforced by this class.
     */
    private String handleType;

    /** SQL语句 */
    private String sqlStatement;

    /** 隐藏标题栏 */
    private Boolean enableHideTitleBar;

    /** 启用图标 */
    private Boolean enableIcon;

    /**
     * Stored regardless of enableIcon; the class does not tie this value to that flag, so callers
     * must keep the two consistent.
     */
    private String icon;

    /** 启用更多 */
    private Boolean enableMore;

    /** 工具提示 */
    private String moreTips;

    /** 链接地址 */
    private String moreUrl;

    /** 启用刷新 */
    private Boolean enableRefresh;

    /** 启用添加 */
    private Boolean enableAdd;

    /** 添加按钮链接 */
    private String addUrl;

    /** 启用权限 */
    private Boolean enablePermission;

    /** 权限名称 */
    private String permissionName;

    /** 打开方式 */
    private String openType;

    /** 打开窗口宽度 */
    private String openWidth;

    /** 打开窗口高度 */
    private String openHeight;

    /** 创建人ID */
    private Long createUserId;

    /** 创建人姓名 */
    private String createUserName;

    /** 创建时间 */
    private Date createTime;

    /** 最后修改时间 */
    private Date modifyTime;

    /** 启用统计 */
    private Boolean enableTotal;

    /**
     * Kept as a String, while partId, moduleId, viewId and createUserId are Long; it is stored
     * exactly as given, with no parsing into a number.
     */
    private String totalId;

    public Long getPartId() {
        return partId;
    }

    public void setPartId(Long partId) {
        this.partId = partId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartHeight() {
        return partHeight;
    }

    public void setPartHeight(String partHeight) {
        this.partHeight = partHeight;
    }

    public String getPartWidth() {
        return partWidth;
    }

    public void setPartWidth(String partWidth) {
        this.partWidth = partWidth;
    }

    public String getPartTips() {
        return partTips;
    }

    public void setPartTips(String partTips) {
        this.partTips = partTips;
    }

    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    public void setHtmlTemplate(String htmlTemplate) {
        this.htmlTemplate = htmlTemplate;
    }

    public String getDataTable() {
        return dataTable;
    }

    public void setDataTable(String dataTable) {
        this.dataTable = dataTable;
    }

    public String getWepPageContent() {
        return wepPageContent;
    }

    public void setWepPageContent(String wepPageContent) {
        this.wepPageContent = wepPageContent;
    }

    public String getPartDescription() {
        return partDescription;
    }

    public void setPartDescription(String partDescription) {
        this.partDescription = partDescription;
    }

    public String getDisplayContentType() {
        return displayContentType;
    }

    public void setDisplayContentType(String displayContentType) {
        this.displayContentType = displayContentType;
    }

    public String getRenderType() {
        return renderType;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }

    public String getDataSourcesType() {
        return dataSourcesType;
    }

    public void setDataSourcesType(String dataSourcesType) {
        this.dataSourcesType = dataSourcesType;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getSystemDataType() {
        return systemDataType;
    }

    public void setSystemDataType(String systemDataType) {
        this.systemDataType = systemDataType;
    }

    public String getHandleType() {
        return handleType;
    }

    public void setHandleType(String handleType) {
        this.handleType = handleType;
    }

    /**
     * Returns the saved SQL text as-is; this class does no parsing, parameter binding or
     * validation of it.
     */
    public String getSqlStatement() {
        return sqlStatement;
    }

    public void setSqlStatement(String sqlStatement) {
        this.sqlStatement = sqlStatement;
    }

    /**
     * Boolean wrapper, so null is possible in addition to true and false; the same holds for every
     * enable flag in this class.
     */
    public Boolean getEnableHideTitleBar() {
        return enableHideTitleBar;
    }

    public void setEnableHideTitleBar(Boolean enableHideTitleBar) {
        this.enableHideTitleBar = enableHideTitleBar;
    }

    public Boolean getEnableIcon() {
        return enableIcon;
    }

    public void setEnableIcon(Boolean enableIcon) {
        this.enableIcon = enableIcon;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getEnableMore() {
        return enableMore;
    }

    public void setEnableMore(Boolean enableMore) {
        this.enableMore = enableMore;
    }

    public String getMoreTips() {
        return moreTips;
    }

    public void setMoreTips(String moreTips) {
        this.moreTips = moreTips;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }

    public Boolean getEnableRefresh() {
        return enableRefresh;
    }

    public void setEnableRefresh(Boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public Boolean getEnableAdd() {
        return enableAdd;
    }

    public void setEnableAdd(Boolean enableAdd) {
        this.enableAdd = enableAdd;
    }

    public String getAddUrl() {
        return addUrl;
    }

    public void setAddUrl(String addUrl) {
        this.addUrl = addUrl;
    }

    public Boolean getEnablePermission() {
        return enablePermission;
    }

    /**
     * Only stores the flag; permissionName is not cleared or required when it changes.
     */
    public void setEnablePermission(Boolean enablePermission) {
        this.enablePermission = enablePermission;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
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
     * Hands back the stored Date reference itself, so mutating the result alters this part's
     * creation time.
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

    /**
     * Returns 0 rather than null when no value was set, because the field is a primitive.
     */
    public int getTopNum() {
        return topNum;
    }

    public void setTopNum(int topNum) {
        this.topNum = topNum;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getOpenWidth() {
        return openWidth;
    }

    public void setOpenWidth(String openWidth) {
        this.openWidth = openWidth;
    }

    public String getOpenHeight() {
        return openHeight;
    }

    public void setOpenHeight(String openHeight) {
        this.openHeight = openHeight;
    }

    /**
     * Static, so it belongs to the class rather than to any part; it only exposes the constant 1L.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public Boolean getEnableTotal() {
        return enableTotal;
    }

    public void setEnableTotal(Boolean enableTotal) {
        this.enableTotal = enableTotal;
    }

    public String getTotalId() {
        return totalId;
    }

    /**
     * Accepts any string, including null or empty, without checking that it refers to anything.
     */
    public void setTotalId(String totalId) {
        this.totalId = totalId;
    }
}
