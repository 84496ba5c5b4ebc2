/*
 * Keeps the runtime workflow task table in step with its history and identity links. It saves
 * tasks against an execution, assigns one handler or a set of parties, and deletes tasks with
 * their subtasks. It also runs the pending-task and monitor queries through the mapper. Each
 * assignment change is written to the task row, then to FlowHistoryTaskService, and for a single
 * assignee also to FlowHistoryActivityService. Deletion flows deleteTask, then each subtask, then
 * the history end or purge, then delete; delete must send any cancel message before it removes the
 * links that message reads. The paged queries share buildFilter and turn a one-based page into a
 * row offset.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowRuntimeTaskMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.Message;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeIdentityLinkService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;
import com.selvetec.wcp.service.management.MessageService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程任务实例表 服务实现类
 * </p>
 * A task is handled by one assignee (assignee_user_id) or, while that is empty, by the users and
 * groups of its identity links. Every change is mirrored into the task history, whose row shares
 * the task id.
 *
 */
@Service
public class FlowRuntimeTaskServiceImpl extends ServiceImpl<FlowRuntimeTaskMapper, FlowRuntimeTask> implements FlowRuntimeTaskService {

    /**
     * Receives the created, assignee, owner and end records, and is purged on cascade deletes.
     */
    @Autowired
    private FlowHistoryTaskService flowHistoryTaskService;

    /**
     * Used only by changeTaskAssignee, to put the new handler on the current node's history.
     */
    @Autowired
    private FlowHistoryActivityService flowHistoryActivityService;

    /**
     * Holds the users and groups of a task that has no single assignee; read for cancel messages
     * and replaced on reassignment.
     */
    @Autowired
    private FlowRuntimeIdentityLinkService flowRuntimeIdentityLinkService;

    /**
     * Stores the cancel notices built by sendCancelMessage.
     */
    @Autowired
    private MessageService messageService;

    /**
     * 保存新任务：任务挂到执行上，写入任务历史，并把任务ID记到当前节点历史上
     */
    @Override
    public void insert(FlowRuntimeTask task, FlowRuntimeExecution execution) {
        // Without an execution the task keeps whatever instance and definition ids it already
        // carries.
        if (execution != null) {
            task.setExecution(execution);
            task.setProcessInstanceId(execution.getProcessInstanceId());
            task.setFlowDefinitionId(execution.getFlowDefinitionId());
        }
        // A preset create time is kept; the list queries below order by this column.
        if (task.getCreateTime() == null) {
            task.setCreateTime(new Date());
        }
        save(task);
        // Recorded after save, so the task already carries the id that the history row shares.
        flowHistoryTaskService.recordTaskCreated(task, execution);
    }

    @Override
    public List<FlowRuntimeTask> findTasksByExecutionId(Long executionId) {
        QueryWrapper<FlowRuntimeTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("execution_id", executionId);
        // Oldest task first.
        queryWrapper.orderByAsc("create_time");
        return list(queryWrapper);
    }

    @Override
    public List<FlowRuntimeTask> findTasksByParentTaskId(Long parentTaskId) {
        QueryWrapper<FlowRuntimeTask> queryWrapper = new QueryWrapper<>();
        // Only direct children; deleteTask recurses to reach deeper levels.
        queryWrapper.eq("parent_task_id", parentTaskId);
        return list(queryWrapper);
    }

    /**
     * An unknown task id does nothing.
     */
    @Override
    public void deleteTask(Long taskId, String deleteReason, String comment, String actionName, boolean cascade) {
        FlowRuntimeTask task = getById(taskId);
        if (task != null) {
            // Goes through the full path without a cancel message.
            deleteTask(task, deleteReason, comment, actionName, cascade, false);
        }
    }

    /**
     * 删除任务及其子任务。cascade 为 true 时连任务历史一起删除，否则在任务历史上记下结束原因、意见和操作名称。
     * A task already marked deleted is left alone, so a task is ended once.
     */
    @Override
    public void deleteTask(FlowRuntimeTask task, String deleteReason, String comment, String actionName, boolean cascade, boolean sendMessage) {
        if (task == null || task.isDeleted()) {
            return;
        }
        // The flag is set before the subtasks are visited, so this object already reads as deleted
        // while they are handled.
        task.setDeleted(true);
        Long taskId = task.getTaskId();
        // Each child takes the full path with the same cascade and message flags, so every
        // descendant is ended or purged before its parent's row goes.
        for (FlowRuntimeTask subTask : findTasksByParentTaskId(taskId)) {
            deleteTask(subTask, deleteReason, comment, actionName, cascade, sendMessage);
        }
        if (cascade) {
            flowHistoryTaskService.delete(taskId);
        } else {
            // Without cascade the history row stays and keeps the end reason, comment and action
            // name.
            flowHistoryTaskService.recordTaskEnd(taskId, deleteReason, comment, actionName);
        }
        delete(task, sendMessage);
    }

