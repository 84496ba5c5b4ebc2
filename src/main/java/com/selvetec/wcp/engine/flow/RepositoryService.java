package com.selvetec.wcp.engine.flow;

import com.selvetec.wcp.engine.flow.model.FlowNode;

import java.util.List;
import java.util.Map;

/**
 * 流程定义服务
 */
public interface RepositoryService {

    /**
     * 从开始节点沿条件成立的连线能到达的用户任务节点
     */
    List<FlowNode> getFlowElementList(Long flowDefineId, Map<String, Object> variables);
}
