/*
 * Holds one row of the cnf_view table through MyBatis-Plus. Each row stores a view's SQL
 * fragments, paging, row-click and form-opening settings, search defaults, category navigation,
 * tooltip, tree, grouping, permission and audit values. Every getter and setter only reads or
 * assigns its field, with no checks or defaults. Every wrapper-typed field is therefore null until
 * something sets it. The class has no logic of its own: callers fill it, and the mapper persists
 * it, generating viewId on insert when it is still null.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 视图表
 * </p>
 *
 */
@TableName("cnf_view")
public class View implements Serializable {

    //Fields
    @TableId(type = IdType.ID_WORKER)
    private Long viewId;
    /**
     * Plain Long with no mapping annotation tying it to another entity, so the link to a module is
     * kept only by the code that sets it.
     */
    private Long moduleId; //模块id
    private String viewName; //视图名称
    /**
     * Integer code with no constants or checks in this class; which values are valid, and what
     * each selects, is decided by the code that reads it.
     */
    private Integer dataSourceType;
    private String mainTableName;//主表名称
    private Long mainTableId;//主表ID
    private String relationTableNames;//关联表名称
    /**
     * This field, sqlFrom, sqlWhere, sqlGroupColumns and sqlOrder hold query fragments as raw
     * strings. Nothing here joins, escapes or checks them, so any assembly into a statement
     * happens in the code that reads them.
     */
    private String sqlSelect;
    private String sqlFrom;
    private String sqlWhere;
    private String sqlGroupColumns;
    private String sqlOrder;
    private Boolean enablePagination;// 是否启用分页
    /**
     * Boolean wrapper like the other flags: it may be null, which is distinct from false.
     */
    private Boolean enableDefineConfig;
    private String paginationType;// 分页方式
    /**
     * Page size and page list are kept as text, not numbers, so any parsing into integers, and any
     * handling of a non-numeric value, is left to the reader.
     */
    private String pageSize;
    private String pageList;
    /**
     * Integer code with no constants or range checks in this class; how each value is handled is
     * decided by the code that reads it.
     */
    private Integer rowClickEventType;
    private Integer openMode;//表单打开方式
    /**
     * Free-form script text stored as is; nothing in this class validates or runs it.
     */
    private String customRunJs;
    private String openWindowTitle;//弹出窗口标题
    private Integer openUrlType;//地址打开方式
    private Integer openUrlWidth;// 弹出窗口宽度
    private Integer openUrlHeight;// 弹出窗口高度
    private Boolean enableCustomType;//是否开启自定义地址
    private String openCustomUrl;//自定义地址
    private String openFormName; //打开表单名称
    /**
     * Id companion to openFormName. The two are set independently, so nothing here keeps them
     * consistent.
     */
    private Long openFormId;
    private String defaultFormParams;//默认表单参数
    private String defaultSearchFields;// 默认显示筛选方式
    private String defaultSearchPrompt;
    private String defaultSearchTextReplace;// 筛选条件换行处理
    private String idField;
    private Boolean enableCustomStyle;// 是否开启自定义样式
    private Boolean enableNavClassify;// 是否开启分类导航
    /**
     * Stores several category ids as a single string, paired with navClassifyNames. No separator
     * or parsing is defined here, so both strings must be written and read with the same
     * convention by their users.
     */
    private String navClassifyIds;
    private String navClassifyNames;
    /**
     * A single Long id with its display name in the next field. The pair is set through separate
     * setters and is not kept in sync by this class.
     */
    private Long defExpandNavClassifyId;
    private String defExpandNavClassifyName;
    private String defSelectNavClassifyItem;
    private Boolean enableTooltip;// 是否启用工具提示
    /**
     * Primitive int, unlike the other numeric settings, so a new instance reports 0 rather than
     * null and it cannot express "unset".
     */
    private int tooltipType;// 工具提示类型
    private String tooltipClass;//工具提示样式
    private String tooltipContent;//工具提示内容
    private String customStyleJs;// 自定义样式Js
    private Boolean enableCustomProperty;// 是否开启自定义属性
    private Integer listStyleType;// 视图列表样式
    /**
     * Integer code chosen together with detailUrl; what each code means is not defined in this
     * class.
     */
    private Integer detailType;
    private String detailUrl;
    private String targetModuleName;
    private Long targetModuleId;// 关联ID
    private String targetRelationColumnName;// 关联相关字段值
    private String localRelationColumnName;// 本地相关字段值
    private Long targetViewId;// 关联视图ID
    private String targetViewName;// 关联视图名称
    /**
     * Names a column as text. Nothing here checks that it exists in the tables named by
     * mainTableName or relationTableNames.
     */
    private String groupColumnName;
    private String groupTitleStyle;
    private String treeParentColumnName; // 树形结构关联本表父id字段名
    private String treeNodeColumnName; // 树形结构关联本表当前节点字段名
    /**
     * Text for a tree node's icon, stored alongside the two tree column names above; all three are
     * plain strings with no cross-checks.
     */
    private String treeNodeIconCls;
    private Boolean enablePermission;// 是否开启权限
    private Boolean enableModuleDataAuthorize;// 数据权限是否对应到模块
    private String viewIdentify;// 视图标识
    private String permissionName;// 权限名称
    private String customPropertyJs;// 自定义属性Js
    /**
     * The field name is spelled this way, and the accessors below derive from it, so the JavaBean
     * property is eanbleFitColumns. Renaming it changes the property name that any name-based
     * mapping or serialization relies on.
     */
    private Boolean eanbleFitColumns;
    private String customEventJs;// 自定义事件Js
    private Integer sortNum;//排序号
    /**
     * These audit fields carry no fill annotation, so nothing here stamps them automatically;
     * callers must set the create time, modifier and modify time themselves before saving.
     */
    private Date createTime;//创建时间
    private Long lastModifyUserId;//最后修改人id
    private String lastModifyUserName;//最后修改人姓名
    private Date lastModifyTime;//最后更新时间
    private Integer frontViewType;//前置视图类型
    private String frontViewName;//前置视图名称
    private String remark; //描述

