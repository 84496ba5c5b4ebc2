/*
 * MyBatis-Plus entity for table cnf_format_reading: a named template for one module, pairing a
 * data-source SQL string with template content, plus creator and modification times. Both strings
 * are held and returned as raw text, with no substitution, parsing or rendering in this class.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 格式化阅读模板
 *
 * @Title: FormatReading
 */
@TableName(value = "cnf_format_reading")
public class FormatReading implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 模板ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long templateId;
    /**
     * 模板名称
     */
    private String templateName;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 数据源SQL，$keyId 替换为数据主键
     */
    private String dataSource;
    /**
     * 模板内容（Velocity HTML）
     */
    private String templateContent;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus generates the key on insert
     * when it is still null.
     */
    public Long getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Long templateId) {
        this.templateId = templateId;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * The $keyId placeholder stays in the stored SQL, because this class does no replacement;
     * reading it back yields the text as set.
     */
    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * No escaping or rendering happens here; the content is returned exactly as set.
     */
    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Kept by reference, not copied, so changing the returned Date changes this template.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
