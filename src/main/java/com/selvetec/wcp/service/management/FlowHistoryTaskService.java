package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;

import java.util.List;

/**
 * <p>
 * 历史任务实例表 服务类
 * </p>
 *
 */
public interface FlowHistoryTaskService extends IService<FlowHistoryTask> {
    /**
     * This returns a single history task by its own id.
     */
    FlowHistoryTask getHistoryTaskById(Long id);

    /**
     * Each paged list here has a matching count method with the same filters. Keep them in step,
     * or page totals will disagree. Paging is pageNo/pageSize, not the startIndex/maxResults used
     * by the runtime task service.
     */
    List<PendingTaskVO> getHistoryTasksByAssigneeId(String id, long userId, int pageNo, int pageSize, Long tableId, Long slaveId, Integer keywordId);

    /**
     * The count must use the same id, userId, tableId, slaveId and keywordId filters as its list
     * method.
     */
    int getHistoryCountTasksByAssigneeId(String id, long userId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * The done-deal list pairs with the count method below.
     */
    List<PendingTaskVO> getDoneDealHistoryTasksByAssigneeId(String id, long userId, int pageNo, int pageSize, Long tableId, Long slaveId, Integer keywordId);

    /**
     * The count must apply the same filters as the done-deal list above.
     */
    int getDoneDealHistoryTasksCountByAssigneeId(String id, long userId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 根据用户id查找我的草稿
     * @param id
     * @param userId
     * @param pageNo
     * @param pageSize
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    List<PendingTaskVO> getMyDraftTasksByAssigneeId(String id, long userId, int pageNo, int pageSize, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 根据用户id查找我的草稿数量
     * @param id
     * @param userId
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    int getMyDraftTasksCountByAssigneeId(String id, long userId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 当前登录用户待阅列表
     * @param id
     * @param userId
     * @param pageNo
     * @param pageSize
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    List<PendingTaskVO> getWaitReadTasksByAssigneeId(String id, long userId, int pageNo, int pageSize, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 当前登录用户待阅列表数量
     * @param id
     * @param userId
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    int getWaitReadTasksCountByAssigneeId(String id, long userId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 当前登录用户已阅列表
     * @param id
     * @param userId
     * @param pageNo
     * @param pageSize
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    List<PendingTaskVO> getDoneReadTasksByAssigneeId(String id, long userId, int pageNo, int pageSize, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 当前登录用户已阅列表数量
     * @param id
     * @param userId
     * @param tableId
     * @param slaveId
     * @param keywordId
     * @return
     */
    int getDoneReadTasksCountByAssigneeId(String id, long userId, Long tableId, Long slaveId, Integer keywordId);

    /**
     * 根据parentTaskId获取传阅列表
     * @param parentTaskId
     * @param flowUnitId
     * @return
     */
    List<FlowHistoryTask> getReadTasksByParentId(Long parentTaskId, String flowUnitId);

    /**
     * 记录任务创建
     * @param task
     * @param execution
     */
    void recordTaskCreated(FlowRuntimeTask task, FlowRuntimeExecution execution);

    /**
     * 记录任务结束
     * @param id
     * @param exists
     */
    void recordTaskEnd(Long id, String exists);

    /**
     * This overload ends a task by element, activity and assignee. The two-argument form takes
     * only an exists string.
     */
    void recordTaskEnd(Long id, String elementId, String activityId, String assignee);

    /**
     * 修改历史任务的负责人
     * @param id
     * @param assigneeId
     * @param assigneeName
     */
    void recordTaskAssigneeChange(Long id, Long assigneeId, String assigneeName);

    /**
     * 根据流程实例ID清理历史任务
     * @param processInstanceId
     */
    void delete(Long processInstanceId);

    /**
     * Child tasks are found by their parent task id.
     */
    List<FlowHistoryTask> findHistoricTasksByParentTaskId(Long id);

    /**
     * Three finished-task queries differ only in which task kinds they keep.
     */
    List<FlowHistoryTask> findFinishedHistoricTaskByProcessInstanceId(Long id);

    List<FlowHistoryTask> findFinishedDealAndReadHistoricTaskByProcessInstanceId(Long id);

    List<FlowHistoryTask> findFinishedHistoricTaskWithNoCirculateByProcessInstanceId(Long id);

    /**
     * Here userId is a String, while most other methods here take a Long.
     */
    FlowHistoryTask getLastHistoryTaskByTaskDefinitionId(Long id, String userId);

    /**
     * Like delete above, this takes a process instance id.
     */
    void deleteHistoricTaskInstancesByProcessInstanceId(Long id);
}
