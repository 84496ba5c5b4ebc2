/*
 * Spring MVC controller for a workflow UI, mapped under both /flow and /api/flow. Page handlers
 * fill ModelAndView objects for the task handling, history, flow diagram and office inbox views,
 * and @ResponseBody handlers return JSON lists, paged DataTableVO results or AjaxResponse success
 * or error wrappers. Handlers that work per user read the logged-in User from the Shiro session
 * attribute "user" and pass its ids to the engine's TaskService, RuntimeService and
 * HistoryService, or to the MyBatis-Plus history task service. A negative task id marks a draft
 * task kept in the local "tempFlowTask" cache: completing it first starts a real process instance,
 * writes that instance id into the business table and then completes the new instance's first
 * task.
 */
package com.selvetec.wcp.web.controller.general;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.EhCacheUtil;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.engine.flow.HistoryService;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.RuntimeService;
import com.selvetec.wcp.engine.flow.TaskService;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.engine.form.IFormData;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;
import com.selvetec.wcp.web.model.flow.AssigneeDto;
import com.selvetec.wcp.web.model.flow.ComplateTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskVO;
import com.selvetec.wcp.web.model.flow.RollBackTaskDto;
import com.selvetec.wcp.web.model.flow.WaitDealTaskVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 流程处理控制器
 */
@Controller
@RequestMapping({"/flow", "/api/flow"})
public class FlowController {

    // Engine service for process instances (execution rows): dealFlow reads an instance's active
    // flag, complateTask starts an instance for a draft task and endProcess ends one.
    @Autowired
    private RuntimeService runtimeService;

    // Injected engine task service; getWaitList and getWaitDealList declare a local variable of
    // the same name taken from ProcessEngineContext and use that one instead.
    @Autowired
    private TaskService taskService;

    // Injected history service for finished and running process records; the paged inbox handlers
    // (done, draft, done-deal, read lists) shadow it with a local taken from ProcessEngineContext.
    @Autowired
    private HistoryService historyService;

    // Read only by showFlowDiagram, to load the flow definition the diagram is drawn from.
    @Autowired
    private FlowDefinitionService flowDefinitionService;

    // Used only by getFlowMonitorList, which lists current tasks across all users rather than the
    // caller's own.
    @Autowired
    private FlowRuntimeTaskService flowRuntimeTaskService;

    // MyBatis-Plus service over history task rows; the read (circulation) handlers load, copy,
    // update and delete these rows directly instead of going through the engine.
    @Autowired
    private FlowHistoryTaskService flowHistoryTaskService;

    // Used only by showComment to load the members of the leader group for the caller's company.
    @Autowired
    private GroupUserService groupUserService;

    // Used only by dealFlow to find the module whose permission name decides the flow-manage
    // right.
    @Autowired
    private ModuleService moduleService;

    // Writes business form rows; complateTask uses it to store the new process instance id on the
    // business record of a draft.
    @Autowired
    private IFormData iFormData;

    // Local cache from which complateTask reads draft tasks stored under negative ids.
    @Autowired
    private EhCacheUtil ehCacheUtil;

    private static Logger logger = LoggerFactory.getLogger(FlowController.class);

    // Builds the handling page for a task or process, found from a task id, a process instance id
    // or the business triple moduleId/tableId/keyId, tried in that order. A running task returns
    // at once with only the task and isEnd false, so isActive and flowManageRight are not set on
    // that path.
    @RequestMapping("/dealFlow")
    @RequiresUser
    public ModelAndView dealFlow(Long moduleId, Long tableId, Long keyId, Long processInstanceId, Long taskId, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView("general/flow/dealFlow");
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        if (taskId != null) {
            FlowRuntimeTask task = taskService.getTaskById(taskId);
            if (task != null) {
                mav.addObject("task", task);
                mav.addObject("processInstanceId", task.getProcessInstanceId());
                mav.addObject("isEnd", false);
                return mav;
            } else {
                FlowHistoryTask historyTask = historyService.getHistoryTaskById(taskId);
                if (historyTask != null) {
                    processInstanceId = historyTask.getProcessInstanceId();
                } else {
                    throw new UserFriendlyException("找不到任务", "任务不存在或已完成！");
                }
            }
        }
        // An explicit processInstanceId wins over the business triple; the triple is used only
        // when all three parts are present, otherwise no lookup happens and the method ends in the
        // "not found" error below.
        FlowHistoryProcess historyProcess = null;
        if (processInstanceId != null) {
            historyProcess = historyService.getHistoryProcessByProcessInstanceId(processInstanceId);
        } else if (moduleId != null && tableId != null && keyId != null) {
            historyProcess = historyService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
        }
        if (historyProcess != null) {
            mav.addObject("processInstanceId", historyProcess.getProcessInstanceId());
            // A process that has a history record but no runtime execution row is shown as
            // inactive.
            FlowRuntimeExecution execution = runtimeService.getProcessInstanceById(historyProcess.getProcessInstanceId());
            if (execution != null) {
                mav.addObject("isActive", execution.isActive());
            } else {
                mav.addObject("isActive", false);
            }
            // The module comes from the request when given, else from the process record. Its
            // permission name plus ".FLOW.MANAGE" is checked with Shiro, so a module permission
            // "A.B" needs "A.B.FLOW.MANAGE".
            Module module = moduleService.getByIdModule(moduleId != null ? moduleId : historyProcess.getModuleId());
            boolean flowManageRight = false;
            if (module != null) {
                String permissionName = module.getPermissionName() + ".FLOW.MANAGE";
                flowManageRight = currentUser.isPermitted(permissionName);
            }
            mav.addObject("flowManageRight", flowManageRight);
            // A set end time on the history process means the flow has finished, so no tasks are
            // looked up.
            if (historyProcess.getEndTime() != null) {
                mav.addObject("isEnd", true);
            } else {
                mav.addObject("isEnd", false);
                // The caller's own open tasks come first; only the first of them is put on the
                // page as the task to handle.
                List<FlowRuntimeTask> myTaskList = taskService.findTasksByProcessInstanceIdAndUserId(user.getUserId(), historyProcess.getProcessInstanceId());
                if (myTaskList != null && myTaskList.size() > 0) {
                    mav.addObject("task", myTaskList.get(0));
                    mav.addObject("isEnd", false);
                } else {
                    // The caller has no task in this running process, so every open task of the
                    // instance is listed under taskList and no single task is set.
                    List<FlowRuntimeTask> taskList = taskService.getTaskByProcessInstanceId(historyProcess.getProcessInstanceId());
                    mav.addObject("taskList", taskList);
                }
            }
        }
        else {
            // Reached when no history process was found, including the case where neither an
            // instance id nor a full business triple was supplied.
            throw new UserFriendlyException("找不到流程实例", "流程实例不存在或已完成！");
        }
        return mav;
    }

