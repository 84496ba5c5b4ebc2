/*
 * MyBatis-Plus entity for table cnf_coding_sn holding a running counter per codingId and
 * codingFormat, with creator and last-modifier fields. currentSn is a plain Integer property; this
 * class neither increments nor locks it.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 编码流水号
 *
 * @Title: CodingSn
 */
@TableName(value = "cnf_coding_sn")
public class CodingSn implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 流水号ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long codingSnId;
    /**
     * 编码ID
     */
    private Long codingId;
    /**
     * 编码格式
     */
    private String codingFormat;
    /**
     * 当前流水号
     */
    private Integer currentSn;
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
     * 修改人ID
     */
    private Long modifyUserId;
    /**
     * 修改人姓名
     */
    private String modifyUserName;
    /**
     * 修改时间
     */
    private Date modifyTime;

    /**
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus generates the key on insert
     * when it is still null.
     */
    public Long getCodingSnId() {
        return codingSnId;
    }

    public void setCodingSnId(Long codingSnId) {
        this.codingSnId = codingSnId;
    }

    public Long getCodingId() {
        return codingId;
    }

    public void setCodingId(Long codingId) {
        this.codingId = codingId;
    }

    /**
     * Storing the format beside codingId lets one rule hold several counter rows, one per format.
     */
    public String getCodingFormat() {
        return codingFormat;
    }

    public void setCodingFormat(String codingFormat) {
        this.codingFormat = codingFormat;
    }

    /**
     * An Integer, so it is null until set; past Integer.MAX_VALUE, Java addition wraps to a
     * negative number.
     */
    public Integer getCurrentSn() {
        return currentSn;
    }

    public void setCurrentSn(Integer currentSn) {
        this.currentSn = currentSn;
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

    public Long getModifyUserId() {
        return modifyUserId;
    }

    public void setModifyUserId(Long modifyUserId) {
        this.modifyUserId = modifyUserId;
    }

    public String getModifyUserName() {
        return modifyUserName;
    }

    public void setModifyUserName(String modifyUserName) {
        this.modifyUserName = modifyUserName;
    }

    /**
     * Kept by reference, not copied, so changing the returned Date changes this counter row.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }
}
