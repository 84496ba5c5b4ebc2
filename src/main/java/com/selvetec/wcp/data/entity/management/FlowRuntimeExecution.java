package com.selvetec.wcp.data.entity.management;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.VariableInstance;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.web.model.flow.NextTaskDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程运行实例（执行对象）。流程实例本身也是一条执行对象：它的 parentId 为空，
 * processInstanceId 等于自己的 executionId；流转中的分支是它的子执行对象.
 * 变量只保存在内存中，不存库.
 *
 * @Title: FlowRuntimeExecution
 */
@TableName(value = "sys_flow_runtime_execution")
public class FlowRuntimeExecution implements DelegateExecution, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 执行对象ID
     */
    @TableId(type = IdType.ASSIGN_ID)
    private Long executionId;
    /**
     * 流程实例ID（流程实例的执行对象ID）
     */
    private Long processInstanceId;
    /**
     * 父执行对象ID，流程实例为空
     */
    private Long parentId;
    /**
     * 上级执行对象ID（子流程实例所在的上级流程的执行对象）
     */
    private Long superExecutionId;
    /**
     * 根流程实例ID
     */
    private Long rootProcessInstanceId;
    /**
     * 流程定义ID
     */
    private Long flowDefinitionId;
    /**
     * 流程定义名称
     */
    private String flowDefinitionName;
    /**
     * 执行对象名称（流程实例名称）
     */
    private String executionName;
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
     * 业务视图路径
     */
    private String businessViewUrl;
    /**
     * 当前节点ID
     */
    private String activityId;
    /**
     * 当前节点名称
     */
    private String activityName;
    /**
     * 是否激活（空视为激活）
     */
    private Boolean isActive;
    /**
     * 是否并发执行
     */
    private Boolean isConcurrent;
    /**
     * 是否范围处理流程
     */
    private Boolean isScope;
    /**
     * 是否多实例的根执行对象
     */
    private Boolean isMultiInstanceRoot;
    /**
     * 是否已结束
     */
    private Boolean isEnded;
    /**
     * 开始时间
     */
    private Date startTime;
    /**
     * 起草人ID
     */
    private Long startUserId;
    /**
     * 起草人姓名
     */
    private String startUserName;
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
     * 当前执行的流程节点（不存库，为空时按 activityId 从已部署的流程定义中取得）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowElement currentFlowElement;
    /**
     * 父执行对象（不存库，为空时按 parentId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowRuntimeExecution parent;
    /**
     * 流程实例（不存库，为空时按 processInstanceId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowRuntimeExecution processInstance;
    /**
     * 根流程实例（不存库，为空时按 rootProcessInstanceId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowRuntimeExecution rootProcessInstance;
    /**
     * 上级执行对象（不存库，为空时按 superExecutionId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private FlowRuntimeExecution superExecution;
    /**
     * 子执行对象（不存库，为空时按 parentId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private List<FlowRuntimeExecution> executions;
    /**
     * 当前执行对象上的任务（不存库，为空时按 executionId 读取）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private List<FlowRuntimeTask> tasks;
    /**
     * 下一步的待办任务信息：节点ID - 办理人（不存库）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private transient Map<String, NextTaskDto> nextTasks;
    /**
     * 本执行对象上的流程变量（不存库）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private Map<String, Object> variables;
    /**
     * 本执行对象上的临时变量（不存库）
     */
    @JsonIgnore
    @JSONField(serialize = false)
    @TableField(exist = false)
    private Map<String, Object> transientVariables;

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

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getSuperExecutionId() {
        return superExecutionId;
    }

    public void setSuperExecutionId(Long superExecutionId) {
        this.superExecutionId = superExecutionId;
    }

    /**
     * Falls back to processInstanceId when no root was stored, as for a process that is not a
     * sub-process.
     */
    public Long getRootProcessInstanceId() {
        return rootProcessInstanceId != null ? rootProcessInstanceId : processInstanceId;
    }

    public void setRootProcessInstanceId(Long rootProcessInstanceId) {
        this.rootProcessInstanceId = rootProcessInstanceId;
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

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * The stored flag as it is, null when never set. isActive() reads null as active.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Boolean getIsConcurrent() {
        return isConcurrent;
    }

    public void setIsConcurrent(Boolean isConcurrent) {
        this.isConcurrent = isConcurrent;
    }

    public Boolean getIsScope() {
        return isScope;
    }

    public void setIsScope(Boolean isScope) {
        this.isScope = isScope;
    }

    public Boolean getIsMultiInstanceRoot() {
        return isMultiInstanceRoot;
    }

    public void setIsMultiInstanceRoot(Boolean isMultiInstanceRoot) {
        this.isMultiInstanceRoot = isMultiInstanceRoot;
    }

    public Boolean getIsEnded() {
        return isEnded;
    }

    public void setIsEnded(Boolean isEnded) {
        this.isEnded = isEnded;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Long getStartUserId() {
        return startUserId;
    }

    public void setStartUserId(Long startUserId) {
        this.startUserId = startUserId;
    }

    public String getStartUserName() {
        return startUserName;
    }

    public void setStartUserName(String startUserName) {
        this.startUserName = startUserName;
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

    /**
     * The executionId.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Long getId() {
        return executionId;
    }

    /**
     * The flow definition id: the engine deploys each flow definition as one process definition.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Long getProcessDefinitionId() {
        return flowDefinitionId;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public String getCurrentActivityId() {
        return activityId;
    }

    /**
     * When none is set, the element is looked up once by activityId in the deployed process of
     * flowDefinitionId and kept; null when either id is null or nothing matches.
     */
    @Override
    public FlowElement getCurrentFlowElement() {
        if (currentFlowElement == null && activityId != null && flowDefinitionId != null) {
            com.selvetec.wcp.engine.flow.model.Process process = ProcessEngineContext.getInstance().getDeploymentManager()
                    .findDeployedProcessDefinitionById(flowDefinitionId);
            if (process != null) {
                currentFlowElement = process.getFlowElement(activityId, true);
            }
        }
        return currentFlowElement;
    }

    /**
     * Also moves activityId and activityName to the element, so that history records and the
     * stored row name the node the execution now stands on. A null element only clears the
     * element.
     */
    @Override
    public void setCurrentFlowElement(FlowElement currentFlowElement) {
        this.currentFlowElement = currentFlowElement;
        if (currentFlowElement != null) {
            this.activityId = currentFlowElement.getId();
            this.activityName = currentFlowElement.getName();
        }
    }

    /**
     * Loaded by parentId on first use and kept; null for a process instance.
     */
    @Override
    public FlowRuntimeExecution getParent() {
        if (parent == null && parentId != null) {
            parent = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(parentId);
        }
        return parent;
    }

    /**
     * Also takes parentId from the object; the parent must not be null.
     */
    public void setParent(FlowRuntimeExecution parent) {
        this.parent = parent;
        this.parentId = parent.getExecutionId();
    }

    /**
     * This execution itself when it is the process instance (processInstanceId unset or equal to
     * executionId); otherwise loaded by processInstanceId on first use and kept.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public FlowRuntimeExecution getProcessInstance() {
        if (processInstance == null) {
            if (processInstanceId == null || processInstanceId.equals(executionId)) {
                return this;
            }
            processInstance = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(processInstanceId);
        }
        return processInstance;
    }

    /**
     * Also takes processInstanceId from the object; the instance must not be null.
     */
    public void setProcessInstance(FlowRuntimeExecution processInstance) {
        this.processInstance = processInstance;
        this.processInstanceId = processInstance.getExecutionId();
    }

    /**
     * The topmost process instance: this execution or its own process instance when no other
     * root is stored, else the root loaded on first use and kept.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public FlowRuntimeExecution getRootProcessInstance() {
        if (rootProcessInstance == null) {
            Long rootId = getRootProcessInstanceId();
            if (rootId == null || rootId.equals(executionId)) {
                return this;
            }
            if (rootId.equals(processInstanceId)) {
                return getProcessInstance();
            }
            rootProcessInstance = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(rootId);
        }
        return rootProcessInstance;
    }

    /**
     * Also takes rootProcessInstanceId from the object; the root must not be null.
     */
    public void setRootProcessInstance(FlowRuntimeExecution rootProcessInstance) {
        this.rootProcessInstance = rootProcessInstance;
        this.rootProcessInstanceId = rootProcessInstance.getExecutionId();
    }

    /**
     * Loaded by superExecutionId on first use and kept; null when this is no sub-process.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public FlowRuntimeExecution getSuperExecution() {
        if (superExecution == null && superExecutionId != null) {
            superExecution = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService().getById(superExecutionId);
        }
        return superExecution;
    }

    /**
     * Also takes superExecutionId from the object; the execution must not be null.
     */
    public void setSuperExecution(FlowRuntimeExecution superExecution) {
        this.superExecution = superExecution;
        this.superExecutionId = superExecution.getExecutionId();
    }

    /**
     * The child executions. On first use the list is filled with the stored children of this
     * execution (none when executionId is null) and kept, so children added to it in memory stay
     * in it. A caller that builds a new child in memory should set the list (setExecutions) or
     * add to it before the first read, or the stored copy and the new object both appear.
     */
    @Override
    public List<FlowRuntimeExecution> getExecutions() {
        if (executions == null) {
            executions = new ArrayList<>();
            if (executionId != null) {
                List<FlowRuntimeExecution> children = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService()
                        .findChildExecutionsByParentExecutionId(executionId);
                if (children != null) {
                    executions.addAll(children);
                }
            }
        }
        return executions;
    }

    public void setExecutions(List<FlowRuntimeExecution> executions) {
        this.executions = executions;
    }

    /**
     * The runtime tasks of this execution, loaded by executionId on first use and kept.
     */
    public List<FlowRuntimeTask> getTasks() {
        if (tasks == null && executionId != null) {
            tasks = ProcessEngineContext.getInstance().getFlowRuntimeTaskService().findTasksByExecutionId(executionId);
        }
        return tasks;
    }

    public void setTasks(List<FlowRuntimeTask> tasks) {
        this.tasks = tasks;
    }

    /**
     * Null (never set) counts as active, as a new row is active by default.
     */
    @Override
    public boolean isActive() {
        return isActive == null || isActive.booleanValue();
    }

    @Override
    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public boolean isEnded() {
        return isEnded != null && isEnded.booleanValue();
    }

    @Override
    public void setConcurrent(boolean isConcurrent) {
        this.isConcurrent = isConcurrent;
    }

    @Override
    public boolean isConcurrent() {
        return isConcurrent != null && isConcurrent.booleanValue();
    }

    /**
     * True when there is no parent execution.
     */
    @Override
    public boolean isProcessInstanceType() {
        return parentId == null;
    }

    @Override
    public void inactivate() {
        this.isActive = false;
    }

    @Override
    public boolean isScope() {
        return isScope != null && isScope.booleanValue();
    }

    @Override
    public void setScope(boolean isScope) {
        this.isScope = isScope;
    }

    @Override
    public boolean isMultiInstanceRoot() {
        return isMultiInstanceRoot != null && isMultiInstanceRoot.booleanValue();
    }

    @Override
    public void setMultiInstanceRoot(boolean isMultiInstanceRoot) {
        this.isMultiInstanceRoot = isMultiInstanceRoot;
    }

    @Override
    public Map<String, NextTaskDto> getNextTasks() {
        return nextTasks;
    }

    @Override
    public void setNextTasks(Map<String, NextTaskDto> nextTasks) {
        this.nextTasks = nextTasks;
    }

    /*以下是流程变量：本执行对象上的变量在前，取不到时向父执行对象查找*/

    private Map<String, Object> localVariables() {
        if (variables == null) {
            variables = new LinkedHashMap<>();
        }
        return variables;
    }

    private Map<String, Object> localTransientVariables() {
        if (transientVariables == null) {
            transientVariables = new LinkedHashMap<>();
        }
        return transientVariables;
    }

    /**
     * A new map holding the parent's variables overlaid with this execution's own.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Map<String, Object> getVariables() {
        Map<String, Object> result = new HashMap<>();
        FlowRuntimeExecution parentExecution = getParent();
        if (parentExecution != null) {
            result.putAll(parentExecution.getVariables());
        }
        if (variables != null) {
            result.putAll(variables);
        }
        return result;
    }

    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Map<String, VariableInstance> getVariableInstances() {
        Map<String, VariableInstance> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getVariables().entrySet()) {
            result.put(entry.getKey(), new VariableInstance(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    @Override
    public Map<String, Object> getVariables(Collection<String> variableNames) {
        Map<String, Object> all = getVariables();
        Map<String, Object> result = new HashMap<>();
        for (String name : variableNames) {
            if (all.containsKey(name)) {
                result.put(name, all.get(name));
            }
        }
        return result;
    }

    @Override
    public Map<String, VariableInstance> getVariableInstances(Collection<String> variableNames) {
        Map<String, VariableInstance> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : getVariables(variableNames).entrySet()) {
            result.put(entry.getKey(), new VariableInstance(entry.getKey(), entry.getValue()));
        }
        return result;
    }

    /**
     * All variables are held in memory, so fetchAllVariables changes nothing.
     */
    @Override
    public Map<String, Object> getVariables(Collection<String> variableNames, boolean fetchAllVariables) {
        return getVariables(variableNames);
    }

    @Override
    public Map<String, VariableInstance> getVariableInstances(Collection<String> variableNames, boolean fetchAllVariables) {
        return getVariableInstances(variableNames);
    }

    /**
     * A transient variable of the name wins over a stored one; then this execution, then the
     * parent chain is searched. Null when none has it.
     */
    @Override
    public Object getVariable(String variableName) {
        if (transientVariables != null && transientVariables.containsKey(variableName)) {
            return transientVariables.get(variableName);
        }
        if (variables != null && variables.containsKey(variableName)) {
            return variables.get(variableName);
        }
        FlowRuntimeExecution parentExecution = getParent();
        return parentExecution != null ? parentExecution.getVariable(variableName) : null;
    }

    @Override
    public VariableInstance getVariableInstance(String variableName) {
        return hasVariable(variableName) ? new VariableInstance(variableName, getVariable(variableName)) : null;
    }

    @Override
    public Object getVariable(String variableName, boolean fetchAllVariables) {
        return getVariable(variableName);
    }

    @Override
    public VariableInstance getVariableInstance(String variableName, boolean fetchAllVariables) {
        return getVariableInstance(variableName);
    }

    /**
     * Sets the variable where it already lives in the parent chain, else on this execution.
     */
    @Override
    public void setVariable(String variableName, Object value) {
        setVariable(variableName, value, false);
    }

    /**
     * With local true the variable always goes onto this execution.
     */
    @Override
    public void setVariable(String variableName, Object value, boolean local) {
        if (!local && (variables == null || !variables.containsKey(variableName))) {
            FlowRuntimeExecution parentExecution = getParent();
            if (parentExecution != null && parentExecution.hasVariable(variableName)) {
                parentExecution.setVariable(variableName, value);
                return;
            }
        }
        localVariables().put(variableName, value);
    }

    @Override
    public void setVariables(Map<String, ? extends Object> variables) {
        if (variables != null) {
            for (Map.Entry<String, ? extends Object> entry : variables.entrySet()) {
                setVariable(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void setTransientVariableLocal(String variableName, Object value) {
        localTransientVariables().put(variableName, value);
    }

    @Override
    public void setTransientVariable(String variableName, Object value) {
        localTransientVariables().put(variableName, value);
    }

    @Override
    public void setTransientVariablesLocal(Map<String, Object> transientVariables) {
        if (transientVariables != null) {
            localTransientVariables().putAll(transientVariables);
        }
    }

    @Override
    public void setTransientVariables(Map<String, Object> transientVariables) {
        if (transientVariables != null) {
            localTransientVariables().putAll(transientVariables);
        }
    }

    /**
     * This execution's transient variable, else the parent chain's.
     */
    @Override
    public Object getTransientVariable(String variableName) {
        if (transientVariables != null && transientVariables.containsKey(variableName)) {
            return transientVariables.get(variableName);
        }
        FlowRuntimeExecution parentExecution = getParent();
        return parentExecution != null ? parentExecution.getTransientVariable(variableName) : null;
    }

    /**
     * A new map holding the parent's transient variables overlaid with this execution's own.
     */
    @Override
    @JsonIgnore
    @JSONField(serialize = false)
    public Map<String, Object> getTransientVariables() {
        Map<String, Object> result = new HashMap<>();
        FlowRuntimeExecution parentExecution = getParent();
        if (parentExecution != null) {
            result.putAll(parentExecution.getTransientVariables());
        }
        if (transientVariables != null) {
            result.putAll(transientVariables);
        }
        return result;
    }

    @Override
    public boolean hasVariables() {
        return !getVariables().isEmpty();
    }

    @Override
    public boolean hasVariable(String variableName) {
        return getVariables().containsKey(variableName);
    }

    /**
     * Removes the variable from this execution, or from the parent chain where it lives.
     */
    @Override
    public void removeVariable(String variableName) {
        if (variables != null && variables.containsKey(variableName)) {
            variables.remove(variableName);
            return;
        }
        FlowRuntimeExecution parentExecution = getParent();
        if (parentExecution != null) {
            parentExecution.removeVariable(variableName);
        }
    }

    @Override
    public void removeVariables(Collection<String> variableNames) {
        for (String name : variableNames) {
            removeVariable(name);
        }
    }

    /**
     * Removes the variables of this execution and of its parent chain.
     */
    @Override
    public void removeVariables() {
        removeVariablesLocal();
        FlowRuntimeExecution parentExecution = getParent();
        if (parentExecution != null) {
            parentExecution.removeVariables();
        }
    }

    @Override
    public void removeVariablesLocal() {
        if (variables != null) {
            variables.clear();
        }
    }

    @Override
    public void removeTransientVariable(String variableName) {
        if (transientVariables != null && transientVariables.containsKey(variableName)) {
            transientVariables.remove(variableName);
            return;
        }
        FlowRuntimeExecution parentExecution = getParent();
        if (parentExecution != null) {
            parentExecution.removeTransientVariable(variableName);
        }
    }

    @Override
    public void removeTransientVariables() {
        removeTransientVariablesLocal();
        FlowRuntimeExecution parentExecution = getParent();
        if (parentExecution != null) {
            parentExecution.removeTransientVariables();
        }
    }

    @Override
    public void removeTransientVariablesLocal() {
        if (transientVariables != null) {
            transientVariables.clear();
        }
    }

    @Override
    public void removeTransientVariableLocal(String variableName) {
        if (transientVariables != null) {
            transientVariables.remove(variableName);
        }
    }
}
