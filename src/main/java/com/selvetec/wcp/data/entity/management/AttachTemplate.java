/*
 * Maps one row of sys_attach_template, an uploaded template file that can be tied to a module and
 * to a flow definition. It is a plain getter and setter bean. It keeps three names for the one
 * file: the stored name, the original name and the access URL. It also keeps copies of the module
 * and flow names beside their IDs, and nothing here keeps those copies in step with their sources.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 附件模板.
 *
 * @Title: AttachTemplate
 */
@TableName(value = "sys_attach_template")
public class AttachTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 附件模板ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 模板名称
     */
    private String templateName;
    /**
     * 上传后的存储文件名（upload/attachTemplate 目录下）
     */
    private String uploadName;
    /**
     * 原始文件名
     */
    private String physicalName;
    /**
     * 附件访问路径
     */
    private String attachUrl;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 流程定义ID
     */
    private Long flowDefinitionId;
    /**
     * 流程定义名称
     */
    private String flowDefinitionName;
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

    /**
     * Uses IdType.ASSIGN_ID, so MyBatis-Plus fills in a generated Long on insert when this is
     * null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * uploadName is the name on disk and physicalName is the name the user uploaded. A download
     * that should show the user's original name must use physicalName, not this one.
     */
    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public String getPhysicalName() {
        return physicalName;
    }

    public void setPhysicalName(String physicalName) {
        this.physicalName = physicalName;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    public void setAttachUrl(String attachUrl) {
        this.attachUrl = attachUrl;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * A copied name kept next to moduleId; renaming the module elsewhere does not update it
     * through this class.
     */
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Long getFlowDefinitionId() {
        return flowDefinitionId;
    }

    public void setFlowDefinitionId(Long flowDefinitionId) {
        this.flowDefinitionId = flowDefinitionId;
    }

    public String getFlowDefinitionName() {
        return flowDefinitionName;
    }

    public void setFlowDefinitionName(String flowDefinitionName) {
        this.flowDefinitionName = flowDefinitionName;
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
     * Only a creation time and a modification time are kept; no field records who made the change.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
