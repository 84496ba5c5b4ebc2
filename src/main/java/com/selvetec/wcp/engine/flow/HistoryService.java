/*
 * Declares the read side of finished and read work. Each paged list of PendingTaskVO rows is
 * paired with a count method that takes the same filters without pageSize and pageIndex, so a
 * caller pages with one and sizes the pager with the other. The remaining methods look up a
 * history process by instance id or by the business record it belongs to, a single history task,
 * and an instance's history tasks, visited activities and read subtasks.
 */
package com.selvetec.wcp.engine.flow;

import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;

import java.util.List;

/**
 * 流程历史服务：已办、拟稿、待阅、已阅列表，流程与任务的历史记录。
 * 列表方法的 pageSize 为每页条数，pageIndex 为从1开始的页码。
 */
public interface HistoryService {

    /**
     * 已办列表
     */
    List<PendingTaskVO> getHistoryTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer flowType);

    /**
     * Counts what the matching list returns across all pages; pass the same searchKey, user and
     * filters so the total agrees with the pages.
     */
    int getHistoryTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer flowType);

    /**
     * 个人（type 0）或公办（type 1）已办列表
     */
    List<PendingTaskVO> getDoneDealHistoryTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * Same list-and-count pairing, for the personal or shared done list chosen by type.
     */
    int getDoneDealHistoryTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 我的拟稿（type -1 全部，0 已拟稿，1 进行中，2 已结束）
     */
    List<PendingTaskVO> getMyDraftTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * type takes the same values as the draft list above.
     */
    int getMyDraftTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 待阅列表
     */
    List<PendingTaskVO> getWaitReadTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type);

    int getWaitReadTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * 已阅列表
     */
    List<PendingTaskVO> getDoneReadTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type);

    int getDoneReadTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type);

    /**
     * Finds a process through the business record it is attached to, addressed by module, table
     * and primary key value.
     */
    FlowHistoryProcess getHistoryProcessByBusinessInfo(Long moduleId, Long tableId, Long keyId);

    FlowHistoryProcess getHistoryProcessByProcessInstanceId(Long processInstanceId);

    FlowHistoryTask getHistoryTaskById(Long historyTaskId);

    /**
     * 流程实例中已办结的任务，按结束时间排列
     */
    List<FlowHistoryTask> getFlowHistoryTaskByProcessInstanceId(Long processInstanceId);

    /**
     * 流程实例的办理与传阅记录
     */
    List<FlowHistoryTask> getFlowDealAndReadHistoryTaskByProcessInstanceId(Long processInstanceId);

    /**
     * 流程实例走过的节点；onlyFinished 为 true 时只取已结束的
     */
    List<FlowHistoryActivity> getFlowHistoryActivityListByProcessInstanceId(Long processInstanceId, boolean onlyFinished);

    /**
     * 某任务下的传阅任务，searchKey 按办理人名称过滤
     */
    List<FlowHistoryTask> getReadTasksByParentId(Long parentTaskId, String searchKey);
}
