/*
 * Extends FlowDefinition with one extra Long, flowCategoryId, which is null until set through its
 * plain getter and setter.
 */
package com.selvetec.wcp.data.vo.management;

import com.selvetec.wcp.data.entity.config.FlowDefinition;

/**
 * @file FlowDefinitionVO.java
 * @brief 流程定义VO
 */
public class FlowDefinitionVO extends FlowDefinition{
	
	private Long flowCategoryId;

	public Long getFlowCategoryId() {
		return flowCategoryId;
	}

	public void setFlowCategoryId(Long flowCategoryId) {
		this.flowCategoryId = flowCategoryId;
	}
	
	
}
