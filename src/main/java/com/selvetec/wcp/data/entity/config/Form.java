/*
 * Holds one form-design configuration row as a plain mutable bean that MyBatis-Plus maps to the
 * cnf_form table. Each field has a getter and setter that read or assign it directly, with no
 * validation, defaulting or copying. Every value, including the model text, HTML template, custom
 * style, script, expression and relation SQL, passes through exactly as set. MyBatis-Plus supplies
 * the id on insert, and toString renders a subset of the fields as one line of text.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * 表单设计表
 * </p>
 *
 */
@TableName("cnf_form")
public class Form implements Serializable {

    /**
     * Fixed at 1 so Java serialization keeps matching this class across recompiles. While the
     * value stays the same, a stream written before a field was added still reads, and the added
     * field comes back as null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With ID_WORKER, MyBatis-Plus generates a 64-bit numeric id for formId on insert when the
     * field is null, so code creating a new form can leave it unset. An id assigned beforehand is
     * kept as given.
     */
    @TableId(type = IdType.ID_WORKER)
    private Long formId;

    /**
     * 表单编号
     */
    private String formIdentify;

    /**
     * 表单名称
     */
    private String formName;

    /**
     * 模块名称
     */
    private String moduleName;

    /**
     * 模块ID
     */
    private Long moduleId;

    /**
     * 表单类型
     */
    private Integer formType;

    /**
     * 版式
     */
    private Integer formStyle;

    /**
     * 附件列表样式
     */
    private Integer attachListStyle;

    /**
     * 表单模型数据
     */
    private String formContentModel;

    /**
     * 表单模板数据
     */
    private String formContentHtml;

    /**
     * 主表名
     */
    private String mainTableName;
    /**
     * 主表ID
     */
    private Long mainTableId;

    /**
     * 是否启用副表
     */
    private Boolean enableOtherTables;
    /**
     * 是否启用设置主表单
     */
    private Boolean enableSetMainForm;

    /**
     * 副表名
     */
    private String otherTablesName;

    /**
     * 副表选择的列名
     */
    private String selectColumnsName;

    /**
     * 表关联SQL
     */
    private String relationSql;

    /**
     * 导入文件的URL地址
     */
    private String importFileUrl;

    /**
     * 自定义样式
     */
    private String customStyle;

    /**
     * 自定义脚本
     */
    private String customJs;

    /**
     * 自定义表达式
     */
    private String customExpression;

    /**
     * 是否启用自动关闭
     */
    private Boolean enableAutoClose;
    /**
     * 是否保留列数据
     */
    private Boolean enableKeepColumnData;

    /**
     * 是否隐藏流程信息
     */
    private Boolean enableHideFlowInfo;

    /**
     * 是否启用扫描上传
     */
    private Boolean enableScanUpload;
    /**
     * 编辑页类型
     */
    private Integer frontViewType;

    /**
     * 自定义页面名称
     */
    private String frontViewName;
    /**
     * 排列序号
     */
    private Integer sortNum;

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
     * 最后修改人ID
     */
    private Long lastModifyUserId;

    /**
     * 最后修改人姓名
     */
    private String lastModifyUserName;

    /**
     * 最后修改时间
     */
    private Date lastModifyTime;

    /**
     * Returns null until the id is set or generated, because the field starts unassigned and no
     * constructor fills it.
     */
    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getFormIdentify() {
        return formIdentify;
    }

