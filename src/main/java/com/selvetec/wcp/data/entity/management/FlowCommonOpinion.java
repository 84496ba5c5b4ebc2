/*
 * Maps one sys_flow_common_opinion row through MyBatis-Plus: a reusable opinion text owned by the
 * user in createUserId, with a flag that marks a default and a creation time. The id is generated
 * on insert when null.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程常用意见.
 *
 * @Title: FlowCommonOpinion
 */
@TableName(value = "sys_flow_common_opinion")
public class FlowCommonOpinion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 意见ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 意见内容
     */
    private String opinion;
    /**
     * 是否默认意见（1 是，0 否）
     */
    private Integer isDefault;
    /**
     * 创建人ID
     */
    private Long createUserId;
    /**
     * 创建时间
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOpinion() {
        return opinion;
    }

    public void setOpinion(String opinion) {
        this.opinion = opinion;
    }

    public Integer getIsDefault() {
        return isDefault;
    }

    /**
     * Boxed Integer, so it can be null as well as 1 or 0; compare with
     * Integer.valueOf(1).equals(...) rather than unboxing. Nothing here limits a user to one
     * default.
     */
    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    /**
     * Owner of the opinion; no name is stored with it.
     */
    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
