/*
 * Holds one task row from sys_flow_runtime_task alongside state that lives only in memory: the
 * fields marked @TableField(exist = false) are never mapped to columns. The owning execution, the
 * process instance and the candidate links are loaded through the ProcessEngineContext services on
 * first read and cached. The setters for the execution and the process instance copy the ids
 * across so the stored columns match the objects. Task variables stay on the task, while
 * setExecutionVariables and setTransientVariables pass values on to the execution. forceUpdate
 * writes the mapped fields back by taskId.
 */
package com.selvetec.wcp.data.entity.management;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.delegate.DelegateTask;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 流程运行时任务：一个执行对象停在用户任务节点上时，等待办理的任务.
 *
 * @Title: FlowRuntimeTask
 */
@TableName(value = "sys_flow_runtime_task")
public class FlowRuntimeTask implements DelegateTask, Serializable {

    /**
     * Kept fixed so the Java-serialized form stays readable. The cached execution, process
     * instance and link objects are not transient, so whatever is loaded at the time of
     * serialization is written along with the task.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 任务ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long taskId;
    /**
     * 任务名称
     */
    private String taskName;
    /**
     * 任务节点ID（用户任务节点的ID）
     */
    private String taskDefinitionId;
    /**
     * 执行对象ID
     */
    private Long executionId;
    /**
     * 流程实例ID
     */
    private Long processInstanceId;
    /**
     * 流程定义ID
     */
    private Long flowDefinitionId;
    /**
     * 父任务ID
     */
    private Long parentTaskId;
    /**
     * 办理对象类型（0 用户，2 组）
     */
    private Integer assigneeType;
    /**
     * 办理人ID
     */
    private Long assigneeUserId;
    /**
     * 办理人姓名
     */
    private String assigneeUserName;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 到期时间
     */
    private Date dueDate;
    /**
     * 挂起状态
     */
    private Integer suspensionState;

    /**
     * 任务所在的执行对象（不存库，为空时按 executionId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowRuntimeExecution execution;
    /**
     * 任务所在的流程实例（不存库，为空时按 processInstanceId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowRuntimeExecution processInstance;
    /**
     * 任务的候选人、候选组（不存库，为空时按 taskId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private List<FlowRuntimeIdentityLink> identityLinks;
    /**
     * 办理意见（不存库，提交任务时填写）
     */
    @TableField(exist = false)
    private String comment;
    /**
     * 是否已删除（不存库）
     */
    @TableField(exist = false)
    private boolean isDeleted;
    /**
     * 是否已取消（不存库）
     */
    @TableField(exist = false)
    private boolean isCanceled;
    /**
     * 任务本身的变量，用于没有执行对象的任务（不存库）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private Map<String, Object> variables;
    /**
     * 任务的临时变量（不存库）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private Map<String, Object> transientVariables;

    public Long getTaskId() {
        return taskId;
    }

    /**
     * Leave this null before insert so MyBatis-Plus assigns an id (ASSIGN_ID). While it is null,
     * getIdentityLinks loads nothing and returns null.
     */
    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskDefinitionId() {
        return taskDefinitionId;
    }

    @Override
    public void setTaskDefinitionId(String taskDefinitionId) {
        this.taskDefinitionId = taskDefinitionId;
    }

    public Long getExecutionId() {
        return executionId;
    }

