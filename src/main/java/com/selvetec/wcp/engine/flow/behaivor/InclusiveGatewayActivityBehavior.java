/*
 * Inclusive gateway. With several incoming flows, execute waits while any other execution not
 * already at the gateway can still reach it along outgoing flows, as determined by canReach. Once
 * none can, the executions at the gateway are merged into the current one and it leaves. The
 * outgoing flows come from the inherited condition-based selection. EndEventActivityBehavior
 * re-runs execute when a branch ends, which lets a waiting join proceed.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;

import java.util.HashSet;
import java.util.Set;

/**
 * 包容网关：离开时走全部条件成立的出线；有多条进线时，等到流程中再没有能走到本网关的执行时汇聚。
 */
public class InclusiveGatewayActivityBehavior extends AbstractActivityBehavior {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(DelegateExecution execution) {
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        FlowNode gateway = (FlowNode) flowExecution.getCurrentFlowElement();
        if (gateway.getIncomingFlows().size() > 1) {
            for (FlowRuntimeExecution child : ParallelGatewayActivityBehavior.findChildExecutions(flowExecution)) {
                // The current execution and executions already waiting at this gateway cannot
                // block the join, so they are skipped.
                if (child.getExecutionId().equals(flowExecution.getExecutionId()) || gateway.getId().equals(child.getActivityId())) {
                    continue;
                }
                // A fresh visited set per child keeps each reachability search independent.
                if (canReach(child.getCurrentFlowElement(), gateway.getId(), new HashSet<>())) {
                    //还有能到达本网关的分支，等待
                    return;
                }
            }
            ParallelGatewayActivityBehavior.mergeExecutions(flowExecution,
                    ParallelGatewayActivityBehavior.findExecutionsAtGateway(flowExecution, gateway.getId()));
        }
        // A gateway with a single incoming flow never waits.
        leave(execution);
    }

    private static boolean canReach(FlowElement flowElement, String targetId, Set<String> visited) {
        // An execution may sit on a sequence flow, in which case the search starts from that
        // flow's target.
        if (flowElement instanceof SequenceFlow) {
            flowElement = ((SequenceFlow) flowElement).getTargetFlowElement();
        }
        // A null or non-node element, or an already visited node, ends the search, which also
        // stops cycles. This is checked before the target match.
        if (!(flowElement instanceof FlowNode) || !visited.add(flowElement.getId())) {
            return false;
        }
        if (targetId.equals(flowElement.getId())) {
            return true;
        }
        for (SequenceFlow sequenceFlow : ((FlowNode) flowElement).getOutgoingFlows()) {
            if (canReach(sequenceFlow.getTargetFlowElement(), targetId, visited)) {
                return true;
            }
        }
        return false;
    }
}
