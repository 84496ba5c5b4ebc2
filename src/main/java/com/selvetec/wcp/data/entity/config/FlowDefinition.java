/*
 * Holds one flow definition as a plain mutable bean that MyBatis-Plus maps to cnf_flow_definition.
 * The whole definition travels as a single string in definitionJson, stored and returned
 * untouched; nothing here parses it. Module and form are referenced only by their Long ids, and
 * every accessor passes values, null included, straight through.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

/**
 * <p>
 *     流程定义实体类
 * </p>
 *
 */
@TableName("cnf_flow_definition")
public class FlowDefinition {

    /**
     * The annotation applies to flowId, the primary key; with ID_WORKER, MyBatis-Plus generates
     * the value on insert when it is null.
     */
    @TableId(type = IdType.ID_WORKER)
    /** 流程主键 */
    private Long flowId;

    /** 流程名称 */
    private String flowName;

    /** 模块Id */
    private Long moduleId;

    /** 表单Id */
    private Long formId;

    /** 流程标题表达式 */
    private String flowTitleExpression;

    /** 流程状态 */
    private Integer flowState;

    /** 流程类型 */
    private Integer flowType;

    /** 流程图标 */
    private String flowIcon;

    /** 流程CSS */
    private String flowCss;

    /** 创建单位 */
    private String createUnit;

    /** 文件编号编码 */
    private String fileCode;

    /** 紧急程度编码 */
    private String emergencyDegreeCode;

    /** 流程描述 */
    private String flowDescription;

    /** 流程定义 */
    private String definitionJson;

    //启用权限
    private Boolean enablePermission;

    /** 流程权限名称 */
    private String permissionName;

    /** 创建人Id */
    private Long createUserId;

    /** 创建人名称 */
    private String createUserName;

    /** 创建时间 */
    private Date createTime;

    /** 修改时间 */
    private Date modifyTime;

    //流程终止监听器
    private String flowTerminationListener;

    public Long getFlowId() {
        return flowId;
    }

    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    /**
     * Returns the expression text unevaluated; this class never resolves it into a title.
     */
    public String getFlowTitleExpression() {
        return flowTitleExpression;
    }

    public void setFlowTitleExpression(String flowTitleExpression) {
        this.flowTitleExpression = flowTitleExpression;
    }

    /**
     * Integer wrapper whose codes are not defined in this class; null means unset, and no range is
     * checked on set.
     */
    public Integer getFlowState() {
        return flowState;
    }

    public void setFlowState(Integer flowState) {
        this.flowState = flowState;
    }

    /**
     * Like flowState, an unchecked Integer code that may be null.
     */
    public Integer getFlowType() {
        return flowType;
    }

    public void setFlowType(Integer flowType) {
        this.flowType = flowType;
    }

    public String getFlowIcon() {
        return flowIcon;
    }

    public void setFlowIcon(String flowIcon) {
        this.flowIcon = flowIcon;
    }

    public String getFlowCss() {
        return flowCss;
    }

    public void setFlowCss(String flowCss) {
        this.flowCss = flowCss;
    }

    public String getCreateUnit() {
        return createUnit;
    }

    public void setCreateUnit(String createUnit) {
        this.createUnit = createUnit;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getEmergencyDegreeCode() {
        return emergencyDegreeCode;
    }

    public void setEmergencyDegreeCode(String emergencyDegreeCode) {
        this.emergencyDegreeCode = emergencyDegreeCode;
    }

    public String getFlowDescription() {
        return flowDescription;
    }

    public void setFlowDescription(String flowDescription) {
        this.flowDescription = flowDescription;
    }

    /**
     * Returns the stored JSON text as-is; it is not parsed or validated, so malformed JSON is only
     * found by whatever reads it later.
     */
    public String getDefinitionJson() {
        return definitionJson;
    }

    /**
     * Replaces the whole definition string in one step; there is no partial update of its contents
     * here.
     */
    public void setDefinitionJson(String definitionJson) {
        this.definitionJson = definitionJson;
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
     * Returns the stored Date object itself, not a copy.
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
     * May return null as well as true or false, since the field is a Boolean wrapper; callers
     * unboxing it must handle null.
     */
    public Boolean getEnablePermission() {
        return enablePermission;
    }

    public void setEnablePermission(Boolean enablePermission) {
        this.enablePermission = enablePermission;
    }

    /**
     * Returns the stored listener value as a plain string; this class does not load or invoke
     * anything it names.
     */
    public String getFlowTerminationListener() {
        return flowTerminationListener;
    }

    /**
     * Stores any string, null included, without checking it.
     */
    public void setFlowTerminationListener(String flowTerminationListener) {
        this.flowTerminationListener = flowTerminationListener;
    }
}
