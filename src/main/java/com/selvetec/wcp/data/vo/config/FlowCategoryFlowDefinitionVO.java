/*
 * Carries one row of the category-to-flow relation with the category and flow names joined in, so
 * a list can show names without extra lookups.
 */
package com.selvetec.wcp.data.vo.config;

/**
 * 流程分类下的流程（cnf_flow_category_relation 关联 cnf_flow_category、cnf_flow_definition）
 */
public class FlowCategoryFlowDefinitionVO {
    /**
     * This is the key of the relation row itself, not of the category or the flow.
     */
    private Long id;
    private Long flowCategoryId;
    private String flowCategoryName;
    private Long flowId;
    private String flowName;
    /**
     * This is a boxed Integer, so a row with no sort order stays null rather than 0.
     */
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
    public String getFlowCategoryName() {
        return flowCategoryName;
    }
    public void setFlowCategoryName(String flowCategoryName) {
        this.flowCategoryName = flowCategoryName;
    }
    public Long getFlowId() {
        return flowId;
    }
    public void setFlowId(Long flowId) {
        this.flowId = flowId;
    }
    public String getFlowName() {
        return flowName;
    }
    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }
    public Integer getSortNum() {
        return sortNum;
    }
    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }
}
