/*
 * Maps one row of cnf_import_template_file_rule through MyBatis-Plus: a named, typed rule tied to
 * an import template by importTemplateId. It only carries state, and each getter and setter passes
 * its value through unchanged without any checks.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 导入模板的附件文件规则
 *
 * @Title: ImportTemplateFileRule
 */
@TableName(value = "cnf_import_template_file_rule")
public class ImportTemplateFileRule implements Serializable {

    /**
     * Fixed serial version. Changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 规则ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long ruleId;
    /**
     * 导入模板ID
     */
    private Long importTemplateId;
    /**
     * 规则名称
     */
    private String ruleName;
    /**
     * 规则类型
     */
    private Integer ruleType;

    public Long getRuleId() {
        return ruleId;
    }

    public void setRuleId(Long ruleId) {
        this.ruleId = ruleId;
    }

    public Long getImportTemplateId() {
        return importTemplateId;
    }

    public void setImportTemplateId(Long importTemplateId) {
        this.importTemplateId = importTemplateId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    /**
     * ruleType is a boxed Integer, so it is null until set. Unboxing it into an int at that point
     * throws NullPointerException.
     */
    public Integer getRuleType() {
        return ruleType;
    }

    public void setRuleType(Integer ruleType) {
        this.ruleType = ruleType;
    }
}
