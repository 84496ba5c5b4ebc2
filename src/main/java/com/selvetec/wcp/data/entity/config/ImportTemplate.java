/*
 * Describes an import template as a row of cnf_import_template mapped by MyBatis-Plus: its scene,
 * name, owning module and table, import type, creator and timestamps, sort order, display and mark
 * options, file-mount and rename settings with their coding rules, and an after-event marker. Two
 * fields, startRowNum and mainAttach, are marked as not existing in the table, so they live only
 * in memory for whichever caller sets them. All other state is read and written through plain
 * accessors with no checks, and toString prints a fixed subset of the fields for logging.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 导入模板.
 *
 * @Title: ImportTemplate
 */
@TableName(value = "cnf_import_template")
public class ImportTemplate implements Serializable {

    /**
     * Fixed serial version so that serialized instances stay compatible while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 导入模板id
     */
    @TableId(type = IdType.ID_WORKER)
    private Long importTemplateId;
    /**
     * 场景
     */
    private String scene;
    /**
     * 导入模板名称
     */
    private String importTemplateName;
    /**
     * 所属模块
     */
    private Long moduleId;
    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 所属表
     */
    private Long tableId;
    /**
     * 表名称
     */
    private String tableName;
    /**
     * 导入方式
     */
    private String importType;
    /**
     * 创建人id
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
     * 排序
     */
    private int sortNum;

    /**
     * 是否显示名称
     */
    private Boolean enableShowName;
    /**
     * 是否添加标记
     */
    private Boolean enableAddMark;
    /**
     * 标记内容
     */
    private String markContent;

    @TableField(exist = false)
    private Integer startRowNum;

    /**
     * 是否挂载文件
     */
    private int mountFile;
    /**
     * 编码规则code
     */
    private String ruleCode;
    /**
     * 编码规则name
     */
    private String ruleName;
    /**
     * 挂载前重命名
     */
    private int renameFile;
    /**
     * 重命名编码规则code
     */
    private String renameFileRuleCode;
    /**
     * 重命名编码规则name
     */
    private String renameFileRuleName;
    /**
     * 事件标记ID
     */
    private String afterEvent;

    /**
     * 是否是附件列表模版
     */
    @TableField(exist = false)
    private boolean mainAttach = false;

    /**
     * Null until it is set or assigned; IdType.ID_WORKER makes MyBatis-Plus generate a numeric id
     * on insert when this is still null.
     */
    public Long getImportTemplateId() {
        return importTemplateId;
    }

    public void setImportTemplateId(Long importTemplateId) {
        this.importTemplateId = importTemplateId;
    }

    public String getImportTemplateName() {
        return importTemplateName;
    }

    public void setImportTemplateName(String importTemplateName) {
        this.importTemplateName = importTemplateName;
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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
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

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    /**
     * sortNum is a primitive int, so an unset value reads 0 and can never be null, unlike the
     * boxed fields such as tableId or createUserId.
     */
    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    /**
     * This is a boxed Boolean, so it has three states: true, false, and null when neither the row
     * nor a setter gave it a value; unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getEnableShowName() {
        return enableShowName;
    }

    public void setEnableShowName(Boolean enableShowName) {
        this.enableShowName = enableShowName;
    }

    public Boolean getEnableAddMark() {
        return enableAddMark;
    }

    public void setEnableAddMark(Boolean enableAddMark) {
        this.enableAddMark = enableAddMark;
    }

    /**
     * Returned as stored; this class does not tie the mark text to enableAddMark being true, so
     * callers must check the flag themselves.
     */
    public String getMarkContent() {
        return markContent;
    }

    public void setMarkContent(String markContent) {
        this.markContent = markContent;
    }

    /**
     * Not persisted because of exist = false: on a template loaded from the database this is
     * always null until a caller sets it, and setting it changes no saved row.
     */
    public Integer getStartRowNum() {
        return startRowNum;
    }

    public void setStartRowNum(Integer startRowNum) {
        this.startRowNum = startRowNum;
    }

    /**
     * Stored as an int rather than a boolean, so an unset flag reads 0; callers decide what each
     * value means.
     */
    public int getMountFile() {
        return mountFile;
    }

    public void setMountFile(int mountFile) {
        this.mountFile = mountFile;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleCode() {
        return ruleCode;
    }

    public void setRuleCode(String ruleCode) {
        this.ruleCode = ruleCode;
    }

    /**
     * Follows the same int convention as mountFile; the rename rule code and name beside it are
     * kept independently and are not checked against this flag.
     */
    public int getRenameFile() {
        return renameFile;
    }

    public void setRenameFile(int renameFile) {
        this.renameFile = renameFile;
    }

    public String getRenameFileRuleCode() {
        return renameFileRuleCode;
    }

    public void setRenameFileRuleCode(String renameFileRuleCode) {
        this.renameFileRuleCode = renameFileRuleCode;
    }

    public String getRenameFileRuleName() {
        return renameFileRuleName;
    }

    public void setRenameFileRuleName(String renameFileRuleName) {
        this.renameFileRuleName = renameFileRuleName;
    }

    public String getAfterEvent() {
        return afterEvent;
    }

    public void setAfterEvent(String afterEvent) {
        this.afterEvent = afterEvent;
    }

    /**
     * Also not a table column; it starts false on every new instance and on every row read back,
     * until a caller sets it.
     */
    public boolean isMainAttach() {
        return mainAttach;
    }

    public void setMainAttach(boolean mainAttach) {
        this.mainAttach = mainAttach;
    }

    @Override
    public String toString() {
        // Builds the text by string concatenation, so null fields print as null; enableShowName,
        // enableAddMark, markContent, startRowNum, afterEvent and mainAttach do not appear in the
        // output.
        return "ImportTemplate{" +
                "importTemplateId=" + importTemplateId +
                ", scene='" + scene + '\'' +
                ", importTemplateName='" + importTemplateName + '\'' +
                ", moduleId=" + moduleId +
                ", moduleName='" + moduleName + '\'' +
                ", tableId=" + tableId +
                ", tableName='" + tableName + '\'' +
                ", importType='" + importType + '\'' +
                ", createUserId=" + createUserId +
                ", createUserName='" + createUserName + '\'' +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", sortNum=" + sortNum +
                ", mountFile=" + mountFile +
                ", ruleCode='" + ruleCode + '\'' +
                ", ruleName='" + ruleName + '\'' +
                ", renameFile=" + renameFile +
                ", renameFileRuleCode='" + renameFileRuleCode + '\'' +
                ", renameFileRuleName='" + renameFileRuleName + '\'' +
                '}';
    }
}
