/*
 * Base class for what the flow engine does at each kind of node. execute runs when an execution
 * arrives at a node. trigger runs when a wait there ends. leave only plans, on the engine agenda,
 * an operation that takes outgoing flows. By default getOutgoingSequenceFlows delegates to
 * selectActivityOutgoingFlows, and the exclusive and parallel gateways override it.
 * selectActivityOutgoingFlows filters flows by condition, then narrows several matches either by
 * the execution's nextTasks, using the recursive leadsTo search, or by non-negative weight.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.EndEvent;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.engine.flow.util.ConditionExpressionUtil;
import com.selvetec.wcp.web.model.flow.NextTaskDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基类：节点行为。execute 在执行到达节点时调用，trigger 在节点上的等待结束（任务提交）时调用，
 * leave 让执行沿 getOutgoingSequenceFlows 选出的出线离开节点。
 */
public abstract class AbstractActivityBehavior implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void execute(DelegateExecution execution) throws Exception;

    /**
     * By default a waiting node leaves as soon as its wait ends, and signalName and signalData are
     * ignored. The multi-instance behaviors override this so they can wait for open tasks.
     */
    public void trigger(DelegateExecution execution, String signalName, Object signalData) {
        leave(execution);
    }

    protected void leave(DelegateExecution execution) {
        // This only plans the operation; the flows are taken later, when the agenda runs it. The
        // cast assumes every execution passed in is a FlowRuntimeExecution.
        ProcessEngineContext.getInstance().getAgenda().planTakeOutgoingSequenceFlowsOperation((FlowRuntimeExecution) execution);
    }

    /**
     * 离开节点时要走的出线
     */
    public List<SequenceFlow> getOutgoingSequenceFlows(FlowNode flowNode, FlowRuntimeExecution execution) {
        return selectActivityOutgoingFlows(flowNode, execution);
    }

    /**
     * 活动节点的出线：只有一条出线时总是走它，否则走条件成立的出线。有多条时，若执行上指定了下一步
     * （nextTasks），只走通向这些步骤的出线；没有指定时不走反向连线（权重为负）。
     */
    public static List<SequenceFlow> selectActivityOutgoingFlows(FlowNode flowNode, FlowRuntimeExecution execution) {
        List<SequenceFlow> outgoingFlows = flowNode.getOutgoingFlows();
        List<SequenceFlow> flows = new ArrayList<>();
        for (SequenceFlow sequenceFlow : outgoingFlows) {
            // A lone outgoing flow is taken whatever its condition. With several flows, only those
            // whose condition evaluates true are kept, and if none is true the result is empty.
            if (outgoingFlows.size() == 1 || ConditionExpressionUtil.hasTrueCondition(execution, sequenceFlow.getConditionExpression())) {
                flows.add(sequenceFlow);
            }
        }
        // Narrowing applies only when more than one flow matched. Example: flows to A and B are
        // both true and nextTasks has key B, so only the flow leading to B is kept.
        if (flows.size() > 1) {
            Map<String, NextTaskDto> nextTasks = execution.getNextTasks();
            List<SequenceFlow> chosen = new ArrayList<>();
            for (SequenceFlow sequenceFlow : flows) {
                boolean keep;
                if (nextTasks != null && nextTasks.size() > 0) {
                    keep = leadsTo(sequenceFlow.getTargetFlowElement(), nextTasks.keySet(), new HashSet<>());
                } else {
                    keep = sequenceFlow.getWeight() >= 0;
                }
                if (keep) {
                    chosen.add(sequenceFlow);
                }
            }
            // If narrowing would drop every flow (no flow leads to a named step, or all weights
            // are negative), the unnarrowed matches are kept. A multi-match therefore never turns
            // empty here.
            if (chosen.size() > 0) {
                flows = chosen;
            }
        }
        return flows;
    }

    /**
     * 从该元素出发，不经过用户任务和结束节点能否到达指定的节点之一
     */
    protected static boolean leadsTo(FlowElement flowElement, Set<String> elementIds, Set<String> visited) {
        // A flow without a target leads nowhere.
        if (flowElement == null) {
            return false;
        }
        // This is checked before the node-type stop, so a listed user task or end event still
        // counts as reached.
        if (elementIds.contains(flowElement.getId())) {
            return true;
        }
        // The search stops at non-nodes, user tasks, end events and already visited nodes, which
        // also ends loops. The visited set is shared by every branch of one search.
        if (!(flowElement instanceof FlowNode) || flowElement instanceof UserTask || flowElement instanceof EndEvent
                || !visited.add(flowElement.getId())) {
            return false;
        }
        for (SequenceFlow sequenceFlow : ((FlowNode) flowElement).getOutgoingFlows()) {
            if (leadsTo(sequenceFlow.getTargetFlowElement(), elementIds, visited)) {
                return true;
            }
        }
        return false;
    }
}
