/*
 * Creates and staffs a runtime task when an execution reaches a user-task node, and lets the
 * execution leave the node only once that node's tasks are deleted. execute resolves handlers
 * through getTaskAssignments and sorts them into one direct assignee or a set of candidate users
 * and groups, depending on the node type. It then inserts the task, writes identity links and
 * notifications through handleAssignments, records copy recipients through circulateToObject,
 * moves the execution's current activity to this node and fires the task-created listeners.
 * getTaskAssignments combines up to five sources into AssigneeDto entries: explicitly chosen
 * next-task users, organization settings, form field values, relationship keywords resolved by
 * getRelationShipInfo, and a Nashorn script run by getFormulaInfo. Ids travel as comma-separated
 * strings in which each entry may carry a "type|id" prefix, where type 0 is a user, 1 a
 * department, 2 a group and 3 a role.
 */
package com.selvetec.wcp.engine.flow.behaivor;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.KeywordUtils;
import com.selvetec.wcp.common.MailServerUtils;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.data.entity.management.Message;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.GroupUserVO;
import com.selvetec.wcp.data.vo.management.RoleUserVO;
import com.selvetec.wcp.engine.flow.FlowException;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.delegate.DelegateExecution;
import com.selvetec.wcp.engine.flow.ext.SmsNotifyContext;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.engine.flow.util.ListenerNotificationHelper;
import com.selvetec.wcp.engine.flow.util.SmsNotifyHelper;
import com.selvetec.wcp.service.management.DeptService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeExecutionService;
import com.selvetec.wcp.service.management.FlowRuntimeIdentityLinkService;
import com.selvetec.wcp.service.management.FlowRuntimeTaskService;
import com.selvetec.wcp.service.management.GroupService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.service.management.MessageService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.flow.AssigneeDto;
import com.selvetec.wcp.web.model.flow.NextTaskDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleScriptContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Behavior bound to a single UserTask model. That model supplies the node type, the deal and copy
 * assignment sources, the auto-expansion flag and the three notification flags that the instance
 * methods read.
 */
public class UserTaskActivityBehavior extends AbstractActivityBehavior {

    private static final Logger logger = LoggerFactory.getLogger(UserTaskActivityBehavior.class);
    private static final long serialVersionUID = 1L;
    /**
     * Node definition passed in by the constructor. execute, handleAssignments and trigger read
     * their configuration from it.
     */
    protected UserTask userTask;

    /**
     * Only stores the model and does no validation, so a null model fails only later, when execute
     * dereferences it.
     */
    public UserTaskActivityBehavior(UserTask userTask) {
        this.userTask = userTask;
    }

    /**
     * Entry point when an execution arrives at this node. It builds and persists one
     * FlowRuntimeTask and leaves the execution waiting until trigger is called.
     */
    @Override
    public void execute(DelegateExecution execution) throws Exception {
        // The task service comes from the engine context singleton rather than by injection,
        // because this behavior is created per model and is not a managed bean.
        FlowRuntimeTaskService flowRuntimeTaskService = ProcessEngineContext.getInstance().getFlowRuntimeTaskService();

        FlowRuntimeTask task = new FlowRuntimeTask();
        // The delegate is cast to FlowRuntimeExecution here and in the following steps, so any
        // other DelegateExecution implementation fails with ClassCastException.
        task.setExecution((FlowRuntimeExecution) execution);
        task.setTaskDefinitionId(userTask.getId());
        task.setTaskName(userTask.getName());
        task.setCreateTime(new Date());

        //解析需要存入的人员(结点类型：0主办 1协办 2传阅 3知会 逻辑不同)
        Long assigneeUserId = null;
        // Stays empty, and assigneeUserId stays null, unless a user entry is chosen as the direct
        // assignee. handleAssignments skips the direct-assignee branch in that case.
        String assigneeUserName = "";
        //办理人
        Map<Long, String> candidateUsers = new LinkedHashMap<>();
        //办理组
        Map<Long, String> candidateGroups = new LinkedHashMap<>();
        //办理人信息（包含类型）
        List<AssigneeDto> dealUserList = getTaskAssignments(userTask, (FlowRuntimeExecution) execution);
        // With no resolved handlers both maps stay empty and no assignee is set. The task is still
        // inserted, with assignee type 0.
        if (dealUserList.size() > 0) {
            // Node types other than 0 to 3 match no case and leave the task without an assignee or
            // candidates.
            switch (userTask.getNodeType()) {
                // Cases 0, 2 and 3 share one body and use only the first resolved entry. For
                // example, a list of [user 5, dept 8] makes user 5 the assignee, and dept 8 is
                // dropped.
                case 0://主办：只能一个人【第一个用户为办理人】
                case 2://传阅
                case 3: {//知会
                    AssigneeDto assigneeDto = dealUserList.get(0);
                    // Type 0 is a user and becomes the direct assignee. Any other type
                    // (department, group or role) goes into candidateGroups, keyed by its numeric
                    // id alone.
                    if (assigneeDto.getAssigneeType() == 0) {
                        assigneeUserId = assigneeDto.getId();
                        assigneeUserName = assigneeDto.getName();
                    } else {
                        candidateGroups.put(assigneeDto.getId(), assigneeDto.getName());
                    }
                }
                break;
                case 1://协办：可多个
                {
                    // A single handler is treated exactly like the main-handler case, so a
                    // one-person co-handling node produces a directly assigned task.
                    if (dealUserList.size() == 1)
                    {
                        AssigneeDto assigneeDto = dealUserList.get(0);
                        if (assigneeDto.getAssigneeType() == 0) {
                            assigneeUserId = assigneeDto.getId();
                            assigneeUserName = assigneeDto.getName();
                        } else {
                            candidateGroups.put(assigneeDto.getId(), assigneeDto.getName());
                        }
                    }
                    else {//办理人为多个时会签
                        // Two or more handlers produce a countersign task. Users become candidate
                        // users and every non-user entry becomes a candidate group. The
                        // LinkedHashMap keeps resolution order, and a repeated id keeps only the
                        // last name seen.
                        for (int i = 0; i < dealUserList.size(); i++) {
                            AssigneeDto assigneeDto = dealUserList.get(i);
                            if (assigneeDto.getAssigneeType() == 0) {
                                candidateUsers.put(assigneeDto.getId(), assigneeDto.getName());
                            } else {
                                candidateGroups.put(assigneeDto.getId(), assigneeDto.getName());
                            }
                        }
                    }
                }
                break;
            }

        }

        //设置任务类型（用户、组）
        if (candidateGroups.size() > 0) {
            task.setAssigneeType(2);//组
        } else {//用户
            task.setAssigneeType(0);
        }
        //插入主数据
        flowRuntimeTaskService.insert(task, (FlowRuntimeExecution) execution);

        // Receives the split computed above. At most one of the direct-assignee path and the
        // candidate-user path is filled in a single run, while groups can accompany either.
        handleAssignments(assigneeUserId, assigneeUserName, candidateUsers, candidateGroups, task, execution);
        //流转数据
        List<AssigneeDto> circulateAssigneeList = getTaskAssignments(userTask, (FlowRuntimeExecution) execution, 1);
        circulateToObject(task, circulateAssigneeList);

        //设置节点
        FlowRuntimeExecutionService flowRuntimeExecutionService = ProcessEngineContext.getInstance().getFlowRuntimeExecutionService();
        // A fresh object carrying only the execution id and this node's id and name is saved,
        // which records this node as the execution's current activity.
        FlowRuntimeExecution flowRuntimeExecution = new FlowRuntimeExecution();
        flowRuntimeExecution.setExecutionId(((FlowRuntimeExecution) execution).getExecutionId());
        flowRuntimeExecution.setActivityId(task.getTaskDefinitionId());
        flowRuntimeExecution.setActivityName(task.getTaskName());
        // Runs after the task and its links exist, so the execution points at this node only once
        // its task is in place.
        flowRuntimeExecutionService.saveOrUpdate(flowRuntimeExecution);

        //执行任务创建完成的监听器
        ListenerNotificationHelper.executeTaskListeners(task, 1);
    }

