/*
 * Drives the flow controller through a definition saved by FlowTestBase.saveFlow. Its drafting
 * node userTask1 leads to userTaskBig or userTaskSmall depending on the amount. Two users take
 * turns, told apart by which cookies each request sends. Each test starts its own instance and
 * picks its rows out of shared lists by processInstanceId. Outcomes are checked through HTTP
 * answers and view models, and through the runtime and history services.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.engine.flow.HistoryService;
import com.selvetec.wcp.engine.flow.util.DeleteReason;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;

/** A task started and completed, and its tracking, as two users in turn. */
public class FlowControllerTest extends FlowTestBase {

    @Autowired
    private HistoryService historyService;

    /**
     * Asks which node follows the task for the given amount. Exactly one must come back, and its
     * node id is returned.
     */
    private String nextStep(String taskId, int amount) throws Exception {
        JSONArray next = JSONArray.parseArray(postFormText(adminCookies, "/flow/getNextTaskList",
                "taskId", taskId, "amount", String.valueOf(amount)));
        // An amount that matched both conditions, or neither, would fail here.
        assertEquals(1, next.size());
        return next.getJSONObject(0).getString("id");
    }

    @Test
    public void draftGoesToTheSecondUserWhoEndsIt() throws Exception {
        // The messageWay setting makes the hand-over send a system message, which is counted
        // below.
        FlowRuntimeExecution instance = start(saveFlow("\"messageWay\":{\"isSystem\":\"1\"}"));
        JSONObject draft = waiting(adminCookies, instance);
        assertEquals("拟稿", draft.getString("taskName"));
        // Before the draft is completed, the second user must have nothing waiting for this
        // instance.
        assertNull(waiting(secondCookies, instance));
        mvc.perform(get("/flow/dealFlow").param("taskId", draft.getString("taskId")).cookie(adminCookies))
                .andExpect(view().name("general/flow/dealFlow")).andExpect(model().attribute("isEnd", false));

        JSONArray candidates = JSONArray.parseArray(postFormText(adminCookies, "/flow/getDealUserList",
                "taskId", draft.getString("taskId"), "flowNodeId", "userTaskBig"));
        // The first candidate for userTaskBig must be the second user.
        assertEquals(second.getUserId().toString(), candidates.getJSONObject(0).getString("id"));
        // 1500 is sent as the amount form value, so the condition leading to userTaskBig holds,
        // and the second user is named as its dealer.
        assertTrue(complete(adminCookies, draft.getString("taskId"), "请审批", amount(1500), "userTaskBig", second).getBoolean("success"));

        // the task reaches the second user's to-do list only, with a system message
        assertNull(waiting(adminCookies, instance));
        JSONObject approval = waiting(secondCookies, instance);
        assertEquals("领导审批", approval.getString("taskName"));
        // This counts every message ever sent to the second user, so it relies on there being none
        // before this test.
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject(
                "select count(*) from sys_message where receive_user_id = ?", Integer.class, second.getUserId()));
        // Given only the instance and module, dealFlow must find the task that is waiting for the
        // second user.
        MvcResult page = mvc.perform(get("/flow/dealFlow").param("processInstanceId", instance.getProcessInstanceId().toString())
                .param("moduleId", moduleId.toString()).cookie(secondCookies)).andReturn();
        assertEquals("领导审批", ((FlowRuntimeTask) page.getModelAndView().getModel().get("task")).getTaskName());
        // The admin's completed draft has to show up in the admin's done list.
        assertTrue(rows(adminCookies, "/flow/getDoneList").stream()
                .anyMatch(t -> instance.getProcessInstanceId().toString().equals(((JSONObject) t).getString("processInstanceId"))));

