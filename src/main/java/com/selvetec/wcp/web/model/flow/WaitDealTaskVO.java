/*
 * A pending task of a process instance as shown in a list: the task id and name, the ids of its
 * process instance and execution, the time it was created, and the names of its assignees.
 */
package com.selvetec.wcp.web.model.flow;

import java.util.Date;

/**
 * 流程实例中待办的任务
 */
public class WaitDealTaskVO {
    /**
     * The ids are boxed Longs, so each of them may be null when it was never filled.
     */
    private Long taskId;

    private String taskName;

    private Long processInstanceId;

    private Long executionId;

    private Date createTime;

    /**
     * Names only; the ids of the assignees are not carried here.
     */
    private String assigneeUserNames;//办理人，逗号分隔

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public Long getExecutionId() {
        return executionId;
    }

    public void setExecutionId(Long executionId) {
        this.executionId = executionId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getAssigneeUserNames() {
        return assigneeUserNames;
    }

    public void setAssigneeUserNames(String assigneeUserNames) {
        this.assigneeUserNames = assigneeUserNames;
    }
}
