/*
 * Maps one row of sys_flow_runtime_identitylink, holding a user id and/or group id with the ids of
 * a runtime task, process instance and flow definition. Only the id fields are mapped columns.
 * Each related object is loaded on first use through the ProcessEngineContext singleton's services
 * and then cached in its field. Each object setter also copies that object's id into the matching
 * id field, so the two stay in step.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;

@TableName("sys_flow_runtime_identitylink")
public class FlowRuntimeIdentityLink {

	/**
	 * MyBatis-Plus generates a numeric id on insert when none is set.
	 */
	@TableId(type = IdType.ID_WORKER)
	private Long id;

	/** 名字 **/
	private String identityName;

	/** 组ID  **/
	private Long groupId;
	/** 身份类型 **/
	private String identityType;

	/** 用户ID  **/
	private Long userId;

	/** 任务ID**/
	private Long taskId;

	/** 实例ID **/
	private Long processInstanceId;
	
	/**流程定义ID**/
	private Long flowDefinitionId;
	
	@JsonIgnore
	@TableField(exist = false)
	protected FlowRuntimeTask task;
	@JsonIgnore
	@TableField(exist = false)
	protected FlowRuntimeExecution processInstance;
	@JsonIgnore
	@TableField(exist = false)
	protected FlowDefinition processDef;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}

	public String getIdentityName() {
		return identityName;
	}
	public void setIdentityName(String identityName) {
		this.identityName = identityName;
	}

	public Long getGroupId() {
		return groupId;
	}
	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public String getIdentityType() {
		return identityType;
	}
	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public Long getUserId() {
		return userId;
	}
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getTaskId() {
		return taskId;
	}
	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Long getProcessInstanceId() {
		return processInstanceId;
	}
	public void setProcessInstanceId(Long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public Long getFlowDefinitionId() {
		return flowDefinitionId;
	}
	public void setFlowDefinitionId(Long flowDefinitionId) {
		this.flowDefinitionId = flowDefinitionId;
	}

	/**
	 * Each check looks only at its own id, so a link can report true for both or false for both.
	 */
	public boolean isUser() {
		return userId != null;
	}

	public boolean isGroup() {
		return groupId != null;
	}
	
	/**
	 * Queries by taskId only when nothing is cached. A null lookup result is not kept, so the next
	 * call queries again. Calling setTaskId later leaves an already cached task in place.
	 */
	public FlowRuntimeTask getTask() {
		if(task==null&&taskId!=null) {
			task=ProcessEngineContext.getInstance().getFlowRuntimeTaskService().getById(taskId);
		}
		return task;
	}
	/**
	 * The argument must be non-null, since its task id is read into taskId.
	 */
	public void setTask(FlowRuntimeTask task) {
		this.task=task;
		this.taskId=task.getTaskId();
	}
	/**
	 * Same lazy load as getTask, keyed by processInstanceId. getProcessDef below does the same
	 * with flowDefinitionId.
	 */
	public FlowRuntimeExecution getProcessInstance() {
		if(processInstance==null&&processInstanceId!=null) {
			processInstance=ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(processInstanceId);
		}
		return processInstance;
	}
	public void setProcessInstance(FlowRuntimeExecution processInstance) {
		this.processInstance=processInstance;
		this.processInstanceId=processInstance.getId();
	}
	public FlowDefinition getProcessDef() {
		if(processDef==null&&flowDefinitionId!=null) {
			processDef=ProcessEngineContext.getInstance().getFlowDefinitionService().getById(flowDefinitionId);
		}
		return processDef;
	}
	/**
	 * The id comes from the definition's getFlowId, not a getId as in the other setters.
	 */
	public void setProcessDef(FlowDefinition processDef) {
		this.processDef=processDef;
		this.flowDefinitionId=processDef.getFlowId();
	}
	
}
