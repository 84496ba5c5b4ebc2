/*
 * Spring service that implements HistoryService by forwarding each call to one of three history
 * services. Task history serves the history, done-deal, draft, wait-read and done-read lists,
 * their counts, single tasks and read tasks by parent. Process history serves lookups by business
 * keys or by instance id. Activity history serves a process instance's activity trail. The class
 * holds no state beyond the injected services and returns every result unchanged.
 */
package com.selvetec.wcp.engine.flow.impl;

import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.engine.flow.HistoryService;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryProcessService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HistoryServiceImpl implements HistoryService {

    /**
     * Field injection means the class only works when the Spring container creates it.
     */
    @Autowired
    private FlowHistoryTaskService flowHistoryTaskService;

    @Autowired
    private FlowHistoryProcessService flowHistoryProcessService;

    @Autowired
    private FlowHistoryActivityService flowHistoryActivityService;

    /**
     * FlowHistoryTaskService 的已办列表先取页码后取每页条数
     */
    @Override
    public List<PendingTaskVO> getHistoryTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer flowType) {
        // Only this list method swaps the two paging arguments. The other list methods pass
        // pageSize and pageIndex in the order they receive them.
        return flowHistoryTaskService.getHistoryTasksByAssigneeId(searchKey, userId, pageIndex, pageSize, flowDefinitionId, moduleId, flowType);
    }

    @Override
    public int getHistoryTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer flowType) {
        // Count companion of the list above. It takes the same filters without paging, and the
        // target method puts Count before Tasks in its name.
        return flowHistoryTaskService.getHistoryCountTasksByAssigneeId(searchKey, userId, flowDefinitionId, moduleId, flowType);
    }

    @Override
    public List<PendingTaskVO> getDoneDealHistoryTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type) {
        // The done-deal list passes its type filter in the position that flowType holds in the
        // first method.
        return flowHistoryTaskService.getDoneDealHistoryTasksByAssigneeId(searchKey, userId, pageSize, pageIndex, flowDefinitionId, moduleId, type);
    }

    @Override
    public int getDoneDealHistoryTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type) {
        return flowHistoryTaskService.getDoneDealHistoryTasksCountByAssigneeId(searchKey, userId, flowDefinitionId, moduleId, type);
    }

    @Override
    public List<PendingTaskVO> getMyDraftTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type) {
        // Draft list for the given user, with the same filters and paging as the lists above.
        return flowHistoryTaskService.getMyDraftTasksByAssigneeId(searchKey, userId, pageSize, pageIndex, flowDefinitionId, moduleId, type);
    }

    @Override
    public int getMyDraftTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type) {
        return flowHistoryTaskService.getMyDraftTasksCountByAssigneeId(searchKey, userId, flowDefinitionId, moduleId, type);
    }

    @Override
    public List<PendingTaskVO> getWaitReadTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type) {
        // Wait-read list. Its count method below takes the same filters without paging.
        return flowHistoryTaskService.getWaitReadTasksByAssigneeId(searchKey, userId, pageSize, pageIndex, flowDefinitionId, moduleId, type);
    }

    @Override
    public int getWaitReadTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type) {
        return flowHistoryTaskService.getWaitReadTasksCountByAssigneeId(searchKey, userId, flowDefinitionId, moduleId, type);
    }

    @Override
    public List<PendingTaskVO> getDoneReadTasksByAssigneeId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type) {
        // Done-read list, forwarded with its arguments unchanged.
        return flowHistoryTaskService.getDoneReadTasksByAssigneeId(searchKey, userId, pageSize, pageIndex, flowDefinitionId, moduleId, type);
    }

    @Override
    public int getDoneReadTasksCountByAssigneeId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type) {
        return flowHistoryTaskService.getDoneReadTasksCountByAssigneeId(searchKey, userId, flowDefinitionId, moduleId, type);
    }

    @Override
    public FlowHistoryProcess getHistoryProcessByBusinessInfo(Long moduleId, Long tableId, Long keyId) {
        // Finds the process history by the business record's module, table and key ids.
        return flowHistoryProcessService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
    }

    @Override
    public FlowHistoryProcess getHistoryProcessByProcessInstanceId(Long processInstanceId) {
        // Looks up the process history directly by process instance id.
        return flowHistoryProcessService.getHistoryProcessByProcessInstanceId(processInstanceId);
    }

    @Override
    public FlowHistoryTask getHistoryTaskById(Long historyTaskId) {
        // Fetches one history task by its own id.
        return flowHistoryTaskService.getHistoryTaskById(historyTaskId);
    }

    @Override
    public List<FlowHistoryTask> getFlowHistoryTaskByProcessInstanceId(Long processInstanceId) {
        // Returns only what the finished-history-task query returns for the instance.
        return flowHistoryTaskService.findFinishedHistoricTaskByProcessInstanceId(processInstanceId);
    }

    @Override
    public List<FlowHistoryTask> getFlowDealAndReadHistoryTaskByProcessInstanceId(Long processInstanceId) {
        // Same as above, but forwarded to the query that covers both deal and read tasks.
        return flowHistoryTaskService.findFinishedDealAndReadHistoricTaskByProcessInstanceId(processInstanceId);
    }

    @Override
    public List<FlowHistoryActivity> getFlowHistoryActivityListByProcessInstanceId(Long processInstanceId, boolean onlyFinished) {
        // onlyFinished is passed straight through to the activity query.
        return flowHistoryActivityService.findHistoricActivityByProcessInstanceId(processInstanceId, onlyFinished);
    }

    @Override
    public List<FlowHistoryTask> getReadTasksByParentId(Long parentTaskId, String searchKey) {
        // Read tasks under one parent task, filtered by searchKey.
        return flowHistoryTaskService.getReadTasksByParentId(parentTaskId, searchKey);
    }
}