    /**
     * Null before insert unless set by the caller, because the id is generated only when the row
     * is saved.
     */
    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public Integer getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(Integer dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    /**
     * Returns the stored fragment unchanged, or null when none was saved. Callers that concatenate
     * it must handle null themselves.
     */
    public String getSqlSelect() {
        return sqlSelect;
    }

    public void setSqlSelect(String sqlSelect) {
        this.sqlSelect = sqlSelect;
    }

    public String getSqlFrom() {
        return sqlFrom;
    }

    public void setSqlFrom(String sqlFrom) {
        this.sqlFrom = sqlFrom;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        this.sqlWhere = sqlWhere;
    }

    public String getSqlGroupColumns() {
        return sqlGroupColumns;
    }

    public void setSqlGroupColumns(String sqlGroupColumns) {
        this.sqlGroupColumns = sqlGroupColumns;
    }

    public String getSqlOrder() {
        return sqlOrder;
    }

    public void setSqlOrder(String sqlOrder) {
        this.sqlOrder = sqlOrder;
    }

    /**
     * Returns the Boolean wrapper as stored. Unboxing it directly in a condition throws
     * NullPointerException when the value was never set.
     */
    public Boolean getEnablePagination() {
        return enablePagination;
    }

    public void setEnablePagination(Boolean enablePagination) {
        this.enablePagination = enablePagination;
    }

    public String getPaginationType() {
        return paginationType;
    }

    public void setPaginationType(String paginationType) {
        this.paginationType = paginationType;
    }

    /**
     * Returns the text as stored. Converting it with Integer.parseInt throws NumberFormatException
     * for null, empty or non-numeric text.
     */
    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageList() {
        return pageList;
    }

    public void setPageList(String pageList) {
        this.pageList = pageList;
    }

    public Integer getRowClickEventType() {
        return rowClickEventType;
    }

    public void setRowClickEventType(Integer rowClickEventType) {
        this.rowClickEventType = rowClickEventType;
    }

    public Integer getOpenMode() {
        return openMode;
    }

    public void setOpenMode(Integer openMode) {
        this.openMode = openMode;
    }

    public Integer getOpenUrlType() {
        return openUrlType;
    }

    public void setOpenUrlType(Integer openUrlType) {
        this.openUrlType = openUrlType;
    }

    public Boolean getEnableCustomType() {
        return enableCustomType;
    }

    public void setEnableCustomType(Boolean enableCustomType) {
        this.enableCustomType = enableCustomType;
    }

    public String getOpenCustomUrl() {
        return openCustomUrl;
    }

    public void setOpenCustomUrl(String openCustomUrl) {
        this.openCustomUrl = openCustomUrl;
    }

    public String getDefaultSearchFields() {
        return defaultSearchFields;
    }

    public void setDefaultSearchFields(String defaultSearchFields) {
        this.defaultSearchFields = defaultSearchFields;
    }

    public String getDefaultSearchPrompt() {
        return defaultSearchPrompt;
    }

    public void setDefaultSearchPrompt(String defaultSearchPrompt) {
        this.defaultSearchPrompt = defaultSearchPrompt;
    }

    public String getDefaultSearchTextReplace() {
        return defaultSearchTextReplace;
    }

    public void setDefaultSearchTextReplace(String defaultSearchTextReplace) {
        this.defaultSearchTextReplace = defaultSearchTextReplace;
    }

    public Boolean getEnableCustomStyle() {
        return enableCustomStyle;
    }

    public void setEnableCustomStyle(Boolean enableCustomStyle) {
        this.enableCustomStyle = enableCustomStyle;
    }

    public String getCustomStyleJs() {
        return customStyleJs;
    }

    public void setCustomStyleJs(String customStyleJs) {
        this.customStyleJs = customStyleJs;
    }

    public Boolean getEnableCustomProperty() {
        return enableCustomProperty;
    }

    public void setEnableCustomProperty(Boolean enableCustomProperty) {
        this.enableCustomProperty = enableCustomProperty;
    }

    public String getCustomPropertyJs() {
        return customPropertyJs;
    }

    public void setCustomPropertyJs(String customPropertyJs) {
        this.customPropertyJs = customPropertyJs;
    }

    /**
     * Accessor pair named after the misspelled field. Code that looks the property up by name must
     * use this spelling.
     */
    public Boolean getEanbleFitColumns() {
        return eanbleFitColumns;
    }

    public void setEanbleFitColumns(Boolean eanbleFitColumns) {
        this.eanbleFitColumns = eanbleFitColumns;
    }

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

    /**
     * Only stores the id given; it does not look up or check the matching name in
     * lastModifyUserName.
     */
    public Long getLastModifyUserId() {
        return lastModifyUserId;
    }

    public void setLastModifyUserId(Long lastModifyUserId) {
        this.lastModifyUserId = lastModifyUserId;
    }

    public String getLastModifyUserName() {
        return lastModifyUserName;
    }

    public void setLastModifyUserName(String lastModifyUserName) {
        this.lastModifyUserName = lastModifyUserName;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public Integer getListStyleType() {
        return listStyleType;
    }

    public void setListStyleType(Integer listStyleType) {
        this.listStyleType = listStyleType;
    }

    public Integer getDetailType() {
        return detailType;
    }

    public void setDetailType(Integer detailType) {
        this.detailType = detailType;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getTargetModuleName() {
        return targetModuleName;
    }

    public void setTargetModuleName(String targetModuleName) {
        this.targetModuleName = targetModuleName;
    }

    public Long getTargetModuleId() {
        return targetModuleId;
    }

    public void setTargetModuleId(Long targetModuleId) {
        this.targetModuleId = targetModuleId;
    }

    public String getLocalRelationColumnName() {
        return localRelationColumnName;
    }

    public void setLocalRelationColumnName(String localRelationColumnName) {
        this.localRelationColumnName = localRelationColumnName;
    }

    public Long getTargetViewId() {
        return targetViewId;
    }

    public void setTargetViewId(Long targetViewId) {
        this.targetViewId = targetViewId;
    }

    public String getTargetViewName() {
        return targetViewName;
    }

    public void setTargetViewName(String targetViewName) {
        this.targetViewName = targetViewName;
    }

    public String getGroupColumnName() {
        return groupColumnName;
    }

    public void setGroupColumnName(String groupColumnName) {
        this.groupColumnName = groupColumnName;
    }

    public String getGroupTitleStyle() {
        return groupTitleStyle;
    }

    public void setGroupTitleStyle(String groupTitleStyle) {
        this.groupTitleStyle = groupTitleStyle;
    }

    public String getTreeParentColumnName() {
        return treeParentColumnName;
    }

    public void setTreeParentColumnName(String treeParentColumnName) {
        this.treeParentColumnName = treeParentColumnName;
    }

    public String getTreeNodeColumnName() {
        return treeNodeColumnName;
    }

    public void setTreeNodeColumnName(String treeNodeColumnName) {
        this.treeNodeColumnName = treeNodeColumnName;
    }

    public String getTreeNodeIconCls() {
        return treeNodeIconCls;
    }

    public void setTreeNodeIconCls(String treeNodeIconCls) {
        this.treeNodeIconCls = treeNodeIconCls;
    }

    public String getCustomEventJs() {
        return customEventJs;
    }

    public void setCustomEventJs(String customEventJs) {
        this.customEventJs = customEventJs;
    }

    public String getCustomRunJs() {
        return customRunJs;
    }

    public void setCustomRunJs(String customRunJs) {
        this.customRunJs = customRunJs;
    }

    public Integer getOpenUrlWidth() {
        return openUrlWidth;
    }

    public void setOpenUrlWidth(Integer openUrlWidth) {
        this.openUrlWidth = openUrlWidth;
    }

    public Integer getOpenUrlHeight() {
        return openUrlHeight;
    }

    public void setOpenUrlHeight(Integer openUrlHeight) {
        this.openUrlHeight = openUrlHeight;
    }

    public String getIdField() {
        return idField;
    }

    public void setIdField(String idField) {
        this.idField = idField;
    }

    public String getOpenFormName() {
        return openFormName;
    }

    public void setOpenFormName(String openFormName) {
        this.openFormName = openFormName;
    }

    public Long getOpenFormId() {
        return openFormId;
    }

    public void setOpenFormId(Long openFormId) {
        this.openFormId = openFormId;
    }

    public String getTargetRelationColumnName() {
        return targetRelationColumnName;
    }

    public void setTargetRelationColumnName(String targetRelationColumnName) {
        this.targetRelationColumnName = targetRelationColumnName;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public void setMainTableName(String mainTableName) {
        this.mainTableName = mainTableName;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    public String getRelationTableNames() {
        return relationTableNames;
    }

    public void setRelationTableNames(String relationTableNames) {
        this.relationTableNames = relationTableNames;
    }

    /**
     * Like the other Boolean flags, this may return null. A null check is needed before treating
     * it as true or false.
     */
    public Boolean getEnablePermission() {
        return enablePermission;
    }

    public void setEnablePermission(Boolean enablePermission) {
        this.enablePermission = enablePermission;
    }

    public String getViewIdentify() {
        return viewIdentify;
    }

    public void setViewIdentify(String viewIdentify) {
        this.viewIdentify = viewIdentify;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public Boolean getEnableDefineConfig() {
        return enableDefineConfig;
    }

    public void setEnableDefineConfig(Boolean enableDefineConfig) {
        this.enableDefineConfig = enableDefineConfig;
    }

    public String getDefaultFormParams() {
        return defaultFormParams;
    }

    public void setDefaultFormParams(String defaultFormParams) {
        this.defaultFormParams = defaultFormParams;
    }
    public String getOpenWindowTitle() {
        return openWindowTitle;
    }

    public void setOpenWindowTitle(String openWindowTitle) {
        this.openWindowTitle = openWindowTitle;
    }
    public Boolean getEnableModuleDataAuthorize() {
        return enableModuleDataAuthorize;
    }

    public void setEnableModuleDataAuthorize(Boolean enableModuleDataAuthorize) {
        this.enableModuleDataAuthorize = enableModuleDataAuthorize;
    }


    public Boolean getEnableNavClassify() {
        return enableNavClassify;
    }

    public void setEnableNavClassify(Boolean enableNavClassify) {
        this.enableNavClassify = enableNavClassify;
    }

    /**
     * Returns the combined id string exactly as stored. Splitting it into single ids is up to the
     * caller.
     */
    public String getNavClassifyIds() {
        return navClassifyIds;
    }

    public void setNavClassifyIds(String navClassifyIds) {
        this.navClassifyIds = navClassifyIds;
    }

    public String getNavClassifyNames() {
        return navClassifyNames;
    }

    public void setNavClassifyNames(String navClassifyNames) {
        this.navClassifyNames = navClassifyNames;
    }

    public Long getDefExpandNavClassifyId() {
        return defExpandNavClassifyId;
    }

    public void setDefExpandNavClassifyId(Long defExpandNavClassifyId) {
        this.defExpandNavClassifyId = defExpandNavClassifyId;
    }

    public String getDefExpandNavClassifyName() {
        return defExpandNavClassifyName;
    }

    public void setDefExpandNavClassifyName(String defExpandNavClassifyName) {
        this.defExpandNavClassifyName = defExpandNavClassifyName;
    }

    public String getDefSelectNavClassifyItem() {
        return defSelectNavClassifyItem;
    }

    public void setDefSelectNavClassifyItem(String defSelectNavClassifyItem) {
        this.defSelectNavClassifyItem = defSelectNavClassifyItem;
    }

    public Boolean getEnableTooltip() {
        return enableTooltip;
    }

    public void setEnableTooltip(Boolean enableTooltip) {
        this.enableTooltip = enableTooltip;
    }

    /**
     * Always returns an int; 0 is returned both for an explicit 0 and for a value that was never
     * set.
     */
    public int getTooltipType() {
        return tooltipType;
    }

    /**
     * Takes a primitive, so passing a null Integer here throws NullPointerException during
     * unboxing.
     */
    public void setTooltipType(int tooltipType) {
        this.tooltipType = tooltipType;
    }

    public String getTooltipClass() {
        return tooltipClass;
    }

    public void setTooltipClass(String tooltipClass) {
        this.tooltipClass = tooltipClass;
    }

    public String getTooltipContent() {
        return tooltipContent;
    }

    public void setTooltipContent(String tooltipContent) {
        this.tooltipContent = tooltipContent;
    }
    public Integer getFrontViewType() {
        return frontViewType;
    }

    public void setFrontViewType(Integer frontViewType) {
        this.frontViewType = frontViewType;
    }

    public String getFrontViewName() {
        return frontViewName;
    }

    public void setFrontViewName(String frontViewName) {
        this.frontViewName = frontViewName;
    }

    /**
     * Free text stored and returned unchanged.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
