/*
 * Keeps the runtime execution rows of the workflow engine: it creates process instances and their
 * child executions, finds them by business record, parent, process instance, starter or super
 * execution, and deletes them with everything that hangs on them. Parents hold their children in
 * an in-memory executions list, which creation adds to and deletion resets, alongside the stored
 * rows. Storage is decided by isStored on the business key, and the starter link and process
 * history go through the identity-link and history services. Deletion works bottom up: children,
 * the sub-process instances they started, their tasks, variables and identity links are removed
 * before the execution that owns them.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.dao.management.FlowRuntimeExecutionMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeVariable;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.Process;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryProcessService;
import com.selvetec.wcp.service.management.FlowRuntimeExecutionService;
import com.selvetec.wcp.service.management.FlowRuntimeIdentityLinkService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeVariableService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程运行实例表 服务实现类
 * </p>
 * The process instance is the execution row without a parent; its processInstanceId and
 * rootProcessInstanceId are its own id. Child executions carry the same business data (module,
 * table, key, definition) as their process instance. An instance started for a business record
 * that is not saved yet (keyId 0 or less) is only built in memory: nothing is stored until the
 * record is saved and the flow is started again for it.
 *
 */
@Service
public class FlowRuntimeExecutionServiceImpl extends ServiceImpl<FlowRuntimeExecutionMapper, FlowRuntimeExecution> implements FlowRuntimeExecutionService {

    /**
     * 流程发起人身份关联的类型
     */
    private static final String IDENTITY_LINK_STARTER = "starter";

    @Autowired
    private FlowRuntimeTaskService flowRuntimeTaskService;

    @Autowired
    private FlowRuntimeIdentityLinkService flowRuntimeIdentityLinkService;

    @Autowired
    private FlowRuntimeVariableService flowRuntimeVariableService;

    /**
     * The history services record instance and activity starts and ends, and the history is
     * deleted with the instance when that is asked for.
     */
    @Autowired
    private FlowHistoryProcessService flowHistoryProcessService;

    @Autowired
    private FlowHistoryActivityService flowHistoryActivityService;

    /**
     * 创建流程实例：名称、文件编号、创建单位、紧急程度按流程定义的表达式从业务数据（variables）取得。
     * For a saved business record (keyId above 0) the instance is stored, its start is recorded in
     * the process history and the starter is linked to it.
     */
    @Override
    public FlowRuntimeExecution createProcessInstanceExecution(Process process, Long moduleId, Long tableId, Long keyId, Long startUserId, String startUserName, String businessViewUrl, Map<String, Object> variables) {
        FlowRuntimeExecution processInstance = new FlowRuntimeExecution();
        Long id = IdGenerater.getId();
        processInstance.setExecutionId(id);
        // Giving the instance its own id as processInstanceId lets children and identity links
        // find it through that column.
        processInstance.setProcessInstanceId(id);
        processInstance.setRootProcessInstanceId(id);
        processInstance.setFlowDefinitionId(process.getId());
        processInstance.setFlowDefinitionName(process.getName());
        processInstance.setModuleId(moduleId);
        processInstance.setTableId(tableId);
        processInstance.setKeyId(keyId);
        processInstance.setStartUserId(startUserId);
        processInstance.setStartUserName(startUserName);
        processInstance.setBusinessViewUrl(businessViewUrl);
        processInstance.setStartTime(new Date());
        processInstance.setIsActive(true);
        // Only the process instance is marked as a scope; createChildExecution marks children
        // false.
        processInstance.setIsScope(true);
        processInstance.setIsConcurrent(false);
        processInstance.setIsMultiInstanceRoot(false);
        processInstance.setIsEnded(false);
        processInstance.setExecutionName(process.getName());
        // The name is set to the definition name first, so a title expression that resolves to
        // empty leaves that name in place.
        applyBusinessInfo(processInstance, process, variables);
        if (variables != null) {
            processInstance.setVariables(variables);
        }
        // children are added to this list as they are created
        processInstance.setExecutions(new ArrayList<>());

        // Saving comes first: involveUser then looks for existing links of the stored instance,
        // and the history refers to it.
        if (isStored(processInstance)) {
            save(processInstance);
            flowHistoryProcessService.recordProcessInstanceStart(processInstance, process.getInitialFlowElement());
            flowRuntimeIdentityLinkService.involveUser(processInstance, startUserName, startUserId, IDENTITY_LINK_STARTER);
        }
        return processInstance;
    }

