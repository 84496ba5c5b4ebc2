/*
 * Links users or groups to flow executions and tasks. Links are read back by task id or by process
 * instance id, added against either an execution or a task, and removed by task id. Each link
 * carries an identity link type String.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;

import java.util.List;

/**
 * <p>
 * 流程运行实例身份关联表 服务类
 * </p>
 *
 */
public interface FlowRuntimeIdentityLinkService extends IService<FlowRuntimeIdentityLink> {
    List<FlowRuntimeIdentityLink> findIdentityLinksByTaskId(Long taskId);

    List<FlowRuntimeIdentityLink> findIdentityLinksByProcessInstanceId(Long processInstanceId);

    /**
     * 当前用户参与到流程实例中，一般在启动流程时调用
     * @param execution
     * @param userName
     * @param userId
     * @param identityLinkType
     * @return
     */
    FlowRuntimeIdentityLink involveUser(FlowRuntimeExecution execution, String userName, Long userId, String identityLinkType);

    /**
     * Takes both a userId and a groupId, so one method can record a user link or a group link on
     * an execution.
     */
    FlowRuntimeIdentityLink addIdentityLink(FlowRuntimeExecution execution, String identityName, Long userId, Long groupId, String identityLinkType);

    /**
     * 往任务执行人中增加用户
     * @param task
     * @param userName
     * @param userId
     * @param identityLinkType
     */
    void addUserIdentityLink(FlowRuntimeTask task, String userName, Long userId, String identityLinkType);

    /**
     * Task-side twin of the execution overload, with the same name, user, group and type
     * parameters.
     */
    FlowRuntimeIdentityLink addIdentityLink(FlowRuntimeTask task, String identityName, Long userId, Long groupId, String identityLinkType);

    void deleteIdentityLinksByTaskId(Long taskId);
}
