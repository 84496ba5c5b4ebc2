/*
 * Maps one sys_flow_history_variable row through MyBatis-Plus: one named variable tied to a
 * process instance, an execution and a task. It keeps the value as text, along with a type name
 * and its creation and last update times. The id is generated on insert when null.
 */
package com.selvetec.wcp.data.entity.management;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程历史变量.
 *
 * @Title: FlowHistoryVariable
 */
@TableName(value = "sys_flow_history_variable")
public class FlowHistoryVariable implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 变量ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long id;
    /**
     * 流程实例ID
     */
    private Long processInstanceId;
    /**
     * 执行实例ID
     */
    private Long executionId;
    /**
     * 任务ID
     */
    private Long taskId;
    /**
     * 变量名称
     */
    private String variableName;
    /**
     * 变量类型
     */
    private String variableType;
    /**
     * 变量值
     */
    private String variableValue;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 最后更新时间
     */
    private Date lastUpdateTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableType() {
        return variableType;
    }

    /**
     * Names the type that the text in variableValue stands for. The two are set by separate
     * setters and nothing here converts between them. When a number replaces a string, for
     * example, the type and the value must both be changed.
     */
    public void setVariableType(String variableType) {
        this.variableType = variableType;
    }

    public String getVariableValue() {
        return variableValue;
    }

    /**
     * Every value is stored as a String, and nothing in this class parses it back into its
     * original type.
     */
    public void setVariableValue(String variableValue) {
        this.variableValue = variableValue;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    /**
     * setVariableValue does not update this field; it changes only when this setter is called.
     */
    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
