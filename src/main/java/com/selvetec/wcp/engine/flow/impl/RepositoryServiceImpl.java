/*
 * Lists the user tasks that can be reached from a deployed process definition's initial element.
 * The walk follows only sequence flows whose condition is empty or evaluates true against the
 * given variables. The public method looks up the definition through the process engine's
 * deployment manager and passes its initial element to a recursive depth-first walk. The walk
 * appends each UserTask it enters to one shared result list. A set holds the nodes on the current
 * path so that loops stop.
 */
package com.selvetec.wcp.engine.flow.impl;

import com.selvetec.wcp.engine.flow.ProcessEngine;
import com.selvetec.wcp.engine.flow.RepositoryService;
import com.selvetec.wcp.engine.flow.model.EndEvent;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.engine.flow.util.ConditionExpressionUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

public class RepositoryServiceImpl implements RepositoryService {

    @Autowired
    private ProcessEngine processEngine;

    @Override
    public List<FlowNode> getFlowElementList(Long flowDefineId, Map<String, Object> variables) {
        List<FlowNode> flowNodeList = new ArrayList<>();
        // When no definition is deployed under this id, the method returns the empty list.
        com.selvetec.wcp.engine.flow.model.Process process = processEngine.getDeploymentManager().findDeployedProcessDefinitionById(flowDefineId);
        if(process != null){
            FlowNode startElement = (FlowNode)process.getInitialFlowElement();
            findFlowElement(startElement,flowNodeList, variables);
        }
        return flowNodeList;
    }

    private void findFlowElement(FlowNode flowNode,List<FlowNode> flowElementList,Map<String, Object> variables){
        // Each walk starts with its own empty path set, so separate calls share no loop state.
        findFlowElement(flowNode, flowElementList, variables, new HashSet<FlowNode>());
    }

    /**
     * The path set holds only the nodes on the current recursion chain, not every node visited. A
     * task reached by two different routes is therefore added once per route.
     */
    private void findFlowElement(FlowNode flowNode,List<FlowNode> flowElementList,Map<String, Object> variables,Set<FlowNode> path){
        // A node already on the current path closes a loop and is not walked again.
        if(!path.add(flowNode)) {
            return;
        }
        // Tasks are added in depth-first order, following the order of each node's outgoing flows.
        if(flowNode instanceof UserTask) {
            flowElementList.add(flowNode);
        }
        if(flowNode instanceof EndEvent){
            // The end node is taken off the path before returning, so that another branch can
            // still reach it.
            path.remove(flowNode);
            return;
        }

        if(flowNode.getOutgoingFlows() != null && flowNode.getOutgoingFlows().size() > 0) {
            //获取出连线
            for (SequenceFlow sequenceFlow : flowNode.getOutgoingFlows()) {

                // 取得连接线上的条件表达式
                String condition = sequenceFlow.getConditionExpression();

                // A null or empty condition means the flow is always followed.
                if (condition == null || "".equals(condition)) {
                    findFlowElement((FlowNode) sequenceFlow.getTargetFlowElement(), flowElementList, variables, path);
                } else {

                    // Every conditional flow that evaluates true is walked, so several branches
                    // can add tasks.
                    if (ConditionExpressionUtil.hasTrueCondition(variables, sequenceFlow.getConditionExpression())) {
                        findFlowElement((FlowNode) sequenceFlow.getTargetFlowElement(), flowElementList, variables, path);
                    }
                }
            }
        }
        // Popping the node on the way back keeps the path limited to the current chain.
        path.remove(flowNode);
    }


}
