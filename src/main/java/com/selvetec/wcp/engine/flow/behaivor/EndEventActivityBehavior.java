/*
 * Ends an execution that reached an end event. It records the activity end in history, then lists
 * the process instance's child executions. If another child exists, only this execution is
 * deleted, and each multi-incoming inclusive gateway that has a waiting execution is re-run once,
 * because this branch ending may let it join. If no other child exists, the whole process instance
 * is deleted with the end event's id, and the business data is marked as ended.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.agenda.DefaultActivitiEngineAgenda;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.InclusiveGateway;
import com.selvetec.wcp.engine.flow.util.DeleteReason;
import com.selvetec.wcp.service.management.FlowRuntimeExecutionService;

import java.util.HashSet;
import java.util.Set;

/**
 * 结束节点：还有其他分支在运行时只结束本分支，并让在包容网关上等待汇聚的执行重新判断能否汇聚；
 * 否则结束流程实例，记录流程历史的结束，并把业务数据标为流程已结束。
 */
public class EndEventActivityBehavior extends AbstractActivityBehavior {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(DelegateExecution execution) throws Exception {
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        ProcessEngineContext context = ProcessEngineContext.getInstance();
        FlowRuntimeExecutionService flowRuntimeExecutionService = context.getFlowRuntimeExecutionService();

        // History is written before any execution data is deleted.
        context.getFlowHistoryActivityService().recordActivityEnd(flowExecution, null);
        String deleteReason = DeleteReason.TERMINATE_END_EVENT.toString();

        for (FlowRuntimeExecution child : ParallelGatewayActivityBehavior.findChildExecutions(flowExecution)) {
            // Any child with a different id means another branch is still alive. The loop handles
            // the first such child and returns.
            if (!child.getExecutionId().equals(flowExecution.getExecutionId())) {
                //其他分支仍在运行，只结束本分支
                flowRuntimeExecutionService.deleteExecutionAndRelatedData(flowExecution, deleteReason, false);
                //在包容网关上等待汇聚的执行重新判断，每个网关一次（汇聚时合并网关上全部等待的执行）
                Set<String> gatewayIds = new HashSet<>();
                // The children are queried again after this branch is deleted, so the lookup
                // reflects the executions that remain.
                for (FlowRuntimeExecution waiting : ParallelGatewayActivityBehavior.findChildExecutions(flowExecution)) {
                    FlowElement gateway = waiting.getCurrentFlowElement();
                    // gatewayIds makes each gateway run only once even when several executions
                    // wait on it, because one join merges all of them.
                    if (gateway instanceof InclusiveGateway && ((InclusiveGateway) gateway).getIncomingFlows().size() > 1
                            && gatewayIds.add(gateway.getId())) {
                        ((InclusiveGateway) gateway).getBehavior().execute(waiting);
                    }
                }
                return;
            }
        }

        //删除流程实例的运行数据，并在流程历史上记下结束节点
        Long processInstanceId = flowExecution.getProcessInstanceId();
        // The instance is loaded before the delete so it is still available for the state update.
        // If no instance is found, the update is skipped.
        FlowRuntimeExecution processInstance = flowRuntimeExecutionService.getById(processInstanceId);
        flowRuntimeExecutionService.deleteProcessInstanceExecutionEntity(processInstanceId, deleteReason,
                flowExecution.getCurrentFlowElement().getId(), false, false);
        if (processInstance != null) {
            DefaultActivitiEngineAgenda.updateBusinessFlowState(processInstance, 1, "流程已结束");
        }
    }
}
