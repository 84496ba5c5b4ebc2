/*
 * Runs the workflow engine end to end in the Spring context. Each test builds designer-style
 * definition JSON from small string helpers, saves and deploys it, and starts a process instance
 * for the admin user. It then drives the instance with TaskService.complete, taskRollBack or
 * endProcessInstance, checking open tasks, history records and, in the first test, the business
 * row's flow columns. Before each test, a Shiro subject whose session holds that user under "user"
 * is bound to the thread; it is unbound afterwards. The cases cover a straight two-step flow, an
 * exclusive gateway, a parallel countersign, an inclusive join, rollback and a forced end.
 */
package com.selvetec.wcp.engine.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.util.DeleteReason;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.model.flow.ComplateTaskDto;
import com.selvetec.wcp.web.model.flow.NextTaskDto;
import com.selvetec.wcp.web.model.flow.RollBackTaskDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A workflow designed as the designer saves it (definition_json), deployed as FlowDefinitionController
 * does, and run through the engine's services as FlowController and FormDataController call them.
 */
public class ProcessEngineTest extends ContextTestBase {

    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private FlowDefinitionService flowDefinitionService;
    @Autowired
    private UserService userService;
    @Autowired
    private TableService tableService;

    /**
     * Loaded in logIn. Every start uses it as the initiator, and its id and true name appear in
     * each designed task's dealUsers.
     */
    private User user;

    @Before
    public void logIn() {
        user = userService.getUserByName("admin");
        // The subject is built on the context's securityManager bean. getSession() creates its
        // session, which then carries the user.
        Subject subject = new Subject.Builder(wac.getBean("securityManager", SecurityManager.class)).buildSubject();
        subject.getSession().setAttribute("user", user);
        ThreadContext.bind(subject);
    }

    @After
    public void logOut() {
        // Unbinding keeps this test's subject from staying on the thread for later tests.
        ThreadContext.unbindSubject();
    }

    /**
     * ids and names are comma-separated lists paired by position, as the countersign test passes
     * two of each. They are spliced into JSON unescaped, so they must not contain quotes or
     * backslashes.
     */
    private String dealUsers(String ids, String names) {
        return "\"dealUsers\":{\"dealIdFromOrganization\":\"" + ids + "\",\"dealNameFromOrganization\":\"" + names + "\"}";
    }

    /**
     * content is a run of JSON members without braces: the dealUsers member, optionally preceded
     * by "nodeType":2.
     */
    private String userTask(String id, String text, String content) {
        return "{\"id\":\"" + id + "\",\"type\":\"userTask\",\"text\":\"" + text + "\",\"content\":{" + content + "}}";
    }