    @Override
    public void setExecutionId(Long executionId) {
        this.executionId = executionId;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    @Override
    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    @Override
    public Long getFlowDefinitionId() {
        return flowDefinitionId;
    }

    @Override
    public void setFlowDefinitionId(Long flowDefinitionId) {
        this.flowDefinitionId = flowDefinitionId;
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

    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * 0 when never set.
     */
    @Override
    public int getSuspensionState() {
        return suspensionState == null ? 0 : suspensionState;
    }

    @Override
    public void setSuspensionState(int suspensionState) {
        // Once set, the field is boxed and non-null, so the 0 fallback in getSuspensionState no
        // longer applies.
        this.suspensionState = suspensionState;
    }

    /**
     * Loaded by executionId on first use and kept; null when executionId is null.
     */
    @Override
    public FlowRuntimeExecution getExecution() {
        if (execution == null && executionId != null) {
            // When no row matches, execution stays null, so every later call queries again.
            execution = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(executionId);
        }
        return execution;
    }

    /**
     * Also takes executionId, processInstanceId and flowDefinitionId from the execution, so the
     * stored ids match it. A null execution only clears the object.
     */
    @Override
    public void setExecution(FlowRuntimeExecution execution) {
        this.execution = execution;
        if (execution != null) {
            this.executionId = execution.getExecutionId();
            // The cached processInstance object is not touched here. If it was loaded earlier for
            // another instance, getProcessInstance still returns that old object even though this
            // id has moved.
            this.processInstanceId = execution.getProcessInstanceId();
            this.flowDefinitionId = execution.getFlowDefinitionId();
        }
    }

    /**
     * Loaded by processInstanceId on first use and kept; null when processInstanceId is null.
     */
    @Override
    public FlowRuntimeExecution getProcessInstance() {
        if (processInstance == null && processInstanceId != null) {
            // This reads the execution row whose executionId equals processInstanceId, because a
            // process instance is its own execution. A missing row leaves the field null and the
            // lookup runs again on the next call.
            processInstance = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(processInstanceId);
        }
        return processInstance;
    }

    /**
     * Also takes processInstanceId from the instance. A null instance only clears the object.
     */
    @Override
    public void setProcessInstance(FlowRuntimeExecution processInstance) {
        this.processInstance = processInstance;
        if (processInstance != null) {
            // The instance's own executionId is the process instance id, which is why that value
            // is copied here.
            this.processInstanceId = processInstance.getExecutionId();
        }
    }

    /**
     * The candidate users and groups of this task, loaded by taskId on first use and kept.
     */
    public List<FlowRuntimeIdentityLink> getIdentityLinks() {
        if (identityLinks == null && taskId != null) {
            // The list is cached exactly as the service returns it. A null result is not cached,
            // so the query runs again on the next call.
            identityLinks = ProcessEngineContext.getInstance().getFlowRuntimeIdentityLinkService().findIdentityLinksByTaskId(taskId);
        }
        return identityLinks;
    }

    public void setIdentityLinks(List<FlowRuntimeIdentityLink> identityLinks) {
        this.identityLinks = identityLinks;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Map<String, Object> getVariables() {
        // This returns only the task's own map, which may be null. It is never merged with the
        // execution's variables.
        return variables;
    }

    public void setVariables(Map<String, Object> variables) {
        this.variables = variables;
    }

    /**
     * Sets the variables on the task's execution; does nothing for a task without one.
     */
    public void setExecutionVariables(Map<String, Object> variables) {
        // This may read the execution from the database on first use.
        FlowRuntimeExecution taskExecution = getExecution();
        if (taskExecution != null) {
            // Each entry goes through the execution's non-local setVariable. A name already held
            // by an ancestor execution is updated there; any other name lands on this execution. A
            // null map changes nothing.
            taskExecution.setVariables(variables);
        }
    }

    public Map<String, Object> getTransientVariables() {
        return transientVariables;
    }

    /**
     * Keeps the variables on the task and also hands them to its execution, if any, where the
     * conditions of the outgoing flows read them.
     */
    public void setTransientVariables(Map<String, Object> transientVariables) {
        // The caller's map reference is kept as is, and the execution copies its entries with
        // putAll. Later changes to the map show on the task but not on the execution. A null map
        // clears the task's field but leaves the execution's transient variables unchanged.
        this.transientVariables = transientVariables;
        FlowRuntimeExecution taskExecution = getExecution();
        if (taskExecution != null) {
            taskExecution.setTransientVariables(transientVariables);
        }
    }

    /**
     * Writes the task's stored fields to its row.
     */
    @Override
    public void forceUpdate() {
        // Fields that do not exist as columns are never written, including comment, the deleted
        // and canceled flags and both variable maps.
        ProcessEngineContext.getInstance().getFlowRuntimeTaskService().updateById(this);
    }

    @Override
    public boolean isDeleted() {
        // This flag lives only in memory, so a task read back from the database starts out not
        // deleted.
        return isDeleted;
    }

    @Override
    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public boolean isCanceled() {
        // Like the deleted flag, this is never stored, so a task loaded by its id always reports
        // not canceled.
        return isCanceled;
    }

    @Override
    public void setCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }
}
