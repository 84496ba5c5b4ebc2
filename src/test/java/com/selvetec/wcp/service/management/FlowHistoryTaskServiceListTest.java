/*
 * Checks the history-task list queries of the flow service for one user, each alongside its count
 * query. They cover the done list with one row per process, the done list split by a flag, the
 * flows the user started filtered by state, and the to-read and read lists for personal or group
 * tasks. Setup makes the user a member of one group, saves three processes and seven history
 * tasks. The tasks cover finished draft and sign steps, an open draft, and three circulated ones.
 * Cleanup runs first in setup and again after each test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.vo.management.PendingTaskVO;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * FlowHistoryTaskMapper through FlowHistoryTaskService: the done lists (one row per flow), the
 * drafted flows by state, and the to-read and read lists, personal and of the user's groups, each
 * with its count.
 */
public class FlowHistoryTaskServiceListTest extends ContextTestBase {

    private static final long BASE = 91_000_111_000L;
    private static final long USER_ID = BASE + 1;
    /**
     * Task BASE + 46 is assigned to this group, and the user reaches it through the membership
     * saved in setup.
     */
    private static final long GROUP_ID = BASE + 5;
    /**
     * These process ids are spaced 10 apart. saveProcess also uses each one as the process
     * instance id.
     */
    private static final long DRAFTED = BASE + 10;
    private static final long RUNNING = BASE + 20;
    private static final long FINISHED = BASE + 30;

    @Autowired
    private FlowHistoryTaskService flowHistoryTaskService;
    @Autowired
    private FlowHistoryProcessService flowHistoryProcessService;
    @Autowired
    private GroupUserService groupUserService;

