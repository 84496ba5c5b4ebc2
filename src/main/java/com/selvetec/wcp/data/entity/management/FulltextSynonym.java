/*
 * Maps one row of sys_fulltext_synonym, which pairs a word with a single string of synonyms and
 * adds creator and timestamp fields. The synonym list is one opaque string here, and splitting it
 * into entries happens outside this class.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 全文检索同义词.
 *
 * @Title: FulltextSynonym
 */
@TableName(value = "sys_fulltext_synonym")
public class FulltextSynonym implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 同义词ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 词语
     */
    private String words;
    /**
     * 同义词（多个以逗号分隔）
     */
    private String synonyms;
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
     * 最后修改时间
     */
    private Date lastModifyTime;

    /**
     * Null until it is set or until MyBatis-Plus generates it on insert through ASSIGN_ID.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getSynonyms() {
        return synonyms;
    }

    /**
     * Takes the whole comma-joined list as one value and does not split, trim or de-duplicate it,
     * so an input such as "a, b" keeps its space and a repeated entry stays repeated.
     */
    public void setSynonyms(String synonyms) {
        this.synonyms = synonyms;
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
     * Returns the same Date instance the entity holds, so mutating it mutates the entity.
     */
    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
