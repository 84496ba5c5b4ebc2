/*
 * Parallel multi-instance: execute creates one task per distinct assignee at once, all on the
 * node's execution, and trigger leaves only when no open task remains. With no assignees, the
 * inner behavior runs once unchanged. addDealUsers creates further tasks on the same execution.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.web.model.flow.AssigneeDto;

import java.util.List;
import java.util.Map;

/**
 * 并行会签：同时给每位办理人一个任务，全部办理完才离开节点
 */
public class ParallelMultiInstanceBehavior extends MultiInstanceActivityBehavior {

    private static final long serialVersionUID = 1L;

    public ParallelMultiInstanceBehavior(UserTask userTask, AbstractActivityBehavior innerActivityBehavior) {
        super(userTask, innerActivityBehavior);
    }

    @Override
    public void execute(DelegateExecution execution) throws Exception {
        FlowRuntimeExecution flowExecution = (FlowRuntimeExecution) execution;
        List<AssigneeDto> dealUsers = getDealUsers(flowExecution);
        if (dealUsers.isEmpty()) {
            //没有办理人时同普通任务一样生成一个待认领的任务
            innerActivityBehavior.execute(execution);
            return;
        }
        for (AssigneeDto dealUser : dealUsers) {
            // Each createTask call swaps nextTasks to a single assignee, so the tasks are created
            // one at a time.
            createTask(flowExecution, toIdString(dealUser.getAssigneeType(), dealUser.getId()), dealUser.getName());
        }
    }

    /**
     * 还有未办理的任务时继续等待
     */
    @Override
    public void trigger(DelegateExecution execution, String signalName, Object signalData) {
        // Every submission calls trigger. Only a call that finds zero undeleted tasks moves the
        // execution on.
        if (countOpenTasks(execution) == 0) {
            leave(execution);
        }
    }

    @Override
    public void addDealUsers(DelegateExecution execution, Map<Long, String> dealUsers) throws Exception {
        for (Map.Entry<Long, String> dealUser : dealUsers.entrySet()) {
            // Added assignees get a plain id string, so they are treated as users rather than
            // typed organisations.
            createTask((FlowRuntimeExecution) execution, String.valueOf(dealUser.getKey()), dealUser.getValue());
        }
    }
}