    public void setFormIdentify(String formIdentify) {
        this.formIdentify = formIdentify;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * Returns the Integer wrapper, so an unset type yields null. Code that switches on it or
     * unboxes it to int must check for null first, or it gets a NullPointerException.
     */
    public Integer getFormType() {
        return formType;
    }

    public void setFormType(Integer formType) {
        this.formType = formType;
    }

    /**
     * Returns the stored model string as is; this class neither parses it nor keeps it in step
     * with formContentHtml, so the two are updated independently.
     */
    public String getFormContentModel() {
        return formContentModel;
    }

    public void setFormContentModel(String formContentModel) {
        this.formContentModel = formContentModel;
    }

    public String getFormContentHtml() {
        return formContentHtml;
    }

    public void setFormContentHtml(String formContentHtml) {
        this.formContentHtml = formContentHtml;
    }

    public String getMainTableName() {
        return mainTableName;
    }

    public void setMainTableName(String mainTableName) {
        this.mainTableName = mainTableName;
    }

    /**
     * Returns the Boolean wrapper, so an unset flag yields null rather than false. Using it
     * directly as an if condition unboxes it and throws a NullPointerException on null;
     * Boolean.TRUE.equals(...) treats null as false.
     */
    public Boolean getEnableOtherTables() {
        return enableOtherTables;
    }

    public void setEnableOtherTables(Boolean enableOtherTables) {
        this.enableOtherTables = enableOtherTables;
    }

    public String getOtherTablesName() {
        return otherTablesName;
    }

    /**
     * Stored as a single string whatever it lists; nothing here ties it to enableOtherTables, so
     * it may be set while that flag is false or null.
     */
    public void setOtherTablesName(String otherTablesName) {
        this.otherTablesName = otherTablesName;
    }

    public String getSelectColumnsName() {
        return selectColumnsName;
    }

    public void setSelectColumnsName(String selectColumnsName) {
        this.selectColumnsName = selectColumnsName;
    }

    public String getRelationSql() {
        return relationSql;
    }

    public void setRelationSql(String relationSql) {
        this.relationSql = relationSql;
    }

    public String getImportFileUrl() {
        return importFileUrl;
    }

    public void setImportFileUrl(String importFileUrl) {
        this.importFileUrl = importFileUrl;
    }

    public String getCustomStyle() {
        return customStyle;
    }

    public void setCustomStyle(String customStyle) {
        this.customStyle = customStyle;
    }

    public String getCustomJs() {
        return customJs;
    }

    public void setCustomJs(String customJs) {
        this.customJs = customJs;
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
     * Returns the stored Date instance itself, not a copy. A caller that calls setTime on the
     * result changes this entity's create time as well.
     */
    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Keeps the caller's Date instance, so later changes the caller makes to that object show up
     * in this entity too.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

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

    /**
     * Returns null when unset; like the other Integer style fields, its values carry no range
     * check here.
     */
    public Integer getAttachListStyle() {
        return attachListStyle;
    }

    public void setAttachListStyle(Integer attachListStyle) {
        this.attachListStyle = attachListStyle;
    }

    /**
     * Builds the text from twenty of the thirty-four fields. formIdentify, formStyle,
     * attachListStyle, mainTableId, enableSetMainForm, importFileUrl, customExpression, the four
     * later enable flags, frontViewType, frontViewName and sortNum never appear in it.
     */
    @Override
    public String toString() {
        // The full model, HTML template, style, script and SQL strings are concatenated in, so the
        // output grows with the size of the form. Null fields print as the word null, for example
        // moduleId=null.
        return "Form{" +
        ", formId=" + formId +
        ", formName=" + formName +
        ", moduleName=" + moduleName +
        ", moduleId=" + moduleId +
        ", formType=" + formType +
        ", formContentModel=" + formContentModel +
        ", formContentHtml=" + formContentHtml +
        ", mainTableName=" + mainTableName +
        ", enableOtherTables=" + enableOtherTables +
        ", otherTablesName=" + otherTablesName +
        ", selectColumnsName=" + selectColumnsName +
        ", relationSql=" + relationSql +
        ", customStyle=" + customStyle +
        ", customJs=" + customJs +
        ", createUserId=" + createUserId +
        ", createUserName=" + createUserName +
        ", createTime=" + createTime +
        ", lastModifyUserId=" + lastModifyUserId +
        ", lastModifyUserName=" + lastModifyUserName +
        ", lastModifyTime=" + lastModifyTime +
        "}";
    }

    /**
     * Returns null for an unset order. Sorting code that unboxes it, for instance through
     * Integer.compare, must supply a default or handle null first.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    /**
     * Same wrapper behavior as the other flags: unset means null, not false.
     */
    public Boolean getEnableAutoClose() {
        return enableAutoClose;
    }

    public void setEnableAutoClose(Boolean enableAutoClose) {
        this.enableAutoClose = enableAutoClose;
    }

    public Integer getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(Integer formStyle) {
        this.formStyle = formStyle;
    }

    public String getCustomExpression() {
        return customExpression;
    }

    public void setCustomExpression(String customExpression) {
        this.customExpression = customExpression;
    }

    public Boolean getEnableSetMainForm() {
        return enableSetMainForm;
    }

    public void setEnableSetMainForm(Boolean enableSetMainForm) {
        this.enableSetMainForm = enableSetMainForm;
    }

    /**
     * Returns null when the flag was never set; only true or false come from an explicit setter
     * call or a loaded row.
     */
    public Boolean getEnableKeepColumnData() {
        return enableKeepColumnData;
    }

    public void setEnableKeepColumnData(Boolean enableKeepColumnData) {
        this.enableKeepColumnData = enableKeepColumnData;
    }

    public Boolean getEnableHideFlowInfo() {
        return enableHideFlowInfo;
    }

    public void setEnableHideFlowInfo(Boolean enableHideFlowInfo) {
        this.enableHideFlowInfo = enableHideFlowInfo;
    }

    /**
     * Static, so it needs no instance; it always returns the constant 1 declared above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * Returns the Boolean wrapper, null when unset, so callers need a null-safe test before
     * branching on it.
     */
    public Boolean getEnableScanUpload() {
        return enableScanUpload;
    }

    public void setEnableScanUpload(Boolean enableScanUpload) {
        this.enableScanUpload = enableScanUpload;
    }

    /**
     * Returns null when no page type was chosen; values are stored without any range check.
     */
    public Integer getFrontViewType() {
        return frontViewType;
    }

    public void setFrontViewType(Integer frontViewType) {
        this.frontViewType = frontViewType;
    }

    public String getFrontViewName() {
        return frontViewName;
    }

    /**
     * Stored as given; nothing here checks that a name is present or that it agrees with
     * frontViewType.
     */
    public void setFrontViewName(String frontViewName) {
        this.frontViewName = frontViewName;
    }
}
