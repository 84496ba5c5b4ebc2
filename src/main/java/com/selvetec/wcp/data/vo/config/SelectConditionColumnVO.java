/*
 * Describes one column offered as a filter in a category query: the column name, its label, the
 * condition text and a preset value, all as plain strings.
 */
package com.selvetec.wcp.data.vo.config;

/**
 * 分类查询条件字段
 */
public class SelectConditionColumnVO {
    private String columnName;
    private String displayName;
    /**
     * This class stores the condition as free text and does not check its operator or syntax.
     */
    private String selectCondition;
    private String defaultValue;

    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getSelectCondition() {
        return selectCondition;
    }
    public void setSelectCondition(String selectCondition) {
        this.selectCondition = selectCondition;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
