/*
 * Maps one sys_flow_history_process row through MyBatis-Plus: the record of one process instance
 * from start to end. It holds the flow definition, the business record it concerns, document
 * details, the starter, the start and end points, and the parent instance when it runs as a
 * subprocess. Names such as flowDefinitionName and startUserName are stored beside their ids and
 * are not looked up from them by this class.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程历史实例：一次流程从启动到结束的记录，主键与流程实例ID相同.
 *
 * @Title: FlowHistoryProcess
 */
@TableName(value = "sys_flow_history_process")
public class FlowHistoryProcess implements Serializable {

    /**
     * Kept constant so that serialized copies stay readable after compatible field changes.
     * Changing it makes older serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 历史实例ID（等于流程实例ID）
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long historyProcId;
    /**
     * 流程实例ID
     */
    private Long processInstanceId;
    /**
     * 流程实例名称
     */
    private String processInstanceName;
    /**
     * 模块ID
     */
    private Long moduleId;
    /**
     * 业务表ID
     */
    private Long tableId;
    /**
     * 业务数据主键
     */
    private Long keyId;
    /**
     * 流程定义ID
     */
    private Long flowDefinitionId;
    /**
     * 流程定义名称
     */
    private String flowDefinitionName;
    /**
     * 业务视图路径
     */
    private String businessViewUrl;
    /**
     * 文件编号
     */
    private String fileCode;
    /**
     * 创建单位
     */
    private String createUnit;
    /**
     * 紧急程度标识
     */
    private String emergencyDegreeCode;
    /**
     * 起草人ID
     */
    private Long startUserId;
    /**
     * 起草人姓名
     */
    private String startUserName;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 开始节点ID
     */
    private String startActivityId;
    /**
     * 结束时间
     */
    private Date endTime;
    /**
     * 结束节点ID
     */
    private String endActivityId;
    /**
     * 结束原因
     */
    private String deleteReason;
    /**
     * 上级流程实例ID（子流程时）
     */
    private Long superProcessInstanceId;

    public Long getHistoryProcId() {
        return historyProcId;
    }

    /**
     * MyBatis-Plus generates a fresh key on insert whenever this is null. The caller must copy the
     * instance id here before inserting for the two to match, because setProcessInstanceId does
     * not do it.
     */
    public void setHistoryProcId(Long historyProcId) {
        this.historyProcId = historyProcId;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getProcessInstanceName() {
        return processInstanceName;
    }

    public void setProcessInstanceName(String processInstanceName) {
        this.processInstanceName = processInstanceName;
    }

    public Long getModuleId() {
        return moduleId;
    }

    /**
     * moduleId, tableId and keyId together locate the business record the process is about, and
     * each one is set on its own.
     */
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

    public String getBusinessViewUrl() {
        return businessViewUrl;
    }

    /**
     * A path stored as given; nothing here resolves or checks it.
     */
    public void setBusinessViewUrl(String businessViewUrl) {
        this.businessViewUrl = businessViewUrl;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getCreateUnit() {
        return createUnit;
    }

    public void setCreateUnit(String createUnit) {
        this.createUnit = createUnit;
    }

    public String getEmergencyDegreeCode() {
        return emergencyDegreeCode;
    }

    public void setEmergencyDegreeCode(String emergencyDegreeCode) {
        this.emergencyDegreeCode = emergencyDegreeCode;
    }

    public Long getStartUserId() {
        return startUserId;
    }

    /**
     * startUserName is kept beside this id and is not derived from it by this class.
     */
    public void setStartUserId(Long startUserId) {
        this.startUserId = startUserId;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public void setStartUserName(String startUserName) {
        this.startUserName = startUserName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStartActivityId() {
        return startActivityId;
    }

    public void setStartActivityId(String startActivityId) {
        this.startActivityId = startActivityId;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getEndActivityId() {
        return endActivityId;
    }

    /**
     * endTime and endActivityId are set separately. A row can hold one without the other if only
     * one of the two setters is called.
     */
    public void setEndActivityId(String endActivityId) {
        this.endActivityId = endActivityId;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    public void setDeleteReason(String deleteReason) {
        this.deleteReason = deleteReason;
    }

    public Long getSuperProcessInstanceId() {
        return superProcessInstanceId;
    }

    /**
     * Set for a subprocess to the id of its parent process instance. Following these ids upward
     * from a subprocess leads to the top-level instance.
     */
    public void setSuperProcessInstanceId(Long superProcessInstanceId) {
        this.superProcessInstanceId = superProcessInstanceId;
    }

    /**
     * Records why the process ended. The end time and end activity are set apart, by the caller.
     */
    public void markEnded(String deleteReason) {
        // Writes the same field as setDeleteReason and nothing else. Unlike
        // FlowHistoryTask.markEnded, it does not stamp an end time.
        this.deleteReason = deleteReason;
    }
}
