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
     * or page totals will disagree. Paging is by pageSize and a 1-based pageNo; this list takes
     * pageNo first, the other lists pageSize first.
     */
    List<PendingTaskVO> getHistoryTasksByAssigneeId(String searchKey, long userId, int pageNo, int pageSize, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * The count must use the same searchKey, userId, flowDefinitionId, moduleId and type filters as its list
     * method.
     */
    int getHistoryCountTasksByAssigneeId(String searchKey, long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * The done-deal list pairs with the count method below.
     */
    List<PendingTaskVO> getDoneDealHistoryTasksByAssigneeId(String searchKey, long userId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * The count must apply the same filters as the done-deal list above.
     */
    int getDoneDealHistoryTasksCountByAssigneeId(String searchKey, long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 根据用户id查找我的草稿
     * @param searchKey
     * @param userId
     * @param pageSize
     * @param pageNo
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    List<PendingTaskVO> getMyDraftTasksByAssigneeId(String searchKey, long userId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 根据用户id查找我的草稿数量
     * @param searchKey
     * @param userId
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    int getMyDraftTasksCountByAssigneeId(String searchKey, long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 当前登录用户待阅列表
     * @param searchKey
     * @param userId
     * @param pageSize
     * @param pageNo
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    List<PendingTaskVO> getWaitReadTasksByAssigneeId(String searchKey, long userId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 当前登录用户待阅列表数量
     * @param searchKey
     * @param userId
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    int getWaitReadTasksCountByAssigneeId(String searchKey, long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 当前登录用户已阅列表
     * @param searchKey
     * @param userId
     * @param pageSize
     * @param pageNo
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    List<PendingTaskVO> getDoneReadTasksByAssigneeId(String searchKey, long userId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 当前登录用户已阅列表数量
     * @param searchKey
     * @param userId
     * @param flowDefinitionId
     * @param moduleId
     * @param type
     * @return
     */
    int getDoneReadTasksCountByAssigneeId(String searchKey, long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 根据parentTaskId获取传阅列表
     * @param parentTaskId
     * @param searchKey
     * @return
     */
    List<FlowHistoryTask> getReadTasksByParentId(Long parentTaskId, String searchKey);

    /**
     * 记录任务创建
     * @param task
     * @param execution
     */
    void recordTaskCreated(FlowRuntimeTask task, FlowRuntimeExecution execution);

    /**
     * 记录任务结束
     * @param historyTaskId
     * @param deleteReason
     */
    void recordTaskEnd(Long historyTaskId, String deleteReason);

    /**
     * This overload also records a comment and an action name. The two-argument form takes
     * only a delete reason.
     */
    void recordTaskEnd(Long historyTaskId, String deleteReason, String comment, String actionName);

    /**
     * 修改历史任务的负责人
     * @param id
     * @param assigneeId
     * @param assigneeName
     */
    void recordTaskAssigneeChange(Long id, Long assigneeId, String assigneeName);

    /**
     * 删除历史任务及其子任务
     * @param taskId
     */
    void delete(Long taskId);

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

    FlowHistoryTask getLastHistoryTaskByTaskDefinitionId(Long processInstanceId, String taskDefinitionId);

    /**
     * Unlike delete above, this takes a process instance id.
     */
    void deleteHistoricTaskInstancesByProcessInstanceId(Long id);
}
