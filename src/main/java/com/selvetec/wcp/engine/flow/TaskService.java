/*
 * Declares the task side of the engine. It covers completing a task with a comment, variables,
 * transient variables and chosen next steps, and previewing reachable next steps and their
 * candidate handlers. It also provides paged to-do lists with matching counts, task lookups,
 * rolling a task back or regaining it to an earlier step, and reassigning handlers. The complete
 * overloads differ in how much the caller supplies, and the fullest one also accepts extra
 * handlers.
 */
package com.selvetec.wcp.engine.flow;

import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.flow.AssigneeDto;
import com.selvetec.wcp.web.model.flow.ComplateTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskVO;
import com.selvetec.wcp.web.model.flow.RollBackTaskDto;

import java.util.List;
import java.util.Map;

/**
 * 流程任务服务
 */
public interface TaskService {

    void complete(Long taskId) throws Exception;

    void complete(Long taskId, String comment) throws Exception;

    /**
     * nextTasks holds the caller's chosen next steps keyed by string; every complete overload is
     * declared to throw any Exception.
     */
    void complete(Long taskId, String comment, Map<String, Object> variables, Map<String, Object> transientVariables,
            Map<String, NextTaskDto> nextTasks) throws Exception;

    /**
     * 提交任务；addDealUsers 不为空时为会签节点增加办理人
     */
    void complete(Long taskId, String comment, Map<String, Object> variables, Map<String, Object> transientVariables,
            Map<String, NextTaskDto> nextTasks, Map<Long, String> addDealUsers) throws Exception;

    /**
     * Lists next steps reachable from the task for the given variables; this and the two methods
     * after it are declared to throw LicenseException.
     */
    List<NextTaskVO> getNextTaskList(Long taskId, Map<String, Object> variables, Map<String, Object> transientVariables)
            throws LicenseException;

    /**
     * flowNodeId picks which next node's candidate handlers to list.
     */
    List<AssigneeDto> getDealUserList(Long taskId, String flowNodeId, Map<String, Object> variables,
            Map<String, Object> transientVariables) throws LicenseException;

    FlowNode getFlowNodeDefaultUserAndRoleIdsRange(Long taskId, Map<String, Object> variables, FlowNode node)
            throws LicenseException;

    List<FlowNode> getNextFlowNodeList(FlowRuntimeExecution execution, FlowNode flowNode);

    /**
     * Paged list and count form a pair; give both the same filters so the total matches the pages.
     */
    List<PendingTaskVO> getTaskListByAssigneeId(String searchKey, Long assigneeId, int pageSize, int pageIndex,
            Long flowDefinitionId, Long moduleId, Integer flowType);

    int getTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId,
            Integer flowType);

    /**
     * Same list-and-count pairing for the wait-to-deal list selected by type.
     */
    List<PendingTaskVO> getWaitDealTaskListByAssigneeId(String searchKey, Long assigneeId, int pageSize, int pageIndex,
            Long flowDefinitionId, Long moduleId, Integer type);

    int getWaitDealTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId,
            Integer type);

    FlowRuntimeTask getTaskById(Long taskId);

    List<FlowRuntimeTask> getTaskByProcessInstanceId(Long processInstanceId);

    List<FlowRuntimeTask> findTasksByProcessInstanceIdAndUserId(Long userId, Long processInstanceId);

    List<RollBackTaskDto> getRollBackTaskList(Long taskId);

    List<RollBackTaskDto> getRollBackTaskList(Long taskId, boolean onlyStartTask);

    List<RollBackTaskDto> getWalkedTaskList(Long taskId);

    List<RollBackTaskDto> getLatestFinishedTaskList(Long taskId);

    /**
     * 退回到 rollBackInfo.nextTasks 中的第一个步骤
     */
    void taskRollBack(Long taskId, ComplateTaskDto rollBackInfo);

    /**
     * 收回到 rollRegainInfo.nextTasks 中的第一个步骤
     */
    void taskRollRegain(Long taskId, ComplateTaskDto rollRegainInfo);

    /**
     * Handler ids and names are passed as two strings, not lists.
     */
    void changeTaskAssigneeUsers(Long taskId, String assigneeUserIds, String assigneeUserNames);
}
