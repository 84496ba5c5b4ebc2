/*
 * Drives the step-customizing endpoints under /flowCustom for one started instance of the base
 * flow, whose userTaskBig step allows skipping. It lists the steps ahead of the record, saves
 * userTaskBig as deleted for the record's keyId, and checks that the step picker shows it enabled
 * for skipping and the step list leaves it out. It then saves the same entry with enableSkip false
 * and checks that the step is listed again. Each request depends on what the earlier saves left
 * for this keyId.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** The steps ahead of a record's flow, listed once for the record, one of them skipped and put back. */
public class FlowCustomControllerTest extends FlowTestBase {

    @Test
    public void stepsOfTheRecordSkippedAndRestored() throws Exception {
        // The extra node content sets allowSkip only on userTaskBig, the second user's step.
        String flowId = saveFlow("\"allowSkip\":\"1\"").toString();
        FlowRuntimeExecution instance = start(Long.valueOf(flowId));
        // The administrator's draft task is the instance's first waiting task, and the later saves
        // are tied to the record's keyId.
        String taskId = waiting(adminCookies, instance).getString("taskId"), keyId = instance.getKeyId().toString();
        // keyId is sent as text but must come back in the model as a Long.
        mvc.perform(get("/flowCustom").param("flowDefinitionId", flowId).param("taskId", taskId).param("keyId", keyId).cookie(adminCookies))
                .andExpect(view().name("general/flow/flowCustom")).andExpect(model().attribute("keyId", Long.valueOf(keyId)));

        // An amount of 1500 is above 1000, so the gateway formula leads to userTaskBig, and that
        // step is expected in the list.
        JSONArray steps = JSONArray.parseArray(postFormText(adminCookies, "/flowCustom/getFlowCustomList",
                "flowDefinitionId", flowId, "taskId", taskId, "keyId", keyId, "amount", "1500"));
        List<String> ids = steps.stream().map(s -> ((JSONObject) s).getString("userTaskId")).collect(Collectors.toList());
        assertTrue(ids.contains("userTaskBig"));
        JSONObject big = steps.stream().map(s -> (JSONObject) s).filter(s -> "userTaskBig".equals(s.getString("userTaskId"))).findFirst().get();
        // The allowSkip value set in the node content shows up as a boolean on the listed step.
        assertTrue(big.getBoolean("allowSkip"));

        // The body is an empty list and userTaskBig is given only in deleteUserTaskIds, which
        // skips that step for this keyId.
        JSONObject saved = postJson(adminCookies, "/flowCustom/saveFlowCustom?keyId=" + keyId + "&deleteUserTaskIds=userTaskBig", Collections.emptyList());
        assertTrue(saved.getBoolean("success"));
        mvc.perform(get("/flowCustom/selectFlowStep").param("flowDefinitionId", flowId).param("keyId", keyId).param("userTaskIds", "userTaskBig")
                .cookie(adminCookies)).andExpect(view().name("general/flow/selectFlowStep"));
        // Asking for the skipped id returns one entry, and its enableSkip reflects the save above.
        JSONArray skipped = JSONArray.parseArray(perform(adminCookies, get("/flowCustom/getFlowStepList").param("flowDefinitionId", flowId)
                .param("keyId", keyId).param("userTaskIds", "userTaskBig")));
        assertEquals(1, skipped.size());
        assertTrue(skipped.getJSONObject(0).getBoolean("enableSkip"));
        // the list of steps to deal with leaves the skipped one out
        assertTrue(JSONArray.parseArray(postFormText(adminCookies, "/flowCustom/getFlowCustomList",
                "flowDefinitionId", flowId, "taskId", taskId, "keyId", keyId, "amount", "1500")).stream()
                .noneMatch(s -> "userTaskBig".equals(((JSONObject) s).getString("userTaskId"))));

        // The entry is sent back as the server returned it, with only enableSkip turned off.
        skipped.getJSONObject(0).put("enableSkip", false);
        assertTrue(postJson(adminCookies, "/flowCustom/saveFlowCustom?keyId=" + keyId, skipped).getBoolean("success"));
        // This call sends no amount, and userTaskBig is still expected once the skip is undone.
        assertTrue(JSONArray.parseArray(postFormText(adminCookies, "/flowCustom/getFlowCustomList",
                "flowDefinitionId", flowId, "taskId", taskId, "keyId", keyId)).stream()
                .anyMatch(s -> "userTaskBig".equals(((JSONObject) s).getString("userTaskId"))));
    }
}
