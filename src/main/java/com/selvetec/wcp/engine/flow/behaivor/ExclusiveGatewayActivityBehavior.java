/*
 * Exclusive gateway: execute leaves at once, and the outgoing selection yields at most one flow,
 * the first in list order whose condition holds.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.engine.flow.util.ConditionExpressionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排他网关：按出线顺序（权重从大到小）走第一条条件成立的出线
 */
public class ExclusiveGatewayActivityBehavior extends AbstractActivityBehavior {

    private static final long serialVersionUID = 1L;

    @Override
    public void execute(DelegateExecution execution) {
        leave(execution);
    }

    @Override
    public List<SequenceFlow> getOutgoingSequenceFlows(FlowNode flowNode, FlowRuntimeExecution execution) {
        List<SequenceFlow> flows = new ArrayList<>();
        List<SequenceFlow> outgoingFlows = flowNode.getOutgoingFlows();
        // A single outgoing flow is taken unconditionally. Otherwise the first true condition wins
        // and break stops further evaluation. If no condition is true, the list is empty.
        for (SequenceFlow sequenceFlow : outgoingFlows) {
            if (outgoingFlows.size() == 1 || ConditionExpressionUtil.hasTrueCondition(execution, sequenceFlow.getConditionExpression())) {
                flows.add(sequenceFlow);
                break;
            }
        }
        return flows;
    }
}