    //流转
    public static void circulateToObject(FlowRuntimeTask task, List<AssigneeDto> circulateAssigneeList) {
        //传阅记入节点历史
        FlowHistoryTaskService flowHistoryTaskService = ProcessEngineContext.getInstance().getFlowHistoryTaskService();
        // Each copy recipient gets at most one circulation history row per process instance. The
        // lookup matches on recipient id, recipient type, process instance and the circulation
        // flag, regardless of the row's state.
        for (AssigneeDto assigneeDto : circulateAssigneeList) {
            QueryWrapper<FlowHistoryTask> queryWrapper = new QueryWrapper<>();
            // The column names here must match the sys_flow_history_task table mapping. The
            // assignee type is included, so a user and a department with the same numeric id are
            // tracked separately.
            queryWrapper.eq("assignee_user_Id", assigneeDto.getId())
                    .eq("assignee_type", assigneeDto.getAssigneeType())
                    .eq("process_instance_id", task.getProcessInstanceId())
                    .eq("is_circulate", 1);
            // An empty result means this recipient has not yet been copied on this process
            // instance.
            List<FlowHistoryTask> flowHistoryTask = flowHistoryTaskService.list(queryWrapper);
            String ssql = "select * from sys_flow_history_task from where assignee_user_Id=" + assigneeDto.getId() + " and assignee_type=" + assigneeDto.getAssigneeType() + " and process_instance_id=" + task.getProcessInstanceId() + " and is_circulate=1";
            // If a matching row already exists, nothing is written, so re-entering the node does
            // not duplicate copy entries.
            if (flowHistoryTask.size() == 0) {
                FlowHistoryTask historyTask = new FlowHistoryTask();
                // The history id comes from IdGenerater instead of the database, so the row is
                // complete before save.
                historyTask.setHistoryTaskId(IdGenerater.getId());
                historyTask.setProcessInstanceId(task.getProcessInstanceId());
                historyTask.setExecutionId(task.getExecutionId());
                historyTask.setAssigneeUserId(assigneeDto.getId());
                historyTask.setAssigneeUserName(assigneeDto.getName());
                historyTask.setAssigneeType(assigneeDto.getAssigneeType());
                // State 0 is the starting state of a copy entry. No end time is set, because the
                // row stays open until the recipient acts on it.
                historyTask.setCirculateState(0);//未处理
                historyTask.setStartTime(new Date());
                historyTask.setTaskName(task.getTaskName());
                historyTask.setCirculate(true);
                // The record type and action name are fixed Chinese labels shown in history views.
                // They are the same for every copy entry.
                historyTask.setRecordType("待阅");
                historyTask.setActionName("提交->传阅");

                flowHistoryTaskService.save(historyTask);
            }
        }
    }

    /**
     * 人员指派处理
     */
    protected void handleAssignments(Long assigneeUserId, String assigneeUserName, Map<Long, String> candidateUsers, Map<Long, String> candidateGroups, FlowRuntimeTask task, DelegateExecution execution) {
        // Both services are fetched up front. The identity-link service serves users and groups,
        // and the history service is used only for the single-group case.
        FlowRuntimeIdentityLinkService flowRuntimeIdentityLinkService = ProcessEngineContext.getInstance().getFlowRuntimeIdentityLinkService();
        FlowHistoryTaskService flowHistoryTaskService = ProcessEngineContext.getInstance().getFlowHistoryTaskService();

        // The direct path first changes the task's assignee through the task service. It then
        // sends each notification channel whose flag equals exactly 1.
        if (assigneeUserId != null) {
            ProcessEngineContext.getInstance().getFlowRuntimeTaskService().changeTaskAssignee(task, assigneeUserId, assigneeUserName);
            //消息、邮件、短信

            if (userTask.getSendMessageBySysMsg() == 1) {
                SendSysMessage(assigneeUserId, assigneeUserName, task);
            }
            // Email and SMS for the direct assignee use the single-user overloads. The email
            // overload does nothing when the user has no address.
            if (userTask.getSendMessageByEmail() == 1) {
                SendEmailMessage(assigneeUserId, task);
            }
            if (userTask.getSendMessageBySMS() == 1) {
                SendSMSMessage(assigneeUserId, assigneeUserName, task);
            }



        }

        // Each candidate user gets a user identity link of kind "assignee" and, if enabled, its
        // own system message. Email and SMS go out once for the whole map through the batch
        // overloads.
        if (candidateUsers.size() > 0) {
            for (Long userId : candidateUsers.keySet()) {
                flowRuntimeIdentityLinkService.addUserIdentityLink(task, candidateUsers.get(userId), userId, "assignee");
                if (userTask.getSendMessageBySysMsg() == 1) {
                    SendSysMessage(userId, candidateUsers.get(userId), task);
                }
            }
            if (userTask.getSendMessageByEmail() == 1) {
                SendEmailMessage(candidateUsers, task);
            }
            if (userTask.getSendMessageBySMS() == 1) {
                SendSMSMessage(candidateUsers, task);
            }
        }
        // Every non-user entry, whether it is a department, group or role, is linked as a group
        // identity link with a null user id and the entry's id as the group id.
        if (candidateGroups.size() > 0) {
            for (Long groupId : candidateGroups.keySet()) {
                flowRuntimeIdentityLinkService.addIdentityLink(task, candidateGroups.get(groupId), null, groupId, "assignee");

                // 办理组只有一个时，将办理人信息改为该组
                if (candidateGroups.size() == 1) {
                    // Only when exactly one group candidate exists does the history record the
                    // assignee change to that group's id and name. With two or more groups, no
                    // assignee change is recorded.
                    flowHistoryTaskService.recordTaskAssigneeChange(task.getTaskId(), groupId, candidateGroups.get(groupId));
                }


                if (userTask.getSendMessageBySysMsg() == 1) {
                }
            }

        }
    }

