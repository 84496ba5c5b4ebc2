/*
 * Covers reading tasks for a flow whose userTaskBig step names the administrator as reader through
 * ccUsers. Completing the draft toward userTaskBig leaves the administrator a task to read. The
 * administrator then passes that task on: the second user is added and refused a second time, and
 * an extra reader is added and then removed. After finishRead the second user's task moves from
 * the to-read list to the read list, while the administrator's task stays unread. toRead is the
 * shared lookup over both lists.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;

/**
 * A step's readers (ccUsers) get the document to read; a reader passes it on to another user,
 * who reads it; a reader added twice is refused, and one added by mistake is removed.
 */
public class FlowReadControllerTest extends FlowTestBase {

    /**
     * Finds this instance's row in a to-read or read list by processInstanceId, asking for up to
     * 100 rows of type 0. It returns null when there is none, and the later checks of finished
     * reading rely on that null.
     */
    private JSONObject toRead(Cookie[] c, FlowRuntimeExecution instance, String list) throws Exception {
        return rows(c, list, "type", "0", "rows", "100").stream().map(o -> (JSONObject) o)
                .filter(t -> instance.getProcessInstanceId().toString().equals(t.getString("processInstanceId"))).findFirst().orElse(null);
    }

    /**
     * Posts one reader to /flow/addReadUser under the given parent read task, always as the
     * administrator; userId is sent as a string.
     */
    private JSONObject addReader(String parentTaskId, Long userId, String trueName) throws Exception {
        Map<String, Object> reader = new HashMap<>();
        reader.put("userId", userId.toString());
        reader.put("trueName", trueName);
        return postJson(adminCookies, "/flow/addReadUser?parentTaskId=" + parentTaskId, Collections.singletonList(reader));
    }

    @Test
    public void readerPassesTheDocumentOnAndTheNextOneReadsIt() throws Exception {
        // Builds the ccUsers node content naming the administrator by id and true name as the
        // step's reader.
        String readers = "\"ccUsers\":{\"ccIdFromOrganization\":\"" + admin.getUserId() + "\",\"ccNameFromOrganization\":\"" + admin.getTrueName() + "\"}";
        FlowRuntimeExecution instance = start(saveFlow(readers));
        // An amount of 1500 routes to userTaskBig, dealt by the second user; after this completion
        // the administrator is expected to have the task to read.
        complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "请审批", amount(1500), "userTaskBig", second);

        mvc.perform(get("/flow/waitReadIndex").param("type", "0").cookie(adminCookies))
                .andExpect(view().name("general/flow/waitReadIndex")).andExpect(model().attribute("title", "个人待阅"));
        JSONObject mine = toRead(adminCookies, instance, "/flow/getWaitReadList");
        // The read task's historyTaskId is the parent under which further readers are added.
        String readTaskId = mine.getString("historyTaskId");
        // The administrator, reader of this task, keeps addRight 1 in the model; for the second
        // user the same request gives 0.
        mvc.perform(get("/flow/readTaskIndex").param("historyTaskId", readTaskId).param("addRight", "1").cookie(adminCookies))
                .andExpect(view().name("general/flow/addReadTaskIndex")).andExpect(model().attribute("addRight", 1));
        // only the reader of that task may pass it on
        mvc.perform(get("/flow/readTaskIndex").param("historyTaskId", readTaskId).param("addRight", "1").cookie(secondCookies))
                .andExpect(model().attribute("addRight", 0));

        assertTrue(addReader(readTaskId, second.getUserId(), second.getTrueName()).getBoolean("success"));
        // Adding the same user again is refused with a message naming that user's true name, which
        // FlowTestBase sets.
        JSONObject twice = addReader(readTaskId, second.getUserId(), second.getTrueName());
        assertEquals("用户\"审批人乙\"已传阅过，不能重复传阅！", error(twice));
        // A second reader, given by a bare id and name, is also accepted; it is the one removed
        // below.
        assertTrue(addReader(readTaskId, 900000002L, "误加的人").getBoolean("success"));
        // Both added readers are listed under the parent, so there are 2 before the removal and 1
        // after it.
        JSONArray passedTo = JSONArray.parseArray(postFormText(adminCookies, "/flow/getReadTasksByParentId", "parentTaskId", readTaskId));
        assertEquals(2, passedTo.size());
        String mistake = passedTo.stream().map(o -> (JSONObject) o).filter(t -> "误加的人".equals(t.getString("assigneeUserName")))
                .findFirst().get().getString("historyTaskId");
        assertTrue(postForm(adminCookies, "/flow/deleteReadUser", "historyTaskId", mistake).getBoolean("success"));
        assertEquals(1, JSONArray.parseArray(postFormText(adminCookies, "/flow/getReadTasksByParentId", "parentTaskId", readTaskId)).size());

        JSONObject passed = toRead(secondCookies, instance, "/flow/getWaitReadList");
        // finishRead takes a list of historyTaskIds; afterwards the task is gone from the second
        // user's to-read list and shows in the read list under the same id.
        assertTrue(postJson(secondCookies, "/flow/finishRead", Collections.singletonList(passed.getString("historyTaskId"))).getBoolean("success"));
        assertEquals(null, toRead(secondCookies, instance, "/flow/getWaitReadList"));
        mvc.perform(get("/flow/doneReadIndex").param("type", "0").cookie(secondCookies)).andExpect(model().attribute("title", "个人已阅"));
        JSONObject read = toRead(secondCookies, instance, "/flow/getDoneReadList");
        assertEquals(passed.getString("historyTaskId"), read.getString("historyTaskId"));
        // the first reader has not read it yet
        assertFalse(toRead(adminCookies, instance, "/flow/getWaitReadList") == null);
    }
}
