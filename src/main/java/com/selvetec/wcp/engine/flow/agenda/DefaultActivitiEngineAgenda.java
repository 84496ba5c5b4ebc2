/*
 * Runs flow operations for one thread, which gets this agenda from ProcessEngineContext.getAgenda.
 * Behaviors and services call the three plan methods. The first call on an idle agenda drains the
 * queue itself, while plans made during that loop only enqueue, so the outermost call returns once
 * every resulting step has run. The queue, the touched-instance map and the running flag are reset
 * in a finally block after each drain. The public static methods write flow_step and flow_state
 * back to the business table.
 */
package com.selvetec.wcp.engine.flow.agenda;

import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.engine.flow.FlowException;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.behaivor.AbstractActivityBehavior;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.engine.flow.util.ListenerNotificationHelper;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程议程：计划的操作放入队列，由最外层的计划调用依次执行，直到队列为空；
 * 之后更新所涉及流程实例的业务数据上的流程步骤信息。
 * 执行到达节点（continue）时记录节点开始并调用节点行为的 execute；节点上的等待结束（trigger）时调用
 * 行为的 trigger；离开节点（take outgoing sequence flows）时记录节点结束，并沿行为选出的出线继续，
 * 多条出线时为其余出线各建一个执行。
 */
public class DefaultActivitiEngineAgenda {

    private static final Logger logger = LoggerFactory.getLogger(DefaultActivitiEngineAgenda.class);

    /**
     * 节点执行监听器的事件类型：进入节点
     */
    public static final int EVENT_START = 1;

    /**
     * 节点执行监听器的事件类型：离开节点
     */
    public static final int EVENT_END = 2;

    private interface Operation {
        void run() throws Exception;
    }

    /**
     * FIFO: operations are added at the tail and polled from the head, so one planned from inside
     * another waits behind everything already queued.
     */
    private final LinkedList<Operation> operations = new LinkedList<>();

    /**
     * 本次执行涉及的流程实例（流程实例ID -> 其中一个执行）
     */
    private final Map<Long, FlowRuntimeExecution> involvedExecutions = new LinkedHashMap<>();

    /**
     * True while runOperations drains the queue; plan calls made then only enqueue, preventing a
     * nested loop.
     */
    private boolean running;

    /**
     * 计划：执行继续到它的当前元素（节点或连线）
     */
    public void planContinueProcessOperation(FlowRuntimeExecution execution) {
        planOperation(() -> continueProcess(execution), execution);
    }

    /**
     * 计划：结束执行在当前节点上的等待（任务提交后）
     */
    public void planTriggerExecutionOperation(FlowRuntimeExecution execution) {
        planOperation(() -> triggerExecution(execution), execution);
    }

    /**
     * 计划：执行离开当前节点
     */
    public void planTakeOutgoingSequenceFlowsOperation(FlowRuntimeExecution execution) {
        planOperation(() -> takeOutgoingSequenceFlows(execution), execution);
    }

    private void planOperation(Operation operation, FlowRuntimeExecution execution) {
        operations.add(operation);
        // Executions without a process instance id still run but are left out of the step update;
        // putIfAbsent keeps the first execution per instance, since only its instance id is used
        // later.
        if (execution.getProcessInstanceId() != null) {
            involvedExecutions.putIfAbsent(execution.getProcessInstanceId(), execution);
        }
        if (!running) {
            runOperations();
        }
    }

    private void runOperations() {
        running = true;
        try {
            while (!operations.isEmpty()) {
                Operation operation = operations.poll();
                try {
                    operation.run();
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new FlowException(ex.getMessage(), ex);
                }
            }
            // Runs once per touched instance after the queue is empty; errors here are only
            // logged, so a failed business-table write does not fail the flow steps already run.
            for (FlowRuntimeExecution execution : involvedExecutions.values()) {
                try {
                    updateBusinessFlowStepInfo(execution);
                } catch (Exception ex) {
                    logger.error("更新业务数据的流程步骤出错：" + ex.getMessage(), ex);
                }
            }
        } finally {
            // Cleared and reset even after an exception; a running flag left true would make every
            // later plan call on this thread only enqueue.
            operations.clear();
            involvedExecutions.clear();
            running = false;
        }
    }