    /**
     * 用业务数据更新流程实例的名称、文件编号、创建单位、紧急程度，并同步到流程历史。
     * Without variables nothing changes; a value whose expression is not set in the definition
     * keeps its current value.
     */
    @Override
    public void updateProcessInstanceBussinessInfo(FlowRuntimeExecution processInstance, Process process, Map<String, Object> variables) {
        if (processInstance == null || process == null || variables == null) {
            return;
        }
        applyBusinessInfo(processInstance, process, variables);
        // Only the id and the four business values are set, so with MyBatis-Plus skipping null
        // fields by default, updateById leaves the other stored columns as they are.
        FlowRuntimeExecution update = new FlowRuntimeExecution();
        update.setExecutionId(processInstance.getExecutionId());
        update.setExecutionName(processInstance.getExecutionName());
        update.setFileCode(processInstance.getFileCode());
        update.setCreateUnit(processInstance.getCreateUnit());
        update.setEmergencyDegreeCode(processInstance.getEmergencyDegreeCode());
        updateById(update);

        FlowHistoryProcess historyProcess = flowHistoryProcessService.getHistoryProcessByProcessInstanceId(processInstance.getProcessInstanceId());
        // The history row is updated only when there is one for the instance.
        if (historyProcess != null) {
            historyProcess.setProcessInstanceName(processInstance.getExecutionName());
            historyProcess.setFileCode(processInstance.getFileCode());
            historyProcess.setCreateUnit(processInstance.getCreateUnit());
            historyProcess.setEmergencyDegreeCode(processInstance.getEmergencyDegreeCode());
            flowHistoryProcessService.updateById(historyProcess);
        }
    }

    /**
     * 业务记录的流程实例（运行中的），没有时为null
     */
    @Override
    public FlowRuntimeExecution getProcessInstanceByBusinessInfo(Long moduleId, Long tableId, Long keyId) {
        QueryWrapper<FlowRuntimeExecution> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("module_id", moduleId);
        queryWrapper.eq("table_id", tableId);
        queryWrapper.eq("key_id", keyId);
        // A null parent_id restricts the query to process instances. When several exist, the
        // newest is returned, and getOne with false does not throw on more than one row.
        queryWrapper.isNull("parent_id");
        queryWrapper.orderByDesc("start_time");
        return getOne(queryWrapper, false);
    }

    /**
     * 在流程实例下创建一条执行分支，业务数据与流程实例相同。
     * It is added to the instance's in-memory list of executions, and stored when the instance
     * is.
     */
    @Override
    public FlowRuntimeExecution createChildExecution(FlowRuntimeExecution parentExecution) {
        FlowRuntimeExecution child = new FlowRuntimeExecution();
        child.setExecutionId(IdGenerater.getId());
        child.setParent(parentExecution);
        child.setProcessInstanceId(parentExecution.getProcessInstanceId());
        child.setRootProcessInstanceId(parentExecution.getRootProcessInstanceId());
        // The direct link to the process instance object is set only when the parent is the
        // instance; deeper children carry just its id.
        if (parentExecution.isProcessInstanceType()) {
            child.setProcessInstance(parentExecution);
        }
        child.setFlowDefinitionId(parentExecution.getFlowDefinitionId());
        child.setFlowDefinitionName(parentExecution.getFlowDefinitionName());
        child.setExecutionName(parentExecution.getExecutionName());
        child.setModuleId(parentExecution.getModuleId());
        child.setTableId(parentExecution.getTableId());
        child.setKeyId(parentExecution.getKeyId());
        child.setBusinessViewUrl(parentExecution.getBusinessViewUrl());
        child.setStartUserId(parentExecution.getStartUserId());
        child.setStartUserName(parentExecution.getStartUserName());
        child.setFileCode(parentExecution.getFileCode());
        child.setCreateUnit(parentExecution.getCreateUnit());
        child.setEmergencyDegreeCode(parentExecution.getEmergencyDegreeCode());
        // The start time is the child's own creation time. Together with execution_id, it gives
        // the order that findChildExecutionsByParentExecutionId returns.
        child.setStartTime(new Date());
        child.setIsActive(true);
        child.setIsScope(false);
        child.setIsConcurrent(false);
        child.setIsMultiInstanceRoot(false);
        child.setIsEnded(false);
        child.setExecutions(new ArrayList<>());

        // read (and load) the parent's list before the child is stored, so the child is in it once
        parentExecution.getExecutions().add(child);
        // Parent and child share the same keyId, so the child is stored exactly when its parent
        // would be.
        if (isStored(parentExecution)) {
            save(child);
        }
        return child;
    }

