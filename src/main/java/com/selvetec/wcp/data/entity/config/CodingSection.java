/*
 * MyBatis-Plus entity for table cnf_coding_section: one segment of a code rule, tied to its rule
 * by codingId and ordered by sortNum. Its type, rule, default value, source column name, prefix
 * and separator are plain strings whose meaning depends on sectionType, and nothing here validates
 * them.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * 编码段
 *
 * @Title: CodingSection
 */
@TableName(value = "cnf_coding_section")
public class CodingSection implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 编码段ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long sectionId;
    /**
     * 编码ID
     */
    private Long codingId;
    /**
     * 编码段类型（见 CodingSectionTypeEnum）
     */
    private String sectionType;
    /**
     * 编码段规则（日期格式、流水号长度等）
     */
    private String sectionRule;
    /**
     * 默认值
     */
    private String defaultValue;
    /**
     * 取值字段名
     */
    private String tableColumnName;
    /**
     * 前缀
     */
    private String splitPre;
    /**
     * 分隔符
     */
    private String splitSign;
    /**
     * 排序号
     */
    private Integer sortNum;

    /**
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus fills it on insert when it
     * is still null.
     */
    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Long getCodingId() {
        return codingId;
    }

    public void setCodingId(Long codingId) {
        this.codingId = codingId;
    }

    /**
     * Holds the type as a String, and nothing here checks it against CodingSectionTypeEnum, so any
     * text can be set.
     */
    public String getSectionType() {
        return sectionType;
    }

    public void setSectionType(String sectionType) {
        this.sectionType = sectionType;
    }

    public String getSectionRule() {
        return sectionRule;
    }

    public void setSectionRule(String sectionRule) {
        this.sectionRule = sectionRule;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getTableColumnName() {
        return tableColumnName;
    }

    public void setTableColumnName(String tableColumnName) {
        this.tableColumnName = tableColumnName;
    }

    public String getSplitPre() {
        return splitPre;
    }

    public void setSplitPre(String splitPre) {
        this.splitPre = splitPre;
    }

    public String getSplitSign() {
        return splitSign;
    }

    public void setSplitSign(String splitSign) {
        this.splitSign = splitSign;
    }

    /**
     * An Integer, so it can be null, and sorting segments with natural order throws
     * NullPointerException on a null sortNum.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }
}