    //消息通知
    public static void SendSysMessage(Long userId, String userName, FlowRuntimeTask task) {
        // The service is looked up by bean name, so it depends on the Spring bean being registered
        // as "messageServiceImpl".
        MessageService messageService = (MessageService) SpringContextUtil.getBean("messageServiceImpl");
        Message message = new Message();
        // Sender id 0 and a fixed name mark the message as sent by the system rather than by a
        // user.
        message.setSendUserId(0l);
        message.setSendUser("系统");
        message.setReceiveUser(userName);
        message.setReceiveUserId(userId);
        message.setSendTime(new Date());
        // The process instance supplies the document id, module, flow definition and base view
        // URL, so the message can open the business form.
        FlowRuntimeExecution processInstance = task.getProcessInstance();
        message.setDocId(processInstance.getKeyId());
        message.setModuleId(processInstance.getModuleId());
        message.setFlowDefinitionId(processInstance.getFlowDefinitionId());
        String url = processInstance.getBusinessViewUrl();
        // Appends taskId with the right separator. For example, "form/view?id=7" becomes
        // "form/view?id=7&taskId=42", and "form/view" becomes "form/view?taskId=42".
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "taskId=" + task.getTaskId();
        message.setUrl(url);
        // The message body is a fixed Chinese notice that embeds the execution name.
        String content = "您有一条名为“" + processInstance.getExecutionName() + "”的流程需要办理，请及时处理！";
        message.setMessageContent(content);
        // Open type 0 and isRead 0 store the message as a new, unread notice.
        message.setOpenType(0);
        message.setIsRead(0);
        // A new Message has no id, so saveOrUpdate stores one row per call. Each recipient
        // therefore gets a separate message.
        messageService.saveOrUpdate(message);

    }

    /**
     * Sends one HTML mail addressed to every candidate that has an email address. The link in the
     * mail is built from the current web request.
     */
    public static void SendEmailMessage(Map<Long, String> candidateUsers, FlowRuntimeTask task) {
        UserService userService = (UserService) SpringContextUtil.getBean("userServiceImpl");

        List<String> toList = new ArrayList<>();
        // Reads the servlet request bound to the current thread through Spring's
        // RequestContextHolder. Called from a thread without a bound request, getRequestAttributes
        // returns null and this line throws.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        String requestBaseUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
        if (!requestBaseUrl.endsWith("/")) {
            requestBaseUrl += "/";
        }
        FlowRuntimeExecution processInstance = task.getProcessInstance();
        String url = processInstance.getBusinessViewUrl();
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "taskId=" + task.getTaskId();
        // The full link is HTML-escaped before being placed in the href, so characters such as &
        // in the query string are encoded for the HTML body.
        String goHref = "<a href=\"" + StringEscapeUtils.escapeHtml(requestBaseUrl + url) + "\" target=\"_blank\">前往处理>></a>";
        for (Long userId : candidateUsers.keySet()) {
            // One user lookup per candidate.
            User userBean = userService.getUserById(userId);
            // Null or empty addresses are skipped. Kept addresses are trimmed before being added
            // to the recipient list.
            if (!"".equals(StringUtil.nullToEmpty(userBean.getEmail()))) {
                toList.add(userBean.getEmail().trim());
            }

        }
        String content = "您有一条名为“" + processInstance.getExecutionName() + "”的流程需要办理，请及时处理！";
        // The unescaped notice is the first argument, and the escaped notice followed by the link
        // is the second. The recipient list is passed even when it is empty.
        MailServerUtils.sendMail(content, StringEscapeUtils.escapeHtml(content) + goHref, toList, null, null, true);
    }

    /**
     * Single-user variant. The request and URL are only built when the user has a non-empty email
     * address, so users without one cause no request access at all.
     */
    public static void SendEmailMessage(Long userId, FlowRuntimeTask task) {
        UserService userService = (UserService) SpringContextUtil.getBean("userServiceImpl");
        User userBean = userService.getUserById(userId);
        if (!"".equals(StringUtil.nullToEmpty(userBean.getEmail()))) {
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

            String requestBaseUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
            if (!requestBaseUrl.endsWith("/")) {
                requestBaseUrl += "/";
            }
            FlowRuntimeExecution processInstance = task.getProcessInstance();
            String url = processInstance.getBusinessViewUrl();
            if (url.contains("?")) {
                url += "&";
            } else {
                url += "?";
            }
            url += "taskId=" + task.getTaskId();
            List<String> toList = new ArrayList<>();
            // The recipient list always holds exactly one trimmed address here.
            toList.add(userBean.getEmail().trim());
            String goHref = "<a href=\"" + StringEscapeUtils.escapeHtml(requestBaseUrl + url) + "\" target=\"_blank\">前往处理>></a>";


            String content = "您有一条名为“" + processInstance.getExecutionName() + "”的流程需要办理，请及时处理！";
            MailServerUtils.sendMail(content, StringEscapeUtils.escapeHtml(content) + goHref, toList, null, null, true);
        }
    }

