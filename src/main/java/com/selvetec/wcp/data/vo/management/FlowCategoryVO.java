/*
 * Groups one flow category with the flows under it by nesting a list of FlowDefinitionVO, so a
 * caller can render categories and their flows in one pass.
 */
package com.selvetec.wcp.data.vo.management;

import java.util.List;

/**
 * 流程分类及其下的流程
 */
public class FlowCategoryVO {
    private Long flowCategoryId;
    private String flowCategoryName;
    /**
     * This stays null until set, and a null list is a different state from an empty one.
     */
    private List<FlowDefinitionVO> flowDefinitionList;

    public Long getFlowCategoryId() {
        return flowCategoryId;
    }
    public void setFlowCategoryId(Long flowCategoryId) {
        this.flowCategoryId = flowCategoryId;
    }
    public String getFlowCategoryName() {
        return flowCategoryName;
    }
    public void setFlowCategoryName(String flowCategoryName) {
        this.flowCategoryName = flowCategoryName;
    }
    public List<FlowDefinitionVO> getFlowDefinitionList() {
        return flowDefinitionList;
    }
    public void setFlowDefinitionList(List<FlowDefinitionVO> flowDefinitionList) {
        this.flowDefinitionList = flowDefinitionList;
    }
}
