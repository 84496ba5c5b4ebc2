/*
 * Parallel gateway. With more than one incoming flow, execute counts the executions of the process
 * instance parked at this gateway and continues only once that count reaches the number of
 * incoming flows, deleting the others so that the current execution carries on. Leaving takes
 * every outgoing flow without checking conditions. The static helpers that list child executions,
 * find those at a gateway and merge them are shared with the inclusive gateway and the end event.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * 并行网关：有多条进线时等到每条进线都有执行到达（汇聚）才离开；离开时走全部出线（分支）。
 */
public class ParallelGatewayActivityBehavior extends AbstractActivityBehavior {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(DelegateExecution execution) {
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        FlowNode gateway = (FlowNode) flowExecution.getCurrentFlowElement();
        if (gateway.getIncomingFlows().size() > 1) {
            List<FlowRuntimeExecution> joinedExecutions = findExecutionsAtGateway(flowExecution, gateway.getId());
            // Example: with three incoming flows and two executions at the gateway (this one
            // included), the execution waits. The third arrival counts three and proceeds.
            // Counting is by executions, not by which incoming flow each one came through.
            if (joinedExecutions.size() < gateway.getIncomingFlows().size()) {
                //还有分支未到达，等待
                return;
            }
            // Merging deletes the other waiting executions, so only the current one leaves.
            mergeExecutions(flowExecution, joinedExecutions);
        }
        leave(execution);
    }

    @Override
    public List<SequenceFlow> getOutgoingSequenceFlows(FlowNode flowNode, FlowRuntimeExecution execution) {
        // A copy of the model's list is returned, so callers can change it without touching the
        // model.
        return new ArrayList<>(flowNode.getOutgoingFlows());
    }

    /**
     * 流程实例中停在该网关上的执行（含当前执行）
     */
    protected static List<FlowRuntimeExecution> findExecutionsAtGateway(FlowRuntimeExecution execution, String gatewayId) {
        List<FlowRuntimeExecution> result = new ArrayList<>();
        // The current execution is added even when the stored rows do not yet place it at the
        // gateway, so it is counted once either way.
        boolean containsSelf = false;
        for (FlowRuntimeExecution child : findChildExecutions(execution)) {
            if (gatewayId.equals(child.getActivityId())) {
                result.add(child);
                if (child.getExecutionId().equals(execution.getExecutionId())) {
                    containsSelf = true;
                }
            }
        }
        if (!containsSelf) {
            result.add(execution);
        }
        return result;
    }

    /**
     * 流程实例下除流程实例本身以外的执行
     */
    protected static List<FlowRuntimeExecution> findChildExecutions(FlowRuntimeExecution execution) {
        List<FlowRuntimeExecution> result = new ArrayList<>();
        List<FlowRuntimeExecution> executions = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService()
                .findChildExecutionsByProcessInstanceId(execution.getProcessInstanceId());
        if (executions != null) {
            for (FlowRuntimeExecution child : executions) {
                // The process instance's own row is excluded by comparing each execution id with
                // the process instance id. A null query result gives an empty list.
                if (!child.getExecutionId().equals(execution.getProcessInstanceId())) {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * 汇聚：结束并删除在网关上等待的其他执行，由当前执行继续
     */
    protected static void mergeExecutions(FlowRuntimeExecution execution, List<FlowRuntimeExecution> joinedExecutions) {
        for (FlowRuntimeExecution joined : joinedExecutions) {
            // The current execution is kept. The others are deleted with a null reason.
            if (!joined.getExecutionId().equals(execution.getExecutionId())) {
                ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().deleteExecutionAndRelatedData(joined, null, false);
            }
        }
    }
}