        assertTrue(complete(secondCookies, approval.getString("taskId"), "同意", amount(1500), null, null).getBoolean("success"));
        assertNull(waiting(secondCookies, instance));
        page = mvc.perform(get("/flow/dealFlow").param("processInstanceId", instance.getProcessInstanceId().toString())
                .param("moduleId", moduleId.toString()).cookie(adminCookies)).andReturn();
        // With the last task done, dealFlow reports the instance as ended and puts no task into
        // the model.
        assertEquals(true, page.getModelAndView().getModel().get("isEnd"));
        assertNull(page.getModelAndView().getModel().get("task"));
        JSONArray steps = JSONArray.parseArray(postFormText(adminCookies, "/flow/getWaitDealStepsByProInsId",
                "processInstanceId", instance.getProcessInstanceId().toString()));
        // For an ended flow the steps list holds a single row whose task name says the flow has
        // ended.
        assertEquals("当前流程已结束！", steps.getJSONObject(0).getString("taskName"));
    }

    @Test
    public void conditionOnALineChoosesTheBranch() throws Exception {
        FlowRuntimeExecution instance = start(saveFlow(""));
        String taskId = waiting(adminCookies, instance).getString("taskId");
        // The same waiting task is asked twice without being completed. 1500 leads to userTaskBig
        // and 800 to userTaskSmall.
        assertEquals("userTaskBig", nextStep(taskId, 1500));
        assertEquals("userTaskSmall", nextStep(taskId, 800));

        // Routing to userTaskSmall with the admin as dealer must leave the second user with
        // nothing.
        assertTrue(complete(adminCookies, taskId, "小额", amount(800), "userTaskSmall", admin).getBoolean("success"));
        assertEquals("部门审批", waiting(adminCookies, instance).getString("taskName"));
        assertNull(waiting(secondCookies, instance));
    }

    @Test
    public void regainThenRollBack() throws Exception {
        FlowRuntimeExecution instance = start(saveFlow(""));
        complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "请审批", amount(1500), "userTaskBig", second);
        String approvalId = waiting(secondCookies, instance).getString("taskId");

        // the drafter takes the step back before the second user deals with it
        assertTrue(postJson(adminCookies, "/flow/taskRollRegain?taskId=" + approvalId + "&type=first",
                Collections.singletonMap("comment", "取回修改")).getBoolean("success"));
        assertNull(waiting(secondCookies, instance));
        JSONObject draft = waiting(adminCookies, instance);
        assertEquals("拟稿", draft.getString("taskName"));

        complete(adminCookies, draft.getString("taskId"), "再请审批", amount(1500), "userTaskBig", second);
        approvalId = waiting(secondCookies, instance).getString("taskId");
        MvcResult page = mvc.perform(get("/flow/showRollBack").param("taskId", approvalId).cookie(secondCookies))
                .andExpect(view().name("general/flow/showRollBack")).andReturn();
        // The model holds the roll-back targets as JSON text. Its first entry must be the draft
        // node, together with its dealers.
        JSONObject back = JSONArray.parseArray((String) page.getModelAndView().getModel().get("rollBackTaskList")).getJSONObject(0);
        assertEquals("userTask1", back.getString("id"));
        Map<String, Object> body = new java.util.HashMap<>();
        body.put("comment", "请补充");
        Map<String, String> dealer = new java.util.HashMap<>();
        dealer.put("userIds", back.getString("userIds"));
        dealer.put("userNames", back.getString("userNames"));
        // nextTasks maps each target node to its dealer ids and names, copied from the
        // showRollBack entry.
        body.put("nextTasks", Collections.singletonMap("userTask1", dealer));
        assertTrue(postJson(secondCookies, "/flow/taskRollBack?taskId=" + approvalId, body).getBoolean("success"));

        assertNull(waiting(secondCookies, instance));
        assertEquals("拟稿", waiting(adminCookies, instance).getString("taskName"));
        // The rolled-back task lives on in history, carrying the ROLL_BACK reason and the comment
        // that was posted.
        FlowHistoryTask rolledBack = historyService.getHistoryTaskById(Long.valueOf(approvalId));
        assertEquals(DeleteReason.ROLL_BACK.toString(), rolledBack.getDeleteReason());
        assertEquals("请补充", rolledBack.getApprovalComment());
    }

    @Test
    public void managerChangesTheDealerThenEndsTheInstance() throws Exception {
        FlowRuntimeExecution instance = start(saveFlow(""));
        complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "请审批", amount(1500), "userTaskBig", second);
        String approvalId = waiting(secondCookies, instance).getString("taskId");
        mvc.perform(get("/flow/showManage").param("processInstanceId", instance.getProcessInstanceId().toString()).cookie(adminCookies))
                .andExpect(view().name("general/flow/showManage"));
        // The reassign page shows the task's name and the ids of its current dealer.
        mvc.perform(get("/flow/showModifyAssigneeUser").param("taskId", approvalId).cookie(adminCookies))
                .andExpect(view().name("general/flow/showModifyAssigneeUser")).andExpect(model().attribute("taskName", "领导审批"))
                .andExpect(model().attribute("assigneeUserIds", second.getUserId().toString()));

        Map<String, String> dealer = new java.util.HashMap<>();
        dealer.put("userIds", admin.getUserId().toString());
        dealer.put("userNames", admin.getTrueName());
        // After the reassignment the task leaves the second user's list and appears in the
        // admin's.
        assertTrue(postJson(adminCookies, "/flow/modifyAssigneeUser?taskId=" + approvalId, dealer).getBoolean("success"));
        assertNull(waiting(secondCookies, instance));
        assertEquals("领导审批", waiting(adminCookies, instance).getString("taskName"));

        // Ending the instance removes it from the runtime, while history keeps an end time and the
        // PROCESS_INSTANCE_DELETED reason.
        assertTrue(postJson(adminCookies, "/flow/endProcess?processInstanceId=" + instance.getProcessInstanceId() + "&taskId=" + approvalId,
                Collections.singletonMap("comment", "不再办理")).getBoolean("success"));
        assertNull(waiting(adminCookies, instance));
        assertNull(runtimeService.getProcessInstanceById(instance.getProcessInstanceId()));
        FlowHistoryProcess ended = historyService.getHistoryProcessByProcessInstanceId(instance.getProcessInstanceId());
        assertNotNull(ended.getEndTime());
        assertEquals(DeleteReason.PROCESS_INSTANCE_DELETED.toString(), ended.getDeleteReason());
        MvcResult page = mvc.perform(get("/flow/dealFlow").param("processInstanceId", instance.getProcessInstanceId().toString())
                .param("moduleId", moduleId.toString()).cookie(secondCookies)).andReturn();
        // An instance that was ended early counts as ended and no longer active.
        assertEquals(true, page.getModelAndView().getModel().get("isEnd"));
        assertEquals(false, page.getModelAndView().getModel().get("isActive"));
    }

    @Test
    public void trackingListsAndPages() throws Exception {
        FlowRuntimeExecution instance = start(saveFlow(""));
        complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "请审批", amount(1500), "userTaskBig", second);
        String id = instance.getProcessInstanceId().toString();

        // Each index page sets its own title in the model, and the matching list has to contain
        // this instance.
        mvc.perform(get("/flow/waitDealIndex").param("type", "0").cookie(secondCookies))
                .andExpect(view().name("general/flow/waitDealIndex")).andExpect(model().attribute("title", "个人待办"));
        assertTrue(rows(secondCookies, "/flow/getWaitDealList", "type", "0").stream().anyMatch(t -> id.equals(((JSONObject) t).getString("processInstanceId"))));
        mvc.perform(get("/flow/doneDealIndex").param("type", "0").cookie(adminCookies)).andExpect(model().attribute("title", "个人已办"));
        assertTrue(rows(adminCookies, "/flow/getDoneDealList", "type", "0").stream().anyMatch(t -> id.equals(((JSONObject) t).getString("processInstanceId"))));
        mvc.perform(get("/flow/myDraftIndex").param("type", "1").cookie(adminCookies)).andExpect(model().attribute("title", "进行中"));
        // The rows values widen the page so that this instance is among the returned rows even
        // when other tests' instances are present.
        assertTrue(rows(adminCookies, "/flow/getMyDraftList", "type", "-1", "rows", "100").stream().anyMatch(t -> id.equals(((JSONObject) t).getString("processInstanceId"))));
        assertTrue(rows(adminCookies, "/flow/getFlowMonitorList", "searchKey", "", "rows", "500").stream().anyMatch(t -> id.equals(((JSONObject) t).getString("processInstanceId"))));
        // These index pages are only checked for rendering their own view names.
        for (String index : new String[]{"waitIndex", "doneIndex", "flowMonitorIndex", "waitDealAndReadIndex", "doneDealAndReadIndex"}) {
            mvc.perform(get("/flow/" + index).cookie(adminCookies)).andExpect(view().name("general/flow/" + index));
        }

        MvcResult page = mvc.perform(get("/flow/showHistory").param("processInstanceId", id).cookie(secondCookies)).andReturn();
        List<FlowHistoryTask> history = (List<FlowHistoryTask>) page.getModelAndView().getModel().get("historyList");
        // The first history entry carries the comment from the completed draft.
        assertEquals("请审批", history.get(0).getApprovalComment());
        page = mvc.perform(get("/flow/showFlowDiagram").param("processInstanceId", id).cookie(secondCookies))
                .andExpect(view().name("general/flow/showFlowDiagram")).andReturn();
        // The diagram model holds JSON text with one activity per node reached and its completion
        // state.
        JSONArray activities = JSONArray.parseArray((String) page.getModelAndView().getModel().get("activityList"));
        Map<String, Integer> states = new java.util.HashMap<>();
        activities.forEach(a -> states.put(((JSONObject) a).getString("nodeId"), ((JSONObject) a).getInteger("completeState")));
        // The finished draft node and the waiting approval node carry different states, and the
        // branch that was never taken does not appear at all.
        assertEquals(Integer.valueOf(1), states.get("userTask1"));
        assertEquals(Integer.valueOf(2), states.get("userTaskBig"));
        assertFalse(states.containsKey("userTaskSmall"));
    }
}
