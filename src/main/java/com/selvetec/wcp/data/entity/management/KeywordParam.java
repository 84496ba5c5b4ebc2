/*
 * Maps one option row of sys_keyword_param. Each row belongs to a keyword through keywordId and
 * can sit under another option through parentId, so the options of one keyword form a tree.
 * paramName and paramValue hold the option's two strings, and sortNum orders options that share a
 * parent.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 关键字参数（关键字下的选项）.
 *
 * @Title: KeywordParam
 */
@TableName(value = "sys_keyword_param")
public class KeywordParam implements Serializable {

    /**
     * A fixed serial version keeps serialized instances compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 参数ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long paramId;
    /**
     * 关键字ID
     */
    private Long keywordId;
    /**
     * 上级参数ID，顶级为0
     */
    private Long parentId;
    /**
     * 参数名称
     */
    private String paramName;
    /**
     * 参数值
     */
    private String paramValue;
    /**
     * 排序号
     */
    private Integer sortNum;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建人姓名
     */
    private String createUserName;
    /**
     * 修改时间
     */
    private Date modifyTime;

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    /**
     * Does not check that a parent option has the same keywordId, so a parent taken from another
     * keyword is accepted.
     */
    public Long getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(Long keywordId) {
        this.keywordId = keywordId;
    }

    public Long getParentId() {
        return parentId;
    }

    /**
     * Takes a Long wrapper, so null and 0 are different values. In SQL a null column does not
     * equal 0, so a null parent would not be picked up by a comparison for root options.
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    /**
     * Stored as a free string, with no check for uniqueness within the keyword.
     */
    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    /**
     * An Integer wrapper, so an unset order is null rather than 0.
     */
    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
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
     * Named modifyTime, like Keyword, not lastModifyTime; it returns the held Date reference.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
