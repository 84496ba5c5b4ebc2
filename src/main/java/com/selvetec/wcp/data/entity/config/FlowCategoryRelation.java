/*
 * Links one flow to one flow category with a sort number, as a plain bean that MyBatis-Plus maps
 * to cnf_flow_category_relation; the class itself does not stop the same pair from being stored
 * twice. Its key comes from the ID_WORKER strategy on insert when left null.
 */
package com.selvetec.wcp.data.entity.config;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

/**
 * <p>
 *
 * 流程分类使用储存实体类
 * </p>
 *
 */

@TableName("cnf_flow_category_relation")
public class FlowCategoryRelation implements Serializable {

    /**
     * 主键
     **/
    @TableId(type = IdType.ID_WORKER)
    private Long id;

    /**
     * 流程分类id
     **/
    private Long flowCategoryId;

    /**
     * 流程id
     **/
    private Long flowId;

    /**
     * 排序
     **/
    private Integer sortNum;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFlowCategoryId() {
        return flowCategoryId;
    }

    public void setFlowCategoryId(Long flowCategoryId) {
        this.flowCategoryId = flowCategoryId;
    }

    public Long getFlowId() {
        return flowId;
    }

    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    /**
     * Integer wrapper, so an unset sort number is null rather than 0.
     */
    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }
}
