package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;

import java.util.List;

/**
 * <p>
 * 流程任务实例表 服务类
 * </p>
 *
 */
public interface FlowRuntimeTaskService extends IService<FlowRuntimeTask> {

    /**
     * The owning execution is passed in alongside the new task.
     */
    void insert(FlowRuntimeTask flowRuntimeTask, FlowRuntimeExecution execution);

    List<FlowRuntimeTask> findTasksByExecutionId(Long executionId);

    List<FlowRuntimeTask> findTasksByParentTaskId(Long parentTaskId);

    /**
     * This overload takes a task id. The next one takes the task entity and adds a sendMessage
     * flag.
     */
    void deleteTask(Long taskId, String deleteReason, String comment, String actionName, boolean cascade);

    void deleteTask(FlowRuntimeTask task, String deleteReason, String comment, String actionName, boolean cascade, boolean sendMessage);

    /**
     * This is the shorter delete, which has only the sendMessage flag.
     */
    void delete(FlowRuntimeTask task, boolean sendMessage);

    /**
     * The cascade flag decides whether related data goes too.
     */
    void deleteTasksByProcessInstanceId(Long processInstanceId, String deleteReason, boolean cascade);

    List<FlowRuntimeTask> findTasksByProcessInstanceId(Long processInstanceId);

    /**
     * Paging is by pageSize and pageIndex, a 1-based page number, not an offset.
     */
    List<PendingTaskVO> findTasksByAssigneeUserId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer flowType);

    /**
     * The count must use the same filters as the list above so totals match.
     */
    int findTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer flowType);

    /**
     * 分页获取当前用户的所有待办，包括草稿及表单编辑
     * @param searchKey
     * @param userId
     * @param pageSize
     * @param pageIndex
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    List<PendingTaskVO> findWaitDealTasksByAssigneeUserId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 获取当前用户的所有待办数量，包括草稿及表单编辑
     * @param searchKey
     * @param userId
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    int findWaitDealTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * This sets a single assignee by id and name.
     */
    void changeTaskAssignee(FlowRuntimeTask task, Long assigneeId, String assigneeName);

    /**
     * This sets several assignees at once, with ids and names joined in Strings, plus the
     * operator's id and name.
     */
    void changeTaskAssigneeUsers(FlowRuntimeTask task, String assignee, String userNames, Long operatorId, String operatorName);

    List<FlowRuntimeTask> findTasksByProcessInstanceIdAndUserId(Long userId, Long processInstanceId);

    /**
     * Monitor tasks page by a 1-based page number and pair with the count below.
     */
    List<PendingTaskVO> getFlowMonitorTasks(String searchKey, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId);

    /**
     * The count uses the same searchKey, flowDefinitionId and moduleId filters as the monitor list.
     */
    int countFlowMonitorTasks(String searchKey, Long flowDefinitionId, Long moduleId);
}