    /**
     * 删除任务行及其身份关联；sendMessage 为 true 时先给任务的办理人发系统消息告知任务已取消
     */
    @Override
    public void delete(FlowRuntimeTask task, boolean sendMessage) {
        if (sendMessage) {
            // This must run before the links are deleted, because sendCancelMessage reads the
            // links of a task without an assignee.
            sendCancelMessage(task);
        }
        flowRuntimeIdentityLinkService.deleteIdentityLinksByTaskId(task.getTaskId());
        removeById(task.getTaskId());
        // Set here too, so a task deleted directly through this method also reads as deleted.
        task.setDeleted(true);
    }

    /**
     * cascade 为 true 时连任务历史一起删除
     */
    @Override
    public void deleteTasksByProcessInstanceId(Long processInstanceId, String deleteReason, boolean cascade) {
        // The list is loaded once, oldest first, before any deletion starts.
        for (FlowRuntimeTask task : findTasksByProcessInstanceId(processInstanceId)) {
            // subtasks may already have been deleted together with their parent task
            if (getById(task.getTaskId()) != null) {
                // No comment, action name or cancel message is recorded for these.
                deleteTask(task, deleteReason, null, null, cascade, false);
            }
        }
    }

    @Override
    public List<FlowRuntimeTask> findTasksByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowRuntimeTask> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", processInstanceId);
        queryWrapper.orderByAsc("create_time");
        return list(queryWrapper);
    }

    /**
     * 当前用户的待办（本人办理的、候选人或所在组/角色/部门可认领的任务）
     * pageIndex is one-based: page 3 with 20 rows gives the offset 40.
     */
    @Override
    public List<PendingTaskVO> findTasksByAssigneeUserId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer flowType) {
        Map<String, Object> map = buildFilter(searchKey, userId, flowDefinitionId, moduleId);
        map.put("pageSize", pageSize);
        map.put("currIndex", (pageIndex - 1) * pageSize);
        // flowType is added only when given, so a null sends no such key to the mapper.
        if (flowType != null) {
            map.put("flowType", flowType);
        }
        return baseMapper.findTasksByAssigneeUserId(map);
    }

    @Override
    public int findTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer flowType) {
        // Same filter as the list query without pageSize or currIndex, so the count covers every
        // match and not one page.
        Map<String, Object> map = buildFilter(searchKey, userId, flowDefinitionId, moduleId);
        if (flowType != null) {
            map.put("flowType", flowType);
        }
        return baseMapper.findTasksCountByAssigneeUserId(map);
    }

    /**
     * type 0：个人待办（本人或点名的候选人），1：公办待办（所在组、角色、部门可认领的），空：两者
     */
    @Override
    public List<PendingTaskVO> findWaitDealTasksByAssigneeUserId(String searchKey, Long userId, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = buildFilter(searchKey, userId, flowDefinitionId, moduleId);
        map.put("pageSize", pageSize);
        // Page 1 gives offset 0.
        map.put("currIndex", (pageIndex - 1) * pageSize);
        if (type != null) {
            // Passed as a string, so type 0 reaches the mapper as "0".
            map.put("type", type.toString());
        }
        return baseMapper.findWaitDealTasksByAssigneeUserId(map);
    }

    @Override
    public int findWaitDealTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId, Integer type) {
        Map<String, Object> map = buildFilter(searchKey, userId, flowDefinitionId, moduleId);
        if (type != null) {
            map.put("type", type.toString());
        }
        return baseMapper.findWaitDealTasksCountByAssigneeUserId(map);
    }

    /**
     * 指定任务的办理人，同时改任务历史和节点历史上的办理人
     */
    @Override
    public void changeTaskAssignee(FlowRuntimeTask task, Long assigneeId, String assigneeName) {
        task.setAssigneeUserId(assigneeId);
        // The passed object is updated as well, so recordTaskAssignment sees the new handler.
        task.setAssigneeUserName(assigneeName);
        // set() writes nulls too, which updateById would skip
        UpdateWrapper<FlowRuntimeTask> updateWrapper = new UpdateWrapper<>();
        updateWrapper.set("assignee_user_id", assigneeId).set("assignee_user_name", assigneeName)
                .eq("task_id", task.getTaskId());
        update(updateWrapper);
        flowHistoryTaskService.recordTaskAssigneeChange(task.getTaskId(), assigneeId, assigneeName);
        flowHistoryActivityService.recordTaskAssignment(task);
    }

    /**
     * 更换任务的办理人员。assignee 与 userNames 是逗号分隔、按位置对应的ID和名称，ID可带类型前缀
     * （"1|部门ID"、"2|组ID"、"3|角色ID"，无前缀为用户）。只有一个用户时直接指定为办理人；否则清空办理人，
     * 办理人员改为任务的身份关联。原有的身份关联都被替换。operatorId/operatorName 是更换人，记为任务历史的委托人。
     */
    @Override
    public void changeTaskAssigneeUsers(FlowRuntimeTask task, String assignee, String userNames, Long operatorId, String operatorName) {
        // A null or empty assignee leaves the task, its links and its history untouched.
        if (StringUtils.isEmpty(assignee)) {
            return;
        }
        String[] ids = assignee.split(",");
        // With fewer names than ids, the missing names become empty strings.
        String[] names = userNames == null ? new String[0] : userNames.split(",");
        // Keyed by type and id, such as "2|7", so a party listed twice counts once; insertion
        // order is kept, and a repeat only replaces the stored name.
        Map<String, Object[]> parties = new LinkedHashMap<>();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            int idType = 0;
            // "3|12" yields type 3 and id 12, and a plain "12" stays type 0, a user. A non-numeric
            // type or id throws NumberFormatException before anything is changed.
            if (id.contains("|")) {
                String[] idPart = id.split("\\|");
                idType = Integer.parseInt(idPart[0]);
                id = idPart[1];
            }
            // Empty entries, as from "5,,6", are skipped, but i still advances, so names stay
            // matched to ids by position.
            if (id.isEmpty()) {
                continue;
            }
            String name = i < names.length ? names[i] : "";
            parties.put(idType + "|" + id, new Object[]{idType, Long.parseLong(id), name});
        }
        // If every entry was empty, nothing is changed.
        if (parties.isEmpty()) {
            return;
        }

        flowRuntimeIdentityLinkService.deleteIdentityLinksByTaskId(task.getTaskId());
        // Clears the cached links so they are not mistaken for the new set.
        task.setIdentityLinks(null);
        Object[] first = parties.values().iterator().next();
        // A lone user, such as assignee "5", becomes the direct assignee with type 0. A lone
        // prefixed party, such as "2|7", falls to the link branch.
        if (parties.size() == 1 && (Integer) first[0] == 0) {
            updateAssigneeType(task, 0);
            changeTaskAssignee(task, (Long) first[1], (String) first[2]);
        } else {
            boolean hasGroup = false;
            List<String> partyNames = new ArrayList<>();
            for (Object[] party : parties.values()) {
                if ((Integer) party[0] == 0) {
                    // Users fill the user-id argument and prefixed parties the other id argument;
                    // the prefix value itself is not passed on.
                    flowRuntimeIdentityLinkService.addIdentityLink(task, (String) party[2], (Long) party[1], null, "assignee");
                } else {
                    hasGroup = true;
                    flowRuntimeIdentityLinkService.addIdentityLink(task, (String) party[2], null, (Long) party[1], "assignee");
                }
                partyNames.add((String) party[2]);
            }
            // Type 2 when any prefixed party is present, otherwise 0: "5,6" gives 0 with two user
            // links, and "5,2|7" gives 2.
            updateAssigneeType(task, hasGroup ? 2 : 0);
            task.setAssigneeUserId(null);
            task.setAssigneeUserName(null);
            UpdateWrapper<FlowRuntimeTask> updateWrapper = new UpdateWrapper<>();
            // The assignee is cleared explicitly, since null fields would be skipped by
            // updateById.
            updateWrapper.set("assignee_user_id", null).set("assignee_user_name", null).eq("task_id", task.getTaskId());
            update(updateWrapper);
            // the history shows the new parties by name until one of them takes the task
            UpdateWrapper<FlowHistoryTask> historyWrapper = new UpdateWrapper<>();
            // With names "A,B" the history shows "A,B" as the handler.
            historyWrapper.set("assignee_user_id", null).set("assignee_user_name", StringUtils.join(partyNames, ","))
                    .eq("history_task_id", task.getTaskId());
            flowHistoryTaskService.update(historyWrapper);
        }

        // Read after the assignee updates, so the entity written back carries their values; the
        // operator is recorded in both branches.
        FlowHistoryTask historyTask = flowHistoryTaskService.getById(task.getTaskId());
        if (historyTask != null) {
            historyTask.setOwnerUserId(operatorId);
            historyTask.setOwnerUserName(operatorName);
            flowHistoryTaskService.updateById(historyTask);
        }
    }

    /**
     * Writes only assignee_type and keeps the in-memory task in step with it.
     */
    private void updateAssigneeType(FlowRuntimeTask task, int assigneeType) {
        task.setAssigneeType(assigneeType);
        UpdateWrapper<FlowRuntimeTask> updateWrapper = new UpdateWrapper<>();
        updateWrapper.set("assignee_type", assigneeType).eq("task_id", task.getTaskId());
        update(updateWrapper);
    }

    /**
     * 流程实例中当前用户可办理的任务（本人办理的、候选人或所在组/角色/部门可认领的）
     */
    @Override
    public List<FlowRuntimeTask> findTasksByProcessInstanceIdAndUserId(Long userId, Long processInstanceId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("processInstanceId", processInstanceId);
        return baseMapper.findTasksByProcessInstanceIdAndUserId(map);
    }

    /**
     * 流程办件监控：所有运行中的任务
     */
    @Override
    public List<PendingTaskVO> getFlowMonitorTasks(String searchKey, int pageSize, int pageIndex, Long flowDefinitionId, Long moduleId) {
        // userId goes in as null, so no user narrows the result.
        Map<String, Object> map = buildFilter(searchKey, null, flowDefinitionId, moduleId);
        map.put("pageSize", pageSize);
        map.put("currIndex", (pageIndex - 1) * pageSize);
        return baseMapper.getFlowMonitorTasks(map);
    }

    @Override
    public int countFlowMonitorTasks(String searchKey, Long flowDefinitionId, Long moduleId) {
        // Uses the same filter as getFlowMonitorTasks without paging, so the result is the total
        // number of matches.
        return baseMapper.countFlowMonitorTasks(buildFilter(searchKey, null, flowDefinitionId, moduleId));
    }

    /**
     * The filter keys the mapper reads. A null or empty searchKey is left out; flowDefinitionId
     * and moduleId are always put, null meaning no filter.
     */
    private Map<String, Object> buildFilter(String searchKey, Long userId, Long flowDefinitionId, Long moduleId) {
        Map<String, Object> map = new HashMap<>();
        if (searchKey != null && !"".equals(searchKey)) {
            map.put("searchKey", searchKey);
        }
        map.put("userId", userId);
        map.put("flowDefinitionId", flowDefinitionId);
        map.put("moduleId", moduleId);
        return map;
    }

    private void sendCancelMessage(FlowRuntimeTask task) {
        // Keyed by user id, so a user linked twice gets one message.
        Map<Long, String> receivers = new LinkedHashMap<>();
        // Only the direct assignee is notified when there is one. Otherwise the task's links are
        // read, and links without a user id are skipped.
        if (task.getAssigneeUserId() != null) {
            receivers.put(task.getAssigneeUserId(), task.getAssigneeUserName());
        } else {
            for (FlowRuntimeIdentityLink link : flowRuntimeIdentityLinkService.findIdentityLinksByTaskId(task.getTaskId())) {
                if (link.getUserId() != null) {
                    receivers.put(link.getUserId(), link.getIdentityName());
                }
            }
        }
        FlowRuntimeExecution processInstance = task.getProcessInstance();
        // Without a process instance, the flow name in the text is empty and no document, module
        // or definition is set.
        String flowName = processInstance != null ? processInstance.getExecutionName() : "";
        for (Map.Entry<Long, String> receiver : receivers.entrySet()) {
            Message message = new Message();
            // Sent as from the system, with sender id 0.
            message.setSendUserId(0L);
            message.setSendUser("系统");
            message.setReceiveUserId(receiver.getKey());
            message.setReceiveUser(receiver.getValue());
            message.setSendTime(new Date());
            if (processInstance != null) {
                message.setDocId(processInstance.getKeyId());
                message.setModuleId(processInstance.getModuleId());
                message.setFlowDefinitionId(processInstance.getFlowDefinitionId());
            }
            message.setMessageContent("您的待办“" + flowName + "”【" + task.getTaskName() + "】已取消，无需再办理！");
            message.setOpenType(0);
            // Each message starts unread.
            message.setIsRead(0);
            messageService.save(message);
        }
    }
}