    /**
     * 获取流程待办任务
     * @param processInstalceId 流程实例Id
     * @return
     */
    @RequestMapping(value = "/getMyDealTaskByProcessInstanceId", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getMyDealTaskByProcessInstanceId(Long processInstalceId) throws LicenseException {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // Only open tasks of this instance that the engine links to the caller are returned, each
        // flattened into a WaitDealTaskVO.
        List<FlowRuntimeTask> myTaskList = taskService.findTasksByProcessInstanceIdAndUserId(user.getUserId(), processInstalceId);
        List<WaitDealTaskVO> waitDealTaskVOList = new ArrayList<>();
        if (myTaskList != null) {
            for (FlowRuntimeTask task : myTaskList) {
                WaitDealTaskVO waitDealTaskVO = new WaitDealTaskVO();
                waitDealTaskVO.setTaskId(task.getTaskId());
                waitDealTaskVO.setTaskName(task.getTaskName());
                waitDealTaskVO.setProcessInstanceId(task.getProcessInstanceId());
                waitDealTaskVO.setExecutionId(task.getExecutionId());
                waitDealTaskVO.setCreateTime(task.getCreateTime());
                // A direct assignee (id non-null and not 0) gives the name shown; otherwise the
                // names of all identity links are joined with commas, so links "A" and "B" give
                // "A,B" after the trailing comma is cut. With neither, assigneeUserNames stays
                // unset.
                if (task.getAssigneeUserId() != null && task.getAssigneeUserId() != 0) {
                    waitDealTaskVO.setAssigneeUserNames(task.getAssigneeUserName());
                } else if (task.getIdentityLinks() != null && task.getIdentityLinks().size() > 0) {
                    String assigneeUserNames = "";
                    for (FlowRuntimeIdentityLink link : task.getIdentityLinks()) {
                        assigneeUserNames += link.getIdentityName() + ",";
                    }
                    if (!assigneeUserNames.equals("")) {
                        assigneeUserNames = assigneeUserNames.substring(0, assigneeUserNames.length() - 1);
                    }
                    waitDealTaskVO.setAssigneeUserNames(assigneeUserNames);
                }
                waitDealTaskVOList.add(waitDealTaskVO);
            }
        }
        return waitDealTaskVOList;
    }

    /**
     * 获取下一步任务列表
     *
     * @return
     */
    @RequestMapping(value = "/getNextTaskList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getNextTaskList(Long taskId, @RequestParam Map<String, Object> transientVariables) throws LicenseException {
        // The map holds every request parameter, taskId included, and is passed to the engine as
        // transient variables for evaluating the next steps; the second argument is always null
        // here.
        List<NextTaskVO> nextTaskList = taskService.getNextTaskList(taskId, null, transientVariables);
        return nextTaskList;
    }

    /**
     * 获取人员的下一步处理人。
     *
     * @param taskId
     * @param flowNodeId
     * @param transientVariables
     * @return
     */
    @RequestMapping(value = "/getDealUserList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getDealUserList(Long taskId, String flowNodeId, @RequestParam Map<String, Object> transientVariables) throws LicenseException {
        // flowNodeId picks the target node whose candidate handlers are listed; as in
        // getNextTaskList all request parameters go through as transient variables and the third
        // argument is null.
        List<AssigneeDto> candidateList = taskService.getDealUserList(taskId, flowNodeId, null, transientVariables);
        return candidateList;
    }

    /**
     * 流程节点处理（通过｜驳回）
     * @param taskId
     * @param data
     * @param request
     * @return
     */
    @RequestMapping("/complateTask")
    @ResponseBody
    @RequiresUser
    public Object complateTask(Long taskId, @RequestBody ComplateTaskDto data, HttpServletRequest request) {
        // Completes a task as either approval or rejection, as decided by the engine from the
        // body; any exception is logged and returned as an AjaxResponse with success false and the
        // exception message.
        try {
            // A negative id is the key of a draft task in the "tempFlowTask" cache, looked up by
            // its string form, so -5 reads key "-5". On a cache miss the negative id is passed on
            // to complete unchanged.
            if (taskId < 0) {
                FlowRuntimeTask task = (FlowRuntimeTask)ehCacheUtil.getLocalCacheObj("tempFlowTask", taskId.toString());
                if (task != null) {
                    Long processDefinitionId = task.getProcessInstance().getFlowDefinitionId();
                    Long moduleId = task.getProcessInstance().getModuleId();
                    Long tableId = task.getProcessInstance().getTableId();
                    // The business key comes from the request body, while definition, module,
                    // table, starter and view URL come from the cached draft's process instance.
                    Long keyId = data.getKeyId();
                    Long startUserId = task.getProcessInstance().getStartUserId();
                    String startUserName = task.getProcessInstance().getStartUserName();
                    String businessViewUrl = task.getProcessInstance().getBusinessViewUrl();
                    // keyId is appended to the view URL unless it is already there: "/x/view"
                    // becomes "/x/view?keyId=12" and "/x/view?a=1" becomes "/x/view?a=1&keyId=12".
                    if (!businessViewUrl.contains("keyId=")) {
                        if (businessViewUrl.contains("?")) {
                            businessViewUrl += "&";
                        }
                        else {
                            businessViewUrl += "?";
                        }
                        businessViewUrl += "keyId=" + keyId;
                    }
                    Map<String, Object> dataMap = data.getTransientVariables();
                    // The same transient variables from the body are used both to start the
                    // instance and, below, to complete its first task.
                    FlowRuntimeExecution processInstance = runtimeService.startProcessInstanceById(processDefinitionId, moduleId, tableId, keyId, startUserId, startUserName, businessViewUrl, dataMap);
                    // The first runtime task of the new instance replaces the negative id, so the
                    // complete call below acts on a real task; if the engine returns no task the
                    // id stays negative.
                    List<FlowRuntimeTask> taskList = taskService.getTaskByProcessInstanceId(processInstance.getProcessInstanceId());
                    if (taskList != null && taskList.size() > 0) {
                        taskId = taskList.get(0).getTaskId();
                    }
                    //更新业务表中流程实例id
                    Map<String, Object> formDataTemp = new HashMap<>();
                    // The column name is put in both lower and upper case, and iFormData.update
                    // decides which one applies to the business table's row keyId.
                    formDataTemp.put("process_instance_id", processInstance.getProcessInstanceId());
                    formDataTemp.put("PROCESS_INSTANCE_ID", processInstance.getProcessInstanceId());
                    iFormData.update(tableId, formDataTemp, keyId);
                }
            }
            // Passes the comment, transient variables, the chosen next tasks with their handlers
            // and any added handlers from the body; the third argument is null.
            taskService.complete(taskId, data.getComment(), null, data.getTransientVariables(), data.getNextTasks(), data.getAddDealUsers());
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()), false);
        }
    }

    /**
     * 查询流程支持回退的节点
     * @param taskId
     * @param type
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/showRollBack")
    @RequiresUser
    public ModelAndView showRollBack(Long taskId, String type, HttpServletRequest request) throws Exception {
        // Builds the roll-back dialog: type "first" requests the list with the true flag, any
        // other value or null uses the one-argument call.
        ModelAndView mav = new ModelAndView("general/flow/showRollBack");
        List<RollBackTaskDto> rollBackTaskList = null;
        if (type != null && "first".equals(type)) {
            rollBackTaskList = taskService.getRollBackTaskList(taskId, true);
        } else {
            rollBackTaskList = taskService.getRollBackTaskList(taskId);
        }
        // Each entry's name gets its handler names appended for display, so node "Review" with
        // users "Li,Wang" becomes "Review——>Li,Wang"; the list is then handed to the page as a
        // JSON string.
        for (RollBackTaskDto rollBackTask : rollBackTaskList) {
            rollBackTask.setName(rollBackTask.getName() + "——>" + rollBackTask.getUserNames());
        }
        mav.addObject("rollBackTaskList", JSONUtil.obj2String(rollBackTaskList));
        return mav;
    }

    /**
     * 流程节点驳回
     * @param taskId
     * @param data
     * @return
     */
    @RequestMapping("/taskRollBack")
    @ResponseBody
    @RequiresUser
    public Object taskRollBack(Long taskId, @RequestBody ComplateTaskDto data) {
        // The whole body goes to the engine, which reads the target nodes and comment from it;
        // failures are logged and returned as an ErrorInfo response.
        try {
            taskService.taskRollBack(taskId, data);
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()));
        }
    }

    /**
     * 流程任务节点取回
     * @param taskId
     * @param type
     * @param data
     * @return
     */
    @RequestMapping("/taskRollRegain")
    @ResponseBody
    @RequiresUser
    public Object taskRollRegain(Long taskId, String type, @RequestBody ComplateTaskDto data) {
        // Takes a task back to an earlier node: type "first" targets the first entry of the
        // roll-back list built with the true flag, any other type targets the first entry of the
        // latest finished tasks.
        try {
            RollBackTaskDto rollRegainTask = null;
            if ("first".equals(type)) {
                List<RollBackTaskDto> rollRegainFirstTaskList = taskService.getRollBackTaskList(taskId, true);
                if (rollRegainFirstTaskList.size() > 0) {
                    rollRegainTask = rollRegainFirstTaskList.get(0);
                }
            } else {
                List<RollBackTaskDto> latestFinishedTaskList = taskService.getLatestFinishedTaskList(taskId);
                if (latestFinishedTaskList.size() > 0) {
                    rollRegainTask = latestFinishedTaskList.get(0);
                }
            }
            // No candidate node means there is nothing to take back, and the engine is not called.
            if (rollRegainTask == null) {
                return new AjaxResponse(new ErrorInfo("找不到可取回的任务节点！"));
            }
            // The body's nextTasks are replaced by a single entry keyed by the target node id and
            // carrying that node's former handler ids and names, so the regained task goes back to
            // the same users.
            Map<String, NextTaskDto> nextTaskDtoMap = new LinkedHashMap<>();
            NextTaskDto nextTaskDto = new NextTaskDto();
            nextTaskDto.setUserIds(rollRegainTask.getUserIds());
            nextTaskDto.setUserNames(rollRegainTask.getUserNames());
            nextTaskDtoMap.put(rollRegainTask.getId(), nextTaskDto);
            data.setNextTasks(nextTaskDtoMap);
            taskService.taskRollRegain(taskId, data);
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()));
        }
    }

    /**
     * 读任务主页
     * @param historyTaskId
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/readTaskIndex")
    @RequiresUser
    public ModelAndView readTaskIndex(Long historyTaskId, Integer addRight, HttpServletRequest request) throws Exception {
        // Opens the add-reader page. A requested addRight of 1 drops to 0 unless the history
        // task's assignee id equals the caller's user id or appears among the caller's group or
        // role ids; for example a task assigned to group 7 keeps addRight 1 for a member of group
        // 7. Any other addRight value is passed through unchanged.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        ModelAndView mav = new ModelAndView("general/flow/addReadTaskIndex");
        mav.addObject("historyTaskId", historyTaskId);
        mav.addObject("deptId", user.getDeptId());
        if (addRight == 1) {
            FlowHistoryTask flowHistoryTask = flowHistoryTaskService.getHistoryTaskById(historyTaskId);
            if (flowHistoryTask.getAssigneeUserId().longValue() != user.getUserId().longValue() && !user.getGroupIds().contains(flowHistoryTask.getAssigneeUserId()) &&
                    !user.getRoleIds().contains(flowHistoryTask.getAssigneeUserId())) {
                addRight = 0;
            }
        }
        mav.addObject("addRight", addRight);
        return mav;
    }

    // Ends the process instance at the given task with the comment from the body; errors are
    // logged and returned as an ErrorInfo response.
    @RequestMapping("/endProcess")
    @ResponseBody
    @RequiresUser
    public Object endProcess(Long processInstanceId, Long taskId, @RequestBody ComplateTaskDto data) {
        try {
            runtimeService.endProcessInstance(processInstanceId, taskId, data.getComment());
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()));
        }
    }

    // Only passes the process instance id to the manage page, which loads its data through the
    // other handlers.
    @RequestMapping("/showManage")
    @RequiresUser
    public ModelAndView showManage(Long processInstanceId, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView("general/flow/showManage");
        mav.addObject("processInstanceId", processInstanceId);
        return mav;
    }


    /**
     * 根据流程实例id获取待办信息
     * @param processInstanceId 流程实例id
     * @param request
     * @return
     */
    @RequestMapping("/getWaitDealStepsByProInsId")
    @ResponseBody
    @RequiresUser
    public Object getWaitDealStepsByProInsId(Long processInstanceId, HttpServletRequest request) {
        // Lists the waiting steps of an instance. A missing id or unknown instance gives an empty
        // list, and a finished instance gives one pseudo row with taskId -1 and the end time as
        // createTime.
        List<WaitDealTaskVO> dealTasks = new ArrayList<>();
        FlowHistoryProcess historyProcess = null;
        if (processInstanceId != null) {
            historyProcess = historyService.getHistoryProcessByProcessInstanceId(processInstanceId);
        }
        if (historyProcess != null) {
            if (historyProcess.getEndTime() != null) {
                WaitDealTaskVO dealTask = new WaitDealTaskVO();
                dealTask.setTaskId(-1L);
                dealTask.setTaskName("当前流程已结束！");
                dealTask.setCreateTime(historyProcess.getEndTime());
                dealTasks.add(dealTask);
            } else {
                // Each open task becomes a row, with assignee names built by the same rule as in
                // getMyDealTaskByProcessInstanceId: the direct assignee if set, else the
                // comma-joined identity link names.
                List<FlowRuntimeTask> taskList = taskService.getTaskByProcessInstanceId(historyProcess.getProcessInstanceId());
                for (FlowRuntimeTask task : taskList) {
                    WaitDealTaskVO dealTask = new WaitDealTaskVO();
                    dealTask.setTaskId(task.getTaskId());
                    dealTask.setExecutionId(task.getExecutionId());
                    dealTask.setProcessInstanceId(task.getProcessInstanceId());
                    dealTask.setTaskName(task.getTaskName());
                    dealTask.setCreateTime(task.getCreateTime());
                    if (task.getAssigneeUserId() != null && task.getAssigneeUserId() != 0) {
                        dealTask.setAssigneeUserNames(task.getAssigneeUserName());
                    } else if (task.getIdentityLinks() != null && task.getIdentityLinks().size() > 0) {
                        String assigneeUserNames = "";
                        for (FlowRuntimeIdentityLink link : task.getIdentityLinks()) {
                            assigneeUserNames += link.getIdentityName() + ",";
                        }
                        if (!assigneeUserNames.equals("")) {
                            assigneeUserNames = assigneeUserNames.substring(0, assigneeUserNames.length() - 1);
                        }
                        dealTask.setAssigneeUserNames(assigneeUserNames);
                    }
                    dealTasks.add(dealTask);
                }
            }
        }
        return dealTasks;
    }

    // Page for changing the handlers of an open task; a null id or a task that is no longer
    // running raises a user-facing error instead.
    @RequestMapping("/showModifyAssigneeUser")
    @RequiresUser
    public ModelAndView showModifyAssigneeUser(Long taskId, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView("general/flow/showModifyAssigneeUser");
        if (taskId != null) {
            FlowRuntimeTask task = taskService.getTaskById(taskId);
            if (task != null) {
                boolean multiSelect = false;
                // The task's current flow element is cast to UserTask; node type 1 lets the page
                // select several users, any other type or a null node allows one.
                UserTask node = (UserTask) task.getExecution().getCurrentFlowElement();
                if (node != null) {
                    multiSelect = (node.getNodeType() == 1);
                }
                String assigneeUserIds = "";
                String assigneeUserNames = "";
                // Ids and names are built in step: a direct assignee gives its id and name, else
                // identity links (3,"A") and (9,"B") give "3,9" and "A,B" after the trailing
                // commas are cut from both.
                if (task.getAssigneeUserId() != null && task.getAssigneeUserId() != 0) {
                    assigneeUserIds = task.getAssigneeUserId().toString();
                    assigneeUserNames = task.getAssigneeUserName();
                } else if (task.getIdentityLinks() != null && task.getIdentityLinks().size() > 0) {
                    for (FlowRuntimeIdentityLink link : task.getIdentityLinks()) {
                        assigneeUserIds += link.getUserId() + ",";
                        assigneeUserNames += link.getIdentityName() + ",";
                    }
                    if (!assigneeUserIds.equals("")) {
                        assigneeUserIds = assigneeUserIds.substring(0, assigneeUserIds.length() - 1);
                        assigneeUserNames = assigneeUserNames.substring(0, assigneeUserNames.length() - 1);
                    }
                }
                mav.addObject("taskId", taskId);
                mav.addObject("taskName", task.getTaskName());
                mav.addObject("assigneeUserIds", assigneeUserIds);
                mav.addObject("assigneeUserNames", assigneeUserNames);
                mav.addObject("multiSelect", multiSelect);
                // The tasks this process has already passed through are sent as JSON under the
                // rollBackTaskList key for the page's selector.
                mav.addObject("rollBackTaskList", JSONUtil.obj2String(taskService.getWalkedTaskList(taskId)));
            } else {
                throw new UserFriendlyException("任务不存在", "该任务已完成或被取消！");
            }
        } else {
            throw new UserFriendlyException("参数错误", "请确认参数正确！");
        }
        return mav;
    }

    // Replaces the task's handlers with the ids and names from the body; failures are logged and
    // returned as an ErrorInfo response.
    @RequestMapping("/modifyAssigneeUser")
    @ResponseBody
    @RequiresUser
    public Object modifyAssigneeUser(Long taskId, @RequestBody NextTaskDto data) {
        try {
            taskService.changeTaskAssigneeUsers(taskId, data.getUserIds(), data.getUserNames());
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()));
        }
    }

    // Lists the history tasks of one instance; a null id raises a user-facing parameter error.
    @RequestMapping("/showHistory")
    @RequiresUser
    public ModelAndView showHistory(Long processInstanceId, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView("general/flow/showHistory");
        if (processInstanceId != null) {
            List<FlowHistoryTask> list = historyService.getFlowHistoryTaskByProcessInstanceId(processInstanceId);
            mav.addObject("historyList", list);
        } else {
            throw new UserFriendlyException("参数错误", "请确认参数正确！");
        }
        return mav;
    }

    // Passes the business triple and the matching history process to the page; the process may be
    // null when none exists and no error is raised.
    @RequestMapping("/showHistoryTwo")
    @RequiresUser
    public ModelAndView showHistoryTwo(Long moduleId, Long tableId, Long keyId, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView("general/flow/showHistoryTwo");
        FlowHistoryProcess historyProcess = historyService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
        mav.addObject("moduleId", moduleId);
        mav.addObject("tableId", tableId);
        mav.addObject("keyId", keyId);
        mav.addObject("historyProcess", historyProcess);
        return mav;
    }

    /**
     * 获取所有处理和阅读记录
     *
     * @return
     */
    @RequestMapping("/getDealAndReadHistoryList")
    @RequiresUser
    @ResponseBody
    public Object getDealAndReadHistoryList(Long moduleId, Long tableId, Long keyId) {
        // Returns handling and reading records of the process tied to the business triple, or an
        // empty list when there is no such process.
        FlowHistoryProcess historyProcess = historyService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
        List<FlowHistoryTask> list = new ArrayList<>();
        if (historyProcess != null) {
            list = historyService.getFlowDealAndReadHistoryTaskByProcessInstanceId(historyProcess.getProcessInstanceId());
        }
        return list;
    }

    // Builds the diagram page. The process is found by instance id, else by the business triple
    // when keyId is non-zero; with neither, a flowDefinitionId alone still draws the bare
    // definition with an empty activity list.
    @RequestMapping("/showFlowDiagram")
    @RequiresUser
    public ModelAndView showFlowDiagram(Long processInstanceId, Long flowDefinitionId, Long moduleId, Long tableId, Long keyId, HttpServletRequest request) throws Exception {
        ModelAndView mav = new ModelAndView("general/flow/showFlowDiagram");
        FlowHistoryProcess historyProcess = null;
        if (processInstanceId != null) {
            historyProcess = historyService.getHistoryProcessByProcessInstanceId(processInstanceId);
        } else if (moduleId != null && tableId != null && keyId != null && keyId != 0) {
            historyProcess = historyService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
            processInstanceId = historyProcess != null ? historyProcess.getProcessInstanceId() : null;
        }
        if (historyProcess == null && flowDefinitionId == null) {
            throw new UserFriendlyException("找不到流程实例", "流程实例不存在或已删除！");
        }
        // Without an explicit definition id the process's own definition is used; historyProcess
        // is non-null here because the check above rejects the case where both are missing.
        if (flowDefinitionId == null) {
            flowDefinitionId = historyProcess.getFlowDefinitionId();
        }
        FlowDefinition flowDefinition = flowDefinitionService.getById(flowDefinitionId);
        if (flowDefinition != null) {
            mav.addObject("flowDefinition", flowDefinition);
            List<Map<String, Object>> activityList = new ArrayList<>();
            if (historyProcess != null) {
                // activityMap merges repeated visits of a node into one entry. completeState 1
                // means every visit seen so far has ended and 2 means one is still open; once a
                // node is 2 it stays 2, so a node visited first to completion and then again still
                // open ends as 2.
                Map<String, Map<String, Object>> activityMap = new HashMap<>();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                List<FlowHistoryActivity> historyActivityList = historyService.getFlowHistoryActivityListByProcessInstanceId(processInstanceId, false);
                if (historyActivityList != null && historyActivityList.size() > 0) {
                    for (FlowHistoryActivity historyActivity : historyActivityList) {
                        String nodeId = historyActivity.getActivityId();
                        Map<String, Object> activity = null;
                        if (activityMap.containsKey(nodeId)) {
                            activity = activityMap.get(nodeId);
                            if ("1".equals(activity.get("completeState").toString()) && historyActivity.getEndTime() == null) {
                                activity.put("completeState", 2);
                            }
                        } else {
                            activity = new HashMap<>();
                            activity.put("nodeId", nodeId);
                            if (historyActivity.getEndTime() != null) {
                                activity.put("completeState", 1);
                            } else {
                                activity.put("completeState", 2);
                            }
                            activityList.add(activity);
                            activityMap.put(nodeId, activity);
                        }
                        // Handler details are kept only for activities whose id starts with
                        // "userTask" and that have an assignee: ended visits add name, end time
                        // and comment ("" when null) to activityUsers, open visits add name and
                        // start time to waitActivityUsers, all times as yyyy-MM-dd HH:mm:ss.
                        if (historyActivity.getActivityId().startsWith("userTask") && historyActivity.getAssigneeUserId() != null) {
                            List<Map<String, Object>> users = null;
                            Map<String, Object> user = new HashMap<>();
                            user.put("name", historyActivity.getAssigneeUserName());
                            if (historyActivity.getEndTime() != null) {
                                if (activity.containsKey("activityUsers")) {
                                    users = (List<Map<String, Object>>)activity.get("activityUsers");
                                } else {
                                    users = new ArrayList<>();
                                    activity.put("activityUsers", users);
                                }
                                user.put("time", sdf1.format(historyActivity.getEndTime()));
                                user.put("advice", (historyActivity.getApprovalComment() == null ? "" : historyActivity.getApprovalComment()));
                            } else {
                                if (activity.containsKey("waitActivityUsers")) {
                                    users = (List<Map<String, Object>>)activity.get("waitActivityUsers");
                                } else {
                                    users = new ArrayList<>();
                                    activity.put("waitActivityUsers", users);
                                }
                                user.put("time", sdf1.format(historyActivity.getStartTime()));
                            }
                            users.add(user);
                        }
                    }
                }
            }
            // Nodes appear in the JSON in the order their first activity appears in the history
            // list.
            String activityListStr = JSONUtil.obj2String(activityList);
            mav.addObject("activityList", activityListStr);
        } else {
            throw new UserFriendlyException("找不到流程定义", "流程定义不存在或已删除！");
        }
        return mav;
    }

    /**
     * 审批详情（智能办公）
     * @param moduleId
     * @param tableId
     * @param keyId
     * @return
     */
    @RequestMapping("/showComment")
    @RequiresUser
    @ResponseBody
    public ModelAndView showComment(Long moduleId, Long tableId, Long keyId) {
        // Approval detail page that splits the finished history tasks of the business record into
        // leader and other lists; missing parameters or a keyId of 0 or less leave both lists
        // empty.
        ModelAndView modelAndView = new ModelAndView("general/flow/showComment");
        List<FlowHistoryTask> historyList = new ArrayList<>();
        List<FlowHistoryTask> leaderHistoryList = new ArrayList<>();
        List<FlowHistoryTask> otherHistoryList = new ArrayList<>();
        if (moduleId != null && tableId != null && keyId != null && keyId > 0) {
            FlowHistoryProcess process = historyService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
            if (process != null) {
                historyList = flowHistoryTaskService.findFinishedHistoricTaskWithNoCirculateByProcessInstanceId(process.getProcessInstanceId());

                // 筛选出领导
                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                User user = (User) session.getAttribute("user");
                // The company id is passed as the department argument of the group lookup, so
                // leaders are taken from the caller's company group named "领导".
                Long deptId = user.getCompanyId();
                List<GroupUser> groupUserList = groupUserService.getGroupUsersByGroupNameOrNum(deptId,"领导", null);
                if (groupUserList != null && groupUserList.size() > 0) {
                    for (FlowHistoryTask flowHistoryTask : historyList) {
                        Long assigneeUserId = flowHistoryTask.getAssigneeUserId();
                        Long claimUserId = flowHistoryTask.getClaimUserId();
                        // A task counts as a leader's when its assignee or its claim user matches
                        // any group member's user id; a null assignee or claim id never matches.
                        boolean isLeader = groupUserList.stream().anyMatch(a -> (assigneeUserId != null && a.getUserId().longValue() == assigneeUserId) ||
                                (claimUserId != null && a.getUserId().longValue() == claimUserId));
                        if (isLeader) {
                            leaderHistoryList.add(flowHistoryTask);
                        } else {
                            otherHistoryList.add(flowHistoryTask);
                        }
                    }
                } else {
                    // With no leader group members, every task goes to the other list.
                    otherHistoryList.addAll(historyList);
                }
            }
        }
        modelAndView.addObject("leaderHistoryList", leaderHistoryList);
        modelAndView.addObject("otherHistoryList", otherHistoryList);
        return modelAndView;
    }

    /**
     * 智能办公：待办。
     * @return
     */
    @RequestMapping("/waitIndex")
    public ModelAndView waitIndex() {
        // Only returns the to-do view; the data comes from getWaitList.
        ModelAndView mv = new ModelAndView("general/flow/waitIndex");
        return mv;
    }

    /**
     * 获取所有待办列表
     *
     * @return
     */
    @RequestMapping("/getWaitList")
    @RequiresUser
    @ResponseBody
    public Object getWaitList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId, @RequestParam(required = false) Integer flowType) {
        // Pages the caller's to-do tasks. A page or row count of 0 defaults to page 1 and 50 rows,
        // and the total comes from a separate count query with the same filters, so DataTableVO
        // gets both the current page and the full count.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        TaskService taskService = ProcessEngineContext.getInstance().getTaskService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(50);
        }
        List<PendingTaskVO> data = taskService.getTaskListByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, flowType);
        int count = taskService.getTasksCountByAssigneeUserId(searchKey, user.getUserId(), flowDefinitionId, moduleId, flowType);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }

    /**
     * 流程监控
     * @return
     */
    @RequestMapping("/flowMonitorIndex")
    public ModelAndView flowMonitorIndex() {
        // Only returns the flow monitor view; the data comes from getFlowMonitorList.
        ModelAndView mv = new ModelAndView("general/flow/flowMonitorIndex");
        return mv;
    }

    /**
     * 获取流程监控待办列表数据(当前处于待办的任务)
     * @param searchKey
     * @param pageInput
     * @param flowDefinitionId
     * @param moduleId
     * @return
     */
    @RequestMapping("/getFlowMonitorList")
    @RequiresUser
    @ResponseBody
    public Object getFlowMonitorList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId) {
        // Lists current tasks of all users, not only the caller's, filtered by search key,
        // definition and module; page 0 becomes 1 and rows 0 becomes 50.
        ProcessEngineContext.getInstance().getTaskService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(50);
        }
        List<PendingTaskVO> data = flowRuntimeTaskService.getFlowMonitorTasks(searchKey, pageInput.getRows(), pageInput.getPage(),
                flowDefinitionId, moduleId);
        int count = flowRuntimeTaskService.countFlowMonitorTasks(searchKey, flowDefinitionId, moduleId);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }

    /**
     * 智能办公：已办。
     * @return
     */
    @RequestMapping("/doneIndex")
    public ModelAndView doneIndex() {
        // Only returns the done-tasks view; the data comes from getDoneList.
        ModelAndView mv = new ModelAndView("general/flow/doneIndex");
        return mv;
    }

    /**
     * 获取所有已办任务列表
     *
     * @return
     */
    @RequestMapping("/getDoneList")
    @RequiresUser
    @ResponseBody
    public Object getDoneList(PagedSortedAndFilteredInputDto pageInput, String searchKey, Long flowDefinitionId, Long moduleId, @RequestParam(required = false) Integer flowType) {
        // Pages the caller's finished tasks from history, with page 0 becoming 1 and rows 0
        // becoming 10; flowType is optional and passed on unchanged.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        HistoryService historyService = ProcessEngineContext.getInstance().getHistoryService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(10);
        }
        List<PendingTaskVO> data = historyService.getHistoryTasksByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, flowType);
        int count = historyService.getHistoryTasksCountByAssigneeId(searchKey, user.getUserId(), flowDefinitionId, moduleId, flowType);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }

    /**
     * 智能办公：待办待阅。
     *
     * @return
     */
    @RequestMapping("/waitDealAndReadIndex")
    public ModelAndView waitDealAndReadIndex(Integer openUrlType) {
        // Only returns the combined to-do and to-read view, passing openUrlType through.
        ModelAndView mv = new ModelAndView("general/flow/waitDealAndReadIndex");
        mv.addObject("openUrlType", openUrlType);
        return mv;
    }

    /**
     * 智能办公：我的拟稿
     * @param type -1：我的拟稿，0：已拟稿，1：进行中，2：已结束
     */
    @RequestMapping("/myDraftIndex")
    public ModelAndView myDraftIndex(Integer type, Integer openUrlType) {
        // type is unboxed in the switch; values outside -1 to 2 leave title and icon unset while
        // type and openUrlType are still passed on.
        ModelAndView mv = new ModelAndView("general/flow/myDraftIndex");
        switch (type) {
            case -1:
                mv.addObject("title", "我的拟稿");
                mv.addObject("icon", "fa-user-circle-o");
                break;
            case  0:
                mv.addObject("title", "已拟稿");
                mv.addObject("icon", "fa-user-circle-o");
                break;
            case  1:
                mv.addObject("title", "进行中");
                mv.addObject("icon", "fa-random");
                break;
            case 2:
                mv.addObject("title", "已结束");
                mv.addObject("icon", "fa-dot-circle-o");
                break;
        }
        mv.addObject("type", type);
        mv.addObject("openUrlType", openUrlType);
        return mv;
    }


    @RequestMapping("/getMyDraftList")
    @RequiresUser
    @ResponseBody
    public Object getMyDraftList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId, Integer type) {
        // Pages the caller's drafts for the given type (meanings as on myDraftIndex), with page 0
        // becoming 1 and rows 0 becoming 6.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        HistoryService historyService = ProcessEngineContext.getInstance().getHistoryService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(6);
        }
        List<PendingTaskVO> data = historyService.getMyDraftTasksByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, type);
        int count = historyService.getMyDraftTasksCountByAssigneeId(searchKey, user.getUserId(), flowDefinitionId, moduleId, type);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }

    /**
     * 智能办公：待办。
     * @param type 0:个人待办，1:公办待办
     */
    @RequestMapping("/waitDealIndex")
    public ModelAndView waitDealIndex(Integer type, Integer openUrlType) {
        // Types 0 and 1 set title and icon for the personal or shared to-do list; any other value
        // leaves both unset.
        ModelAndView mv = new ModelAndView("general/flow/waitDealIndex");
        if (type == 0) {
            mv.addObject("title", "个人待办");
            mv.addObject("icon", "fa-user-circle-o");
        }
        if (type == 1) {
            mv.addObject("title", "公办待办");
            mv.addObject("icon", "fa-users");
        }
        mv.addObject("type", type);
        mv.addObject("openUrlType", openUrlType);
        return mv;
    }

    /**
     * 获取所有待办列表
     *
     * @return
     */
    @RequestMapping("/getWaitDealList")
    @RequiresUser
    @ResponseBody
    public Object getWaitDealList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId, Integer type) {
        // Pages the caller's to-do tasks for the given type from the engine, with page 0 becoming
        // 1 and rows 0 becoming 6, and counts them with the same filters.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        TaskService taskService = ProcessEngineContext.getInstance().getTaskService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(6);
        }
        List<PendingTaskVO> data = taskService.getWaitDealTaskListByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, type);
        int count = taskService.getWaitDealTasksCountByAssigneeUserId(searchKey, user.getUserId(), flowDefinitionId, moduleId, type);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }

    /**
     * 智能办公：已办待阅。
     *
     * @return
     */
    @RequestMapping("/doneDealAndReadIndex")
    public ModelAndView doneDealAndReadIndex(Integer openUrlType) {
        // Only returns the combined done and read view, passing openUrlType through.
        ModelAndView mv = new ModelAndView("general/flow/doneDealAndReadIndex");
        mv.addObject("openUrlType", openUrlType);
        return mv;
    }

    /**
     * 智能办公：已办。
     *
     * @return
     */
    @RequestMapping("/doneDealIndex")
    public ModelAndView doneDealIndex(Integer type, Integer openUrlType) {
        // Types 0 and 1 set title and icon for personal or shared done work; other values leave
        // both unset.
        ModelAndView mv = new ModelAndView("general/flow/doneDealIndex");
        mv.addObject("type", type);
        mv.addObject("openUrlType", openUrlType);
        if (type == 0) {
            mv.addObject("title", "个人已办");
            mv.addObject("icon", "fa-user-circle-o");
        }
        if (type == 1) {
            mv.addObject("title", "公办已办");
            mv.addObject("icon", "fa-users");
        }
        return mv;
    }

    /**
     * 获取所有已办列表
     *
     * @return
     */
    @RequestMapping("/getDoneDealList")
    @RequiresUser
    @ResponseBody
    public Object getDoneDealList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId, Integer type) {
        // Pages the caller's handled history tasks for the given type, with page 0 becoming 1 and
        // rows 0 becoming 6, and counts them with the same filters.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        HistoryService historyService = ProcessEngineContext.getInstance().getHistoryService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(6);
        }
        List<PendingTaskVO> data = historyService.getDoneDealHistoryTasksByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, type);
        int count = historyService.getDoneDealHistoryTasksCountByAssigneeId(searchKey, user.getUserId(), flowDefinitionId, moduleId, type);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }


    /**
     * 智能办公：待阅。
     * @param type 0:个人待阅，1:公办待阅
     */
    @RequestMapping("/waitReadIndex")
    public ModelAndView waitReadIndex(Integer type, Integer openUrlType) {
        // Types 0 and 1 set title and icon for the personal or shared to-read list; other values
        // leave both unset.
        ModelAndView mv = new ModelAndView("general/flow/waitReadIndex");
        mv.addObject("type", type);
        mv.addObject("openUrlType", openUrlType);
        if (type == 0) {
            mv.addObject("title", "个人待阅");
            mv.addObject("icon", "fa-user-circle-o");
        }
        if (type == 1) {
            mv.addObject("title", "公办待阅");
            mv.addObject("icon", "fa-users");
        }
        return mv;
    }

    /**
     * 获取所有待阅列表
     *
     * @return
     */
    @RequestMapping("/getWaitReadList")
    @RequiresUser
    @ResponseBody
    public Object getWaitReadList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId, Integer type) {
        // Pages the caller's unread circulation tasks for the given type, with page 0 becoming 1
        // and rows 0 becoming 6, and counts them with the same filters.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        HistoryService historyService = ProcessEngineContext.getInstance().getHistoryService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(6);
        }
        List<PendingTaskVO> data = historyService.getWaitReadTasksByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, type);
        int count = historyService.getWaitReadTasksCountByAssigneeId(searchKey, user.getUserId(), flowDefinitionId, moduleId, type);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }

    /**
     * 完成阅读
     * @param historyTaskIdList 阅读任务历史Id列表
     * @return
     */
    @RequestMapping("/finishRead")
    @RequiresUser
    @ResponseBody
    public Object finishRead(@RequestBody List<Long> historyTaskIdList) {
        // Marks each listed read record as read by the caller: claim user set to the caller,
        // circulate state 1, claim and end time now, record type "已阅" and comment "-".
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        try {
            // Each record is saved in its own call inside the loop; an exception stops the loop
            // and is returned as an error response with success false.
            for (Long historyTaskId : historyTaskIdList) {
                FlowHistoryTask flowHistoryTask = flowHistoryTaskService.getById(historyTaskId);
                flowHistoryTask.setClaimUserId(user.getUserId());
                flowHistoryTask.setClaimUserName(user.getTrueName());
                flowHistoryTask.setCirculateState(1);
                flowHistoryTask.setClaimTime(new Date());
                flowHistoryTask.setEndTime(new Date());
                flowHistoryTask.setRecordType("已阅");
                flowHistoryTask.setApprovalComment("-");
                flowHistoryTaskService.saveOrUpdate(flowHistoryTask);
            }
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()), false);
        }
    }

    /**
     * 根据父任务id获取阅读任务列表
     * @param parentTaskId
     * @return
     */
    @RequestMapping("/getReadTasksByParentId")
    @RequiresUser
    @ResponseBody
    public Object getReadTasksByParentId(Long parentTaskId, PagedSortedAndFilteredInputDto pageInput) {
        // Only the search text of pageInput is used; the list is returned whole, without paging.
        HistoryService historyService = ProcessEngineContext.getInstance().getHistoryService();
        List<FlowHistoryTask> list = historyService.getReadTasksByParentId(parentTaskId, pageInput.getSearchText());
        return list;
    }
    /**
     * 根据父任务id增加读者
     * @param parentTaskId
     * @return
     */
    @RequestMapping("/addReadUser")
    @RequiresUser
    @ResponseBody
    public Object addReadUser(Long parentTaskId, @RequestBody List<User> userList) {
        // Adds readers under a parent task. The parent record is loaded once and reused as a
        // template: it is given the parent id, the caller as owner, record type "待阅", circulate
        // state 0, an empty comment and a start time of now.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        try {
            String repeatUserNames = "";
            FlowHistoryTask flowHistoryTask = flowHistoryTaskService.getById(parentTaskId);
            flowHistoryTask.setAssigneeType(0);
            flowHistoryTask.setParentTaskId(parentTaskId);
            flowHistoryTask.setOwnerUserId(user.getUserId());
            flowHistoryTask.setOwnerUserName(user.getTrueName());
            flowHistoryTask.setRecordType("待阅");
            flowHistoryTask.setCirculateState(0);
            flowHistoryTask.setApprovalComment("");
            flowHistoryTask.setStartTime(new Date());
            // A reader who already has a record with this parent id is collected by name instead
            // of saved. Otherwise the reused object gets a fresh id from IdGenerater and this
            // reader as assignee before saving, so its fields are overwritten for each reader.
            for (User reader : userList) {
                QueryWrapper<FlowHistoryTask> query = new QueryWrapper<>();
                query.eq("parent_task_id", parentTaskId).eq("assignee_user_id", reader.getUserId());
                if (flowHistoryTaskService.list(query).size() > 0) {
                    repeatUserNames += reader.getTrueName() + ",";
                } else {
                    flowHistoryTask.setHistoryTaskId(IdGenerater.getId());
                    flowHistoryTask.setAssigneeUserId(reader.getUserId());
                    flowHistoryTask.setAssigneeUserName(reader.getTrueName());
                    flowHistoryTaskService.saveOrUpdate(flowHistoryTask);
                }
            }
            // Cuts the trailing comma, so "A,B," becomes "A,B".
            if (StringUtils.isNotEmpty(repeatUserNames)) {
                repeatUserNames = repeatUserNames.substring(0, repeatUserNames.length() - 1);
            }
            // Readers who were not duplicates have already been saved, so a mixed list such as A
            // new and B repeated stores A and still returns an error that names B.
            if (StringUtils.isNotEmpty(repeatUserNames)) {
                return new AjaxResponse(new ErrorInfo("用户\"" + repeatUserNames + "\"已传阅过，不能重复传阅！"), false);
            } else {
                return new AjaxResponse(true);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()), false);
        }
    }


    /**
     * 删除阅读者
     * @param historyTaskId
     * @return
     */
    @RequestMapping("/deleteReadUser")
    @RequiresUser
    @ResponseBody
    public Object deleteReadUser(Long historyTaskId) {
        // Deletes one read record; only records that have a parent task id and whose owner is the
        // caller can be removed, and any other record, or an unknown id, gets a "no right" error.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        try {
            FlowHistoryTask flowHistoryTask = flowHistoryTaskService.getById(historyTaskId);
            if (flowHistoryTask == null || flowHistoryTask.getParentTaskId() == null
                    || !user.getUserId().equals(flowHistoryTask.getOwnerUserId())) {
                return new AjaxResponse(new ErrorInfo("无权删除该阅读者！"), false);
            }
            flowHistoryTaskService.removeById(historyTaskId);
            return new AjaxResponse(true);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            return new AjaxResponse(new ErrorInfo(ex.getMessage()), false);
        }
    }

    /**
     * 智能办公：已阅。
     * @param type 0:个人已阅，1:公办已阅
     */
    @RequestMapping("/doneReadIndex")
    public ModelAndView doneReadIndex(Integer type, Integer openUrlType) {
        // Types 0 and 1 set title and icon for personal or shared read items; other values leave
        // both unset.
        ModelAndView mv = new ModelAndView("general/flow/doneReadIndex");
        mv.addObject("type", type);
        mv.addObject("openUrlType", openUrlType);
        if (type == 0) {
            mv.addObject("title", "个人已阅");
            mv.addObject("icon", "fa-user-circle-o");
        }
        if (type == 1) {
            mv.addObject("title", "公办已阅");
            mv.addObject("icon", "fa-users");
        }
        return mv;
    }

    /**
     * 获取所有已阅列表
     *
     * @return
     */
    @RequestMapping("/getDoneReadList")
    @RequiresUser
    @ResponseBody
    public Object getDoneReadList(String searchKey, PagedSortedAndFilteredInputDto pageInput, Long flowDefinitionId, Long moduleId, Integer type) {
        // Pages the caller's read circulation tasks for the given type, with page 0 becoming 1 and
        // rows 0 becoming 6, and counts them with the same filters.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        HistoryService historyService = ProcessEngineContext.getInstance().getHistoryService();
        if (pageInput.getPage() == 0) {
            pageInput.setPage(1);
        }
        if (pageInput.getRows() == 0) {
            pageInput.setRows(6);
        }
        List<PendingTaskVO> data = historyService.getDoneReadTasksByAssigneeId(searchKey, user.getUserId(), pageInput.getRows(), pageInput.getPage(), flowDefinitionId, moduleId, type);
        int count = historyService.getDoneReadTasksCountByAssigneeId(searchKey, user.getUserId(), flowDefinitionId, moduleId, type);
        DataTableVO<PendingTaskVO> result = new DataTableVO<>(count, data);
        return result;
    }


}
