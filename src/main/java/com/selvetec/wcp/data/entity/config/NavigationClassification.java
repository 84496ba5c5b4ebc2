/*
 * Maps one row of cnf_navigation_classification, a node in a tree of navigation classifications
 * belonging to a module. parentId links each node to its parent, and the field comment marks the
 * top level with 0. The type field separates plain from intelligent classifications. The other
 * fields (params, custom condition, keyword, organization and data source) are separate nullable
 * columns that hold settings by kind. Accessors pass values straight through, so this class
 * enforces nothing about which fields go with which type.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 导航分类
 *
 * @Title: NavigationClassification
 */
@TableName(value = "cnf_navigation_classification")
public class NavigationClassification implements Serializable {

    /**
     * Fixed serial version. Changing it breaks deserialization of instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 分类ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long classificationId;
    /**
     * 上级分类ID，顶级为0
     */
    private Long parentId;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 分类名称
     */
    private String classificationName;
    /**
     * 分类类型（"0"普通分类，其他为智能分类）
     */
    private String classificationType;
    /**
     * 智能分类类型
     */
    private String intelligenceType;
    /**
     * 参数文本字段
     */
    private String paramTextField;
    /**
     * 参数值字段
     */
    private String paramValueField;
    /**
     * 自定义条件
     */
    private String customCondition;
    /**
     * 关键字ID
     */
    private Long keywordId;
    /**
     * 关键字类型
     */
    private String keywordType;
    /**
     * 组织机构范围
     */
    private String organizationRange;
    /**
     * 组织机构ID
     */
    private Long organizationId;
    /**
     * 数据源表名
     */
    private String sourceTableName;
    /**
     * 数据源文本字段
     */
    private String sourceTextField;
    /**
     * 数据源值字段
     */
    private String sourceValueField;
    /**
     * 数据源条件
     */
    private String sourceSqlWhere;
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
    public Long getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(Long classificationId) {
        this.classificationId = classificationId;
    }

    /**
     * parentId is a boxed Long. Test for the top level with Long.valueOf(0).equals(parentId) or a
     * null-guarded longValue, not with ==, because == on Long objects only matches cached values
     * from -128 to 127.
     */
    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * moduleId is the module that owns this node. Children are tied to their parent only by
     * parentId, so this class does not force them to share the parent's module.
     */
    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public String getClassificationName() {
        return classificationName;
    }

    public void setClassificationName(String classificationName) {
        this.classificationName = classificationName;
    }

    /**
     * classificationType is a String, so a plain classification holds the text "0". Test it with
     * "0".equals(value), which also returns false safely when the value is null.
     */
    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public String getIntelligenceType() {
        return intelligenceType;
    }

    public void setIntelligenceType(String intelligenceType) {
        this.intelligenceType = intelligenceType;
    }

    public String getParamTextField() {
        return paramTextField;
    }

    public void setParamTextField(String paramTextField) {
        this.paramTextField = paramTextField;
    }

    public String getParamValueField() {
        return paramValueField;
    }

    public void setParamValueField(String paramValueField) {
        this.paramValueField = paramValueField;
    }

    public String getCustomCondition() {
        return customCondition;
    }

    public void setCustomCondition(String customCondition) {
        this.customCondition = customCondition;
    }

    /**
     * keywordId and organizationId are boxed Longs that stay null when unset. Compare them by
     * value with equals.
     */
    public Long getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(Long keywordId) {
        this.keywordId = keywordId;
    }

    public String getKeywordType() {
        return keywordType;
    }

    public void setKeywordType(String keywordType) {
        this.keywordType = keywordType;
    }

    public String getOrganizationRange() {
        return organizationRange;
    }

    public void setOrganizationRange(String organizationRange) {
        this.organizationRange = organizationRange;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * The source table, text, value and where fields hold database names and SQL text exactly as
     * given. This entity does not check them against any schema.
     */
    public String getSourceTableName() {
        return sourceTableName;
    }

    public void setSourceTableName(String sourceTableName) {
        this.sourceTableName = sourceTableName;
    }

    public String getSourceTextField() {
        return sourceTextField;
    }

    public void setSourceTextField(String sourceTextField) {
        this.sourceTextField = sourceTextField;
    }

    public String getSourceValueField() {
        return sourceValueField;
    }

    public void setSourceValueField(String sourceValueField) {
        this.sourceValueField = sourceValueField;
    }

    public String getSourceSqlWhere() {
        return sourceSqlWhere;
    }

    public void setSourceSqlWhere(String sourceSqlWhere) {
        this.sourceSqlWhere = sourceSqlWhere;
    }

    /**
     * sortNum is a boxed Integer that may be null. A comparator sorting on it must handle null, or
     * it throws NullPointerException.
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

    /**
     * createTime and modifyTime are mutable Dates. The getters return the stored instance itself,
     * not a copy, so changing it changes this entity.
     */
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
}