    @Override
    public List<FlowRuntimeExecution> findChildExecutionsByParentExecutionId(Long parentExecutionId) {
        QueryWrapper<FlowRuntimeExecution> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("parent_id", parentExecutionId);
        queryWrapper.orderByAsc("start_time", "execution_id");
        return list(queryWrapper);
    }

    @Override
    public FlowRuntimeExecution findSubProcessInstanceBySuperExecutionId(Long superExecutionId) {
        QueryWrapper<FlowRuntimeExecution> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("super_execution_id", superExecutionId);
        // Only the first sub-process instance started from that execution is returned, or null
        // when there is none.
        return getOne(queryWrapper, false);
    }

    /**
     * 流程实例下的全部执行，不含流程实例本身
     */
    @Override
    public List<FlowRuntimeExecution> findChildExecutionsByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowRuntimeExecution> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("process_instance_id", processInstanceId);
        queryWrapper.isNotNull("parent_id");
        queryWrapper.orderByAsc("start_time", "execution_id");
        return list(queryWrapper);
    }

    /**
     * 删除流程实例的运行数据：子流程实例、全部执行分支及其任务、身份关联、变量，最后是流程实例本身。
     * With deleteHistory the process history (activities, tasks, process) is deleted too; otherwise
     * the end of the instance is recorded in it, at currentActivityId. isDeleted is handed on to
     * the task deletes (sendMessage). An unknown instance only has its history deleted when asked.
     */
    @Override
    public void deleteProcessInstanceExecutionEntity(Long processInstanceId, String deleteReason, String currentActivityId, boolean deleteHistory, boolean isDeleted) {
        FlowRuntimeExecution processInstance = getById(processInstanceId);
        if (processInstance != null) {
            // Children and their sub-process instances go before the instance itself, so no child
            // row outlives it.
            deleteChildExecutions(processInstance, deleteReason, isDeleted);
            deleteExecutionAndRelatedData(processInstance, deleteReason, isDeleted);
        }
        // For an unknown instance, its history is deleted when asked for, but no end is recorded.
        if (deleteHistory) {
            flowHistoryProcessService.delete(processInstanceId);
        } else if (processInstance != null) {
            flowHistoryProcessService.recordProcessInstanceEnd(processInstanceId, deleteReason, currentActivityId);
        }
    }

    /**
     * 删除流程实例，包括当前正在运行的节点等。
     * deleteWhole true removes the whole instance, its process history included (the business
     * record is gone); false ends it and keeps the history, which records where it stopped.
     */
    @Override
    public void deleteProcessInstance(Long processInstanceId, String deleteReason, boolean deleteWhole) {
        String currentActivityId = null;
        // The end is recorded at the activity of the first child, ordered by start time and id,
        // that has one. It is null when no child has an activity.
        for (FlowRuntimeExecution execution : findChildExecutionsByProcessInstanceId(processInstanceId)) {
            if (execution.getActivityId() != null) {
                currentActivityId = execution.getActivityId();
                break;
            }
        }
        // isDeleted is passed as false here.
        deleteProcessInstanceExecutionEntity(processInstanceId, deleteReason, currentActivityId, deleteWhole, false);
    }

    /**
     * 根据parentExecution删除所有子运行实例（由下往上），以及它们启动的子流程实例
     */
    @Override
    public void deleteChildExecutions(FlowRuntimeExecution parentExecution, String deleteReason, boolean isDeleted) {
        for (FlowRuntimeExecution child : findChildExecutionsByParentExecutionId(parentExecution.getExecutionId())) {
            // The recursion removes grandchildren before their parent, so the tree is emptied from
            // the leaves up.
            deleteChildExecutions(child, deleteReason, isDeleted);
            FlowRuntimeExecution subProcessInstance = findSubProcessInstanceBySuperExecutionId(child.getExecutionId());
            if (subProcessInstance != null) {
                // Sub-process instances keep their history and record their end with no current
                // activity.
                deleteProcessInstanceExecutionEntity(subProcessInstance.getExecutionId(), deleteReason, null, false, isDeleted);
            }
            deleteExecutionAndRelatedData(child, deleteReason, isDeleted);
        }
        // The parent's in-memory list is emptied after the rows are gone, so a caller holding the
        // parent no longer sees the removed children.
        parentExecution.setExecutions(new ArrayList<>());
    }

    /**
     * 删除一个执行：结束其当前节点的历史，删除其任务（任务历史记下结束原因）、变量，流程实例还删除其身份关联，
     * 最后删除执行本身。inactivation is handed on to the task deletes (sendMessage).
     */
    @Override
    public void deleteExecutionAndRelatedData(FlowRuntimeExecution execution, String deleteReason, boolean inactivation) {
        flowHistoryActivityService.recordActivityEnd(execution, deleteReason);
        for (FlowRuntimeTask task : flowRuntimeTaskService.findTasksByExecutionId(execution.getExecutionId())) {
            // The task service is called for each task of the execution, so task rows and task
            // history are handled there.
            flowRuntimeTaskService.deleteTask(task, deleteReason, null, null, false, inactivation);
        }
        QueryWrapper<FlowRuntimeVariable> variableQuery = new QueryWrapper<>();
        variableQuery.eq("execution_id", execution.getExecutionId());
        flowRuntimeVariableService.remove(variableQuery);
        if (execution.isProcessInstanceType()) {
            QueryWrapper<FlowRuntimeIdentityLink> linkQuery = new QueryWrapper<>();
            // A process instance's execution id is also its process instance id, so this removes
            // the instance-level links and the task links under that instance.
            linkQuery.eq("process_instance_id", execution.getExecutionId());
            flowRuntimeIdentityLinkService.remove(linkQuery);
        }
        removeById(execution.getExecutionId());
        // The object is marked ended after its row is removed, so callers that still hold it can
        // tell.
        execution.setActive(false);
        execution.setIsEnded(true);
    }

    /**
     * 用户发起的运行中流程实例
     */
    @Override
    public List<FlowRuntimeExecution> getFlowRuntimeExecutionByStartUserId(Long userId) {
        QueryWrapper<FlowRuntimeExecution> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("start_user_id", userId);
        // Only process instances are returned, newest first, not their child executions.
        queryWrapper.isNull("parent_id");
        queryWrapper.orderByDesc("start_time");
        return list(queryWrapper);
    }

    /**
     * Only an instance of a saved business record is stored.
     */
    private static boolean isStored(FlowRuntimeExecution execution) {
        // A null, zero or negative key, such as the 0 of a record not yet saved, means not stored.
        return execution.getKeyId() != null && execution.getKeyId() > 0;
    }

    /**
     * 按流程定义的表达式（${字段名}，同 ExpressionParser）从业务数据计算流程名称、文件编号、创建单位、紧急程度
     */
    private static void applyBusinessInfo(FlowRuntimeExecution processInstance, Process process, Map<String, Object> variables) {
        if (variables == null) {
            return;
        }
        ExpressionParser parser = new ExpressionParser();
        // Expressions in the definition are resolved against the business data, so a title like
        // ${title} takes the value of that field.
        parser.putMap(variables, false);
        if (StringUtils.isNotEmpty(process.getFlowTitleExpression())) {
            String title = parser.parsing(process.getFlowTitleExpression());
            // Only the title is guarded against an empty result; the other three values take
            // whatever parsing returns.
            if (StringUtils.isNotEmpty(title)) {
                processInstance.setExecutionName(title);
            }
        }
        if (StringUtils.isNotEmpty(process.getFileCode())) {
            processInstance.setFileCode(parser.parsing(process.getFileCode()));
        }
        if (StringUtils.isNotEmpty(process.getCreateUnit())) {
            processInstance.setCreateUnit(parser.parsing(process.getCreateUnit()));
        }
        if (StringUtils.isNotEmpty(process.getEmergencyDegreeCode())) {
            processInstance.setEmergencyDegreeCode(parser.parsing(process.getEmergencyDegreeCode()));
        }
    }
}