    private String node(String id, String type) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"text\":\"" + id + "\"}";
    }

    /**
     * A null formula leaves out content entirely. Otherwise the formula goes in unescaped:
     * line("l3","a","b","amount > 1000") yields
     * {"id":"l3","nodestart":"a","nodeend":"b","content":{"formula":"amount > 1000"}}.
     */
    private String line(String id, String from, String to, String formula) {
        return "{\"id\":\"" + id + "\",\"nodestart\":\"" + from + "\",\"nodeend\":\"" + to + "\""
                + (formula == null ? "" : ",\"content\":{\"formula\":\"" + formula + "\"}") + "}";
    }

    /** Saves and publishes the definition as FlowDefinitionController.saveFlow does. */
    private Long deploy(List<String> nodes, List<String> lines) {
        FlowDefinition flow = new FlowDefinition();
        flow.setFlowName("测试流程");
        flow.setFlowState(1);
        flow.setDefinitionJson("{\"nodes\":[" + String.join(",", nodes) + "],\"lines\":[" + String.join(",", lines) + "]}");
        flowDefinitionService.saveOrUpdate(flow);
        // saveOrUpdate puts the new id on flow. The definition is then read back by that id and
        // the stored copy is what gets deployed.
        ProcessEngineContext.getInstance().getDeploymentManager().deploy(flowDefinitionService.getById(flow.getFlowId()));
        return flow.getFlowId();
    }

    /** start -> userTask1 -> userTask2 -> end, both handled by the tests' user. */
    private Long deployTwoSteps() {
        String me = dealUsers(user.getUserId().toString(), user.getTrueName());
        return deploy(Arrays.asList(node("start1", "start"), userTask("userTask1", "拟稿", me),
                userTask("userTask2", "审核", me), node("end1", "end")),
                Arrays.asList(line("l1", "start1", "userTask1", null), line("l2", "userTask1", "userTask2", null),
                        line("l3", "userTask2", "end1", null)));
    }

    private FlowRuntimeExecution start(Long flowId, Map<String, Object> data) {
        // Uses table id -1 and a fresh key id, so no business row exists. Tests that use this
        // overload check tasks and history but not flow_state or flow_step.
        return start(flowId, -1L, IdGenerater.getId(), data);
    }

    private FlowRuntimeExecution start(Long flowId, Long tableId, Long keyId, Map<String, Object> data) {
        return runtimeService.startProcessInstanceById(flowId, 1L, tableId, keyId, user.getUserId(), user.getTrueName(),
                "general/editFormData?keyId=" + keyId, data);
    }

    /** A business table with the flow columns every designed table has, and one record in it. */
    private Long businessTable(Long keyId) {
        // "if not exists" creates flowtest_doc once per database, and each call adds one row under
        // the given key. The table id generated by tableService.save is what the caller passes to
        // start.
        jdbcTemplate.execute("create table if not exists flowtest_doc (id bigint primary key, flow_state tinyint not null default 0,"
                + " flow_step varchar(500) not null default '')");
        jdbcTemplate.update("insert into flowtest_doc (id) values (?)", keyId);
        Table table = new Table();
        table.setTableName("flowtest_doc");
        table.setPrimaryKey("id");
        tableService.save(table);
        return table.getTableId();
    }

    private Map<String, Object> businessRow(Long keyId) {
        return jdbcTemplate.queryForMap("select flow_state, flow_step from flowtest_doc where id = ?", keyId);
    }

    private List<FlowRuntimeTask> openTasks(FlowRuntimeExecution processInstance) {
        return taskService.getTaskByProcessInstanceId(processInstance.getProcessInstanceId());
    }

    private Set<String> finishedTaskNames(FlowRuntimeExecution processInstance) {
        return historyService.getFlowHistoryTaskByProcessInstanceId(processInstance.getProcessInstanceId()).stream()
                .map(FlowHistoryTask::getTaskName).collect(Collectors.toSet());
    }

    @Test
    public void startThenCompleteToNextTaskAndEnd() throws Exception {
        Long flowId = deployTwoSteps();
        Long keyId = IdGenerater.getId();
        // businessTable runs as an argument before start, so the row and its table id exist when
        // the instance begins.
        FlowRuntimeExecution processInstance = start(flowId, businessTable(keyId), keyId, new HashMap<>());

        List<FlowRuntimeTask> tasks = openTasks(processInstance);
        assertEquals(1, tasks.size());
        assertEquals("userTask1", tasks.get(0).getTaskDefinitionId());
        assertEquals(user.getUserId(), tasks.get(0).getAssigneeUserId());
        // Right after start the task history is empty; below, a task appears there once it is
        // completed.
        assertTrue(historyService.getFlowHistoryTaskByProcessInstanceId(processInstance.getProcessInstanceId()).isEmpty());
        // flow_step holds the open task's text followed by the assignee's true name in
        // parentheses, for example task "A" and user "B" give "A(B)".
        assertEquals("拟稿(" + user.getTrueName() + ")", businessRow(keyId).get("flow_step"));

        // The second argument becomes the history task's approval comment, as the asserts after
        // this call check.
        taskService.complete(tasks.get(0).getTaskId(), "同意", null, new HashMap<>(), null, null);
        tasks = openTasks(processInstance);
        assertEquals(1, tasks.size());
        assertEquals("userTask2", tasks.get(0).getTaskDefinitionId());
        List<FlowHistoryTask> finished = historyService.getFlowHistoryTaskByProcessInstanceId(processInstance.getProcessInstanceId());
        assertEquals(1, finished.size());
        assertEquals("拟稿", finished.get(0).getTaskName());
        assertEquals("同意", finished.get(0).getApprovalComment());
        // The history process keeps a null end time while a task is still open.
        assertNull(historyService.getHistoryProcessByProcessInstanceId(processInstance.getProcessInstanceId()).getEndTime());
        assertEquals("审核(" + user.getTrueName() + ")", businessRow(keyId).get("flow_step"));

        taskService.complete(tasks.get(0).getTaskId(), "通过", null, new HashMap<>(), null, null);
        assertTrue(openTasks(processInstance).isEmpty());
        // After the last task completes, the runtime instance is gone and only its history
        // remains.
        assertNull(runtimeService.getProcessInstanceById(processInstance.getProcessInstanceId()));
        assertEquals(new HashSet<>(Arrays.asList("拟稿", "审核")), finishedTaskNames(processInstance));
        FlowHistoryProcess historyProcess = historyService.getHistoryProcessByProcessInstanceId(processInstance.getProcessInstanceId());
        assertNotNull(historyProcess.getEndTime());
        // The value is read as a Number because the Java type of a tinyint column depends on the
        // driver. After the end node, flow_state is 1 and flow_step holds the end text.
        assertEquals(1, ((Number) businessRow(keyId).get("flow_state")).intValue());
        assertEquals("流程已结束", businessRow(keyId).get("flow_step"));
        assertTrue(historyService.getFlowHistoryActivityListByProcessInstanceId(processInstance.getProcessInstanceId(), true).stream()
                .anyMatch(a -> "end1".equals(a.getActivityId())));
    }

    @Test
    public void exclusiveGatewayPicksByFormValue() throws Exception {
        String me = dealUsers(user.getUserId().toString(), user.getTrueName());
        // Both gateway lines test the form field amount, l3 with > 1000 and l4 with <= 1000, so
        // exactly one of them holds for any number.
        Long flowId = deploy(Arrays.asList(node("start1", "start"), userTask("userTask1", "申请", me),
                node("exclusiveGateway1", "exclusiveGateway"), userTask("userTaskBig", "领导审批", me),
                userTask("userTaskSmall", "部门审批", me), node("end1", "end")),
                Arrays.asList(line("l1", "start1", "userTask1", null), line("l2", "userTask1", "exclusiveGateway1", null),
                        line("l3", "exclusiveGateway1", "userTaskBig", "amount > 1000"),
                        line("l4", "exclusiveGateway1", "userTaskSmall", "amount <= 1000"),
                        line("l5", "userTaskBig", "end1", null), line("l6", "userTaskSmall", "end1", null)));

        // Each pair starts its own instance, and the amount travels in the form data of the first
        // task's completion. 1500 > 1000 leads to userTaskBig, and 800 <= 1000 leads to
        // userTaskSmall.
        for (String[] amountAndStep : new String[][]{{"1500", "userTaskBig"}, {"800", "userTaskSmall"}}) {
            FlowRuntimeExecution processInstance = start(flowId, new HashMap<>());
            Map<String, Object> formData = new HashMap<>();
            formData.put("amount", amountAndStep[0]);
            taskService.complete(openTasks(processInstance).get(0).getTaskId(), "", null, formData, null, null);
            List<FlowRuntimeTask> tasks = openTasks(processInstance);
            assertEquals(1, tasks.size());
            assertEquals(amountAndStep[1], tasks.get(0).getTaskDefinitionId());
        }
    }

    @Test
    public void parallelCountersignWaitsForEveryAssignee() throws Exception {
        String me = dealUsers(user.getUserId().toString(), user.getTrueName());
        // nodeType 2 with two ids in dealUsers; the test expects one open task per id once
        // userTask1 completes.
        String both = "\"nodeType\":2," + dealUsers(user.getUserId() + ",900000001", user.getTrueName() + ",会签人乙");
        Long flowId = deploy(Arrays.asList(node("start1", "start"), userTask("userTask1", "拟稿", me),
                userTask("userTaskSign", "会签", both), userTask("userTask3", "归档", me), node("end1", "end")),
                Arrays.asList(line("l1", "start1", "userTask1", null), line("l2", "userTask1", "userTaskSign", null),
                        line("l3", "userTaskSign", "userTask3", null), line("l4", "userTask3", "end1", null)));
        FlowRuntimeExecution processInstance = start(flowId, new HashMap<>());
        taskService.complete(openTasks(processInstance).get(0).getTaskId(), "", null, new HashMap<>(), null, null);

        List<FlowRuntimeTask> tasks = openTasks(processInstance);
        assertEquals(2, tasks.size());
        assertEquals(new HashSet<>(Arrays.asList(user.getUserId(), 900000001L)),
                tasks.stream().map(FlowRuntimeTask::getAssigneeUserId).collect(Collectors.toSet()));

        // Either sign task may come first. Completing one still leaves one open task on
        // userTaskSign, and only the second completion moves on to userTask3.
        taskService.complete(tasks.get(0).getTaskId(), "同意", null, new HashMap<>(), null, null);
        tasks = openTasks(processInstance);
        assertEquals(1, tasks.size());
        assertEquals("userTaskSign", tasks.get(0).getTaskDefinitionId());

        taskService.complete(tasks.get(0).getTaskId(), "同意", null, new HashMap<>(), null, null);
        tasks = openTasks(processInstance);
        assertEquals(1, tasks.size());
        assertEquals("userTask3", tasks.get(0).getTaskDefinitionId());
        // Three history tasks: userTask1 and the two sign tasks.
        assertEquals(3, historyService.getFlowHistoryTaskByProcessInstanceId(processInstance.getProcessInstanceId()).size());
    }

    @Test
    public void inclusiveJoinGoesOnWhenOtherBranchEnds() throws Exception {
        String me = dealUsers(user.getUserId().toString(), user.getTrueName());
        // The fork's lines carry no formula and both branches open. From exclusiveGateway1, l6 to
        // end1 has no formula and l7 to join has the formula "false", so branch B ends at end1
        // without reaching join.
        Long flowId = deploy(Arrays.asList(node("start1", "start"), node("fork", "inclusiveGateway"),
                userTask("userTaskA", "甲办理", me), userTask("userTaskB", "乙办理", me),
                node("exclusiveGateway1", "exclusiveGateway"), node("end1", "end"), node("join", "inclusiveGateway"),
                userTask("userTask3", "归档", me), node("end2", "end")),
                Arrays.asList(line("l1", "start1", "fork", null), line("l2", "fork", "userTaskA", null),
                        line("l3", "fork", "userTaskB", null), line("l4", "userTaskA", "join", null),
                        line("l5", "userTaskB", "exclusiveGateway1", null), line("l6", "exclusiveGateway1", "end1", null),
                        line("l7", "exclusiveGateway1", "join", "false"), line("l8", "join", "userTask3", null),
                        line("l9", "userTask3", "end2", null)));
        FlowRuntimeExecution processInstance = start(flowId, new HashMap<>());
        // Both branch tasks are open here, so each definition id maps to one task id; toMap would
        // throw on a duplicate key.
        Map<String, Long> taskIds = openTasks(processInstance).stream()
                .collect(Collectors.toMap(FlowRuntimeTask::getTaskDefinitionId, FlowRuntimeTask::getTaskId));

        // After A, join is waiting and only B's task remains open.
        taskService.complete(taskIds.get("userTaskA"), "", null, new HashMap<>(), null, null);
        assertEquals(Collections.singletonList("userTaskB"),
                openTasks(processInstance).stream().map(FlowRuntimeTask::getTaskDefinitionId).collect(Collectors.toList()));

        // B's path ends at end1, and join goes on with A alone, opening userTask3.
        taskService.complete(taskIds.get("userTaskB"), "", null, new HashMap<>(), null, null);
        List<FlowRuntimeTask> tasks = openTasks(processInstance);
        assertEquals(1, tasks.size());
        assertEquals("userTask3", tasks.get(0).getTaskDefinitionId());
    }

    @Test
    public void rollBackToPreviousTask() throws Exception {
        FlowRuntimeExecution processInstance = start(deployTwoSteps(), new HashMap<>());
        taskService.complete(openTasks(processInstance).get(0).getTaskId(), "同意", null, new HashMap<>(), null, null);
        FlowRuntimeTask secondTask = openTasks(processInstance).get(0);

        // From the second task, the only rollback target offered is userTask1.
        List<RollBackTaskDto> rollBackTasks = taskService.getRollBackTaskList(secondTask.getTaskId());
        assertEquals(1, rollBackTasks.size());
        assertEquals("userTask1", rollBackTasks.get(0).getId());

        ComplateTaskDto rollBack = new ComplateTaskDto();
        rollBack.setComment("请修改");
        NextTaskDto target = new NextTaskDto();
        // The target's users are copied from the rollback entry. nextTasks is keyed by the target
        // task's definition id.
        target.setUserIds(rollBackTasks.get(0).getUserIds());
        target.setUserNames(rollBackTasks.get(0).getUserNames());
        Map<String, NextTaskDto> nextTasks = new LinkedHashMap<>();
        nextTasks.put(rollBackTasks.get(0).getId(), target);
        rollBack.setNextTasks(nextTasks);
        taskService.taskRollBack(secondTask.getTaskId(), rollBack);

        List<FlowRuntimeTask> tasks = openTasks(processInstance);
        assertEquals(1, tasks.size());
        assertEquals("userTask1", tasks.get(0).getTaskDefinitionId());
        assertEquals(user.getUserId(), tasks.get(0).getAssigneeUserId());
        // The rolled-back task stays in history under its own id, with the ROLL_BACK reason and
        // the rollback comment. History then holds two tasks: the completed userTask1 and this
        // one.
        FlowHistoryTask rolledBack = historyService.getHistoryTaskById(secondTask.getTaskId());
        assertEquals(DeleteReason.ROLL_BACK.toString(), rolledBack.getDeleteReason());
        assertEquals("请修改", rolledBack.getApprovalComment());
        assertEquals(2, historyService.getFlowHistoryTaskByProcessInstanceId(processInstance.getProcessInstanceId()).size());
    }

    @Test
    public void endProcessInstance() throws Exception {
        FlowRuntimeExecution processInstance = start(deployTwoSteps(), new HashMap<>());
        FlowRuntimeTask task = openTasks(processInstance).get(0);

        // Ends the instance from its open task, giving a reason text.
        runtimeService.endProcessInstance(processInstance.getProcessInstanceId(), task.getTaskId(), "终止办理");

        assertTrue(openTasks(processInstance).isEmpty());
        assertNull(runtimeService.getProcessInstanceById(processInstance.getProcessInstanceId()));
        FlowHistoryProcess historyProcess = historyService.getHistoryProcessByProcessInstanceId(processInstance.getProcessInstanceId());
        assertNotNull(historyProcess.getEndTime());
        assertEquals(DeleteReason.PROCESS_INSTANCE_DELETED.toString(), historyProcess.getDeleteReason());
        // The forced end records PROCESS_INSTANCE_DELETED on the history process. The only task
        // ever created, userTask1, shows up in task history.
        assertEquals(Collections.singleton("拟稿"), finishedTaskNames(processInstance));
    }
}
