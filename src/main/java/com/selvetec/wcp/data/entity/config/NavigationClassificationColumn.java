/*
 * Maps one row of cnf_navigation_classification_column, a grouping column attached to a navigation
 * classification through classificationId. Each row holds a column name, a display label, a
 * default value, a select condition, a sort direction and an order number, plus creator and time
 * audit fields. Accessors pass values through unchanged with no checks.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 导航分类的分组字段
 *
 * @Title: NavigationClassificationColumn
 */
@TableName(value = "cnf_navigation_classification_column")
public class NavigationClassificationColumn implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 分类字段ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long classificationColumnId;
    /**
     * 分类ID
     */
    private Long classificationId;
    /**
     * 字段名
     */
    private String columnName;
    /**
     * 显示名称
     */
    private String displayName;
    /**
     * 默认值
     */
    private String defaultValue;
    /**
     * 查询条件
     */
    private String selectCondition;
    /**
     * 排序方式（asc/desc）
     */
    private String sortType;
    /**
     * 排序号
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
     * 修改时间
     */
    private Date modifyTime;

    /**
     * Primary key. When it is null at insert, MyBatis-Plus's ID_WORKER strategy generates a
     * distributed numeric ID.
     */
    public Long getClassificationColumnId() {
        return classificationColumnId;
    }

    public void setClassificationColumnId(Long classificationColumnId) {
        this.classificationColumnId = classificationColumnId;
    }

    /**
     * classificationId links this row to its owning classification. As a boxed Long it compares by
     * value only with equals.
     */
    public Long getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(Long classificationId) {
        this.classificationId = classificationId;
    }

    /**
     * columnName is a plain string, and nothing here checks it against the classification's data
     * source.
     */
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

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * selectCondition is stored and returned as raw text. This class does not parse it.
     */
    public String getSelectCondition() {
        return selectCondition;
    }

    public void setSelectCondition(String selectCondition) {
        this.selectCondition = selectCondition;
    }

    /**
     * sortType holds the direction as text, asc or desc according to the field comment. The setter
     * accepts any string, including null.
     */
    public String getSortType() {
        return sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    /**
     * sortNum is a boxed Integer that may be null. Comparators must handle null to avoid
     * NullPointerException.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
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
     * modifyTime and createTime are mutable Dates. The getters return the stored instance, so
     * changing it changes this entity.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
