/*
 * MyBatis-Plus entity for table cnf_coding describing one code rule attached to a module.
 * CodingSection and CodingSn rows carry a codingId field that refers back to it. Every field is a
 * plain property with no logic.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 编码配置
 *
 * @Title: Coding
 */
@TableName(value = "cnf_coding")
public class Coding implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 编码ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long codingId;
    /**
     * 编码名称
     */
    private String codingName;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 编码格式，为空时由编码段组成
     */
    private String codingFormat;
    /**
     * 是否按编码格式分别计数（"1"为是）
     */
    private String enableRecount;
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
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus generates the key on insert
     * when it is still null.
     */
    public Long getCodingId() {
        return codingId;
    }

    public void setCodingId(Long codingId) {
        this.codingId = codingId;
    }

    public String getCodingName() {
        return codingName;
    }

    public void setCodingName(String codingName) {
        this.codingName = codingName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * May be null or empty; whether the code is then built from segments is decided by callers,
     * not by this class.
     */
    public String getCodingFormat() {
        return codingFormat;
    }

    public void setCodingFormat(String codingFormat) {
        this.codingFormat = codingFormat;
    }

    /**
     * A String flag, not a boolean; its note gives "1" as the yes value, and Boolean.parseBoolean
     * would read "1" as false, so comparing with equals("1") matches that note.
     */
    public String getEnableRecount() {
        return enableRecount;
    }

    public void setEnableRecount(String enableRecount) {
        this.enableRecount = enableRecount;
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
     * Kept by reference, not copied, so changing the returned Date changes this entity.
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
