/*
 * Maps one sys_flow_history_activity row through MyBatis-Plus: the record of one node reached in a
 * flow, tied to its definition, process instance, execution and task. It holds the assignee, the
 * comment, the start and end times, and the reason it ended. The primary key is generated on
 * insert when historyActivityId is null.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程历史节点实例：一个节点在一次流转中的开始、结束、办理人及意见.
 *
 * @Title: FlowHistoryActivity
 */
@TableName(value = "sys_flow_history_activity")
public class FlowHistoryActivity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 历史节点ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long historyActivityId;
    /**
     * 流程定义ID
     */
    private Long flowDefinitionId;
    /**
     * 流程实例ID
     */
    private Long processInstanceId;
    /**
     * 执行实例ID
     */
    private Long executionId;
    /**
     * 节点ID
     */
    private String activityId;
    /**
     * 节点名称
     */
    private String activityName;
    /**
     * 任务ID
     */
    private Long taskId;
    /**
     * 办理人ID
     */
    private Long assigneeUserId;
    /**
     * 办理人姓名
     */
    private String assigneeUserName;
    /**
     * 审批意见
     */
    private String approvalComment;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 结束时间
     */
    private Date endTime;
    /**
     * 结束原因
     */
    private String deleteReason;

    public Long getHistoryActivityId() {
        return historyActivityId;
    }

    public void setHistoryActivityId(Long historyActivityId) {
        this.historyActivityId = historyActivityId;
    }

    public Long getFlowDefinitionId() {
        return flowDefinitionId;
    }

    public void setFlowDefinitionId(Long flowDefinitionId) {
        this.flowDefinitionId = flowDefinitionId;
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

    public String getActivityId() {
        return activityId;
    }

    /**
     * A String node id from the flow definition, unlike the numeric primary key. The field is not
     * unique, so several rows can carry the same activityId when a node is reached more than once
     * in one process instance.
     */
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Long getTaskId() {
        return taskId;
    }

    /**
     * Boxed, so a row can be stored with no task id.
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getAssigneeUserId() {
        return assigneeUserId;
    }

    /**
     * assigneeUserName is stored separately and is not derived from this id.
     */
    public void setAssigneeUserId(Long assigneeUserId) {
        this.assigneeUserId = assigneeUserId;
    }

    public String getAssigneeUserName() {
        return assigneeUserName;
    }

    public void setAssigneeUserName(String assigneeUserName) {
        this.assigneeUserName = assigneeUserName;
    }

    public String getApprovalComment() {
        return approvalComment;
    }

    /**
     * Free text, stored as given; nothing here limits its length.
     */
    public void setApprovalComment(String approvalComment) {
        this.approvalComment = approvalComment;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * Null until set. The activity's span is endTime minus startTime; for example, 9:00 to 9:45
     * gives 45 minutes.
     */
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    /**
     * Records why the activity ended. The end time is set apart, by the caller.
     */
    public void markEnded(String deleteReason) {
        // Writes the same field as setDeleteReason and nothing else. It can therefore be called
        // before or after the end time is set.
        this.deleteReason = deleteReason;
    }
}
