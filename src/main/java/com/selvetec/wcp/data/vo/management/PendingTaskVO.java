/*
 * Carries one workflow task row for display. It holds the identifiers of the task, its execution,
 * process instance, flow definition and business record, together with names, dates and a status
 * value. Each setter stores its argument as given and each getter returns the stored value. There
 * is no validation, derivation or cross-field logic, so the fields may be filled in any order and
 * any subset may stay unset.
 */
package com.selvetec.wcp.data.vo.management;

import java.util.Date;

/**
 * @file PendingTaskVO.java
 * @brief 待办任务VO
 */
public class PendingTaskVO {
	
	/**
	 * 流程定义名称
	 */
	private String flowDefinitionName;
	/**
	 * 执行对象名称
	 */
	private String executionName;
	/**
	 * 流转ID
	 */
	private Long	moduleId;						
	/**
	 *业务数据表ID
	 */
	private Long	tableId;						
	/**
	 *业务数据表关键字
	 */
	private Long	keyId;						
	/**
	 *业务视图路径
	 */
	private String businessViewUrl;		
	/**
	 * 流转名称
	 */
	private String moduleName;
	
	/**
	 * 任务ID
	 */
	private Long	taskId;
	/**
	 * 历史任务ID
	 */
	private Long historyTaskId;
	/**
	 * 执行对象ID
	 */
	private Long	executionId;
	/**
	 * 流程实例ID
	 */
	private Long	processInstanceId;
	/**
	 * 流程定义ID
	 */
	private Long	flowDefinitionId;
	/**
	 * 任务名称
	 */
	private String  taskName;
	/**
	 * 父级任务ID
	 */
	private Long	parentTaskId;
	/**
	 * 任务定义ID
	 */
	private String	taskDefinitionId;
	/**
	 * 任务创建时间
	 */
	private Date	createTime;
	/**
	 * 到期时间
	 */
	private Date	dueDate;
	/**
	 * 结束时间
	 */
	private Date	endTime;
	/**
	 * 具体审批人ID
	 */
	private Long  assigneeUserId;
	/**
	 * 具体审批人姓名
	 */
	private String assigneeUserName;
	/**
	 * 起草人姓名
	 */
	private String startUserName;
	/**
	 * 文号
	 */
	private String serialNumber;
	
	/**
	 * 当前节点名称
	 */
	private String currentTaskName;
	
	/**
	 * 当前节点处理人ID
	 */
	private String currentUserId;
	
	/**
	 * 当前节点处理人名称
	 */
	private String currentUserName;
	
	/**
	 * 创建单位
	 */
	private String createUnit;
	
	/**
	 * 文件编号
	 */
	private String fileCode;
	
	/**
	 * 紧急程度标识
	 */
	private String emergencyDegreeCode;
	
	/**
	 * 最后更新时间
	 */
	private Date     lastUpdateTime;
	
	
	/**
	 * 拾取任务姓名
	 */
	private String   claimUserName;
	
	/**
	 * 当前挂起状态
	 */
	private int suspensionState;

	public String getClaimUserName() {
		return claimUserName;
	}

	public void setClaimUserName(String claimUserName) {
		this.claimUserName = claimUserName;
	}
	
	/**
	 * getEndTime returns the very Date instance that was stored, so changing that Date afterwards
	 * also changes what this object reports. The same holds for createTime, dueDate and
	 * lastUpdateTime.
	 */
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * The Long identifiers here may be null. Unboxing one into a primitive long without a null
	 * check throws NullPointerException.
	 */
	public Long getExecutionId() {
		return executionId;
	}

	public void setExecutionId(Long executionId) {
		this.executionId = executionId;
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
	
	public String getFlowDefinitionName() {
		return flowDefinitionName;
	}

	public void setFlowDefinitionName(String flowDefinitionName) {
		this.flowDefinitionName = flowDefinitionName;
	}
	
	public String getExecutionName() {
		return executionName;
	}

	public void setExecutionName(String executionName) {
		this.executionName = executionName;
	}
	
	public Long getModuleId() {
		return moduleId;
	}

	public void setModuleId(Long moduleId) {
		this.moduleId = moduleId;
	}

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public Long getKeyId() {
		return keyId;
	}

	public void setKeyId(Long keyId) {
		this.keyId = keyId;
	}

	public String getBusinessViewUrl() {
		return businessViewUrl;
	}

	public void setBusinessViewUrl(String businessViewUrl) {
		this.businessViewUrl = businessViewUrl;
	}
	
	public Long getTaskId() {
		return taskId;
	}

	/**
	 * The parameter name task_id differs from the field only in naming style, and the value is
	 * stored in taskId. setParentTaskId, setTaskDefinitionId, setCreateTime and setDueDate follow
	 * the same pattern.
	 */
	public void setTaskId(Long task_id) {
		this.taskId = task_id;
	}
	
	public Long getHistoryTaskId() {
		return historyTaskId;
	}

	public void setHistoryTaskId(Long historyTaskId) {
		this.historyTaskId = historyTaskId;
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

	public void setParentTaskId(Long parent_task_id) {
		this.parentTaskId = parent_task_id;
	}

	public String getTaskDefinitionId() {
		return taskDefinitionId;
	}

	/**
	 * taskDefinitionId is held as a String, unlike the other task identifiers in this class, which
	 * are Long.
	 */
	public void setTaskDefinitionId(String task_definition_id) {
		this.taskDefinitionId = task_definition_id;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date create_time) {
		this.createTime = create_time;
	}

	public Date getDueDate() {
		return dueDate;
	}

	public void setDueDate(Date due_date) {
		this.dueDate = due_date;
	}

	/**
	 * assigneeUserId is a Long while currentUserId is a String, so comparing the two requires
	 * converting one of them first.
	 */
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
	
	/**
	 * suspensionState is a primitive int, so it reads 0 when never set. The Long, String and Date
	 * fields read null in that case.
	 */
	public int getSuspensionState() {
		return suspensionState;
	}

	public void setSuspensionState(int suspensionState) {
		this.suspensionState = suspensionState;
	}
	
	public String getStartUserName() {
		return startUserName;
	}

	public void setStartUserName(String startUserName) {
		this.startUserName = startUserName;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getCurrentTaskName() {
		return currentTaskName;
	}

	public void setCurrentTaskName(String currentTaskName) {
		this.currentTaskName = currentTaskName;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public void setCurrentUserId(String currentUserId) {
		this.currentUserId = currentUserId;
	}

	public String getCurrentUserName() {
		return currentUserName;
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	public String getCreateUnit() {
		return createUnit;
	}

	public void setCreateUnit(String createUnit) {
		this.createUnit = createUnit;
	}

	public String getFileCode() {
		return fileCode;
	}

	public void setFileCode(String fileCode) {
		this.fileCode = fileCode;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getEmergencyDegreeCode() {
		return emergencyDegreeCode;
	}

	public void setEmergencyDegreeCode(String emergencyDegreeCode) {
		this.emergencyDegreeCode = emergencyDegreeCode;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * The parameter updateTime is stored in lastUpdateTime. There is no separate updateTime field.
	 */
	public void setLastUpdateTime(Date updateTime) {
		this.lastUpdateTime = updateTime;
	}
	
}
