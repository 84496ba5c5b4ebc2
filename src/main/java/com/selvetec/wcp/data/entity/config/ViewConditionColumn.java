/*
 * Maps one row of cnf_view_condition_column, which describes one query condition on a view. The
 * row records which column it filters, how the input is shown, how it is matched, and where its
 * list of items comes from. The class holds only fields with getters and setters. The integer
 * codes for display, search and data-source modes, and the SQL strings, are stored as given and
 * read elsewhere. Rows belong to a view through viewId.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 视图查询条件字段
 *
 * @Title: ViewConditionColumn
 */
@TableName(value = "cnf_view_condition_column")
public class ViewConditionColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 条件字段ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long columnId;
    /**
     * 视图ID
     */
    private Long viewId;
    /**
     * 表名
     */
    private String tableName;
    /**
     * 字段名
     */
    private String columnName;
    /**
     * 标题
     */
    private String columnTitle;
    /**
     * 字段类型（2为日期）
     */
    private Integer columnType;
    /**
     * 显示方式（0输入框，1单选，2多选，3下拉，4选择框）
     */
    private Integer displayMode;
    /**
     * 查询方式（0等于，1不等于，2包含，3不包含，4区间，5自定义SQL）
     */
    private Integer searchMode;
    /**
     * 日期格式
     */
    private String dateFormat;
    /**
     * 行号
     */
    private Integer rowNum;
    /**
     * 列号
     */
    private Integer columnNum;
    /**
     * 显示宽度
     */
    private Integer displayWidth;
    /**
     * 默认值
     */
    private String defaultValue;
    /**
     * 数据源类型（0自定义，1部门，2SQL，3关键字，4/5字典值）
     */
    private Integer dataSourceType;
    /**
     * 自定义数据项（以分号分隔）
     */
    private String dataSourceCustomItems;
    /**
     * 数据源SQL
     */
    private String dataSourceSql;
    /**
     * 数据源关键字ID
     */
    private Long dataSourceKeywordId;
    /**
     * 是否连带上级关键字
     */
    private Boolean enableJoinParent;
    /**
     * 自定义查询SQL
     */
    private String customSearchSql;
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
     * Named columnId, but it is this condition row's own key, generated by MyBatis-Plus's
     * ID_WORKER strategy when null on insert. The filtered column is named by tableName and
     * columnName instead.
     */
    public Long getColumnId() {
        return columnId;
    }

    public void setColumnId(Long columnId) {
        this.columnId = columnId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnTitle() {
        return columnTitle;
    }

    public void setColumnTitle(String columnTitle) {
        this.columnTitle = columnTitle;
    }

    /**
     * Integer code; nothing here checks that dateFormat is set when the code marks a date column.
     */
    public Integer getColumnType() {
        return columnType;
    }

    public void setColumnType(Integer columnType) {
        this.columnType = columnType;
    }

    public Integer getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * No check keeps this code and customSearchSql consistent, so a row may carry the custom-SQL
     * code with an empty customSearchSql, or hold SQL text under another code.
     */
    public Integer getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(Integer searchMode) {
        this.searchMode = searchMode;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Integer getRowNum() {
        return rowNum;
    }

    public void setRowNum(Integer rowNum) {
        this.rowNum = rowNum;
    }

    public Integer getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(Integer columnNum) {
        this.columnNum = columnNum;
    }

    public Integer getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(Integer displayWidth) {
        this.displayWidth = displayWidth;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Picks which of dataSourceCustomItems, dataSourceSql or dataSourceKeywordId holds the item
     * list. All three are stored side by side, and none is cleared when the code changes.
     */
    public Integer getDataSourceType() {
        return dataSourceType;
    }

    public void setDataSourceType(Integer dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    /**
     * A single String that its reader splits on semicolons, so "A;B;C" yields three items, and an
     * item that itself holds a semicolon would be cut in two.
     */
    public String getDataSourceCustomItems() {
        return dataSourceCustomItems;
    }

    public void setDataSourceCustomItems(String dataSourceCustomItems) {
        this.dataSourceCustomItems = dataSourceCustomItems;
    }

    /**
     * dataSourceSql and customSearchSql hold raw SQL text that this class stores as given.
     */
    public String getDataSourceSql() {
        return dataSourceSql;
    }

    public void setDataSourceSql(String dataSourceSql) {
        this.dataSourceSql = dataSourceSql;
    }

    public Long getDataSourceKeywordId() {
        return dataSourceKeywordId;
    }

    public void setDataSourceKeywordId(Long dataSourceKeywordId) {
        this.dataSourceKeywordId = dataSourceKeywordId;
    }

    /**
     * Boolean wrapper, so null is a third state beside true and false; writing if
     * (getEnableJoinParent()) throws NullPointerException when it is null.
     */
    public Boolean getEnableJoinParent() {
        return enableJoinParent;
    }

    public void setEnableJoinParent(Boolean enableJoinParent) {
        this.enableJoinParent = enableJoinParent;
    }

    public String getCustomSearchSql() {
        return customSearchSql;
    }

    public void setCustomSearchSql(String customSearchSql) {
        this.customSearchSql = customSearchSql;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Unlike TableColumn and Task, this entity records the last modifier rather than the creator,
     * alongside createTime.
     */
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
}
