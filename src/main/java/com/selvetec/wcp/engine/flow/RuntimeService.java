/*
 * Declares a process instance's lifecycle: creating and optionally starting it, finding it by id,
 * by its business record or by starter, suspending or resuming executions, and closing, deleting
 * or ending it.
 */
package com.selvetec.wcp.engine.flow;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.List;
import java.util.Map;

/**
 * 流程实例运行服务
 */
public interface RuntimeService {

    /**
     * 创建流程实例；业务数据已保存（keyId大于0）时同时启动，走到第一个用户任务
     */
    FlowRuntimeExecution startProcessInstanceById(Long processDefinitionId, Long moduleId, Long tableId, Long keyId, Long startUserId, String startUserName, String businessViewUrl, Map<String, Object> dataMap);

    /**
     * 启动已创建的流程实例
     */
    void startProcessInstance(FlowRuntimeExecution processInstance, Map<String, Object> variables);

    FlowRuntimeExecution getProcessInstanceById(Long processInstanceId);

    FlowRuntimeExecution getProcessInstanceByBusinessInfo(Long moduleId, Long tableId, Long keyId);

    List<FlowRuntimeExecution> getFlowRuntimeExecutionByStartUserId(long startUserId);

    /**
     * 设置执行是否激活（挂起）
     */
    void stopExecution(Long executionId, boolean isActive);

    /**
     * Same as the id overload, with the execution found through the business record's module,
     * table and key.
     */
    void stopExecution(Long moduleId, Long tableId, Long keyId, boolean isActive);

    void closeProcessInstanceById(Long processInstanceId);

    void deleteProcessInstanceById(Long processInstanceId);

    /**
     * Removes the instance tied to one business record, addressed like
     * getProcessInstanceByBusinessInfo.
     */
    void deleteProcessInstanceByBusinessInfo(Long moduleId, Long tableId, Long keyId);

    /**
     * 终止流程实例
     */
    void endProcessInstance(Long processInstanceId, Long taskId, String comment);
}
