/*
 * A directed link between two nodes. It has IDs for its ends, the resolved node objects, an
 * optional JavaScript condition, and a weight that orders and classifies it among its source
 * node's outgoing flows.
 */
package com.selvetec.wcp.engine.flow.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 顺序流（连线）
 */
public class SequenceFlow extends FlowElement {

    private static final long serialVersionUID = 1L;

    /**
     * 起点节点ID
     */
    private String sourceRef;

    /**
     * 终点节点ID
     */
    private String targetRef;

    /**
     * 条件表达式（为空时总是通过）
     */
    private String conditionExpression;

    /**
     * 权重：同一节点的出线按权重从大到小判断，反向连线为-1
     */
    private int weight;

    /**
     * 起点节点（部署时按sourceRef解析）
     */
    private FlowElement sourceFlowElement;

    /**
     * 终点节点（部署时按targetRef解析）
     */
    private FlowElement targetFlowElement;

    public String getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(String sourceRef) {
        this.sourceRef = sourceRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(String targetRef) {
        this.targetRef = targetRef;
    }

    /**
     * Evaluated by ConditionExpressionUtil.hasTrueCondition, where a blank or null expression
     * always passes. So an unconditioned flow is always taken when it is reached.
     */
    public String getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(String conditionExpression) {
        this.conditionExpression = conditionExpression;
    }

    /**
     * Negative values mark backward links. Process.collectUserTasks skips any flow with weight
     * below zero, not only -1, and weight 0 is still treated as forward.
     */
    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @JsonIgnore
    public FlowElement getSourceFlowElement() {
        return sourceFlowElement;
    }

    public void setSourceFlowElement(FlowElement sourceFlowElement) {
        this.sourceFlowElement = sourceFlowElement;
    }

    /**
     * The resolved ends are excluded from JSON; only sourceRef and targetRef are written, which
     * avoids node-to-flow cycles.
     */
    @JsonIgnore
    public FlowElement getTargetFlowElement() {
        return targetFlowElement;
    }

    public void setTargetFlowElement(FlowElement targetFlowElement) {
        this.targetFlowElement = targetFlowElement;
    }
}
