/*
 * Maps one sys_flow_history_task row through MyBatis-Plus: one task or circulation entry in a
 * process instance. It holds the assignee, the claimant, the timing, the action and comment given
 * at completion, and whether it is a circulation item that has been read. flowNode carries the
 * matching flow node in memory only; it is left out of the table and out of Jackson and fastjson
 * output. markEnded closes the record in one call by setting the reason, comment, action name and
 * end time together.
 */
package com.selvetec.wcp.data.entity.management;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.engine.flow.model.FlowNode;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程历史任务：办理、传阅、待阅等记录，主键通常与运行时任务ID相同.
 *
 * @Title: FlowHistoryTask
 */
@TableName(value = "sys_flow_history_task")
public class FlowHistoryTask implements Serializable {

    /**
     * Java serialization still includes flowNode, since that field is not transient. Only the
     * table mapping and the two JSON libraries skip it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 历史任务ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long historyTaskId;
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
     * 任务节点ID
     */
    private String taskDefinitionId;
    /**
     * 任务名称
     */
    private String taskName;
    /**
     * 父任务ID
     */
    private Long parentTaskId;
    /**
     * 办理对象类型（0 用户，大于0 为部门、工作组或角色）
     */
    private Integer assigneeType;
    /**
     * 办理对象ID
     */
    private Long assigneeUserId;
    /**
     * 办理对象名称
     */
    private String assigneeUserName;
    /**
     * 发起人ID（传阅、加读者的人）
     */
    private Long ownerUserId;
    /**
     * 发起人姓名
     */
    private String ownerUserName;
    /**
     * 签收人ID
     */
    private Long claimUserId;
    /**
     * 签收人姓名
     */
    private String claimUserName;
    /**
     * 签收时间
     */
    private Date claimTime;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 结束时间
     */
    private Date endTime;
    /**
     * 到期时间
     */
    private Date dueDate;
    /**
     * 记录类型（待阅、已阅 等）
     */
    private String recordType;
    /**
     * 操作名称
     */
    private String actionName;
    /**
     * 审批意见
     */
    private String approvalComment;
    /**
     * 结束原因
     */
    private String deleteReason;
    /**
     * 是否传阅记录
     */
    @TableField("is_circulate")
    private Boolean circulate;
    /**
     * 传阅状态（0 未处理，1 已阅）
     */
    private Integer circulateState;
    /**
     * 任务对应的流程节点（回退时填写，不存库）
     */
    @TableField(exist = false)
    @JsonIgnore
    @JSONField(serialize = false)
    private FlowNode flowNode;

    public Long getHistoryTaskId() {
        return historyTaskId;
    }

    /**
     * If this is left null before insert, MyBatis-Plus generates a new id that differs from the
     * runtime task's id. Copy that id here first to keep the two equal.
     */
    public void setHistoryTaskId(Long historyTaskId) {
        this.historyTaskId = historyTaskId;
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

    public String getTaskDefinitionId() {
        return taskDefinitionId;
    }

    public void setTaskDefinitionId(String taskDefinitionId) {
        this.taskDefinitionId = taskDefinitionId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Long getParentTaskId() {
        return parentTaskId;
    }

    public void setParentTaskId(Long parentTaskId) {
        this.parentTaskId = parentTaskId;
    }

    public Integer getAssigneeType() {
        return assigneeType;
    }

    /**
     * Decides how assigneeUserId is read. Type 0 with id 200 means user 200, while any positive
     * type with id 200 names a department, work group or role rather than that user.
     */
    public void setAssigneeType(Integer assigneeType) {
        this.assigneeType = assigneeType;
    }

    public Long getAssigneeUserId() {
        return assigneeUserId;
    }

    public void setAssigneeUserId(Long assigneeUserId) {
        this.assigneeUserId = assigneeUserId;
    }

    public String getAssigneeUserName() {
        return assigneeUserName;
    }

    public void setAssigneeUserName(String assigneeUserName) {
        this.assigneeUserName = assigneeUserName;
    }

    public Long getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(Long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerUserName() {
        return ownerUserName;
    }

    public void setOwnerUserName(String ownerUserName) {
        this.ownerUserName = ownerUserName;
    }

    public Long getClaimUserId() {
        return claimUserId;
    }

    /**
     * When the assignee is a group (assigneeType above 0), the claim fields record the individual
     * who took the task. claimUserName and claimTime are set by their own setters.
     */
    public void setClaimUserId(Long claimUserId) {
        this.claimUserId = claimUserId;
    }

    public String getClaimUserName() {
        return claimUserName;
    }

    public void setClaimUserName(String claimUserName) {
        this.claimUserName = claimUserName;
    }

    public Date getClaimTime() {
        return claimTime;
    }

    public void setClaimTime(Date claimTime) {
        this.claimTime = claimTime;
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

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public String getRecordType() {
        return recordType;
    }

    /**
     * A String code, so compare it with equals rather than ==.
     */
    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getApprovalComment() {
        return approvalComment;
    }

    public void setApprovalComment(String approvalComment) {
        this.approvalComment = approvalComment;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public Boolean getCirculate() {
        return circulate;
    }

    public void setCirculate(Boolean circulate) {
        this.circulate = circulate;
    }

    public Integer getCirculateState() {
        return circulateState;
    }

    /**
     * Boxed, so it can be null as well as 0 or 1. Read it together with circulate, since it
     * describes only circulation records.
     */
    public void setCirculateState(Integer circulateState) {
        this.circulateState = circulateState;
    }

    public FlowNode getFlowNode() {
        return flowNode;
    }

    /**
     * Lives only in memory because the row never stores it. A task loaded from the table has null
     * here until a caller sets it.
     */
    public void setFlowNode(FlowNode flowNode) {
        this.flowNode = flowNode;
    }

    /**
     * Ends the task now: records the reason, the comment and the action name, and sets the end
     * time to the current time.
     */
    public void markEnded(String deleteReason, String comment, String actionName) {
        // Each argument overwrites its field even when null, so passing null for the comment
        // clears any comment set earlier.
        this.deleteReason = deleteReason;
        this.approvalComment = comment;
        this.actionName = actionName;
        // Stamped from the JVM's clock at the time of the call, replacing any end time set before.
        this.endTime = new Date();
    }
}
