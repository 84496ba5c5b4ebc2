/*
 * Base class for multi-instance user tasks. Subclasses collect distinct assignees with
 * getDealUsers and call createTask for each assignee who should get a task. createTask temporarily
 * installs a nextTasks map naming that single assignee for this node and runs the wrapped inner
 * behavior on the same execution. countOpenTasks lets trigger decide whether the node may leave.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.web.model.flow.AssigneeDto;
import com.selvetec.wcp.web.model.flow.NextTaskDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 基类：会签（多实例）用户任务。每位办理人一个任务，都挂在节点的同一个执行上；
 * 任务由内部的 UserTaskActivityBehavior 逐个创建。
 */
public abstract class MultiInstanceActivityBehavior extends AbstractActivityBehavior {

    private static final long serialVersionUID = 1L;

    /**
     * The node this behavior handles. Its id keys the per-assignee entry that createTask places in
     * nextTasks.
     */
    protected UserTask userTask;

    protected AbstractActivityBehavior innerActivityBehavior;

    public MultiInstanceActivityBehavior(UserTask userTask, AbstractActivityBehavior innerActivityBehavior) {
        this.userTask = userTask;
        this.innerActivityBehavior = innerActivityBehavior;
    }

    /**
     * 会签中增加办理人
     */
    public abstract void addDealUsers(DelegateExecution execution, Map<Long, String> dealUsers) throws Exception;

    public AbstractActivityBehavior getInnerActivityBehavior() {
        return innerActivityBehavior;
    }

    /**
     * 节点的办理人，同一人（或组织）只取一次
     */
    protected List<AssigneeDto> getDealUsers(FlowRuntimeExecution execution) throws Exception {
        List<AssigneeDto> dealUsers = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        // The duplicate key combines type and id, so a user and an organisation with the same
        // numeric id stay distinct. The first occurrence is kept, in assignment order.
        for (AssigneeDto assignee : UserTaskActivityBehavior.getTaskAssignments(userTask, execution)) {
            String key = toIdString(assignee.getAssigneeType(), assignee.getId());
            if (!keys.contains(key)) {
                keys.add(key);
                dealUsers.add(assignee);
            }
        }
        return dealUsers;
    }

    /**
     * 为一位办理人创建任务：把该办理人作为本节点的下一步办理人交给内部行为，之后恢复原来的下一步信息
     */
    protected void createTask(FlowRuntimeExecution execution, String idString, String name) throws Exception {
        Map<String, NextTaskDto> nextTasks = execution.getNextTasks();
        // A copy is built so the original map stays untouched and can be restored. Other nodes'
        // entries are carried over; only this node's entry is replaced.
        Map<String, NextTaskDto> single = new LinkedHashMap<>();
        if (nextTasks != null) {
            single.putAll(nextTasks);
        }
        NextTaskDto nextTaskDto = new NextTaskDto();
        nextTaskDto.setUserIds(idString);
        nextTaskDto.setUserNames(name);
        single.put(userTask.getId(), nextTaskDto);
        execution.setNextTasks(single);
        // finally restores the original map even when task creation throws, so a later assignee
        // never inherits this one's entry.
        try {
            innerActivityBehavior.execute(execution);
        } finally {
            execution.setNextTasks(nextTasks);
        }
    }

    /**
     * 执行上还未办理的任务数
     */
    protected int countOpenTasks(DelegateExecution execution) {
        int count = 0;
        List<FlowRuntimeTask> tasks = ProcessEngineContext.getInstance().getFlowRuntimeTaskService().findTasksByExecutionId(execution.getId());
        if (tasks != null) {
            for (FlowRuntimeTask task : tasks) {
                // Tasks flagged as deleted are not counted, and a null list counts as zero.
                if (!task.isDeleted()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 办理人ID的写法：用户为ID，部门、组、角色为 "类型|ID"
     */
    protected static String toIdString(int assigneeType, Long id) {
        // Example: type 0 with id 42 gives "42", and type 2 with id 42 gives "2|42". A null id
        // becomes "null".
        return assigneeType > 0 ? assigneeType + "|" + id : String.valueOf(id);
    }
}
