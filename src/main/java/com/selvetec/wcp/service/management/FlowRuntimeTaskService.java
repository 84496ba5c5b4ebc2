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
    void deleteTask(Long taskId, String deleteReason, String flowUnitId, String endType, boolean isDeleted);

    void deleteTask(FlowRuntimeTask task, String deleteReason, String flowUnitId, String endType, boolean isDeleted, boolean sendMessage);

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
     * Paging is by startIndex/maxResults, an offset, not a page number.
     */
    List<PendingTaskVO> findTasksByAssigneeUserId(String userId, Long assigneeUserId, int startIndex, int maxResults, Long tableId, Long slaveId, Integer keywordId);

    /**
     * The count must use the same filters as the list above so totals match.
     */
    int findTasksCountByAssigneeUserId(String userId, Long assigneeUserId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 分页获取当前用户的所有待办，包括草稿及表单编辑
     * @param userId
     * @param assigneeUserId
     * @param startIndex
     * @param maxResults
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    List<PendingTaskVO> findWaitDealTasksByAssigneeUserId(String userId, Long assigneeUserId, int startIndex, int maxResults, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 获取当前用户的所有待办数量，包括草稿及表单编辑
     * @param userId
     * @param assigneeUserId
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    int findWaitDealTasksCountByAssigneeUserId(String userId, Long assigneeUserId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * This sets a single assignee by id and name.
     */
    void changeTaskAssignee(FlowRuntimeTask task, Long assigneeId, String assigneeName);

    /**
     * This sets several assignees at once, with ids and names joined in Strings, plus a group id
     * and type.
     */
    void changeTaskAssigneeUsers(FlowRuntimeTask task, String assignee, String userNames, Long groupId, String type);

    List<FlowRuntimeTask> findTasksByProcessInstanceIdAndUserId(Long processInstanceId, Long startUserId);

    /**
     * Monitor tasks page by offset and pair with the count below.
     */
    List<PendingTaskVO> getFlowMonitorTasks(String userId, int startIndex, int maxResults, Long tableId, Long slaveId);

    /**
     * The count uses the same userId, tableId and slaveId filters as the monitor list.
     */
    int countFlowMonitorTasks(String userId, Long tableId, Long slaveId);
}
