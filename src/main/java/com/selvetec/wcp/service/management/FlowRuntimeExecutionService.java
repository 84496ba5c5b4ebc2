/*
 * Manages the flow engine's runtime execution rows. A process instance execution is created for a
 * business record named by module, table and key id, and child executions hang off a parent
 * execution or a process instance. Each delete method takes a reason string. The engine's Process
 * model is written with its full package name to keep it apart from java.lang.Process, which every
 * Java file imports implicitly.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 流程运行实例表 服务类
 * </p>
 *
 */
public interface FlowRuntimeExecutionService extends IService<FlowRuntimeExecution> {

    FlowRuntimeExecution createProcessInstanceExecution(com.selvetec.wcp.engine.flow.model.Process process, Long moduleId, Long tableId, Long keyId, Long startUserId, String startUserName, String businessViewUrl, Map<String, Object> variables);

    void updateProcessInstanceBussinessInfo(FlowRuntimeExecution processInstance, com.selvetec.wcp.engine.flow.model.Process process, Map<String, Object> variables);

    /**
     * Looks up by the same module, table and key triple that createProcessInstanceExecution
     * receives.
     */
    FlowRuntimeExecution getProcessInstanceByBusinessInfo(Long moduleId, Long tableId, Long keyId);

    /**
     * Takes the process instance as parent. The two findChildExecutions methods read such children
     * back, by parent execution id or by process instance id.
     */
    FlowRuntimeExecution createChildExecution(FlowRuntimeExecution processInstance);

    List<FlowRuntimeExecution> findChildExecutionsByParentExecutionId(Long parentExecutionId);

    /**
     * Follows the super-execution link to a sub-process instance, a link separate from the
     * parent-child one.
     */
    FlowRuntimeExecution findSubProcessInstanceBySuperExecutionId(Long id);

    List<FlowRuntimeExecution> findChildExecutionsByProcessInstanceId(Long processInstanceId);

    /**
     * Two flags decide whether history is also removed and whether cancel messages are sent.
     */
    void deleteProcessInstanceExecutionEntity(Long processInstanceId, String terminateReason, String currentActivityId, boolean deleteHistory, boolean isDeleted);

    /**
     * 删除流程实例，包括当前正在运行的节点等
     * @param processInstanceId
     * @param terminateReason
     * @param deleteWhole
     */
    void deleteProcessInstance(Long processInstanceId, String terminateReason, boolean deleteWhole);

    /**
     * 根据parentExecution删除所有子运行实例
     * @param parentExecution
     * @param terminateReason
     * @param isDeleted
     */
    void deleteChildExecutions(FlowRuntimeExecution parentExecution, String terminateReason, boolean isDeleted);

    /**
     * Unlike the other deletes, this takes an execution entity rather than an id, plus an
     * inactivation flag.
     */
    void deleteExecutionAndRelatedData(FlowRuntimeExecution executionEntity, String deleteReason, boolean inactivation);

    List<FlowRuntimeExecution> getFlowRuntimeExecutionByStartUserId(Long userId);
}
