/*
 * Runs the task-level operations of a workflow engine: completing a user task, previewing the next
 * steps and their candidate handlers, listing earlier steps for rollback, and moving an execution
 * back to a chosen step. Completion, rollback and regain share one order: load the runtime task,
 * delete it with a reason, comment and action label, store routing info on the execution, then
 * hand the execution to the engine agenda. Next-step lookup walks outgoing sequence flows,
 * evaluating conditions and recursing through gateways and steps marked as skipped in FlowCustom
 * rows. Rollback lookup walks incoming flows backward and matches finished history activities. The
 * acting user comes from the Shiro session attribute "user", and ids at or below zero are read
 * from the "tempFlowTask" local cache.
 */
package com.selvetec.wcp.engine.flow.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.EhCacheUtil;
import com.selvetec.wcp.data.entity.management.FlowCustom;
import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.Message;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.engine.flow.FlowException;
import com.selvetec.wcp.engine.flow.ProcessEngine;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.TaskService;
import com.selvetec.wcp.engine.flow.agenda.DefaultActivitiEngineAgenda;
import com.selvetec.wcp.engine.flow.behaivor.MultiInstanceActivityBehavior;
import com.selvetec.wcp.engine.flow.behaivor.UserTaskActivityBehavior;
import com.selvetec.wcp.engine.flow.model.EndEvent;
import com.selvetec.wcp.engine.flow.model.ExclusiveGateway;
import com.selvetec.wcp.engine.flow.model.FlowElement;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.OperationInfo;
import com.selvetec.wcp.engine.flow.model.Process;
import com.selvetec.wcp.engine.flow.model.SequenceFlow;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.engine.flow.util.ConditionExpressionUtil;
import com.selvetec.wcp.engine.flow.util.DeleteReason;
import com.selvetec.wcp.engine.flow.util.ListenerNotificationHelper;
import com.selvetec.wcp.service.management.FlowCustomService;
import com.selvetec.wcp.service.management.FlowHistoryActivityService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeExecutionService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;
import com.selvetec.wcp.service.management.MessageService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.flow.AssigneeDto;
import com.selvetec.wcp.web.model.flow.ComplateTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskVO;
import com.selvetec.wcp.web.model.flow.RollBackTaskDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class TaskServiceImpl implements TaskService {

    @Autowired
    private FlowRuntimeTaskService flowRuntimeTaskService;
    @Autowired
    FlowRuntimeExecutionService flowRuntimeExecutionService;
    @Autowired
    FlowHistoryActivityService flowHistoryActivityService;
    @Autowired
    FlowHistoryTaskService flowHistoryTaskService;
    @Autowired
    MessageService messageService;
    @Autowired
    FlowCustomService flowCustomService;
    /**
     * Used only by complete() to find the deployed process definition of the root instance; the
     * other methods reach the deployment manager through the ProcessEngineContext singleton
     * instead.
     */
    @Autowired
    public ProcessEngine processEngine;

    /**
     * Holds tasks that have no database row yet; the lookup methods read them from the
     * "tempFlowTask" cache when the task id is zero or negative, keyed by the id's string form,
     * e.g. -3 becomes "-3".
     */
    @Autowired
    private EhCacheUtil ehCacheUtil;


    /**
     * Static so that one logger is shared by every instance of this service.
     */
    private static Logger logger = LoggerFactory.getLogger(TaskServiceImpl.class);

    public void saveTask(FlowRuntimeTask task) {
        //暂时没用
    }

    /**
     * Passes an empty delete reason to the runtime service and forwards the caller's cascade flag
     * unchanged.
     */
    public void deleteTask(Long taskId, String comment, String actionName, boolean cascade) {
        flowRuntimeTaskService.deleteTask(taskId, "", comment, actionName, cascade);
    }

    /**
     * Deletes each id one by one through the overload above; an empty collection deletes nothing.
     */
    public void deleteTasks(Collection<Long> taskIds, String comment, String actionName, boolean cascade) {
        for (Long taskId : taskIds) {
            deleteTask(taskId, comment, actionName, cascade);
        }
    }

    /**
     * Differs from the overload above only in the type of its fourth parameter, so a String there
     * selects this one; cascade is always false, and the reason and comment change places in the
     * service call.
     */
    public void deleteTask(Long taskId, String comment, String deleteReason, String actionName) {
        flowRuntimeTaskService.deleteTask(taskId, deleteReason, comment, actionName, false);
    }

    /**
     * Same per-id loop as the cascade variant, but each deletion carries the given reason and
     * never cascades.
     */
    public void deleteTasks(Collection<Long> taskIds, String comment, String deleteReason, String actionName) {
        for (Long taskId : taskIds) {
            deleteTask(taskId, comment, deleteReason, actionName);
        }
    }

    /**
     * Shortest overload: completes with an empty comment, which the chain below passes down
     * unchanged.
     */
    @Override
    public void complete(Long taskId) throws Exception {
        complete(taskId, "");
    }

    /**
     * Calls the five-argument form with null variables, transient variables and next tasks, so no
     * routing choice is stored and the engine picks the path on its own.
     */
    @Override
    public void complete(Long taskId, String comment) throws Exception {
        complete(taskId, comment, null, null, null);
    }

    /**
     * Calls the full form with no added handlers, which makes it a plain completion labelled with
     * the "btnComplate" operation name.
     */
    @Override
    public void complete(Long taskId, String comment, Map<String, Object> variables,
            Map<String, Object> transientVariables, Map<String, NextTaskDto> nextTasks) throws Exception {
        complete(taskId, comment, variables, transientVariables, nextTasks, null);
    }

    /**
     * Completes a user task, or adds handlers to a multi-instance step when addDealUsers is not
     * empty. Order matters: variables are applied first, listeners are notified, the task is
     * reassigned to the acting user, the action label is built, the task is deleted, and only then
     * does the execution get its business info and next tasks before it is triggered to continue.
     */
    @Override
    public void complete(Long taskId, String comment, Map<String, Object> variables,
            Map<String, Object> transientVariables, Map<String, NextTaskDto> nextTasks, Map<Long, String> addDealUsers)
            throws Exception {
        FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
        // A task that no longer exists, for example one already completed by someone else, is
        // ignored without error.
        if (task == null) {
            return;
        }
        // Variables go onto the execution when the task is bound to one, so that later condition
        // checks on outgoing flows can read them; otherwise they stay on the task itself.
        if (variables != null) {
            if (task.getExecutionId() != null) {
                task.setExecutionVariables(variables);
            } else {
                task.setVariables(variables);
            }
        }
        if (transientVariables != null) {
            task.setTransientVariables(transientVariables);
        }

        // Task listeners are notified with event code 3 before the task is deleted; code 4 is sent
        // after deletion further down.
        ListenerNotificationHelper.executeTaskListeners(task, 3);

        // Requires a logged-in Shiro subject whose session holds a User under "user"; its id and
        // real name become the task's assignee.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        //调用Shiro取出当前用户信息
        //判断当前用户是否是任务的Assign 用户，会有在转办的情况出现，此时直接设置为assign用户
        if (task.getAssigneeUserId() == null || !task.getAssigneeUserId().equals(user.getUserId())) {
            flowRuntimeTaskService.changeTaskAssignee(task, user.getUserId(), user.getTrueName());
        }

        // The current element of the task's execution must be a UserTask; its operation data
        // supplies the button labels used as action names below.
        UserTask userTask = (UserTask) task.getExecution().getCurrentFlowElement();
        List<OperationInfo> operationInfos = userTask.getOperationData();
        String actionName = "";

        // A non-empty addDealUsers map switches this call from plain completion to adding
        // handlers, and the action label is built from "btnAddDealUser" instead of "btnComplate".
        if (addDealUsers != null && addDealUsers.size() > 0) {
            //会签节点添加办理人
            if (userTask.isMultiInstance() && userTask.getIsAllowAddUserInMultiDeal() == 1) {
                if (userTask.getBehavior() != null && userTask
                        .getBehavior() instanceof MultiInstanceActivityBehavior) {
                    MultiInstanceActivityBehavior behavior =
                            (MultiInstanceActivityBehavior) userTask.getBehavior();
                    // The multi-instance behavior adds the new handlers to the same execution
                    // before the current task is deleted below.
                    behavior.addDealUsers(task.getExecution(), addDealUsers);
                    actionName = getOperationName("btnAddDealUser", operationInfos);
                    //设置actionName,包含添加用户名
                    if (StringUtils.isNotEmpty(actionName)) {
                        // Example: label "Add" with handlers {5:"u1", 7:"u2"} becomes
                        // "Add(u1,u2)"; the names follow the map's iteration order.
                        String names = StringUtils.join(addDealUsers.values(), ',');
                        actionName = actionName + "(" + names + ")";
                    }
                }
            } else {
                throw new FlowException("当前流程步骤不允许添加办理人员!");
            }
        } else {
            // For a plain completion the label gains the names of the chosen targets, e.g.
            // "Submit" with next tasks naming steps "Review" and "Archive" becomes
            // "Submit->Review,Archive".
            actionName = getOperationName("btnComplate", operationInfos);
            if (StringUtils.isNotEmpty(actionName) && nextTasks != null) {
                Process process = userTask.getProcess();
                String nodeNames = "";
                for (String key : nextTasks.keySet()) {
                    FlowElement flowElement = process.getFlowElement(key, true);
                    // Keys that match no element in the process are left out of the label; if none
                    // match, no arrow is appended at all.
                    if (flowElement != null) {
                        if (!nodeNames.equals("")) {
                            nodeNames += ",";
                        }
                        nodeNames += flowElement.getName();
                    }
                }
                if (!nodeNames.equals("")) {
                    actionName += "->" + nodeNames;
                }
            }
        }

        //删除任务时指定了删除原因、意见描述、操作名称等参数，action会清除Task，故先清除，在保存路径信息到RunExecution
        flowRuntimeTaskService.deleteTask(task, DeleteReason.TERMINATE_END_EVENT.toString(), comment, actionName, false,
                false);
        // Set after deletion so that the listeners notified with code 4 receive the task together
        // with the user's comment.
        task.setComment(comment);

        // Stays null for a task not bound to an execution, in which case no continuation is
        // planned at the end.
        FlowRuntimeExecution execution = null;
        if (task.getExecutionId() != null) {
            execution = task.getExecution();
            // Business data is copied onto the root process instance here; a failure is only
            // logged so that it cannot stop the flow from moving on.
            try {
                FlowRuntimeExecution processInstance = execution.getRootProcessInstance();
                Process process = processEngine.getDeploymentManager()
                        .findDeployedProcessDefinitionById(processInstance.getProcessDefinitionId());
                flowRuntimeExecutionService
                        .updateProcessInstanceBussinessInfo(processInstance, process, transientVariables);

            } catch (Exception ex) {
                logger.error("更新业务数据到流程表出错：" + ex.getMessage(), ex);
            }
            // The chosen next steps are stored on the execution before it is triggered, so the
            // agenda can route to them instead of evaluating every outgoing path.
            if (nextTasks != null) {
                execution.setNextTasks(nextTasks);
            }
        }

        // Runs before the trigger so listener side effects happen while the execution still sits
        // on the completed step.
        try {
            //加上try，防止执行TaskListener抛出异常导致后面无法继续流程的执行
            ListenerNotificationHelper.executeTaskListeners(task, 4);
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        //启动流程继续
        if (execution != null) {
            // Queues the trigger operation that moves the execution past the completed step.
            ProcessEngineContext.getInstance().getAgenda().planTriggerExecutionOperation(execution);
        }
    }

    /**
     * Returns a preview of the steps that would follow the task under the given variables,
     * including the candidate handlers and selection settings of each user task. It returns null
     * when the task is missing or not bound to an execution, and an empty list when no outgoing
     * path qualifies.
     */
    @Override
    public List<NextTaskVO> getNextTaskList(Long taskId, Map<String, Object> variables,
            Map<String, Object> transientVariables) throws LicenseException {
        FlowRuntimeTask task = null;
        // A positive id is a stored task; zero or a negative id means a task held only in the
        // local cache. The id must not be null, since it is unboxed in this comparison.
        if (taskId > 0) {
            task = flowRuntimeTaskService.getById(taskId);
        } else {
            //获取当前请求
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                    .currentRequestAttributes()).getRequest();
            if (request != null) {
                task = (FlowRuntimeTask) ehCacheUtil.getLocalCacheObj("tempFlowTask", taskId.toString());
            }
        }
        if (task == null) {
            return null;
        }
        // Variables are applied to the loaded task, or to its execution, before conditions are
        // evaluated, so the preview reflects values not yet saved.
        if (variables != null) {
            if (task.getExecutionId() != null) {
                task.setExecutionVariables(variables);
            } else {
                task.setVariables(variables);
            }
        }

        if (transientVariables != null) {
            task.setTransientVariables(transientVariables);
        }

        if (task.getExecutionId() != null) {
            FlowRuntimeExecution execution = task.getExecution();
            FlowElement currentFlowElement = execution.getCurrentFlowElement();
            // The current element is expected to be a FlowNode; its outgoing flows start the
            // search for the next steps.
            FlowNode flowNode = (FlowNode) currentFlowElement;
            //校验条件表达式，获取下一步节点列表
            List<FlowNode> nextFlowNodeList = getNextFlowNodeList(execution, flowNode);
            List<NextTaskVO> list = new ArrayList<>();
            // getNextFlowNodeList returns null when no outgoing flow qualifies; the empty list
            // created above is then returned as is.
            if (nextFlowNodeList != null) {
                for (FlowNode node : nextFlowNodeList) {
                    NextTaskVO nextTask = new NextTaskVO();
                    nextTask.setId(node.getId());
                    nextTask.setName(node.getName());
                    // Only user tasks carry handler settings; any other reachable node, such as an
                    // end event, is sent with node type -1.
                    if (node instanceof UserTask) {
                        UserTask nodeTask = (UserTask) node;
                        nextTask.setNodeType(nodeTask.getNodeType());
                        nextTask.setDealUserFromOutSelect(nodeTask.getDealUserFromOutSelect());
                        nextTask.setDealUserFromSetListSelect(nodeTask.getDealUserFromSetListSelect());
                        nextTask.setDealUserNotSelf(nodeTask.getDealUserNotSelf());
                        nextTask.setDealUserEnableAgent(nodeTask.getDealUserEnableAgent());
                        nextTask.setDealUserOnlySelectUser(nodeTask.getDealUserOnlySelectUser());
                        nextTask.setDefaultDealUserId(nodeTask.getDefaultDealUserId());
                        nextTask.setDefaultDealUserName(nodeTask.getDefaultDealUserName());

                        // The handler dependency ids come from the dedicated depend field when it
                        // is set, and otherwise from the field that supplies handler ids.
                        if (StringUtils.isNotEmpty(nodeTask.getDealUserDependIdFromField())) {
                            nextTask.setDealUserDependElementIds(nodeTask.getDealUserDependIdFromField());
                        } else {
                            nextTask.setDealUserDependElementIds(nodeTask.getDealIdFromField());
                        }
                        // Candidates are resolved against the current execution, so they may
                        // depend on the variables applied above; a non-empty list then gets its
                        // default selection marked.
                        List<AssigneeDto> candidateList = UserTaskActivityBehavior
                                .getTaskAssignments(nodeTask, task.getExecution());
                        if (candidateList != null && candidateList.size() > 0) {
                            dealDefaultDealUser(candidateList, nodeTask);
                        }
                        nextTask.setCandidateList(candidateList);
                    } else {
                        nextTask.setNodeType(-1);
                    }
                    list.add(nextTask);
                }
            }
            return list;

        } else {
            return null;
        }
    }

    /**
     * Returns the candidate handlers of one named step, resolved against the task's current
     * execution with the given variables applied. It returns null when the task is missing or has
     * no execution, and an empty list when the id does not name a user task.
     */
    @Override
    public List<AssigneeDto> getDealUserList(Long taskId, String flowNodeId, Map<String, Object> variables,
            Map<String, Object> transientVariables) throws LicenseException {
        FlowRuntimeTask task = null;
        // Uses the same source rule as getNextTaskList: positive ids come from the database,
        // others from the request-bound local cache.
        if (taskId > 0) {
            task = flowRuntimeTaskService.getById(taskId);
        } else {
            //获取当前请求
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                    .currentRequestAttributes()).getRequest();
            if (request != null) {
                task = (FlowRuntimeTask) ehCacheUtil.getLocalCacheObj("tempFlowTask", taskId.toString());
            }
        }
        if (task == null) {
            return null;
        }
        if (variables != null) {
            if (task.getExecutionId() != null) {
                task.setExecutionVariables(variables);
            } else {
                task.setVariables(variables);
            }
        }

        if (transientVariables != null) {
            task.setTransientVariables(transientVariables);
        }

        if (task.getExecutionId() != null) {
            FlowRuntimeExecution execution = task.getExecution();
            List<AssigneeDto> list = new ArrayList<>();
            // The step is looked up in the process of the current element, so flowNodeId must be
            // an element id from that same process definition.
            FlowElement node = execution.getCurrentFlowElement().getProcess().getFlowElement(flowNodeId);
            if (node != null && node instanceof UserTask) {
                UserTask nodeTask = (UserTask) node;
                list = UserTaskActivityBehavior.getTaskAssignments(nodeTask, task.getExecution());
                if (list.size() > 0) {
                    // Marks which candidates start selected, using the step's default handlers or
                    // its select-all setting.
                    dealDefaultDealUser(list, nodeTask);
                }
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Marks candidates as preselected in place. Configured default handler ids win; otherwise the
     * select-all flag picks only the first candidate for node type 0 and every candidate for any
     * other type. Callers pass only non-empty lists, so get(0) always has an element.
     */
    private void dealDefaultDealUser(List<AssigneeDto> list, UserTask nodeTask) {
        if (nodeTask.getDefaultDealUserId() != null && !nodeTask.getDefaultDealUserId().equals("")) {
            for (AssigneeDto assignee : list) {
                // Both sides are wrapped in commas so that ids match whole entries: with defaults
                // "3,12", candidate 12 matches ",3,12," while candidate 2 does not, although "2"
                // is part of "12".
                if (("," + nodeTask.getDefaultDealUserId() + ",").contains("," + assignee.getId().toString() + ",")) {
                    assignee.setSelected(true);
                }
            }
        } else {
            //是否自动全选被选人员
            if (nodeTask.getIsSelectAllCandidate() == 1) {
                //单人办理默认选人第一人
                if (nodeTask.getNodeType() == 0) {
                    list.get(0).setSelected(true);
                } else {
                    //多人办理默认全选
                    for (AssigneeDto assignee : list) {
                        assignee.setSelected(true);
                    }
                }
            }
        }

    }

    /**
     * Returns a serialized copy of the given user task whose default handler ids and names list
     * every resolved candidate, plus the role range from its limiting formula. The definition's
     * own node is never changed because only the copy is modified.
     */
    @Override
    public FlowNode getFlowNodeDefaultUserAndRoleIdsRange(Long taskId, Map<String, Object> variables, FlowNode node)
            throws LicenseException {
        FlowRuntimeTask task = null;
        if (taskId > 0) {
            task = flowRuntimeTaskService.getById(taskId);
            if (variables != null) {
                // Errors while applying variables are printed and ignored, so the candidates are
                // then resolved with the execution's existing values.
                try {
                    task.getExecution().setVariables(variables);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            //获取当前请求
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                    .currentRequestAttributes()).getRequest();
            if (request != null) {
                task = (FlowRuntimeTask) ehCacheUtil.getLocalCacheObj("tempFlowTask", taskId.toString());
            }
        }
        // SerializationUtils.clone does a deep copy through Java serialization, so the node and
        // everything it references must be Serializable.
        UserTask nodeTask = (UserTask) SerializationUtils.clone(node);
        // Candidates are resolved from the original node; only the results are written into the
        // copy.
        List<AssigneeDto> candidateList = UserTaskActivityBehavior
                .getTaskAssignments((UserTask) node, task.getExecution());
        if (candidateList != null && candidateList.size() > 0) {
            String defaultUserIds = "";
            String defaultUserNames = "";
            for (AssigneeDto assignee : candidateList) {
                defaultUserIds += assignee.getId() + ",";
                defaultUserNames += assignee.getName() + ",";
            }
            // Drops the trailing comma added in the loop, e.g. candidates 3 and 9 named "u1" and
            // "u2" give "3,9" and "u1,u2"; the guard above keeps the strings non-empty here.
            defaultUserIds = defaultUserIds.substring(0, defaultUserIds.length() - 1);
            defaultUserNames = defaultUserNames.substring(0, defaultUserNames.length() - 1);
            nodeTask.setDefaultDealUserId(defaultUserIds);
            nodeTask.setDefaultDealUserName(defaultUserNames);
        }
        //获取角色范围
        if (!StringUtils.isEmpty(nodeTask.getRoleRangeLimitFormula()) && variables != null) {
            String roleIdsRange = UserTaskActivityBehavior
                    .getFormulaInfoStr(nodeTask.getRoleRangeLimitFormula(), task.getExecution());
            nodeTask.setRoleIdsRange(roleIdsRange);
        }
        return nodeTask;
    }

    /**
     * Collects the next steps reachable from flowNode. A single outgoing flow is taken without
     * checking its condition; with several flows each condition is evaluated against the
     * execution, and an exclusive gateway stops at its first true flow. Returns null if no flow
     * qualifies. Gateways and other non-user nodes are passed through by recursion, and steps that
     * FlowCustom marks as skipped are replaced by their own successors.
     */
    @Override
    public List<FlowNode> getNextFlowNodeList(FlowRuntimeExecution execution, FlowNode flowNode) {
        List<SequenceFlow> outgoingSequenceFlows = new ArrayList<>();
        for (SequenceFlow sequenceFlow : flowNode.getOutgoingFlows()) {
            String conditionExpressionString = sequenceFlow.getConditionExpression();
            if (flowNode.getOutgoingFlows().size() == 1 || ConditionExpressionUtil
                    .hasTrueCondition(execution, conditionExpressionString)) {
                outgoingSequenceFlows.add(sequenceFlow);
            }
            //判断当前节点是互斥分支，并且有一个出线条件满足，就不需要判断其他的了
            if (flowNode instanceof ExclusiveGateway && outgoingSequenceFlows.size() == 1) {
                break;
            }
        }
        if (outgoingSequenceFlows.size() == 0) {
            return null;
        }
        List<FlowNode> nextFlowNodeList = new ArrayList<>();

        for (SequenceFlow sequenceFlow : outgoingSequenceFlows) {
            FlowElement targetFlowElement = sequenceFlow.getTargetFlowElement();
            //用户任务或结束事件，判断是否有自定义设置（跳过或默认办理人）
            if (targetFlowElement instanceof UserTask || targetFlowElement instanceof EndEvent) {
                execution.getRootProcessInstance();
                QueryWrapper<FlowCustom> query = new QueryWrapper<>();
                query.eq("table_id", execution.getTableId());
                query.eq("key_id", execution.getKeyId());
                query.eq("user_task_id", targetFlowElement.getId());
                FlowCustom flowCustom = flowCustomService.getOne(query);
                if (flowCustom == null) {
                    // Without a custom row the definition node itself is returned, unchanged.
                    nextFlowNodeList.add((FlowNode) targetFlowElement);
                } else {
                    // A skipped step is replaced by the steps after it, found with the same rules;
                    // a skipped step with no qualifying outgoing flow contributes nothing.
                    if (flowCustom.getEnableSkip()) {
                        List<FlowNode> flowNodeList = getNextFlowNodeList(execution, (FlowNode) targetFlowElement);
                        if (flowNodeList != null) {
                            nextFlowNodeList.addAll(flowNodeList);
                        }
                    } else if (targetFlowElement instanceof EndEvent) {
                        nextFlowNodeList.add((FlowNode) targetFlowElement);
                    } else {
                        //复制节点，避免修改流程定义中的原节点
                        UserTask userTask = (UserTask) SerializationUtils.clone(targetFlowElement);
                        //保存用户自定义的默认办理人信息
                        userTask.setDefaultDealUserId(flowCustom.getDefaultUserIds());
                        userTask.setDefaultDealUserName(flowCustom.getDefaultUserNames());
                        // When custom default handlers exist they become the only
                        // organization-based source, and every other handler source and selection
                        // option is cleared on the copy.
                        if (StringUtils.isNotEmpty(flowCustom.getDefaultUserIds())) {
                            //将自定义的默认人员信息保存到dealIdFromOrganization中，并清空其他办理人来源
                            userTask.setDealIdFromOrganization(flowCustom.getDefaultUserIds());
                            userTask.setDealNameFromOrganization(flowCustom.getDefaultUserNames());
                            userTask.setDealUserFromOutSelect(0);
                            userTask.setDealUserFromSetListSelect(0);
                            userTask.setDealUserNotSelf(0);
                            userTask.setDealUserEnableAgent(0);
                            userTask.setDealUserOnlySelectUser(0);

                            userTask.setDealIdFromField("");
                            userTask.setDealNameFromField("");
                            userTask.setDealIdFromRelationship("");
                            userTask.setDealNameFromRelationship("");
                            userTask.setDealIdFromVariable("");
                            userTask.setDealNameFromVariable("");
                        }
                        nextFlowNodeList.add(userTask);
                    }
                }
            } else if (targetFlowElement instanceof FlowNode) {
                //其他节点类型递归查询其下一步节点
                List<FlowNode> flowNodeList = getNextFlowNodeList(execution, (FlowNode) targetFlowElement);
                if (flowNodeList != null) {
                    nextFlowNodeList.addAll(flowNodeList);
                }
            }

        }
        return nextFlowNodeList;
    }

    /**
     * Paged list of tasks assigned to a user, passed straight to the runtime task service with the
     * same filters.
     */
    @Override
    public List<PendingTaskVO> getTaskListByAssigneeId(String searchKey, Long assigneeId, int pageSize, int pageIndex,
            Long flowDefinitionId, Long moduleId, Integer flowType) {
        return flowRuntimeTaskService
                .findTasksByAssigneeUserId(searchKey, assigneeId, pageSize, pageIndex, flowDefinitionId, moduleId,
                        flowType);
    }

    /**
     * Count that matches getTaskListByAssigneeId for the same filters, for paging.
     */
    @Override
    public int getTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId,
            Integer flowType) {
        return flowRuntimeTaskService
                .findTasksCountByAssigneeUserId(searchKey, userId, flowDefinitionId, moduleId, flowType);
    }

    /**
     * Paged list of pending tasks for a user, filtered by definition, module and type, passed
     * straight to the runtime task service.
     */
    @Override
    public List<PendingTaskVO> getWaitDealTaskListByAssigneeId(String searchKey, Long assigneeId, int pageSize,
            int pageIndex, Long flowDefinitionId, Long moduleId, Integer type) {
        return flowRuntimeTaskService
                .findWaitDealTasksByAssigneeUserId(searchKey, assigneeId, pageSize, pageIndex, flowDefinitionId,
                        moduleId, type);
    }

    /**
     * Count that matches getWaitDealTaskListByAssigneeId for the same filters.
     */
    @Override
    public int getWaitDealTasksCountByAssigneeUserId(String searchKey, Long userId, Long flowDefinitionId, Long moduleId,
            Integer type) {
        return flowRuntimeTaskService
                .findWaitDealTasksCountByAssigneeUserId(searchKey, userId, flowDefinitionId, moduleId, type);
    }

    @Override
    public FlowRuntimeTask getTaskById(Long taskId) {
        return flowRuntimeTaskService.getById(taskId);
    }

    /**
     * Returns every runtime task of a process instance, oldest first by create_time.
     */
    @Override
    public List<FlowRuntimeTask> getTaskByProcessInstanceId(Long processInstanceId) {
        QueryWrapper<FlowRuntimeTask> query = new QueryWrapper<>();
        query.eq("process_instance_id", processInstanceId);
        query.orderByAsc("create_time");
        return flowRuntimeTaskService.list(query);
    }

    @Override
    public List<FlowRuntimeTask> findTasksByProcessInstanceIdAndUserId(Long userId, Long processInstanceId) {
        return flowRuntimeTaskService.findTasksByProcessInstanceIdAndUserId(userId, processInstanceId);
    }

    /**
     * Lists every earlier step with a recorded handler, not just the steps that follow the start
     * event.
     */
    @Override
    public List<RollBackTaskDto> getRollBackTaskList(Long taskId) {
        return getRollBackTaskList(taskId, false);
    }

    /**
     * Lists each step of the instance that a user has already handled, once per step and user, in
     * the order the history service returns them. The current step, entries without an assignee id
     * or name, and elements that are not user tasks are left out. A null or non-positive id yields
     * an empty list.
     */
    @Override
    public List<RollBackTaskDto> getWalkedTaskList(Long taskId) {
        Map<String, RollBackTaskDto> walkedTaskMap = new LinkedHashMap<>();
        if (taskId != null && taskId > 0) {
            FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
            if (task != null && task.getProcessInstanceId() != null) {
                // The process comes from the task's flow definition id; when no definition is
                // found, every history entry fails the UserTask check below and the result is
                // empty.
                Process process = ProcessEngineContext.getInstance().getDeploymentManager()
                        .findDeployedProcessDefinitionById(task.getFlowDefinitionId());
                String currentElementId = null;
                // currentElementId stays null for a task without an execution, and then no history
                // entry is excluded as the current step.
                if (task.getExecutionId() != null && task.getExecution().getCurrentFlowElement() != null) {
                    currentElementId = task.getExecution().getCurrentFlowElement().getId();
                }
                //取得历史数据
                List<FlowHistoryActivity> historyActivityList = flowHistoryActivityService
                        .findHistoricActivityByProcessInstanceId(task.getProcessInstanceId(), true);
                for (FlowHistoryActivity historyActivity : historyActivityList) {
                    //去除当前节点和未办理节点
                    if (historyActivity.getActivityId().equals(currentElementId) ||
                            historyActivity.getAssigneeUserId() == null
                            || StringUtils.isEmpty(historyActivity.getAssigneeUserName())) {
                        continue;
                    }
                    FlowElement flowElement = null;
                    if (process != null) {
                        flowElement = process.getFlowElement(historyActivity.getActivityId());
                    }
                    //去除开始事件等非用户任务
                    if (!(flowElement instanceof UserTask)) {
                        continue;
                    }
                    //id+userId 作为key,避免重复同人返回又回来的重复走动数据
                    String keyName = historyActivity.getActivityId() + historyActivity.getAssigneeUserId();
                    if (!walkedTaskMap.containsKey(keyName)) {
                        RollBackTaskDto walkedTask = new RollBackTaskDto();
                        walkedTask.setId(historyActivity.getActivityId());
                        walkedTask.setName(flowElement.getName());
                        walkedTask.setUserIds(historyActivity.getAssigneeUserId().toString());
                        walkedTask.setUserNames(historyActivity.getAssigneeUserName());
                        walkedTaskMap.put(keyName, walkedTask);
                    }
                }
            }
        }
        return new ArrayList<>(walkedTaskMap.values());
    }

    /**
     * Walks backward from the task's current step and lists every earlier user task that has a
     * finished history entry with a handler, one entry per step and user. With onlyStartTask set,
     * only user tasks entered directly from the process start are listed. Non-positive ids and
     * tasks without an execution give an empty list, never null.
     */
    @Override
    public List<RollBackTaskDto> getRollBackTaskList(Long taskId, boolean onlyStartTask) {
        if (taskId > 0) {
            FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
            if (task != null && task.getExecutionId() != null) {
                FlowRuntimeExecution execution = task.getExecution();
                FlowElement currentFlowElement = execution.getCurrentFlowElement();
                FlowNode flowNode = (FlowNode) currentFlowElement;
                Map<String, RollBackTaskDto> rollBackTaskList = new LinkedHashMap<>();
                // Starts with no stop element and a fresh visited set, so the walk covers every
                // path back to the start.
                findRollBackTask(flowNode, rollBackTaskList, task.getProcessInstanceId(), null, onlyStartTask, null);
                if (rollBackTaskList.size() > 0) {
                    return new ArrayList<>(rollBackTaskList.values());
                } else {
                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }


    /**
     * Lists the handlers of the steps that directly precede the current step, looking through
     * steps this document's FlowCustom rows mark as skipped. The result holds one entry per step
     * and user and is empty, never null, when nothing qualifies.
     */
    @Override
    public List<RollBackTaskDto> getLatestFinishedTaskList(Long taskId) {
        if (taskId > 0) {
            FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
            if (task != null && task.getExecutionId() != null) {
                FlowRuntimeExecution execution = task.getExecution();
                FlowElement currentFlowElement = execution.getCurrentFlowElement();
                FlowNode flowNode = (FlowNode) currentFlowElement;
                Map<String, RollBackTaskDto> rollBackTaskList = new LinkedHashMap<>();
                if (flowNode != null) {
                    //获取自定义中启用的跳过的步骤
                    QueryWrapper<FlowCustom> queryWrapper = new QueryWrapper<>();
                    // Only rows with enable_skip set for this document's key and table count;
                    // their step ids are joined with a trailing comma, e.g. "a,b,".
                    queryWrapper.eq("key_id", execution.getKeyId()).eq("table_id", execution.getTableId())
                            .eq("enable_skip", 1);
                    List<FlowCustom> skipFlowCustomList = flowCustomService.list(queryWrapper);
                    String skipUserTaskIds = "";
                    for (FlowCustom flowCustom : skipFlowCustomList) {
                        skipUserTaskIds += flowCustom.getUserTaskId() + ",";
                    }

                    findLatestFinishedTask(flowNode, rollBackTaskList, task.getProcessInstanceId(), skipUserTaskIds);
                }
                if (rollBackTaskList.size() > 0) {
                    return new ArrayList<>(rollBackTaskList.values());
                } else {
                    return new ArrayList<>();
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Recursive backward step: each incoming source that is in the skip list is walked through,
     * and any other source is looked up in the finished history of the instance. The walk stops at
     * the first non-skipped source on each path, so only the nearest handled steps are listed.
     */
    private void findLatestFinishedTask(FlowNode flowNode, Map<String, RollBackTaskDto> rollBackTaskList,
            Long processInstanceId, String skipUserTaskIds) {
        if (flowNode != null && flowNode.getIncomingFlows() != null && flowNode.getIncomingFlows().size() > 0) {
            for (SequenceFlow sequenceFlow : flowNode.getIncomingFlows()) {
                FlowElement sourceFlowElement = sequenceFlow.getSourceFlowElement();
                //这里判断的时候需要将跳过的节点排除
                //列出前面所有遇见的用户任务节点，找到最后走动办理人
                if (("," + skipUserTaskIds).contains("," + sourceFlowElement.getId() + ",")) {
                    FlowNode fn = (FlowNode) sourceFlowElement;
                    findLatestFinishedTask(fn, rollBackTaskList, processInstanceId, skipUserTaskIds);
                } else {
                    List<FlowHistoryActivity> historyActivityList = flowHistoryActivityService
                            .findFinishedHistoricActivityByProcessInstanceIdAndActivityId(processInstanceId,
                                    sourceFlowElement.getId());

                    if (historyActivityList != null && historyActivityList.size() > 0) {
                        for (FlowHistoryActivity historyActivity : historyActivityList) {

                            if (historyActivity.getAssigneeUserId() == null || StringUtils
                                    .isEmpty(historyActivity.getAssigneeUserName())) {
                                continue;
                            }
                            // Uses the same key as the other rollback lists, the activity id
                            // followed by the user id, so the same person on the same step appears
                            // once.
                            String keyName =
                                    historyActivity.getActivityId().toString() + historyActivity.getAssigneeUserId();
                            if (rollBackTaskList.containsKey(keyName)) {
                                continue;
                            }
                            RollBackTaskDto rollBackTask = new RollBackTaskDto();
                            rollBackTask.setId(sourceFlowElement.getId());
                            rollBackTask.setName(sourceFlowElement.getName());
                            rollBackTask.setUserIds(historyActivity.getAssigneeUserId().toString());
                            rollBackTask.setUserNames(historyActivity.getAssigneeUserName());
                            rollBackTaskList.put(keyName, rollBackTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recursive backward walk over incoming flows that records the finished handlers of every user
     * task it passes. hasFindFlowNodeIds holds the nodes already expanded, which stops a loop in
     * the graph from being walked again. Reaching endElementId through an incoming flow ends the
     * scan of that node's remaining incoming flows, so a rollback to a target lists only the steps
     * after it.
     */
    private void findRollBackTask(FlowNode flowNode, Map<String, RollBackTaskDto> rollBackTaskList,
            Long processInstanceId, String endElementId, boolean onlyStartTask, Set<String> hasFindFlowNodeIds) {
        // The first call passes null, and this creates the set that every recursive call below
        // then shares.
        if (hasFindFlowNodeIds == null) {
            hasFindFlowNodeIds = new HashSet<>();
        }
        if (flowNode != null && flowNode.getIncomingFlows() != null && flowNode.getIncomingFlows().size() > 0
                && !hasFindFlowNodeIds.contains(flowNode.getId())) {
            //避免回退节点在驳回节点的后面节点中，这时会导致无限循环查下去
            hasFindFlowNodeIds.add(flowNode.getId());
            for (SequenceFlow sequenceFlow : flowNode.getIncomingFlows()) {
                FlowElement sourceFlowElement = sequenceFlow.getSourceFlowElement();
                if (sourceFlowElement.getId().equals(endElementId)) {
                    break;
                } else if (sourceFlowElement instanceof UserTask) {
                    //判断onlyStartTask==TRUE时，只需要考虑从开始事件过来的直接用户任务节点
                    boolean isNeedElement = true;
                    if (onlyStartTask) {
                        isNeedElement = false;
                        if (((UserTask) sourceFlowElement).getIncomingFlows() != null) {
                            FlowElement initialElement = sourceFlowElement.getProcess().getInitialFlowElement();

                            for (SequenceFlow sequenceFlowTemp :
                                    ((UserTask) sourceFlowElement).getIncomingFlows()) {
                                if (sequenceFlowTemp.getSourceFlowElement().getId().equals(initialElement.getId())) {
                                    isNeedElement = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isNeedElement) {
                        //列出前面所有遇见的用户任务节点，找到最后走动办理人
                        List<FlowHistoryActivity> historyActivityList = flowHistoryActivityService
                                .findFinishedHistoricActivityByProcessInstanceIdAndActivityId(processInstanceId,
                                        sourceFlowElement.getId());

                        if (historyActivityList != null && historyActivityList.size() > 0) {
                            for (FlowHistoryActivity historyActivity : historyActivityList) {

                                if (historyActivity.getAssigneeUserId() == null || StringUtils
                                        .isEmpty(historyActivity.getAssigneeUserName())) {
                                    continue;
                                }
                                // Within one call the first history entry for a step and user is
                                // kept; entries found again through another path are skipped.
                                String keyName =
                                        historyActivity.getActivityId().toString() + historyActivity.getAssigneeUserId();
                                if (rollBackTaskList.containsKey(keyName)) {
                                    continue;
                                }
                                RollBackTaskDto rollBackTask = new RollBackTaskDto();
                                rollBackTask.setId(sourceFlowElement.getId());
                                rollBackTask.setName(sourceFlowElement.getName());
                                rollBackTask.setUserIds(historyActivity.getAssigneeUserId().toString());
                                rollBackTask.setUserNames(historyActivity.getAssigneeUserName());
                                rollBackTaskList.put(keyName, rollBackTask);
                            }
                            //还要继续向前找，重复的后面会排除
                            findRollBackTask((FlowNode) sourceFlowElement, rollBackTaskList, processInstanceId,
                                    endElementId, onlyStartTask, hasFindFlowNodeIds);
                        } else {
                            findRollBackTask((FlowNode) sourceFlowElement, rollBackTaskList, processInstanceId,
                                    endElementId, onlyStartTask, hasFindFlowNodeIds);
                        }
                    } else {
                        // A user task filtered out by onlyStartTask is still walked through, so
                        // start-adjacent tasks beyond it can be found.
                        findRollBackTask((FlowNode) sourceFlowElement, rollBackTaskList, processInstanceId, endElementId,
                                onlyStartTask, hasFindFlowNodeIds);
                    }
                } else {
                    // Non-user nodes such as gateways are walked through without any history
                    // lookup.
                    findRollBackTask((FlowNode) sourceFlowElement, rollBackTaskList, processInstanceId, endElementId,
                            onlyStartTask, hasFindFlowNodeIds);
                }
            }
        } else if (flowNode != null) {
            // A node with no incoming flows is only marked as visited.
            hasFindFlowNodeIds.add(flowNode.getId());
        }
    }

    /**
     * Moves the execution from the task's current step back to the step named by the first key of
     * rollBackInfo's next tasks. The task is deleted with the ROLL_BACK reason, the activity is
     * closed in history, the execution is pointed at the target and the agenda continues from
     * there. When noticeDealUser is true, every handler of the steps between the target and the
     * current step receives a message afterwards.
     */
    @Override
    public void taskRollBack(Long taskId, ComplateTaskDto rollBackInfo) {
        FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
        if (task == null) {
            return;
        }
        UserTask userTask = (UserTask) task.getExecution().getCurrentFlowElement();
        if (rollBackInfo.getNextTasks() != null && rollBackInfo.getNextTasks().size() > 0) {
            String elementId = "";
            // Only the first key in the map's iteration order is used as the target step; any
            // other keys are ignored here but are still stored as the execution's next tasks
            // below.
            for (String key : rollBackInfo.getNextTasks().keySet()) {
                elementId = key;
                break;
            }
            Long flowDefinitionId = task.getFlowDefinitionId();
            Process process = ProcessEngineContext.getInstance().getDeploymentManager()
                    .findDeployedProcessDefinitionById(flowDefinitionId);
            // The target is looked up in the definition the task belongs to and cast to FlowNode;
            // an unknown id gives null and throws FlowException below.
            FlowNode element = (FlowNode) process.getFlowElement(elementId);
            if (element != null) {
                Map<String, RollBackTaskDto> rollBackTaskList = new HashMap<>();
                if (rollBackInfo.getNoticeDealUser() != null && rollBackInfo.getNoticeDealUser()) {
                    //获取回退的时候中间所有节点列表
                    FlowRuntimeExecution execution = task.getExecution();
                    FlowElement currentFlowElement = execution.getCurrentFlowElement();
                    FlowNode flowNode = (FlowNode) currentFlowElement;
                    // The walk starts at the current step and stops at the target, so it collects
                    // only the handlers of steps after the target.
                    findRollBackTask(flowNode, rollBackTaskList, task.getProcessInstanceId(), elementId, false, null);
                }
                //删除任务时指定了删除原因、意见描述、操作名称等参数，action会清除Task，故先清除，在保存路径信息到RunExecution
                String actionName = getOperationName("btnRollBack", userTask.getOperationData());
                if (StringUtils.isNotEmpty(actionName)) {
                    actionName += "->" + element.getName();
                }
                // The task is deleted before the execution is moved, since the operation that runs
                // afterwards creates the new task at the target.
                flowRuntimeTaskService.deleteTask(task, DeleteReason.ROLL_BACK.toString(), rollBackInfo.getComment(),
                        actionName, false, false);

                flowHistoryActivityService.recordActivityEnd(task.getExecution(), DeleteReason.ROLL_BACK.toString());

                //设置当前节点的下一步节点为指定的回退节点
                task.getExecution().setNextTasks(rollBackInfo.getNextTasks());
                // Setting the target as current element and then planning a continue operation
                // makes the engine enter the target step again.
                task.getExecution().setCurrentFlowElement(element);
                //流程继续，走到指定的回退节点
                ProcessEngineContext.getInstance().getAgenda().planContinueProcessOperation(task.getExecution());
                if (rollBackTaskList.size() > 0) {

                    for (RollBackTaskDto rollTackTaskDto : rollBackTaskList.values()) {
                        // Each entry holds one user id and one name from the walk, so splitting
                        // gives arrays of equal length; a user id that is not numeric would make
                        // parseLong throw.
                        String[] ids = rollTackTaskDto.getUserIds().split(",");
                        String[] names = rollTackTaskDto.getUserNames().split(",");

                        for (int i = 0; i < ids.length; i++) {
                            Long id = Long.parseLong(ids[i]);
                            String name = names[i];
                            sendRollBackMsg(id, name, task);
                        }
                    }
                }
            } else {
                throw new FlowException("回退步骤信息有误！");
            }
        } else {
            throw new FlowException("回退步骤信息为空！");
        }
    }

    /**
     * Takes a task back to an earlier step chosen by the first key of the next tasks, following
     * the same delete, record, redirect and continue order as taskRollBack but with the
     * ROLL_REGAIN reason and without notifying anyone. Empty next tasks or an unknown target step
     * throw FlowException.
     */
    @Override
    public void taskRollRegain(Long taskId, ComplateTaskDto rollRegainInfo) {
        FlowRuntimeTask task = flowRuntimeTaskService.getById(taskId);
        if (task == null) {
            return;
        }
        UserTask userTask = (UserTask) task.getExecution().getCurrentFlowElement();
        if (rollRegainInfo.getNextTasks() != null && rollRegainInfo.getNextTasks().size() > 0) {
            String elementId = "";
            for (String key : rollRegainInfo.getNextTasks().keySet()) {
                elementId = key;
                break;
            }
            Long flowDefinitionId = task.getFlowDefinitionId();
            Process process = ProcessEngineContext.getInstance().getDeploymentManager()
                    .findDeployedProcessDefinitionById(flowDefinitionId);
            FlowNode element = (FlowNode) process.getFlowElement(elementId);
            if (element != null) {
                //删除任务时指定了删除原因、意见描述、操作名称等参数，action会清除Task，故先清除，在保存路径信息到RunExecution
                String actionName = getOperationName("btnRollRegain", userTask.getOperationData());
                if (StringUtils.isNotEmpty(actionName)) {
                    actionName += "->" + element.getName();
                }
                flowRuntimeTaskService.deleteTask(task, DeleteReason.ROLL_REGAIN.toString(), rollRegainInfo.getComment(),
                        actionName, false, false);

                flowHistoryActivityService.recordActivityEnd(task.getExecution(), DeleteReason.ROLL_REGAIN.toString());

                //设置当前节点的下一步节点为指定的收回节点
                task.getExecution().setNextTasks(rollRegainInfo.getNextTasks());

                task.getExecution().setCurrentFlowElement(element);
                //流程继续，走到指定的收回节点
                ProcessEngineContext.getInstance().getAgenda().planContinueProcessOperation(task.getExecution());
            } else {
                throw new FlowException("收回目的步骤信息有误！");
            }
        } else {
            throw new FlowException("收回目的步骤信息为空！");
        }
    }


    /**
     * Stores a system message telling one user that a process they handled was sent back. The link
     * points at the instance's business view page with the module and table ids appended.
     */
    private void sendRollBackMsg(Long userId, String userName, FlowRuntimeTask task) {
        Message message = new Message();
        // Sender id 0 and the sender name mark the message as coming from the system rather than
        // from a user.
        message.setSendUserId(0L);
        message.setSendUser("系统");
        //判断办理人是否由流程发起人委托产生，这里暂时不处理，只要是可办理的办理人就收得到
        message.setReceiveUser(userName);
        message.setReceiveUserId(userId);
        message.setSendTime(new Date());
        FlowRuntimeExecution processInstance = task.getProcessInstance();
        message.setDocId(processInstance.getKeyId());
        message.setModuleId(processInstance.getModuleId());
        message.setFlowDefinitionId(processInstance.getFlowDefinitionId());

        // The business view URL must not be null, since it is inspected just below.
        String url = processInstance.getBusinessViewUrl();

        // Picks the separator from the URL: "/doc/view" becomes "/doc/view?moduleId=3&tableId=8",
        // while "/doc/view?id=1" gets "&moduleId=3&tableId=8".
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "moduleId=" + processInstance.getModuleId() + "&tableId=" + processInstance.getTableId();
        message.setUrl(url);

        // The text names the instance and the step the execution is currently at.
        String content =
                "您办理过的一条名为“" + processInstance.getExecutionName() + "”的流程被退回到【" + task.getExecution().getActivityName()
                        + "】步骤，请关注！";
        message.setMessageContent(content);
        message.setOpenType(0);
        message.setIsRead(0);

        messageService.saveOrUpdate(message);
    }

    /**
     * Replaces the handlers of a task with the given comma-joined ids and names, recording the
     * session user as the one making the change, then refreshes the handler info of the business
     * flow step. A non-positive id or a missing task throws FlowException.
     */
    @Override
    public void changeTaskAssigneeUsers(Long taskId, String assigneeUserIds, String assigneeUserNames) {

        FlowRuntimeTask task = null;
        if (taskId > 0) {
            task = flowRuntimeTaskService.getById(taskId);

        } else {
            throw new FlowException("任务ID不能为空！");
        }
        if (task != null) {

            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");

            flowRuntimeTaskService
                    .changeTaskAssigneeUsers(task, assigneeUserIds, assigneeUserNames, user.getUserId(),
                            user.getTrueName());

            //更新流程步骤中办理人员
            DefaultActivitiEngineAgenda.updateBusinessFlowStepInfo(task.getExecution());
        } else {
            throw new FlowException("当前任务不存在或者已完成！");
        }
    }

    /**
     * Searches backward from a node for the closest preceding user task that has a history task in
     * the instance, depth-first through non-user nodes. Returns that history task with the node
     * attached, or null when no path leads to one.
     */
    private FlowHistoryTask getIncomingUserTaskNode(Long processInstanceId, FlowNode element) {
        List<SequenceFlow> incomingFlowNodes = element.getIncomingFlows();
        for (SequenceFlow sequenceFlow : incomingFlowNodes) {
            FlowNode inComingNode = (FlowNode) sequenceFlow.getSourceFlowElement();
            if (inComingNode instanceof UserTask) {
                FlowHistoryTask historyTask = flowHistoryTaskService
                        .getLastHistoryTaskByTaskDefinitionId(processInstanceId, inComingNode.getId());
                if (historyTask != null) {
                    historyTask.setFlowNode(inComingNode);
                    return historyTask;
                }
            } else {
                FlowHistoryTask historyTask = getIncomingUserTaskNode(processInstanceId, inComingNode);
                if (historyTask != null) {
                    return historyTask;
                }
            }
        }
        return null;
    }

    /**
     * Returns the display name of the first operation whose id matches, e.g. "btnRollBack", or ""
     * when none does; callers treat "" as meaning no label is appended. The list must not be null.
     */
    public static String getOperationName(String operationId, List<OperationInfo> operationInfos) {
        for (OperationInfo operationInfo : operationInfos) {
            if (operationInfo.getOperationId().equals(operationId)) {
                return operationInfo.getOperationOtherName();
            }
        }
        return "";
    }

}
