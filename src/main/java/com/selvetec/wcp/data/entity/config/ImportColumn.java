/*
 * Describes one column of an import template as a MyBatis-Plus entity mapped to cnf_import_column
 * and tied to its template through importTemplateId. Its getters and setters only store and return
 * values, so none of the rules for Excel columns, defaults, linked values, formulas or coding is
 * applied in this class. Its flags are String values, not the Integer flags used by the form
 * column entity, and it records only a modify time with no modifying user.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 导入数据的字段
 * @ClassName: ImportColumn
 */
@TableName("cnf_import_column")
public class ImportColumn implements Serializable {

    /**
     * Keeps the serialization version fixed at 1, so adding fields does not by itself make old
     * serialized streams fail to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 导入列ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long importColumnId;

    /**
     * 模板ID
     */
    private Long importTemplateId;

    /**
     * 字段名称
     */
    private String columnName;

    /**
     * 显示名称（Excel标题）
     */
    private String displayName;

    /**
     * Excel对应列
     */
    private String excelColunm;

    /**
     * 不允许为空
     */
    private String enableNotNull;

    /**
     * 内容不允许重复
     */
    private String enableUnique;

    /**
     * 启用默认值列
     */
    private String enableDefaultColumn;

    /**
     * 默认值
     */
    private String defaultValue;

    /**
     * 联动值
     */
    private String linkedData;

    /**
     * 联动类型
     */
    private String linkedType;

    /**
     * 校验表达式
     */
    private String verificationExpression;

    /**
     * 启用公式
     */
    private String enableFormula;

    /**
     * 公式表达式
     */
    private String formulaExpression;

    /**
     * 启用编码
     */
    private String enableCoding;

    /**
     * 编码ID
     */
    private Long codingId;

    /**
     * 排序号
     */
    private Integer sortNum;

    /**
     * 创建者ID
     */
    private Long createUserId;

    /**
     * 创建者名称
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
     * The key is generated by MyBatis-Plus with IdType.ID_WORKER on insert when it is null; a
     * value set beforehand is used as given.
     */
    public Long getImportColumnId() {
        return this.importColumnId;
    }

    public void setImportColumnId(Long importColumnId) {
        this.importColumnId = importColumnId;
    }

    public Long getImportTemplateId() {
        return this.importTemplateId;
    }

    public void setImportTemplateId(Long importTemplateId) {
        this.importTemplateId = importTemplateId;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The accessor names keep the field's spelling excelColunm, so renaming only one side would
     * split the property name the mapper sees.
     */
    public String getExcelColunm() {
        return this.excelColunm;
    }

    public void setExcelColunm(String excelColunm) {
        this.excelColunm = excelColunm;
    }

    /**
     * Flags here are Strings, so callers must compare text, and an unset flag is null rather than
     * an empty string or "0".
     */
    public String getEnableNotNull() {
        return enableNotNull;
    }

    public void setEnableNotNull(String enableNotNull) {
        this.enableNotNull = enableNotNull;
    }

    public String getEnableUnique() {
        return enableUnique;
    }

    public void setEnableUnique(String enableUnique) {
        this.enableUnique = enableUnique;
    }

    public String getEnableDefaultColumn() {
        return enableDefaultColumn;
    }

    public void setEnableDefaultColumn(String enableDefaultColumn) {
        this.enableDefaultColumn = enableDefaultColumn;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The verification and formula expressions are stored as plain text and returned unchanged;
     * this class never evaluates them.
     */
    public String getVerificationExpression() {
        return verificationExpression;
    }

    public void setVerificationExpression(String verificationExpression) {
        this.verificationExpression = verificationExpression;
    }

    public String getEnableFormula() {
        return enableFormula;
    }

    public void setEnableFormula(String enableFormula) {
        this.enableFormula = enableFormula;
    }

    public String getFormulaExpression() {
        return formulaExpression;
    }

    public void setFormulaExpression(String formulaExpression) {
        this.formulaExpression = formulaExpression;
    }

    public String getEnableCoding() {
        return enableCoding;
    }

    public void setEnableCoding(String enableCoding) {
        this.enableCoding = enableCoding;
    }

    /**
     * The coding id is a plain Long set apart from enableCoding, so it may hold a value while the
     * flag is off.
     */
    public Long getCodingId() {
        return this.codingId;
    }

    public void setCodingId(Long codingId) {
        this.codingId = codingId;
    }

    /**
     * The sort number is a boxed Integer, so an unset value is null and will not unbox safely.
     */
    public Integer getSortNum() {
        return this.sortNum;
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

    public Date getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns the same Date object that is stored, so changing it through setTime also changes the
     * entity.
     */
    public Date getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }



    /**
     * The linked value and the linked type are set independently, and nothing here checks that
     * they fit together.
     */
    public String getLinkedData() {
        return linkedData;
    }

    public void setLinkedData(String linkedData) {
        this.linkedData = linkedData;
    }

    public String getLinkedType() {
        return linkedType;
    }

    public void setLinkedType(String linkedType) {
        this.linkedType = linkedType;
    }
}
