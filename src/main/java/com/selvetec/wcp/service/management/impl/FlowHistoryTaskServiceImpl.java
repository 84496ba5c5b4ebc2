/*
 * Keeps the stored history of workflow tasks as MyBatis-Plus rows of FlowHistoryTask. A history
 * row is created when a runtime task starts, reusing the runtime task id as its key, and is later
 * updated in place when the assignee changes or the task ends. Paged inbox-style queries build a
 * parameter map and hand it to custom mapper statements, each list query having a count twin with
 * the same filters but no paging. Other lookups and deletions use QueryWrapper conditions on the
 * history table's columns.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowHistoryTaskMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.UserService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FlowHistoryTaskServiceImpl extends ServiceImpl<FlowHistoryTaskMapper, FlowHistoryTask> implements
        FlowHistoryTaskService {

    /**
     * Told about each newly recorded task so the activity history can be tied to it.
     */
    @Autowired
    FlowHistoryActivityService flowHistoryActivityService;

    @Autowired
    UserService userService;


    @Override
    public FlowHistoryTask getHistoryTaskById(Long taskId) {
        // Returns null when no row has this id.
        return this.getById(taskId);
    }

    @Override
    public void recordTaskCreated(final FlowRuntimeTask task, final FlowRuntimeExecution execution) {
        FlowHistoryTask historicTaskInstance = new FlowHistoryTask();
        // The history row shares the runtime task's id, so saveOrUpdate overwrites an earlier row
        // for the same task rather than adding a second one.
        historicTaskInstance.setHistoryTaskId(task.getTaskId());
        if (execution != null) {
            historicTaskInstance.setFlowDefinitionId(execution.getProcessDefinitionId());
            historicTaskInstance.setProcessInstanceId(execution.getProcessInstanceId());
            historicTaskInstance.setExecutionId(execution.getId());
        }
        historicTaskInstance.setTaskName(task.getTaskName());
        historicTaskInstance.setParentTaskId(task.getParentTaskId());
        historicTaskInstance.setAssigneeUserId(task.getAssigneeUserId());
        historicTaskInstance.setAssigneeUserName(task.getAssigneeUserName());
        historicTaskInstance.setAssigneeType(task.getAssigneeType());
        // Start time is the moment of recording, not a time carried by the runtime task.
        historicTaskInstance.setStartTime(new Date());

        historicTaskInstance.setTaskDefinitionId(task.getTaskDefinitionId());
        historicTaskInstance.setDueDate(task.getDueDate());
        this.saveOrUpdate(historicTaskInstance);
        // Runs only after the history row is saved.
        this.flowHistoryActivityService.recordTaskId(task);
    }

    @Override
    public void recordTaskEnd(Long historyTaskId, String deleteReason) {
        // Ends the task with no comment and no action name.
        this.recordTaskEnd(historyTaskId, deleteReason, null, null);
    }

    @Override
    public void recordTaskEnd(Long historyTaskId, String deleteReason, String comment, String actionName) {
        // A missing row makes this a silent no-op; the end fields are set by the entity's own
        // markEnded.
        FlowHistoryTask historicTaskInstance = this.getById(historyTaskId);
        if (historicTaskInstance != null) {
            historicTaskInstance.markEnded(deleteReason, comment, actionName);
            this.saveOrUpdate(historicTaskInstance);
        }
    }

    @Override
    public void recordTaskAssigneeChange(Long historyTaskId, Long userId, String userName) {
        // Only the assignee id and name change; assignee type and other fields keep their recorded
        // values.
        FlowHistoryTask historicTaskInstance = this.getById(historyTaskId);
        if (historicTaskInstance != null) {
            historicTaskInstance.setAssigneeUserId(userId);
            historicTaskInstance.setAssigneeUserName(userName);
            this.saveOrUpdate(historicTaskInstance);
        }
    }


    @Override
    public List<PendingTaskVO> getHistoryTasksByAssigneeId(String searchKey, long assigneeUserId, int pageNo, int pageSize, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        // A null or empty search key leaves the key out of the map, while a string of spaces is
        // still passed.
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("pageSize", pageSize);
        // pageNo is a 1-based page number. For example, page 3 with pageSize 20 gives an
        // offset of 40, and page 0 gives a negative offset.
        map.put("currIndex", (pageNo - 1) * pageSize);
        // These two keys are always present, holding null when no filter is given.
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        if (type != null) {
            // The type filter goes under key flowType here and only when type is non-null, unlike
            // the done, draft and read queries, which always use key type.
            map.put("flowType", type);
        }
        return this.baseMapper.findHistoryTasksByAssigneeId(map);
    }

    @Override
    public int getHistoryCountTasksByAssigneeId(String searchKey, long assigneeUserId, Long flowDefinitionId, Long moduleId, Integer flowType) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        if (flowType != null) {
            map.put("flowType", flowType);
        }
        return this.baseMapper.findHistoryTasksCountByAssigneeId(map);
    }

    @Override
    public List<PendingTaskVO> getDoneDealHistoryTasksByAssigneeId(String searchKey, long assigneeUserId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("pageSize", pageSize);
        map.put("currIndex", (pageNo - 1) * pageSize);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());

        return this.baseMapper.findDoneDealHistoryTasksByAssigneeId(map);
    }

    @Override
    public int getDoneDealHistoryTasksCountByAssigneeId(String searchKey, long assigneeUserId, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());

        return this.baseMapper.findDoneDealHistoryTasksCountByAssigneeId(map);
    }

    @Override
    public List<PendingTaskVO> getMyDraftTasksByAssigneeId(String searchKey, long assigneeUserId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("pageSize", pageSize);
        map.put("currIndex", (pageNo - 1) * pageSize);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());
        return this.baseMapper.findMyDraftTasksByAssigneeId(map);
    }

    @Override
    public int getMyDraftTasksCountByAssigneeId(String searchKey, long assigneeUserId, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());

        return this.baseMapper.findMyDraftTasksCountByAssigneeId(map);

    }

    @Override
    public List<PendingTaskVO> getWaitReadTasksByAssigneeId(String searchKey, long assigneeUserId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("pageSize", pageSize);
        map.put("currIndex", (pageNo - 1) * pageSize);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());
        return this.baseMapper.findWaitReadTasksByAssigneeId(map);
    }

    @Override
    public int getWaitReadTasksCountByAssigneeId(String searchKey, long assigneeUserId, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());
        return this.baseMapper.findWaitReadTasksCountByAssigneeId(map);
    }

    @Override
    public List<PendingTaskVO> getDoneReadTasksByAssigneeId(String searchKey, long assigneeUserId, int pageSize, int pageNo, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("pageSize", pageSize);
        map.put("currIndex", (pageNo - 1) * pageSize);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());
        return this.baseMapper.findDoneReadTasksByAssigneeId(map);
    }

    @Override
    public int getDoneReadTasksCountByAssigneeId(String searchKey, long assigneeUserId, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", assigneeUserId);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        map.put("type", type.toString());
        return this.baseMapper.findDoneReadTasksCountByAssigneeId(map);
    }


    @Override
    public List<FlowHistoryTask> getReadTasksByParentId(Long parentTaskId, String searchKey) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("parent_task_id", parentTaskId);
        if (StringUtils.isNotEmpty(searchKey)) {
            queryWrapper.like("assignee_user_name", searchKey);
        }
        return this.list(queryWrapper);
    }


    @Override
    public void delete(Long taskId) {
        // Deletes depth-first: every child row, and its own children in turn, is removed before
        // the parent, so no row is left pointing at a deleted parent. A missing id does nothing.
        FlowHistoryTask historicTaskInstance = this.getById(taskId);
        if (historicTaskInstance != null) {
            List<FlowHistoryTask> subTasks = findHistoricTasksByParentTaskId(historicTaskInstance.getHistoryTaskId());
            for (FlowHistoryTask subTask : subTasks) {
                this.delete(subTask.getHistoryTaskId());
            }
            this.removeById(taskId);
        }
    }

    @Override
    public List<FlowHistoryTask> findHistoricTasksByParentTaskId(Long parentTaskId) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("parent_task_id", parentTaskId);
        List<FlowHistoryTask> list = this.list(queryWrapper);
        return list;
    }

    @Override
    public List<FlowHistoryTask> findFinishedHistoricTaskByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", processInstanceId);
        queryWrapper.isNotNull("end_time");
        queryWrapper.orderByAsc("end_time");

        return this.list(queryWrapper);
    }

    @Override
    public List<FlowHistoryTask> findFinishedDealAndReadHistoricTaskByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.isNull("parent_task_id")
                .eq("process_instance_id", processInstanceId);
        queryWrapper.orderByAsc("is_circulate")
                .orderByAsc("circulate_state")
                .orderByDesc("start_time");
        //是否传阅升序，传阅状态升序，开始时间降序
        return this.list(queryWrapper);
    }

    @Override
    public List<FlowHistoryTask> findFinishedHistoricTaskWithNoCirculateByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", processInstanceId);
        // The two circulate tests are grouped in brackets so the OR does not escape the AND with
        // the other conditions; a null is_circulate counts as not circulated.
        queryWrapper.and(i -> i.isNull("is_circulate").or().eq("is_circulate", false));
        queryWrapper.isNotNull("approval_comment");
        queryWrapper.ne("approval_comment", "");
        queryWrapper.isNotNull("end_time");
        queryWrapper.orderByDesc("end_time");
        return this.list(queryWrapper);
    }


    @Override
    public FlowHistoryTask getLastHistoryTaskByTaskDefinitionId(Long processInstanceId, String taskDefinitionId) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", processInstanceId);
        queryWrapper.eq("task_definition_id", taskDefinitionId);
        queryWrapper.isNotNull("end_time");
        queryWrapper.orderByDesc("end_time");
        // All matching rows are loaded and only the first is kept.
        List<FlowHistoryTask> historyTaskList = this.list(queryWrapper);
        if (historyTaskList.size() > 0) {
            return historyTaskList.get(0);
        } else {
            return null;
        }
    }

    @Override
    public void deleteHistoricTaskInstancesByProcessInstanceId(Long historicProcessInstanceId) {
        QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", historicProcessInstanceId);
        this.remove(queryWrapper);
    }
}