    @Before
    public void insertRows() {
        cleanUp();
        GroupUser groupUser = new GroupUser();
        groupUser.setId(BASE + 6);
        groupUser.setGroupId(GROUP_ID);
        groupUser.setUserId(USER_ID);
        groupUserService.save(groupUser);

        // Start times of 3000, 2000 and 1000 make DRAFTED the newest. The expected draft-list
        // order DRAFTED, RUNNING, FINISHED agrees with descending start time.
        saveProcess(DRAFTED, "mt drafted", 3_000L, null);
        saveProcess(RUNNING, "mt running", 2_000L, null);
        // Only FINISHED gets an end time; the other two stay open.
        saveProcess(FINISHED, "mt finished", 1_000L, 9_000L);
        // Three tasks have ended and are not circulated: 41 (RUNNING, type 0), 42 (FINISHED, type
        // 0) and 43 (FINISHED, type 2). The done lists are built from these. Task 44 is DRAFTED's
        // draft with no end time.
        saveTask(BASE + 41, RUNNING, "Draft", 0, USER_ID, 2_000L, 2_500L, false, null);
        saveTask(BASE + 42, FINISHED, "Draft", 0, USER_ID, 1_000L, 1_500L, false, null);
        saveTask(BASE + 43, FINISHED, "Sign", 2, USER_ID, 1_600L, 8_000L, false, null);
        saveTask(BASE + 44, DRAFTED, "Draft", 0, USER_ID, 3_000L, null, false, null);
        // Circulated tasks: 45 is personal and unread, 46 is for the group and unread, and 47 is
        // personal with state 1 and an end time. None of them appear in the done lists.
        saveTask(BASE + 45, RUNNING, "Read me", 0, USER_ID, 2_600L, null, true, 0);
        saveTask(BASE + 46, FINISHED, "Read us", 1, GROUP_ID, 8_100L, null, true, 0);
        saveTask(BASE + 47, FINISHED, "Was read", 0, USER_ID, 8_200L, 8_300L, true, 1);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_flow_history_task where history_task_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_flow_history_process where history_proc_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_group_user where id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void doneListsOneRowPerFlow() {
        // FINISHED has two ended tasks but gives one row, 43. RUNNING gives 41. 43 coming first
        // agrees with descending end time (8000 vs 2500). This method takes the page before the
        // size (page 1, size 10).
        assertEquals(Arrays.asList(BASE + 43, BASE + 41), ids(flowHistoryTaskService.getHistoryTasksByAssigneeId(null, USER_ID, 1, 10, null, null, null)));
        assertEquals(2, flowHistoryTaskService.getHistoryCountTasksByAssigneeId(null, USER_ID, null, null, null));
        // The text "finished" matches the process name "mt finished", so only that process's row,
        // 43, is left.
        assertEquals(Arrays.asList(BASE + 43), ids(flowHistoryTaskService.getHistoryTasksByAssigneeId("finished", USER_ID, 1, 10, null, null, null)));
        // Page 2 with size 1 returns the second of the two rows, 41.
        assertEquals(Arrays.asList(BASE + 41), ids(flowHistoryTaskService.getHistoryTasksByAssigneeId(null, USER_ID, 2, 1, null, null, null)));

        // Here the size comes before the page (size 10, page 1). Flag 0 yields the two type-0
        // tasks, newer start first (2000 before 1000). Flag 1 yields the type-2 task 43.
        assertEquals(Arrays.asList(BASE + 41, BASE + 42), ids(flowHistoryTaskService.getDoneDealHistoryTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 0)));
        assertEquals(Arrays.asList(BASE + 43), ids(flowHistoryTaskService.getDoneDealHistoryTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 1)));
        assertEquals(1, flowHistoryTaskService.getDoneDealHistoryTasksCountByAssigneeId(null, USER_ID, null, null, 1));
        PendingTaskVO row = flowHistoryTaskService.getDoneDealHistoryTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 1).get(0);
        // The execution name is expected to hold the process instance name saved in saveProcess.
        assertEquals("mt finished", row.getExecutionName());
        assertEquals(Long.valueOf(FINISHED), row.getProcessInstanceId());
    }

    @Test
    public void draftedFlowsByState() {
        // -1 returns all three started processes. The data separates the states: DRAFTED's draft
        // task has no end, RUNNING's draft has ended but the process has not, and FINISHED has an
        // end time. States 0, 1 and 2 pick one each.
        assertEquals(Arrays.asList(DRAFTED, RUNNING, FINISHED), processIds(flowHistoryTaskService.getMyDraftTasksByAssigneeId(null, USER_ID, 10, 1, null, null, -1)));
        assertEquals(Arrays.asList(DRAFTED), processIds(flowHistoryTaskService.getMyDraftTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 0)));
        assertEquals(Arrays.asList(RUNNING), processIds(flowHistoryTaskService.getMyDraftTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 1)));
        assertEquals(Arrays.asList(FINISHED), processIds(flowHistoryTaskService.getMyDraftTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 2)));
        assertEquals(3, flowHistoryTaskService.getMyDraftTasksCountByAssigneeId(null, USER_ID, null, null, -1));
        assertEquals(1, flowHistoryTaskService.getMyDraftTasksCountByAssigneeId(null, USER_ID, null, null, 2));
    }

    @Test
    public void toReadAndReadLists() {
        // Flag 0 gives the unread personal task 45. Flag 1 gives the unread group task 46, which
        // the user reaches through the group membership.
        assertEquals(Arrays.asList(BASE + 45), ids(flowHistoryTaskService.getWaitReadTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 0)));
        assertEquals(Arrays.asList(BASE + 46), ids(flowHistoryTaskService.getWaitReadTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 1)));
        assertEquals(1, flowHistoryTaskService.getWaitReadTasksCountByAssigneeId(null, USER_ID, null, null, 1));
        // Task 47 has circulate state 1 and is listed as read. No group task has been read, so the
        // count with flag 1 is 0.
        assertEquals(Arrays.asList(BASE + 47), ids(flowHistoryTaskService.getDoneReadTasksByAssigneeId(null, USER_ID, 10, 1, null, null, 0)));
        assertEquals(0, flowHistoryTaskService.getDoneReadTasksCountByAssigneeId(null, USER_ID, null, null, 1));
        // BASE + 9 has no tasks and no group membership.
        assertEquals(0, flowHistoryTaskService.getWaitReadTasksCountByAssigneeId(null, BASE + 9, null, null, 0));
    }

    private static List<Long> ids(List<PendingTaskVO> list) {
        // The results are compared by history task id, which keeps both the order and the
        // membership visible.
        return list.stream().map(PendingTaskVO::getHistoryTaskId).collect(Collectors.toList());
    }

    private static List<Long> processIds(List<PendingTaskVO> list) {
        // The draft list is compared by process instance id, since each row stands for one started
        // process.
        return list.stream().map(PendingTaskVO::getProcessInstanceId).collect(Collectors.toList());
    }

    /**
     * The history id and the process instance id are set to the same value, so one constant names
     * both. Every process is started by USER_ID.
     */
    private void saveProcess(long id, String name, long start, Long end) {
        FlowHistoryProcess process = new FlowHistoryProcess();
        process.setHistoryProcId(id);
        process.setProcessInstanceId(id);
        process.setProcessInstanceName(name);
        process.setFlowDefinitionName("mt flow");
        process.setStartUserId(USER_ID);
        process.setStartTime(new Date(start));
        // A null end leaves the process open.
        process.setEndTime(end == null ? null : new Date(end));
        flowHistoryProcessService.save(process);
    }

    /**
     * circulateState is null for tasks that are not circulated. When circulated, 0 and 1 are the
     * unread and read states used in the expectations above.
     */
    private void saveTask(long id, long processId, String name, int assigneeType, long assigneeId, long start, Long end,
            boolean circulate, Integer circulateState) {
        FlowHistoryTask task = new FlowHistoryTask();
        task.setHistoryTaskId(id);
        task.setProcessInstanceId(processId);
        task.setTaskName(name);
        task.setAssigneeType(assigneeType);
        task.setAssigneeUserId(assigneeId);
        task.setStartTime(new Date(start));
        task.setEndTime(end == null ? null : new Date(end));
        task.setCirculate(circulate);
        task.setCirculateState(circulateState);
        flowHistoryTaskService.save(task);
    }
}
