/*
 * Checks the runtime-task queries and task hand-over of the flow service against a small fixture.
 * Setup saves a module row by SQL, a flow definition of type 3 and a group with one member. It
 * then saves two process instances, each a root execution with one child execution. Four tasks
 * follow, each with a history task of the same id, plus two identity links. The links give one
 * unassigned task to the group and the other to a candidate user. Cleanup runs first in setup and
 * again after each test, deleting links, tasks and history tasks before executions, membership,
 * the definition and the module.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;
import com.selvetec.wcp.service.config.FlowDefinitionService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * FlowRuntimeTaskMapper through FlowRuntimeTaskService: a user's to-do list (own tasks, tasks of
 * the user's groups) paged and counted, the personal and public to-do lists, a user's tasks in one
 * instance, the monitor list; and handing a task over to other users.
 */
public class FlowRuntimeTaskServiceQueryTest extends ContextTestBase {

    private static final long BASE = 91_000_110_000L;
    /**
     * OWNER is directly assigned Approve and Pay. MEMBER reaches tasks only through GROUP_ID.
     * CANDIDATE reaches Review through a user identity link.
     */
    private static final long OWNER = BASE + 1;
    private static final long MEMBER = BASE + 2;
    private static final long CANDIDATE = BASE + 3;
    private static final long GROUP_ID = BASE + 5;
    private static final long MODULE_ID = BASE + 6;
    private static final long DEFINITION_ID = BASE + 7;
    /**
     * PENS and CHAIRS are instance ids. saveInstance puts each one's child execution at the id
     * plus 1.
     */
    private static final long PENS = BASE + 10;
    private static final long CHAIRS = BASE + 20;

    @Autowired
    private FlowRuntimeTaskService flowRuntimeTaskService;
    @Autowired
    private FlowRuntimeExecutionService flowRuntimeExecutionService;
    @Autowired
    private FlowRuntimeIdentityLinkService flowRuntimeIdentityLinkService;
    @Autowired
    private FlowHistoryTaskService flowHistoryTaskService;
    @Autowired
    private GroupUserService groupUserService;
    @Autowired
    private FlowDefinitionService flowDefinitionService;

    @Before
    public void insertRows() {
        cleanUp();
        // Only PENS uses MODULE_ID. CHAIRS uses BASE + 9, for which no module row exists.
        jdbcTemplate.update("insert into cnf_module(module_id, module_name) values (?, ?)", MODULE_ID, "mt purchasing");
        FlowDefinition definition = new FlowDefinition();
        definition.setFlowId(DEFINITION_ID);
        definition.setFlowName("mt purchase");
        // Type 3 is what the flow-type filter matches in the paged to-do query. A filter of 4
        // matches nothing.
        definition.setFlowType(3);
        flowDefinitionService.save(definition);
        GroupUser groupUser = new GroupUser();
        groupUser.setId(BASE + 8);
        groupUser.setGroupId(GROUP_ID);
        groupUser.setUserId(MEMBER);
        groupUserService.save(groupUser);

        saveInstance(PENS, "mt buy pens", MODULE_ID);
        saveInstance(CHAIRS, "mt buy chairs", BASE + 9);
        // Create times: Approve 1000, Sign 2000, Review 3000, Pay 4000. Sign and Review have no
        // assignee and are reached only through the links saved after them.
        saveTask(BASE + 31, PENS, "Approve", OWNER, "Owner", 1_000L);
        saveTask(BASE + 32, PENS, "Sign", null, null, 2_000L);
        saveLink(BASE + 41, BASE + 32, PENS, "mt signers", null, GROUP_ID);
        saveTask(BASE + 33, CHAIRS, "Review", null, null, 3_000L);
        saveLink(BASE + 42, BASE + 33, CHAIRS, "Candidate", CANDIDATE, null);
        saveTask(BASE + 34, CHAIRS, "Pay", OWNER, "Owner", 4_000L);
    }

