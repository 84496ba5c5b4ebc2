/*
 * Stores who is tied to a workflow run. A link either belongs to a task or, with no task id, to a
 * whole process instance, and each kind has its own addIdentityLink overload. involveUser checks
 * for an instance-level link of the same user and type before it adds one, so repeated calls do
 * not create duplicates. Lookups go by task or by process instance, and deletion here removes only
 * task-level links.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowRuntimeIdentityLinkMapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.service.management.FlowRuntimeIdentityLinkService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程运行实例身份关联表 服务实现类
 * </p>
 * A link names a user (userId) or a group (groupId, which may also be a department or role id)
 * with its display name in identityName, and ties it to a task or to a whole process instance.
 *
 */
@Service
public class FlowRuntimeIdentityLinkServiceImpl extends ServiceImpl<FlowRuntimeIdentityLinkMapper, FlowRuntimeIdentityLink> implements FlowRuntimeIdentityLinkService {

    @Override
    public List<FlowRuntimeIdentityLink> findIdentityLinksByTaskId(Long taskId) {
        QueryWrapper<FlowRuntimeIdentityLink> queryWrapper = new QueryWrapper<>();
        // Only links added through the task overload have a task id, so this returns the
        // candidates and assignees of one task.
        queryWrapper.eq("task_id", taskId);
        return list(queryWrapper);
    }

    @Override
    public List<FlowRuntimeIdentityLink> findIdentityLinksByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowRuntimeIdentityLink> queryWrapper = new QueryWrapper<>();
        // Instance-level links and the task links under the instance share this column, so both
        // come back.
        queryWrapper.eq("process_instance_id", processInstanceId);
        return list(queryWrapper);
    }

    /**
     * 当前用户参与到流程实例中
     * An existing link of the same user and type on the process instance is returned as it is,
     * so a user is involved once per type.
     */
    @Override
    public FlowRuntimeIdentityLink involveUser(FlowRuntimeExecution execution, String userName, Long userId, String identityLinkType) {
        QueryWrapper<FlowRuntimeIdentityLink> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", execution.getProcessInstanceId());
        // A null task_id limits the check to instance-level links, so a task link of the same user
        // does not count as being involved.
        queryWrapper.isNull("task_id");
        queryWrapper.eq("user_id", userId);
        queryWrapper.eq("identity_type", identityLinkType);
        // With false, getOne returns the first match instead of throwing when earlier calls left
        // more than one.
        FlowRuntimeIdentityLink identityLink = getOne(queryWrapper, false);
        if (identityLink != null) {
            return identityLink;
        }
        // involveUser always adds a user link; a group link needs addIdentityLink with a group id.
        return addIdentityLink(execution, userName, userId, null, identityLinkType);
    }

    /**
     * 流程实例级的身份关联（不属于任何任务）
     */
    @Override
    public FlowRuntimeIdentityLink addIdentityLink(FlowRuntimeExecution execution, String identityName, Long userId, Long groupId, String identityLinkType) {
        FlowRuntimeIdentityLink identityLink = new FlowRuntimeIdentityLink();
        // The task id is left unset, which is what makes this an instance-level link for
        // involveUser's check.
        identityLink.setProcessInstanceId(execution.getProcessInstanceId());
        identityLink.setFlowDefinitionId(execution.getFlowDefinitionId());
        identityLink.setIdentityName(identityName);
        identityLink.setUserId(userId);
        identityLink.setGroupId(groupId);
        identityLink.setIdentityType(identityLinkType);
        save(identityLink);
        return identityLink;
    }

    /**
     * 往任务执行人中增加用户
     */
    @Override
    public void addUserIdentityLink(FlowRuntimeTask task, String userName, Long userId, String identityLinkType) {
        // The link names a user only, with no group id.
        addIdentityLink(task, userName, userId, null, identityLinkType);
    }

    /**
     * 任务级的身份关联，用户或组（组也可以是部门、角色）
     */
    @Override
    public FlowRuntimeIdentityLink addIdentityLink(FlowRuntimeTask task, String identityName, Long userId, Long groupId, String identityLinkType) {
        FlowRuntimeIdentityLink identityLink = new FlowRuntimeIdentityLink();
        // The process instance and definition ids are copied from the task, so task links are also
        // found by findIdentityLinksByProcessInstanceId.
        identityLink.setTaskId(task.getTaskId());
        identityLink.setProcessInstanceId(task.getProcessInstanceId());
        identityLink.setFlowDefinitionId(task.getFlowDefinitionId());
        identityLink.setIdentityName(identityName);
        identityLink.setUserId(userId);
        identityLink.setGroupId(groupId);
        identityLink.setIdentityType(identityLinkType);
        save(identityLink);
        return identityLink;
    }

    @Override
    public void deleteIdentityLinksByTaskId(Long taskId) {
        QueryWrapper<FlowRuntimeIdentityLink> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("task_id", taskId);
        // Only links of that task are removed; instance-level links stay until
        // deleteExecutionAndRelatedData removes them by process instance id.
        remove(queryWrapper);
    }
}