    private void continueProcess(FlowRuntimeExecution execution) throws Exception {
        FlowElement currentFlowElement = execution.getCurrentFlowElement();
        if (currentFlowElement == null) {
            throw new FlowException("流程执行没有当前步骤！");
        }
        if (currentFlowElement instanceof SequenceFlow) {
            // A sequence flow is only passed through: the execution moves to its target and plans
            // again, so arrival at a node always takes the branch below.
            execution.setCurrentFlowElement(((SequenceFlow) currentFlowElement).getTargetFlowElement());
            planContinueProcessOperation(execution);
            return;
        }
        FlowNode flowNode = (FlowNode) currentFlowElement;
        ProcessEngineContext context = ProcessEngineContext.getInstance();

        //记录执行所在的节点
        execution.setActivityId(flowNode.getId());
        execution.setActivityName(flowNode.getName());
        // The in-memory execution is updated above; a separate object carrying only the execution
        // id and activity fields is what gets saved.
        FlowRuntimeExecution flowRuntimeExecution = new FlowRuntimeExecution();
        flowRuntimeExecution.setExecutionId(execution.getExecutionId());
        flowRuntimeExecution.setActivityId(flowNode.getId());
        flowRuntimeExecution.setActivityName(flowNode.getName());
        context.getFlowRuntimeExecutionService().saveOrUpdate(flowRuntimeExecution);

        // Order on arrival: history start record, then EVENT_START listeners, then the behavior,
        // which may plan more operations that run after this one.
        context.getFlowHistoryActivityService().recordActivityStart(execution);
        ListenerNotificationHelper.executeExecutionListeners(flowNode, execution, EVENT_START);

        if (flowNode.getBehavior() != null) {
            flowNode.getBehavior().execute(execution);
        } else {
            //没有行为的节点（如子流程）直接通过
            planTakeOutgoingSequenceFlowsOperation(execution);
        }
    }

    private void triggerExecution(FlowRuntimeExecution execution) {
        FlowElement currentFlowElement = execution.getCurrentFlowElement();
        if (!(currentFlowElement instanceof FlowNode)) {
            throw new FlowException("流程执行的当前步骤不是节点！");
        }
        AbstractActivityBehavior behavior = ((FlowNode) currentFlowElement).getBehavior();
        if (behavior != null) {
            // The trigger receives null for its last two arguments; a node without a behavior
            // leaves at once.
            behavior.trigger(execution, null, null);
        } else {
            planTakeOutgoingSequenceFlowsOperation(execution);
        }
    }

    private void takeOutgoingSequenceFlows(FlowRuntimeExecution execution) {
        FlowElement currentFlowElement = execution.getCurrentFlowElement();
        // Still on a sequence flow: continue instead, with no end record and no EVENT_END
        // listeners.
        if (currentFlowElement instanceof SequenceFlow) {
            planContinueProcessOperation(execution);
            return;
        }
        FlowNode flowNode = (FlowNode) currentFlowElement;
        ProcessEngineContext context = ProcessEngineContext.getInstance();

        context.getFlowHistoryActivityService().recordActivityEnd(execution, null);
        ListenerNotificationHelper.executeExecutionListeners(flowNode, execution, EVENT_END);

        // The behavior chooses the outgoing flows when present; otherwise the shared selection
        // helper applies to the node.
        List<SequenceFlow> sequenceFlows = flowNode.getBehavior() != null
                ? flowNode.getBehavior().getOutgoingSequenceFlows(flowNode, execution)
                : AbstractActivityBehavior.selectActivityOutgoingFlows(flowNode, execution);
        // No chosen flow stops the run with a FlowException naming the step, after the end record
        // and listeners above have already happened.
        if (sequenceFlows.isEmpty()) {
            throw new FlowException("步骤【" + flowNode.getName() + "】没有满足条件的下一步！");
        }
        // Example: with three chosen flows, the original execution takes flow 0 and two child
        // executions of the same process instance take flows 1 and 2, each getting the parent's
        // nextTasks and any transient variables; three continue operations queue in that order.
        for (int i = 0; i < sequenceFlows.size(); i++) {
            FlowRuntimeExecution outgoingExecution = execution;
            if (i > 0) {
                //其余的出线各由一个新的执行继续
                outgoingExecution = context.getFlowRuntimeExecutionService().createChildExecution(execution.getProcessInstance());
                outgoingExecution.setNextTasks(execution.getNextTasks());
                if (execution.getTransientVariables() != null) {
                    outgoingExecution.setTransientVariables(execution.getTransientVariables());
                }
            }
            outgoingExecution.setCurrentFlowElement(sequenceFlows.get(i));
            planContinueProcessOperation(outgoingExecution);
        }
    }