    @After
    public void cleanUp() {
        // Identity links are matched by task_id, not by their own id. Any link attached to a
        // fixture task is removed whatever id it got.
        jdbcTemplate.update("delete from sys_flow_runtime_identitylink where task_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_flow_runtime_task where task_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_flow_history_task where history_task_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_flow_runtime_execution where execution_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_group_user where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_flow_definition where flow_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_module where module_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void toDoListPagedAndCounted() {
        List<PendingTaskVO> list = flowRuntimeTaskService.findTasksByAssigneeUserId(null, OWNER, 10, 1, null, null, null);
        // OWNER's own tasks come newest first: Pay (4000) before Approve (1000). The first row's
        // execution name is the CHAIRS instance name.
        assertEquals(Arrays.asList("Pay", "Approve"), taskNames(list));
        assertEquals("mt buy chairs", list.get(0).getExecutionName());
        assertEquals(2, flowRuntimeTaskService.findTasksCountByAssigneeUserId(null, OWNER, null, null, null));
        // Size 1, page 2 returns the second row, Approve.
        assertEquals(Arrays.asList("Approve"), taskNames(flowRuntimeTaskService.findTasksByAssigneeUserId(null, OWNER, 1, 2, null, null, null)));

        // Filtering by MODULE_ID and flow type 3 leaves only Approve, since Pay belongs to CHAIRS
        // in module BASE + 9. The module name comes from the cnf_module row saved in setup.
        PendingTaskVO approve = flowRuntimeTaskService.findTasksByAssigneeUserId(null, OWNER, 10, 1, null, MODULE_ID, 3).get(0);
        assertEquals(Long.valueOf(BASE + 31), approve.getTaskId());
        assertEquals("mt purchasing", approve.getModuleName());
        assertEquals(Long.valueOf(PENS), approve.getProcessInstanceId());
        // The name filter "chairs" together with the definition id leaves OWNER's one task in that
        // instance, Pay.
        assertEquals(1, flowRuntimeTaskService.findTasksCountByAssigneeUserId("chairs", OWNER, DEFINITION_ID, null, null));
        assertEquals(0, flowRuntimeTaskService.findTasksCountByAssigneeUserId(null, OWNER, null, null, 4));

        // MEMBER has no direct task but sees Sign through the group. The current user name shows
        // the identity link's name, "mt signers".
        List<PendingTaskVO> memberList = flowRuntimeTaskService.findTasksByAssigneeUserId(null, MEMBER, 10, 1, null, null, null);
        assertEquals(Arrays.asList("Sign"), taskNames(memberList));
        assertEquals("mt signers", memberList.get(0).getCurrentUserName());
    }

    @Test
    public void personalAndPublicToDoLists() {
        // With flag 0, MEMBER has no personal tasks, so the count is 0. With flag 1, MEMBER gets
        // Sign through the group.
        assertEquals(0, flowRuntimeTaskService.findWaitDealTasksCountByAssigneeUserId(null, MEMBER, null, null, 0));
        assertEquals(Arrays.asList("Sign"), taskNames(flowRuntimeTaskService.findWaitDealTasksByAssigneeUserId(null, MEMBER, 10, 1, null, null, 1)));
        // CANDIDATE's user link puts Review in the list for flag 0, and nothing in the list for
        // flag 1. OWNER's two direct tasks count under flag 0.
        assertEquals(Arrays.asList("Review"), taskNames(flowRuntimeTaskService.findWaitDealTasksByAssigneeUserId(null, CANDIDATE, 10, 1, null, null, 0)));
        assertEquals(0, flowRuntimeTaskService.findWaitDealTasksCountByAssigneeUserId(null, CANDIDATE, null, null, 1));
        assertEquals(2, flowRuntimeTaskService.findWaitDealTasksCountByAssigneeUserId(null, OWNER, null, null, 0));
    }

    @Test
    public void tasksOfUserInInstanceAndMonitor() {
        // In PENS, MEMBER reaches only Sign. In CHAIRS, the only linked task is Review, which
        // belongs to CANDIDATE, so MEMBER gets nothing.
        assertEquals(Arrays.asList("Sign"), flowRuntimeTaskService.findTasksByProcessInstanceIdAndUserId(MEMBER, PENS)
                .stream().map(FlowRuntimeTask::getTaskName).collect(Collectors.toList()));
        assertEquals(0, flowRuntimeTaskService.findTasksByProcessInstanceIdAndUserId(MEMBER, CHAIRS).size());

        // The monitor counts all four tasks of the definition, whoever holds them.
        assertEquals(4, flowRuntimeTaskService.countFlowMonitorTasks(null, DEFINITION_ID, null));
        // "chairs" keeps Pay and Review, newest first. Across all four tasks the order is Pay,
        // Review, Sign, Approve, so size 1, page 3 returns Sign.
        assertEquals(Arrays.asList("Pay", "Review"), taskNames(flowRuntimeTaskService.getFlowMonitorTasks("chairs", 10, 1, DEFINITION_ID, null)));
        assertEquals(Arrays.asList("Sign"), taskNames(flowRuntimeTaskService.getFlowMonitorTasks(null, 1, 3, DEFINITION_ID, null)));
    }

    @Test
    public void handOverTaskToOtherUsers() {
        FlowRuntimeTask task = flowRuntimeTaskService.getById(BASE + 31);
        // The target list is comma-separated, and a "2|" prefix marks a group id; the names follow
        // in the same order. After the call the task has no assignee, so OWNER no longer sees it.
        // MEMBER sees Approve and Sign in PENS, and CANDIDATE sees Approve. The history row
        // records OWNER as owner.
        flowRuntimeTaskService.changeTaskAssigneeUsers(task, CANDIDATE + "," + "2|" + GROUP_ID, "Candidate,mt signers", OWNER, "Owner");
        assertNull(flowRuntimeTaskService.getById(BASE + 31).getAssigneeUserId());
        assertEquals(0, flowRuntimeTaskService.findTasksByProcessInstanceIdAndUserId(OWNER, PENS).stream()
                .filter(t -> t.getTaskId() == BASE + 31).count());
        assertEquals(2, flowRuntimeTaskService.findTasksByProcessInstanceIdAndUserId(MEMBER, PENS).size());
        assertEquals(1, flowRuntimeTaskService.findTasksByProcessInstanceIdAndUserId(CANDIDATE, PENS).size());
        FlowHistoryTask history = flowHistoryTaskService.getById(BASE + 31);
        assertEquals(Long.valueOf(OWNER), history.getOwnerUserId());

        // The same task object, fetched before the first hand-over, is handed to one plain user
        // id. The expected result is MEMBER as direct assignee, no identity links left on the
        // task, and "Member" as the history assignee name.
        flowRuntimeTaskService.changeTaskAssigneeUsers(task, String.valueOf(MEMBER), "Member", OWNER, "Owner");
        assertEquals(Long.valueOf(MEMBER), flowRuntimeTaskService.getById(BASE + 31).getAssigneeUserId());
        assertEquals(0, flowRuntimeIdentityLinkService.findIdentityLinksByTaskId(BASE + 31).size());
        assertEquals("Member", flowHistoryTaskService.getById(BASE + 31).getAssigneeUserName());
    }

    private static List<String> taskNames(List<PendingTaskVO> list) {
        return list.stream().map(PendingTaskVO::getTaskName).collect(Collectors.toList());
    }

    /**
     * The root execution uses the one id as execution, instance and root id. The child at id + 1
     * names it as parent, and the tasks are attached to that child.
     */
    private void saveInstance(long id, String name, long moduleId) {
        FlowRuntimeExecution instance = new FlowRuntimeExecution();
        instance.setExecutionId(id);
        instance.setProcessInstanceId(id);
        instance.setRootProcessInstanceId(id);
        instance.setFlowDefinitionId(DEFINITION_ID);
        instance.setFlowDefinitionName("mt purchase");
        instance.setExecutionName(name);
        instance.setModuleId(moduleId);
        flowRuntimeExecutionService.save(instance);
        FlowRuntimeExecution child = new FlowRuntimeExecution();
        child.setExecutionId(id + 1);
        child.setParentId(id);
        child.setProcessInstanceId(id);
        child.setRootProcessInstanceId(id);
        child.setFlowDefinitionId(DEFINITION_ID);
        child.setModuleId(moduleId);
        flowRuntimeExecutionService.save(child);
    }

    /**
     * A task without an assignee gets assignee type 2, and one with an assignee gets 0. A history
     * task with the same id is saved too, because the hand-over test reads the history by the
     * task's id.
     */
    private void saveTask(long id, long instanceId, String name, Long assigneeId, String assigneeName, long createTime) {
        FlowRuntimeTask task = new FlowRuntimeTask();
        task.setTaskId(id);
        task.setTaskName(name);
        task.setExecutionId(instanceId + 1);
        task.setProcessInstanceId(instanceId);
        task.setFlowDefinitionId(DEFINITION_ID);
        task.setAssigneeType(assigneeId == null ? 2 : 0);
        task.setAssigneeUserId(assigneeId);
        task.setAssigneeUserName(assigneeName);
        task.setCreateTime(new Date(createTime));
        flowRuntimeTaskService.save(task);
        FlowHistoryTask history = new FlowHistoryTask();
        history.setHistoryTaskId(id);
        history.setProcessInstanceId(instanceId);
        history.setTaskName(name);
        history.setAssigneeUserId(assigneeId);
        history.setAssigneeUserName(assigneeName);
        history.setStartTime(new Date(createTime));
        flowHistoryTaskService.save(history);
    }

    /**
     * Each link sets either userId or groupId and leaves the other null, and all use the identity
     * type "assignee".
     */
    private void saveLink(long id, long taskId, long instanceId, String name, Long userId, Long groupId) {
        FlowRuntimeIdentityLink link = new FlowRuntimeIdentityLink();
        link.setId(id);
        link.setTaskId(taskId);
        link.setProcessInstanceId(instanceId);
        link.setIdentityName(name);
        link.setUserId(userId);
        link.setGroupId(groupId);
        link.setIdentityType("assignee");
        flowRuntimeIdentityLinkService.save(link);
    }
}
