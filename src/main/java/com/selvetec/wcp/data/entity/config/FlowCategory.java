/*
 * MyBatis-Plus entity for table cnf_flow_category holding an id and a name plus creator and time
 * stamps, exposed through plain getters and setters.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程分类
 *
 * @Title: FlowCategory
 */
@TableName(value = "cnf_flow_category")
public class FlowCategory implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 流程分类ID
     */
    @TableId(type = IdType.ID_WORKER)
    private Long flowCategoryId;
    /**
     * 流程分类名称
     */
    private String flowCategoryName;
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
     * 最后修改时间
     */
    private Date lastModifyTime;

    /**
     * Null until set or inserted; with IdType.ID_WORKER, MyBatis-Plus generates the key on insert
     * when it is still null.
     */
    public Long getFlowCategoryId() {
        return flowCategoryId;
    }

    public void setFlowCategoryId(Long flowCategoryId) {
        this.flowCategoryId = flowCategoryId;
    }

    /**
     * No uniqueness or length check on the name here, so duplicates are accepted at this level.
     */
    public String getFlowCategoryName() {
        return flowCategoryName;
    }

    public void setFlowCategoryName(String flowCategoryName) {
        this.flowCategoryName = flowCategoryName;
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
     * Named lastModifyTime, while CascadingDelete and Coding use modifyTime, so code that copies
     * fields by name between them misses it.
     */
    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