    /**
     * 把流程实例当前的步骤及其办理人写到业务数据的 flow_step，flow_state 为 0（未结束）
     */
    public static void updateBusinessFlowStepInfo(FlowRuntimeExecution execution) {
        if (execution == null || execution.getProcessInstanceId() == null) {
            return;
        }
        ProcessEngineContext context = ProcessEngineContext.getInstance();
        FlowRuntimeExecution processInstance = context.getFlowRuntimeExecutionService().getById(execution.getProcessInstanceId());
        if (processInstance == null) {
            return;
        }
        StringBuilder flowStep = new StringBuilder();
        List<FlowRuntimeTask> tasks = context.getFlowRuntimeTaskService().findTasksByProcessInstanceId(processInstance.getExecutionId());
        if (tasks != null) {
            for (FlowRuntimeTask task : tasks) {
                String assigneeNames = "";
                // A null or zero assignee id counts as unassigned, and the identity link names are
                // joined by commas instead; Review with links A and B plus Check assigned to C
                // gives Review(A,B);Check(C).
                if (task.getAssigneeUserId() != null && task.getAssigneeUserId() != 0) {
                    assigneeNames = task.getAssigneeUserName();
                } else if (task.getIdentityLinks() != null) {
                    for (FlowRuntimeIdentityLink link : task.getIdentityLinks()) {
                        assigneeNames += (assigneeNames.isEmpty() ? "" : ",") + link.getIdentityName();
                    }
                }
                if (flowStep.length() > 0) {
                    flowStep.append(";");
                }
                flowStep.append(task.getTaskName()).append("(").append(assigneeNames == null ? "" : assigneeNames).append(")");
            }
        }
        // Flow state 0 is written every time, even when no task is found and the step text is
        // empty.
        updateBusinessFlowState(processInstance, 0, flowStep.toString());
    }

    /**
     * 写业务数据的 flow_state 与 flow_step（最多500字）
     */
    public static void updateBusinessFlowState(FlowRuntimeExecution processInstance, int flowState, String flowStep) {
        // Nothing is written when the table id is missing, the key id is missing or not above 0,
        // or the table is not found.
        if (processInstance.getTableId() == null || processInstance.getKeyId() == null || processInstance.getKeyId() <= 0) {
            return;
        }
        ProcessEngineContext context = ProcessEngineContext.getInstance();
        Table table = context.getTableService().getTableById(processInstance.getTableId());
        if (table == null) {
            return;
        }
        // flowStep must not be null; longer text is cut, so 620 chars keep the first 500.
        if (flowStep.length() > 500) {
            flowStep = flowStep.substring(0, 500);
        }
        // Table name and key column come from the Table record as SQL text; the three values are
        // bound in order: step, state, key.
        String sql = "update " + table.getTableName() + " set flow_step=?,flow_state=? where " + table.getPrimaryKey() + "=?";
        context.getJdbcTemplate().update(sql, flowStep, flowState, processInstance.getKeyId());
    }
}
