/*
 * Runtime operations on process instances: starting, looking up, deactivating, cancelling and
 * ending them, with storage handled by the runtime execution, task and history services. Starting
 * creates an instance execution and a first child execution placed on the definition's initial
 * element. It then plans a continue operation on the engine context's agenda, but only when the
 * business record already has a key. Ending an instance may first take over and delete a task as
 * the current session user. It then deletes the instance, runs the definition's termination
 * listener and marks the business row as terminated.
 */
package com.selvetec.wcp.engine.flow.impl;

import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.ProcessEngine;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.RuntimeService;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.util.DeleteReason;
import com.selvetec.wcp.engine.flow.util.ListenerNotificationHelper;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryProcessService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeExecutionService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;

import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class RuntimeServiceImpl implements RuntimeService {
    @Autowired
    public FlowRuntimeExecutionService flowRuntimeExecutionService;

    @Autowired
    public FlowRuntimeTaskService flowRuntimeTaskService;

    @Autowired
    public FlowHistoryActivityService flowHistoryActivityService;

    @Autowired
    public FlowHistoryProcessService flowHistoryProcessService;

    @Autowired
    public FlowHistoryTaskService flowHistoryTaskService;

    @Autowired
    public FlowDefinitionService flowDefinitionService;

    @Autowired
    public TableService tableService;

    @Autowired
    public JdbcTemplate jdbcTemplate;

    @Autowired
    public ProcessEngine processEngine;

    private static final Logger logger = LoggerFactory.getLogger(RuntimeServiceImpl.class);

    @Override
    public FlowRuntimeExecution startProcessInstanceById(Long processDefinitionId, Long moduleId, Long tableId, Long keyId, Long startUserId, String startUserName, String businessViewUrl,Map<String, Object> dataMap){

        // When no definition is deployed under this id, the else branch returns null and nothing
        // is created.
        com.selvetec.wcp.engine.flow.model.Process processDefinition = processEngine.getDeploymentManager().findDeployedProcessDefinitionById(processDefinitionId);

        if(processDefinition != null) {
            // 找到该流程的开始节点
            FlowElement initialFlowElement = processDefinition.getInitialFlowElement();

            // 创建流程实例
            FlowRuntimeExecution processInstance = flowRuntimeExecutionService.createProcessInstanceExecution(processDefinition,moduleId, tableId,keyId, startUserId,startUserName, businessViewUrl, dataMap);

            // 创建该流程实例的第一条分支
            FlowRuntimeExecution execution = flowRuntimeExecutionService.createChildExecution(processInstance);
            // The child execution must point at the initial element so that the planned continue
            // operation knows where to begin.
            execution.setCurrentFlowElement(initialFlowElement);

            //如果业务记录已经保存过，就直接执行开始节点，如果是新任务就跳过
            if(keyId > 0) {
                //执行流程
                this.startProcessInstance(processInstance, dataMap);
            }

            // A keyId that is not positive returns the instance without running it. The caller
            // then starts it with startProcessInstance once the record is saved.
            return processInstance;
        }else{
            return null;
        }
    }

    @Override
    public void startProcessInstance(FlowRuntimeExecution processInstance, Map<String, Object> variables) {
        // The first child execution is taken to be the one created at start. An instance with no
        // child executions makes get(0) throw.
        FlowRuntimeExecution execution = processInstance.getExecutions().get(0);

        // 执行流程实例
        ProcessEngineContext.getInstance().getAgenda().planContinueProcessOperation(execution);
    }

    @Override
    public FlowRuntimeExecution getProcessInstanceById(Long processInstanceId) {
        return flowRuntimeExecutionService.getById(processInstanceId);
    }

    @Override
    public FlowRuntimeExecution getProcessInstanceByBusinessInfo(Long moduleId, Long tableId, Long keyId) {
        return flowRuntimeExecutionService.getProcessInstanceByBusinessInfo(moduleId, tableId, keyId);
    }

    @Override
    public List<FlowRuntimeExecution> getFlowRuntimeExecutionByStartUserId(long startUserId){
        return flowRuntimeExecutionService.getFlowRuntimeExecutionByStartUserId(startUserId);
    }

    @Override
    public void stopExecution(Long executionId, boolean isActive) {
        // A new object carries only the execution id and the active flag into saveOrUpdate.
        FlowRuntimeExecution execution = new FlowRuntimeExecution();
        execution.setExecutionId(executionId);
        execution.setIsActive(isActive);
        flowRuntimeExecutionService.saveOrUpdate(execution);
    }

    @Override
    public void stopExecution(Long moduleId, Long tableId, Long keyId, boolean isActive) {
        FlowRuntimeExecution flowRuntimeExecution = flowRuntimeExecutionService.getProcessInstanceByBusinessInfo(moduleId, tableId,keyId);
        // When no instance matches the module, table and key, this method does nothing.
        if(flowRuntimeExecution != null){
            stopExecution(flowRuntimeExecution.getExecutionId(),isActive);
        }
    }

    @Override
    public void closeProcessInstanceById(Long processInstanceId) {
        // Closing and deleting pass different delete reasons and opposite values for the last
        // flag, false here and true in deleteProcessInstanceById.
        flowRuntimeExecutionService.deleteProcessInstance(processInstanceId, DeleteReason.TRANSACTION_CANCELED.toString(),false);
    }

    @Override
    public void deleteProcessInstanceById(Long processInstanceId) {
        flowRuntimeExecutionService.deleteProcessInstance(processInstanceId, DeleteReason.PROCESS_INSTANCE_DELETED.toString(),true);
    }

    @Override
    public void deleteProcessInstanceByBusinessInfo(Long moduleId, Long tableId, Long keyId) {
        // The instance is found through the history record, so the lookup uses the history data
        // rather than the runtime execution.
        FlowHistoryProcess historyProcessInstance = flowHistoryProcessService.getHistoryProcessByBusinessInfo(moduleId, tableId,keyId);

        if (historyProcessInstance != null) {
            this.deleteProcessInstanceById(historyProcessInstance.getProcessInstanceId());
        }
    }

    @Override
    public void endProcessInstance(Long processInstanceId, Long taskId, String comment) {
        Subject currentUser;
        Session session;
        if(taskId != null){
            FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
            if(task != null) {


                currentUser = SecurityUtils.getSubject();
                session = currentUser.getSession();
                // The acting user is read from the Shiro session attribute "user".
                User user = (User)session.getAttribute("user");

                //如果不是任务负责人要接下任务再删除
                if(task.getAssigneeUserId() == null || !task.getAssigneeUserId().equals(user.getUserId())){
                    // When the task has no assignee, or another user holds it, the task is
                    // reassigned to the session user before it is deleted.
                    flowRuntimeTaskService.changeTaskAssignee(task, user.getUserId(), user.getTrueName());
                }
                flowRuntimeTaskService.deleteTask(task, DeleteReason.PROCESS_INSTANCE_DELETED.toString(), comment, "", false, false);
                // When no instance id is passed, the id is taken from the task, so a taskId alone
                // is enough.
                if (processInstanceId == null) {
                    processInstanceId = task.getProcessInstanceId();
                }
            }
        }
        // When both ids are null, or the task is not found and no instance id was passed, nothing
        // is deleted.
        if(processInstanceId != null){
            FlowRuntimeExecution processInstance = flowRuntimeExecutionService.getById(processInstanceId);
            if(processInstance != null) {

                flowRuntimeExecutionService.deleteProcessInstance(processInstanceId, DeleteReason.PROCESS_INSTANCE_DELETED.toString(), false);


                FlowDefinition flowDefinition = flowDefinitionService.getById(processInstance.getFlowDefinitionId());
                // The listener runs only when the definition names one that is not blank after
                // trimming.
                if (flowDefinition != null && flowDefinition.getFlowTerminationListener() != null && flowDefinition.getFlowTerminationListener().trim().length() > 0){
                    ListenerNotificationHelper.executeExecutionListener(flowDefinition.getFlowTerminationListener(), processInstance);
                }

                //在业务表上加流程已终止标识
                Long tableId = processInstance.getTableId();
                Long keyId = processInstance.getKeyId();

                //如果是表单流程并且tableId与keyId不为空
                if (tableId != null && keyId != null) {
                    // The table record supplies the table name and the primary key column used in
                    // the update.
                    Table table = tableService.getTableById(tableId);
                    if(table != null) {
                        String strSql;
                        // Example: table name t, primary key id and keyId 5 give "update t set
                        // flow_step='流程已终止',flow_state=-1 where id=5". This stores the terminated
                        // label and state -1 on that row.
                        strSql = "update "+table.getTableName()+" set flow_step='流程已终止',flow_state=-1 where "+table.getPrimaryKey()+"=" + keyId;
                        try {
                            jdbcTemplate.execute(strSql);
                        } catch (Exception e) {
                            // A failed update is logged and swallowed. The deleted instance and
                            // the listener's effects remain.
                            logger.error(e.getMessage(),e);
                        }
                    }
                }
            }
        }
    }
}