    /**
     * The SMS path builds the absolute task URL once and hands the candidate map, task and user
     * service to SmsNotifyHelper. That helper builds the per-user contexts and sends them.
     */
    public static void SendSMSMessage(Map<Long, String> candidateUsers, FlowRuntimeTask task) {
        UserService userService = (UserService) SpringContextUtil.getBean("userServiceImpl");
        String businessUrl = buildBusinessUrl(task);
        List<SmsNotifyContext> contexts = SmsNotifyHelper.buildContexts(candidateUsers, task, userService, businessUrl);
        SmsNotifyHelper.notify(contexts);
    }

    /**
     * Wraps the single user in a one-entry ordered map so the direct and candidate paths share the
     * same batch logic.
     */
    public static void SendSMSMessage(Long userId, String userName, FlowRuntimeTask task) {
        Map<Long, String> candidateUsers = new java.util.LinkedHashMap<>();
        candidateUsers.put(userId, userName);
        SendSMSMessage(candidateUsers, task);
    }

    private static String buildBusinessUrl(FlowRuntimeTask task) {
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        String requestBaseUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
        if (!requestBaseUrl.endsWith("/")) {
            requestBaseUrl += "/";
        }
        FlowRuntimeExecution processInstance = task.getProcessInstance();
        String url = processInstance.getBusinessViewUrl();
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }
        url += "taskId=" + task.getTaskId();
        return requestBaseUrl + url;
    }

    /**
     * 获取节点办理人
     *
     * @throws LicenseException
     */
    public static List<AssigneeDto> getTaskAssignments(UserTask userTask, FlowRuntimeExecution execution) throws LicenseException {
        // Shortcut for assignment type 0, which means the deal handlers rather than the copy
        // recipients.
        return getTaskAssignments(userTask, execution, 0);
    }

    /**
     * Collects handlers into one list in source order: organization, form fields, relationship
     * keywords and then the formula. No duplicates are removed across sources.
     */
    public static List<AssigneeDto> getTaskAssignments(UserTask userTask, FlowRuntimeExecution execution, int assignmentType) throws LicenseException {
        List<AssigneeDto> ret = new ArrayList<>();
        SystemConfig config = SystemConfig.getInstance();
        UserService userService = ProcessEngineContext.getInstance().getUserService();
        GroupService groupService = ProcessEngineContext.getInstance().getGroupService();
        GroupUserService groupUserService = ProcessEngineContext.getInstance().getGroupUserService();
        DeptService deptService = ProcessEngineContext.getInstance().getDeptService();
        RoleService roleService = ProcessEngineContext.getInstance().getRoleService();
        RoleUserService roleUserService = ProcessEngineContext.getInstance().getRoleUserService();

        // The next-task override applies only to deal handlers. It does not apply to copy
        // recipients.
        if (assignmentType == 0) {
            //设置过后续节点
            if (execution.getNextTasks() != null && execution.getNextTasks().containsKey(userTask.getId())) {
                // An earlier step may have put a NextTaskDto for this node id on the execution. If
                // it holds non-empty userIds, those ids are returned immediately and every other
                // source and the auto-expansion are skipped.
                NextTaskDto nextTaskInfo = execution.getNextTasks().get(userTask.getId());

                if (nextTaskInfo.getUserIds() != null && !nextTaskInfo.getUserIds().equals("")) {
                    // Ids and names are parallel comma lists. addAssigneeToDto reads nameArr at
                    // the same index as each id, so the name list needs at least as many entries
                    // as the id list.
                    String[] idArr = nextTaskInfo.getUserIds().split(",");
                    String[] nameArr = nextTaskInfo.getUserNames().split(",");
                    addAssigneeToDto(idArr, nameArr, ret);
                    return ret;
                }
            }
        }
        String idFromOrganization = "";
        String nameFromOrganization = "";
        String idFromField = "";
        String idFromRelationship = "";
        String fromFormula = "";
        // Type 0 reads the deal configuration. Any other value reads the cc configuration, so both
        // paths resolve the same five kinds of source.
        if (assignmentType == 0) {
            idFromOrganization = userTask.getDealIdFromOrganization();
            nameFromOrganization = userTask.getDealNameFromOrganization();
            idFromField = userTask.getDealIdFromField();
            idFromRelationship = userTask.getDealIdFromRelationship();
            fromFormula = userTask.getDealFromFormula();
        } else {
            idFromOrganization = userTask.getCcIdFromOrganization();
            nameFromOrganization = userTask.getCcNameFromOrganization();
            idFromField = userTask.getCcIdFromField();
            idFromRelationship = userTask.getCcIdFromRelationship();
            fromFormula = userTask.getCcFromFormula();
        }

        // Organization settings hold parallel id and name lists, which may carry "type|id"
        // prefixes chosen in the designer.
        if (!StringUtils.isEmpty(idFromOrganization)) {

            String[] idArr = idFromOrganization.split(",");
            String[] nameArr = nameFromOrganization.split(",");
            addAssigneeToDto(idArr, nameArr, ret);

        }

        //字段中的部门，留给关系配置处理
        List<String> fieldDepts = new ArrayList<String>();
        // Each configured field name is looked up as a process variable. A non-empty value is
        // split on commas into ids, each optionally prefixed with a type.
        if (!StringUtils.isEmpty(idFromField)) {

            String[] fieldArr = idFromField.split(",");
            for (String field : fieldArr) {
                Object obj = execution.getVariable(field);
                if (obj != null && !obj.toString().equals("")) {
                    String[] idArr = obj.toString().split(",");
                    for (String id : idArr) {
                        try {
                            // Type defaults to 0 (user) when an id carries no prefix.
                            int idType = 0;
                            if (id.contains("|")) {
                                String[] idPart = id.split("\\|");
                                // "3|15" becomes type 3 with id 15. A value with another number of
                                // parts, such as "a|b|c", keeps type 0 and the whole string, so
                                // parsing it as a Long fails and the catch below logs it.
                                if (idPart.length == 2) {
                                    idType = Integer.parseInt(idPart[0]);
                                    id = idPart[1];
                                }
                            }
                            // A user found by id is added with its real name. When user
                            // classification is enabled, the name also gets the user's security
                            // label appended.
                            if (idType == 0) {
                                User user = userService.getUserById(Long.parseLong(id));
                                if (user != null) {
                                    AssigneeDto assignee = new AssigneeDto();
                                    assignee.setId(user.getUserId());
                                    if (config.getEnableUserClassification()) {
                                        assignee.setName(user.getTrueName() + KeywordUtils.getSecurityNameByUserId(user.getUserId()));
                                    } else {
                                        assignee.setName(user.getTrueName());
                                    }

                                    ret.add(assignee);
                                }
                            } else if (idType == 1) {
                                // If the relationship configuration contains
                                // "RELATIONGROUP|FIELD_DEPT", department ids from fields are not
                                // added as departments. They are kept for getRelationShipInfo,
                                // which turns them into group entries.
                                if (!StringUtils.isEmpty(idFromRelationship) && idFromRelationship.contains("RELATIONGROUP|FIELD_DEPT")) {
                                    fieldDepts.add(id);
                                } else {
                                    // Department, group and role entries carry types 1, 2 and 3. A
                                    // missing department or group is skipped silently.
                                    Dept dept = deptService.getById(Long.parseLong(id));
                                    if (dept != null) {
                                        AssigneeDto assignee = new AssigneeDto();
                                        assignee.setId(dept.getDeptId());
                                        assignee.setAssigneeType(1);
                                        assignee.setName(dept.getDeptName());
                                        ret.add(assignee);
                                    }
                                }
                            } else if (idType == 2) {
                                Group group = groupService.getById(Long.parseLong(id));
                                if (group != null) {
                                    AssigneeDto assignee = new AssigneeDto();
                                    assignee.setId(group.getGroupId());
                                    assignee.setAssigneeType(2);
                                    assignee.setName(group.getGroupName());
                                    ret.add(assignee);
                                }
                            } else if (idType == 3) {
                                Role role = roleService.getById(Long.parseLong(id));
                                AssigneeDto assignee = new AssigneeDto();
                                assignee.setId(role.getRoleId());
                                assignee.setAssigneeType(3);
                                assignee.setName(role.getRoleName());
                                ret.add(assignee);
                            }
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), ex);
                        }
                    }
                }

            }
        }
        // Relationship keywords are split on commas. getRelationShipInfo returns parallel id and
        // name strings, and an empty id string means no handler was found.
        if (!StringUtils.isEmpty(idFromRelationship)) {
            String relationShipStr = idFromRelationship;
            String[] relationShipArr = relationShipStr.split(",");
            String[] dealUserInfo = getRelationShipInfo(relationShipArr, execution, fieldDepts);
            if (!dealUserInfo[0].equals("")) {

                String[] idArr = dealUserInfo[0].split(",");
                String[] nameArr = dealUserInfo[1].split(",");
                addAssigneeToDto(idArr, nameArr, ret);
            }
        }
        // The script result must be a String array of ids and names. A failed script yields empty
        // strings, so nothing is added.
        if (!StringUtils.isEmpty(fromFormula)) {
            String formula = fromFormula;
            String[] dealUserInfo = getFormulaInfo(formula, execution);
            if (!dealUserInfo[0].equals("")) {

                String[] idArr = dealUserInfo[0].split(",");
                String[] nameArr = dealUserInfo[1].split(",");
                addAssigneeToDto(idArr, nameArr, ret);
            }
        }

        // When auto-expansion is on, department, group and role entries are replaced by their
        // member users.
        if (userTask.getAutoParseToUser() == 1) {
            // The non-user entries are copied to a separate list first, so the loop does not walk
            // over the users it appends to ret.
            List<AssigneeDto> assigneeDtos = ret.stream().filter(a -> a.getAssigneeType() > 0).collect(Collectors.toList());
            if (assigneeDtos != null && assigneeDtos.size() > 0) {
                for (AssigneeDto assigneeDto : assigneeDtos) {
                    int assigneeType = assigneeDto.getAssigneeType();
                    Long id = assigneeDto.getId();
                    // Department members are selected by department code through selectUserList. A
                    // department that no longer exists adds no one.
                    if (assigneeType == 1) {
                        Dept dept = deptService.getById(id);
                        if (dept != null) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("deptCode", dept.getDeptCode());

                            List<User> userList = userService.selectUserList(map);
                            for (User user : userList) {
                                AssigneeDto assignee = new AssigneeDto();
                                assignee.setId(user.getUserId());
                                assignee.setAssigneeType(0);
                                assignee.setName(user.getTrueName());
                                ret.add(assignee);
                            }
                        }
                    } else if (assigneeType == 2) {
                        List<GroupUserVO> groupUserVOList = groupUserService.selectUserByGroupId(id);
                        for (GroupUserVO groupUserVO : groupUserVOList) {
                            AssigneeDto assignee = new AssigneeDto();
                            assignee.setId(groupUserVO.getUserId());
                            assignee.setAssigneeType(0);
                            assignee.setName(groupUserVO.getTrueName());
                            ret.add(assignee);
                        }
                    } else if (assigneeType == 3) {
                        // Role members are fetched with the two extra filters left null.
                        List<RoleUserVO> roleUserVOList = roleUserService.selectUserByRoleId(id, null, null);
                        for (RoleUserVO roleUserVO : roleUserVOList) {
                            AssigneeDto assignee = new AssigneeDto();
                            assignee.setId(roleUserVO.getUserId());
                            assignee.setAssigneeType(0);
                            assignee.setName(roleUserVO.getTrueName());
                            ret.add(assignee);
                        }
                    }
                    // The expanded entry is removed after its members are appended at the end. For
                    // example, [user 1, group 9] with members 4 and 5 becomes [user 1, user 4,
                    // user 5]. A member who was also listed directly appears twice.
                    ret.remove(assigneeDto);
                }
            }
        }
        return ret;
    }

    /**
     * Turns parallel id and name arrays into AssigneeDto entries. For example, ids "2|9,17" with
     * names "Ops,Li" give group 9 "Ops" and user 17 "Li".
     */
    private static void addAssigneeToDto(String[] idArr, String[] nameArr, List<AssigneeDto> assigneeDtos) throws LicenseException {
        SystemConfig config = SystemConfig.getInstance();
        for (int i = 0; i < idArr.length; i++) {
            AssigneeDto assignee = new AssigneeDto();
            String id = idArr[i];
            int idType = 0;
            if (id.contains("|")) {
                String[] idPart = id.split("\\|");
                if (idPart.length == 2) {
                    idType = Integer.parseInt(idPart[0]);
                    id = idPart[1];
                }
                // The type is set only when the id contains "|". A plain id leaves the DTO's own
                // default type.
                assignee.setAssigneeType(idType);
            }

            // An empty id is skipped, but the index still advances, so the following names stay
            // paired with their ids.
            if (!id.equals("")) {
                assignee.setId(Long.parseLong(id));
                // For users with classification enabled, the security label is appended only when
                // the name does not already contain it. This keeps names that passed through here
                // once from getting the label twice.
                if (idType == 0 && config.getEnableUserClassification()) {
                    String securityName = KeywordUtils.getSecurityNameByUserId(Long.parseLong(id));
                    if (!nameArr[i].contains(securityName)) {
                        assignee.setName(nameArr[i] + securityName);
                    } else {
                        assignee.setName(nameArr[i]);
                    }
                } else {
                    assignee.setName(nameArr[i]);
                }


                assigneeDtos.add(assignee);
            }
        }
    }

    /**
     * 获取关系预配置办理人信息
     */
    public static String[] getRelationShipInfo(String[] relationShipArr, FlowRuntimeExecution execution, List<String> fieldDepts) {
        UserService userService = ProcessEngineContext.getInstance().getUserService();
        DeptService deptService = ProcessEngineContext.getInstance().getDeptService();
        GroupService groupService = ProcessEngineContext.getInstance().getGroupService();

        // The process starter is resolved from the process instance. Its department, division
        // department and company department feed the START_USER keywords.
        Long startUserId = execution.getProcessInstance().getStartUserId();
        User startUser = userService.getUserById(startUserId);
        Dept startDept = startUser.getDept();
        startUser.getDeptTree();
        // 获取部门
        Dept divisionDept = startUser.getDivisionDept();
        Dept companyDept = startUser.getCompanyDept();

        // The "last user" is the user stored in the current Shiro session, meaning the person
        // whose action is advancing the flow.
        User lastUser = null;
        Dept lastDept = null;
        // Any failure here, such as no session or no user attribute, is swallowed. lastUser and
        // lastDept then keep whatever was set before the failure, and the LAST_USER keywords read
        // those values.
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            lastUser = (User) session.getAttribute("user");
            lastDept = lastUser.getDept();
            lastUser.getDeptTree();
        } catch (Exception ex) {

        }
        // ret[0] collects ids and ret[1] collects names as parallel comma lists.
        String[] ret = new String[2];
        ret[0] = "";
        ret[1] = "";

        for (int i = 0; i < relationShipArr.length; i++) {
            String relationShip = relationShipArr[i];
            // A comma is added to both lists before a keyword is processed whenever something was
            // already collected, which keeps ids and names aligned.
            if (!ret[0].equals("")) {
                ret[0] += ",";
                ret[1] += ",";
            }
            // The accepted formats are "RELATIONGROUP|relation^groupName^groupNum" or
            // "RELATIONGROUP|groupName^groupNum". For example,
            // "RELATIONGROUP|START_USER_DEPT^Audit^01" gives relation START_USER_DEPT, group name
            // Audit and number 01.
            if (relationShip.startsWith("RELATIONGROUP|")) {
                String parts[] = relationShip.replace("RELATIONGROUP|", "").split("\\^");
                String groupName = "";
                String groupNum = "";
                String relationName = "";
                if (parts.length == 3) {
                    relationName = parts[0];
                    groupName = parts[1];
                    groupNum = parts[2];
                } else {
                    groupName = parts[0];
                    groupNum = parts[1];
                }
                List<Long> deptIdList = new ArrayList<Long>();
                if (relationName != "") {
                    // The relation picks department ids. FIELD_DEPT uses the field departments
                    // deferred earlier, skipping any that cannot be parsed. START_USER_DEPT and
                    // LAST_USER_DEPT use the division id of the starter or of the session user.
                    switch (relationName) {
                        case "FIELD_DEPT":
                            for (String deptId : fieldDepts) {
                                try {
                                    deptIdList.add(Long.parseLong(deptId));
                                } catch (Exception ex) {

                                }
                            }
                            break;
                        case "START_USER_DEPT":
                            deptIdList.add(startUser.getDivisionId());
                            break;
                        case "LAST_USER_DEPT":
                            deptIdList.add(lastUser.getDivisionId());
                            break;
                    }
                }
                // For each department, the group matching that department id, group name and
                // number is looked up. Each match is emitted as a "2|groupId" entry named after
                // the department.
                for (int j = 0; j < deptIdList.size(); j++) {
                    Long deptId = deptIdList.get(j);
                    Dept dept = deptService.getById(deptId);
                    Group group = groupService.getGroupByInfo(deptId, groupName, groupNum);
                    if (group != null) {
                        if (j > 0) {
                            ret[0] += ",";
                            ret[1] += ",";
                        }
                        ret[0] += "2|" + group.getGroupId();
                        ret[1] += dept.getDeptName();
                    }
                }
            } else if (relationShip.startsWith("OTHER|")) {

            } else {
                // Plain keywords map to fixed people around the starter or the session user.
                // Unknown keywords add nothing.
                switch (relationShip) {
                    case "START_USER":
                        ret[0] += startUserId.toString();
                        ret[1] += execution.getProcessInstance().getStartUserName();
                        break;
                    // All members of the starter's department are selected by department code and
                    // joined into comma lists.
                    case "START_USER_DEPT_MEMBER":
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("deptCode", startDept.getDeptCode());
                        List<User> list = userService.selectUserPage(map);
                        String userIds = "";
                        String userNames = "";
                        for (User user : list) {
                            userIds += user.getUserId() + ",";
                            userNames += user.getTrueName() + ",";
                        }
                        userIds = StringUtil.trimEnd(userIds);
                        userNames = StringUtil.trimEnd(userNames);
                        // This extra separator check applies only to member lists. Combined with
                        // the separator added at the top of the loop, it can produce an empty slot
                        // between entries.
                        if (!StringUtils.isEmpty(ret[0])) {
                            ret[0] += ",";
                            ret[1] += ",";
                        }
                        ret[0] += userIds;
                        ret[1] += userNames;
                        break;
                    // The department leader is included only when the leader id is non-null and
                    // non-zero and the leader name is non-empty.
                    case "START_USER_DEPT_FIRST":
                        if (startDept.getDeptLeaderId() != null && startDept.getDeptLeaderId() != 0 && !StringUtils.isEmpty(startDept.getDeptLeaderName())) {
                            ret[0] += startDept.getDeptLeaderId().toString();
                            ret[1] += startDept.getDeptLeaderName();
                        }
                        break;
                    // Deputy leaders are stored as ready-made comma lists of ids and names, and
                    // they are copied verbatim.
                    case "START_USER_DEPT_SECOND":
                        if (!StringUtils.isEmpty(startDept.getDeputyLeaderIds()) && !StringUtils.isEmpty(startDept.getDeputyLeaderNames())) {
                            ret[0] += startDept.getDeputyLeaderIds();
                            ret[1] += startDept.getDeputyLeaderNames();
                        }
                        break;
                    // The leader and the deputies are combined, with a comma between them only
                    // when the leader was added.
                    case "START_USER_DEPT_ALL":
                        if (startDept.getDeptLeaderId() != null && startDept.getDeptLeaderId() != 0 && !StringUtils.isEmpty(startDept.getDeptLeaderName())) {
                            ret[0] += startDept.getDeptLeaderId().toString();
                            ret[1] += startDept.getDeptLeaderName();
                        }
                        if (!StringUtils.isEmpty(startDept.getDeputyLeaderIds()) && !StringUtils.isEmpty(startDept.getDeputyLeaderNames())) {
                            if (!StringUtils.isEmpty(ret[0])) {
                                ret[0] += ",";
                                ret[1] += ",";
                            }
                            ret[0] += startDept.getDeputyLeaderIds();
                            ret[1] += startDept.getDeputyLeaderNames();
                        }

                        break;
                    // Department clerks are added only when both the id list and the name list are
                    // present.
                    case "START_USER_DEPT_RECEIVER":
                        if (!StringUtils.isEmpty(startDept.getDeptClerkIds()) && !StringUtils.isEmpty(startDept.getDeptClerkNames())) {
                            ret[0] += startDept.getDeptClerkIds();
                            ret[1] += startDept.getDeptClerkNames();
                        }
                        break;
                    // The parent department's leader is added when its id is non-null and
                    // non-zero.
                    case "START_USER_UP_UP_DEPT_LEADER":
                        if (startDept.getParentDeptLeaderId() != null && startDept.getParentDeptLeaderId() != 0) {
                            ret[0] += startDept.getParentDeptLeaderId().toString();
                            ret[1] += startDept.getParentDeptLeaderName();
                        }
                        break;
                    // The division variants repeat the department rules on the starter's division
                    // department and add nothing when it is null.
                    case "START_USER_DIVISION_DEPT_FIRST":
                        if (divisionDept != null && divisionDept.getDeptLeaderId() != null && divisionDept.getDeptLeaderId() != 0 && !StringUtils.isEmpty(divisionDept.getDeptLeaderName())) {
                            ret[0] += divisionDept.getDeptLeaderId();
                            ret[1] += divisionDept.getDeptLeaderName();
                        }
                        break;
                    case "START_USER_DIVISION_DEPT_SECOND":

                        if (divisionDept != null && divisionDept.getDeputyLeaderIds() != null && !StringUtils.isEmpty(divisionDept.getDeputyLeaderNames())) {
                            ret[0] += divisionDept.getDeputyLeaderIds();
                            ret[1] += divisionDept.getDeputyLeaderNames();
                        }
                        break;
                    case "START_USER_DIVISION_DEPT_ALL":

                        if (divisionDept != null && divisionDept.getDeptLeaderId() != null && divisionDept.getDeptLeaderId() != 0 && !StringUtils.isEmpty(divisionDept.getDeptLeaderName())) {
                            ret[0] += divisionDept.getDeptLeaderId().toString();
                            ret[1] += divisionDept.getDeptLeaderName();
                        }
                        if (divisionDept != null && !StringUtils.isEmpty(divisionDept.getDeputyLeaderIds()) && !StringUtils.isEmpty(divisionDept.getDeputyLeaderNames())) {
                            if (!StringUtils.isEmpty(ret[0])) {
                                ret[0] += ",";
                                ret[1] += ",";
                            }
                            ret[0] += divisionDept.getDeputyLeaderIds();
                            ret[1] += divisionDept.getDeputyLeaderNames();
                        }

                        break;
                    case "START_USER_DIVISION_DEPT_RECEIVER":
                        if (divisionDept != null && !StringUtils.isEmpty(divisionDept.getDeptClerkIds()) && !StringUtils.isEmpty(divisionDept.getDeptClerkNames())) {
                            ret[0] += divisionDept.getDeptClerkIds();
                            ret[1] += divisionDept.getDeptClerkNames();
                        }
                        break;
                    case "START_USER_UP_UP_DIVISION_DEPT_LEADER":
                        if (divisionDept != null && divisionDept.getParentDeptLeaderId() != null && divisionDept.getParentDeptLeaderId() != 0) {
                            ret[0] += divisionDept.getParentDeptLeaderId().toString();
                            ret[1] += divisionDept.getParentDeptLeaderName();
                        }
                        break;
                    // The company-level variant combines the company department's leader and
                    // deputies.
                    case "START_USER_UP_DIVISION_DEPT_LEADER":
                        if (companyDept.getDeptLeaderId() != null && companyDept.getDeptLeaderId() != 0 && !StringUtils.isEmpty(companyDept.getDeptLeaderName())) {
                            ret[0] += companyDept.getDeptLeaderId().toString();
                            ret[1] += companyDept.getDeptLeaderName();
                        }
                        if (!StringUtils.isEmpty(companyDept.getDeputyLeaderIds()) && !StringUtils.isEmpty(companyDept.getDeputyLeaderNames())) {
                            if (!StringUtils.isEmpty(ret[0])) {
                                ret[0] += ",";
                                ret[1] += ",";
                            }
                            ret[0] += companyDept.getDeputyLeaderIds();
                            ret[1] += companyDept.getDeputyLeaderNames();
                        }
                        break;

                    // The LAST_USER keywords repeat the starter rules using the session user and
                    // that user's department.
                    case "LAST_USER":
                        ret[0] += lastUser.getUserId().toString();
                        ret[1] += lastUser.getTrueName();
                        break;
                    case "LAST_USER_DEPT_MEMBER":
                        Map<String, Object> map2 = new HashMap<String, Object>();
                        map2.put("deptCode", lastDept.getDeptCode());
                        List<User> list2 = userService.selectUserPage(map2);
                        String userIds2 = "";
                        String userNames2 = "";
                        for (User user : list2) {
                            userIds2 += user.getUserId() + ",";
                            userNames2 += user.getTrueName() + ",";
                        }
                        userIds2 = StringUtil.trimEnd(userIds2);
                        userNames2 = StringUtil.trimEnd(userNames2);
                        if (!StringUtils.isEmpty(ret[0])) {
                            ret[0] += ",";
                            ret[1] += ",";
                        }
                        ret[0] += userIds2;
                        ret[1] += userNames2;
                        break;
                    case "LAST_USER_DEPT_FIRST":
                        if (lastDept.getDeptLeaderId() != null && lastDept.getDeptLeaderId() != 0) {
                            if (!StringUtils.isEmpty(lastDept.getDeptLeaderName())) {
                                ret[0] += lastDept.getDeptLeaderId().toString();
                                ret[1] += lastDept.getDeptLeaderName();
                            }
                        }
                        break;
                    case "LAST_USER_DEPT_SECOND":
                        if (!StringUtils.isEmpty(lastDept.getDeputyLeaderIds()) && !StringUtils.isEmpty(lastDept.getDeputyLeaderNames())) {
                            ret[0] += lastDept.getDeputyLeaderIds().toString();
                            ret[1] += lastDept.getDeputyLeaderNames();
                        }
                        break;
                    case "LAST_USER_DEPT_ALL":
                        // Unlike the starter version, this leader check does not require a leader
                        // name.
                        if (lastDept.getDeptLeaderId() != null && lastDept.getDeptLeaderId() != 0) {
                            ret[0] += lastDept.getDeptLeaderId().toString();
                            ret[1] += lastDept.getDeptLeaderName();
                        }
                        if (!StringUtils.isEmpty(lastDept.getDeputyLeaderIds()) && !StringUtils.isEmpty(lastDept.getDeputyLeaderNames())) {
                            if (!StringUtils.isEmpty(ret[0])) {
                                ret[0] += ",";
                                ret[1] += ",";
                            }
                            ret[0] += lastDept.getDeputyLeaderIds().toString();
                            ret[1] += lastDept.getDeputyLeaderNames();
                        }

                        break;
                    case "LAST_USER_DEPT_RECEIVER":
                        if (!StringUtils.isEmpty(lastDept.getDeptClerkIds()) && !StringUtils.isEmpty(lastDept.getDeptClerkNames())) {
                            ret[0] += lastDept.getDeptClerkIds();
                            ret[1] += lastDept.getDeptClerkNames();
                        }
                        break;
                    case "LAST_USER_UP_UP_DEPT_LEADER":
                        if (lastDept.getParentDeptLeaderId() != null && lastDept.getParentDeptLeaderId() != 0) {
                            ret[0] += lastDept.getParentDeptLeaderId().toString();
                            ret[1] += lastDept.getParentDeptLeaderName();
                        }
                        break;
                }
            }
        }
        return ret;
    }

    /**
     * @param formula  脚本
     * @param execution 流程信息
     * @return 办理人id与名称
     */
    public static String[] getFormulaInfo(String formula, FlowRuntimeExecution execution) {
        // Stays null until the script returns, and is replaced by two empty strings on any
        // failure.
        String[] ret = null;
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The current Shiro session user is exposed to the script as "user".
        User user = (User) session.getAttribute("user");

        JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");
        UserService userService = (UserService) SpringContextUtil.getBean("userServiceImpl");
        DeptService deptService = (DeptService) SpringContextUtil.getBean("deptServiceImpl");
        // A new Nashorn engine and context are created on every call, so bindings never leak
        // between evaluations.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        ScriptContext scriptContext = new SimpleScriptContext();
        // The script sees jdbcTemplate, user, userService and deptService. Process variables are
        // bound afterwards in the same engine scope, so a variable with one of those names
        // replaces the service binding.
        scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("userService", userService, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("deptService", deptService, ScriptContext.ENGINE_SCOPE);
        Map<String, Object> variables = execution.getVariables();
        if (variables != null) {
            for (String key : variables.keySet()) {
                scriptContext.setAttribute(key, variables.get(key), ScriptContext.ENGINE_SCOPE);
            }
        }

        // The engine uses the prepared context, so all bindings are visible as globals inside the
        // script.
        engine.setContext(scriptContext);
        Invocable invocable = (Invocable) engine;
        try {
            // The formula becomes the body of a function named fun, so it must use return to
            // produce a result.
            engine.eval("function fun(){" + formula + "}");
            // The return value is cast to String[]. An evaluation error or a failed cast is
            // logged, and the caller gets empty strings.
            ret = (String[]) invocable.invokeFunction("fun");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (ret == null) {
            ret = new String[2];
            ret[0] = "";
            ret[1] = "";
        }
        return ret;
    }

    /**
     * Same bindings and wrapping as getFormulaInfo, but the script must return a single String.
     * Failure or a null result yields an empty string.
     */
    public static String getFormulaInfoStr(String formula, FlowRuntimeExecution execution) {
        String ret = "";
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");
        UserService userService = (UserService) SpringContextUtil.getBean("userServiceImpl");
        DeptService deptService = (DeptService) SpringContextUtil.getBean("deptServiceImpl");
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        ScriptContext scriptContext = new SimpleScriptContext();
        scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("userService", userService, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("deptService", deptService, ScriptContext.ENGINE_SCOPE);
        Map<String, Object> variables = execution.getVariables();
        if (variables != null) {
            for (String key : variables.keySet()) {
                scriptContext.setAttribute(key, variables.get(key), ScriptContext.ENGINE_SCOPE);
            }
        }
        engine.setContext(scriptContext);
        Invocable invocable = (Invocable) engine;
        try {
            engine.eval("function fun(){" + formula + "}");
            // A non-String result raises a ClassCastException, which the catch below logs.
            ret = (String) invocable.invokeFunction("fun");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    /**
     * 该执行下的任务全部结束后才离开节点
     */
    @Override
    public void trigger(DelegateExecution execution, String signalName, Object signalData) {

        // Runs when the execution is signalled at this node.
        FlowRuntimeTaskService flowRuntimeTaskService = ProcessEngineContext.getInstance().getFlowRuntimeTaskService();
        // Every task row of this execution is loaded, including rows already marked deleted.
        List<FlowRuntimeTask> taskEntities = flowRuntimeTaskService.findTasksByExecutionId(execution.getId());
        // One undeleted task is enough to reject the signal. The execution leaves only when all
        // its tasks are marked deleted or none exist.
        for (FlowRuntimeTask taskEntity : taskEntities) {
            if (!taskEntity.isDeleted()) {
                throw new FlowException("UserTask should not be signalled before complete");
            }
        }
        // Hands control to the inherited leave logic, which moves the execution on from this node.
        leave(execution);
    }
}
