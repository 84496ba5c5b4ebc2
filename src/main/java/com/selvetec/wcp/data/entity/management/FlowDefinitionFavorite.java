/*
 * Maps one sys_flow_definition_favorite row through MyBatis-Plus. The row records that a user
 * marked a flow definition as a favorite, and when. The id is generated on insert when null.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户收藏的流程.
 *
 * @Title: FlowDefinitionFavorite
 */
@TableName(value = "sys_flow_definition_favorite")
public class FlowDefinitionFavorite implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 收藏ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 流程定义ID
     */
    private Long flowId;
    /**
     * 用户ID
     */
    private Long userId;
    /**
     * 收藏时间
     */
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFlowId() {
        return flowId;
    }

    /**
     * flowId and userId together identify a favorite. Nothing in this class stops the same pair
     * from being stored twice.
     */
    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
