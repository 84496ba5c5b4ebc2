/*
 * Holds the settings of one sub-tab as a MyBatis-Plus entity mapped to cnf_subtab. Besides its own
 * id, name and type, a row carries optional view, form and report ids and a URL. It also holds
 * relation settings: paired column lists, an SQL expression mode, or a target module. Permission,
 * sort and audit data complete it. Every setter stores its value unchanged, with no trimming or
 * checks. sqlWhere lives only on the object and is never written to the table.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * Every non-static field except sqlWhere is treated by MyBatis-Plus as a column of cnf_subtab.
 */
@TableName(value = "cnf_subtab")
public class Subtab implements Serializable
{
    /**
     * A fixed version id keeps older serialized copies readable after fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Plus assigns a generated 64-bit id on insert only when subtabId is null.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long subtabId;
    private String subtabName;

    /**
     * 子页签标识
     */
    private String subtabIdentify;
    /**
     * Plain string. No set of allowed types is enforced here.
     */
    private String subtabType;
    /**
     * The view, form, report and URL references are all nullable, and nothing here requires
     * exactly one of them to be set.
     */
    private Long viewId;
    private Long formId;
    private String url;
    private Long reportId;

    /**
     * 关联类型，一对多等
     */
    private String relationType;

    /**
     * 关联列名称，逗号分割，注意与目标列名的顺序对应
     */
    private String relationColumns;

    /**
     * 目标列名，逗号分割，注意与关联列名的顺序对应
     */
    private String targetColumns;

    /**
     * SQL表达式模式
     */
    private String sqlExpression;

    /**
     * SQL表达式模式下，是否启用表达式配置，否则在设计器中配置
     */
    private Boolean enableExpression;

    /**
     * SQL表达式模式下，结果中显示的名称
     */
    private String displayExpression;

    /**
     * 用在有新建页签时，关联列表视图打开按钮自定义权限
     */
    private Boolean enablePermission;

    /**
     * 用在有新建页签时，关联列表视图打开按钮自定义权限
     */
    private String permissionName;

    /**
     * 关联的目标模块ID，用在有新建页签时，关联列表视图打开按钮
     */
    private Long moduleId;

    /**
     * 关联的目标模块名称，用在有新建页签时，关联列表视图打开按钮
     */
    private String moduleName;

    /**
     * 目标模块ID，用在自动列表类型的关联数据时
     */
    private Long targetModuleId;

    /**
     * Kept separately from targetModuleId and never synced with it.
     */
    private String targetModuleName;

    /**
     * 排序号
     */
    private Integer sortNum;

    /**
     * 页签数据查询附加条件
     */
    @TableField(exist = false)
    private String sqlWhere;

    /**
     * No fill annotations, so the caller must set the creator and both timestamps.
     */
    private Long createUserId;
    private String createUserName;
    private Date createTime;
    /**
     * Not updated automatically when the row changes.
     */
    private Date modifyTime;

    /**
     * 是否在创建视图中显示
     */
    private Boolean showInCreate;

    public Long getSubtabId() {
        return this.subtabId;
    }

    public void setSubtabId(Long subtabId) {
        this.subtabId = subtabId;
    }

    public String getSubtabName() {
        return this.subtabName;
    }

    public void setSubtabName(String subtabName) {
        this.subtabName = subtabName;
    }

    public String getSubtabIdentify() {
        return subtabIdentify;
    }

    public void setSubtabIdentify(String subtabIdentify) {
        this.subtabIdentify = subtabIdentify;
    }

    public String getSubtabType() {
        return subtabType;
    }

    public void setSubtabType(String subtabType) {
        this.subtabType = subtabType;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Long getFormId() {
        return this.formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getReportId() {
        return this.reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public Long getTargetModuleId() {
        return targetModuleId;
    }

    public void setTargetModuleId(Long targetModuleId) {
        this.targetModuleId = targetModuleId;
    }

    public String getTargetModuleName() {
        return targetModuleName;
    }

    public void setTargetModuleName(String targetModuleName) {
        this.targetModuleName = targetModuleName;
    }

    public String getRelationType() {
        return relationType;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public String getRelationColumns() {
        return relationColumns;
    }

    public void setRelationColumns(String relationColumns) {
        // Pairs by position with targetColumns. For example, "a,b" with "x,y" matches a to x and b
        // to y, so reordering one list without the other changes the pairing.
        this.relationColumns = relationColumns;
    }

    public String getTargetColumns() {
        return targetColumns;
    }

    public void setTargetColumns(String targetColumns) {
        this.targetColumns = targetColumns;
    }

    public Boolean getEnableExpression() {
        return enableExpression;
    }

    public void setEnableExpression(Boolean enableExpression) {
        this.enableExpression = enableExpression;
    }

    public String getDisplayExpression() {
        return displayExpression;
    }

    public void setDisplayExpression(String displayExpression) {
        this.displayExpression = displayExpression;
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

    /**
     * Distinct from targetModuleId. Setting one leaves the other unchanged.
     */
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

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Long getCreateUserId() {
        return this.createUserId;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return this.createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    /**
     * Returns the stored Date object itself, so changing it alters this entity.
     */
    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getSqlExpression() {
        return sqlExpression;
    }

    public void setSqlExpression(String sqlExpression) {
        this.sqlExpression = sqlExpression;
    }

    public String getSqlWhere() {
        return sqlWhere;
    }

    public void setSqlWhere(String sqlWhere) {
        // Only the in-memory object holds this value. It is lost after the entity is saved and
        // read back.
        this.sqlWhere = sqlWhere;
    }

    /**
     * May return null when the column is empty, so unboxing it directly throws
     * NullPointerException.
     */
    public Boolean getShowInCreate() {
        return showInCreate;
    }

    public void setShowInCreate(Boolean showInCreate) {
        this.showInCreate = showInCreate;
    }
}
