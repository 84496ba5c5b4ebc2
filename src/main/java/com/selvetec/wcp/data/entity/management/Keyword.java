/*
 * Maps a keyword category row of sys_keyword, which KeywordParam rows reference through their
 * keywordId. A type string tells apart ordinary and multi-level keywords, and separate holds the
 * separator text used between levels. The class stores these values and checks none of them.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 关键字（下拉选项等数据字典的分类）.
 *
 * @Title: Keyword
 */
@TableName(value = "sys_keyword")
public class Keyword implements Serializable {

    /**
     * A fixed serial version keeps serialized instances compatible across compatible changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 关键字ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long keywordId;
    /**
     * 关键字名称
     */
    private String keywordName;
    /**
     * 关键字类型（0 普通，1 多级）
     */
    private String keywordType;
    /**
     * 多级关键字的层级分隔符
     */
    private String separate;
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

    public Long getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(Long keywordId) {
        this.keywordId = keywordId;
    }

    public String getKeywordName() {
        return keywordName;
    }

    public void setKeywordName(String keywordName) {
        this.keywordName = keywordName;
    }

    public String getKeywordType() {
        return keywordType;
    }

    /**
     * Stored as a String, not as a number or enum, so comparisons must use string equality, and
     * any value outside the listed ones is accepted unchanged.
     */
    public void setKeywordType(String keywordType) {
        this.keywordType = keywordType;
    }

    public String getSeparate() {
        return separate;
    }

    /**
     * Does not look at keywordType, so a separator can also be set on an ordinary keyword, and
     * null or an empty string are accepted.
     */
    public void setSeparate(String separate) {
        this.separate = separate;
    }

    /**
     * An Integer wrapper, so an unset order is null and must be handled before unboxing.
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
     * This field is named modifyTime, while several sibling entities use lastModifyTime, so code
     * that sets the modification time by field name must use this name here.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
