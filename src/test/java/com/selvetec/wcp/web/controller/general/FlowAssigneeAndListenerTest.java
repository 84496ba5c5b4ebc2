/*
 * Builds flow definitions from JSON fragments through FlowTestBase: a start node, two user tasks
 * and an end node joined in a row. Each test starts an instance and completes tasks over HTTP as
 * the admin, checking answers, to-read lists and a business table. Dealer candidates are gathered
 * from the form, the instance's starter and a script. A completion listener writes progress into
 * the business record. A listener class that cannot be loaded makes the submit fail and leaves the
 * task where it was.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.service.config.TableService;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The dealers a node names by form field, relationship and formula; the task listeners a
 * definition names, DistributeCompleteListener handing the document to the readers of the business
 * record, and a listener class that cannot be made stopping the submit with its message.
 */
public class FlowAssigneeAndListenerTest extends FlowTestBase {

    @Autowired
    private TableService tableService;

    /**
     * The node ids here are the ones LINES refers to.
     */
    private static final String START = "{\"id\":\"start1\",\"type\":\"start\",\"text\":\"开始\"}";
    private static final String END = "{\"id\":\"end1\",\"type\":\"end\",\"text\":\"结束\"}";
    /**
     * Three lines chain start1, userTask1, userTask2 and end1, so every definition below must use
     * these ids.
     */
    private static final String LINES = "{\"id\":\"line1\",\"nodestart\":\"start1\",\"nodeend\":\"userTask1\"},"
            + "{\"id\":\"line2\",\"nodestart\":\"userTask1\",\"nodeend\":\"userTask2\"},{\"id\":\"line3\",\"nodestart\":\"userTask2\",\"nodeend\":\"end1\"}";

    /**
     * Returns the eventData fragment for one listener, placing the event type code and class name
     * into it as given.
     */
    private String listeners(String type, String className) {
        return "\"eventData\":[{\"EventId\":\"e1\",\"EventName\":\"监听\",\"EventType\":\"" + type + "\",\"EventImplement\":\"" + className + "\"}]";
    }

    @Test
    public void dealersFromFieldRelationshipAndFormula() throws Exception {
        // userTask2 takes dealers from three sources: the posted form field approver, the
        // START_USER relationship, and a script that returns a two-element String array of id and
        // name.
        String dealers = "{\"id\":\"userTask2\",\"type\":\"userTask\",\"text\":\"审核\",\"content\":{\"dealUsers\":{"
                + "\"dealIdFromField\":\"approver\",\"dealNameFromField\":\"审批人字段\","
                + "\"dealIdFromRelationship\":\"START_USER\",\"dealNameFromRelationship\":\"拟稿人\","
                + "\"dealFromFormula\":\"return Java.to(['900000003', '公式' + user.getTrueName()], 'java.lang.String[]');\"}}}";
        Long flowId = saveDefinition(START + "," + userTask("userTask1", "拟稿", admin, "") + "," + dealers + "," + END, LINES);
        FlowRuntimeExecution instance = start(flowId);
        String taskId = waiting(adminCookies, instance).getString("taskId");

        // The approver form value carries the second user's id, so the field-based candidate is
        // the second user.
        JSONArray candidates = JSONArray.parseArray(postFormText(adminCookies, "/flow/getDealUserList",
                "taskId", taskId, "flowNodeId", "userTask2", "approver", second.getUserId().toString()));
        // The merge function keeps the first entry, so a user named by two sources does not make
        // toMap throw on a duplicate key.
        Map<String, String> byId = candidates.stream().map(o -> (JSONObject) o)
                .collect(Collectors.toMap(a -> a.getString("id"), a -> a.getString("name"), (a, b) -> a));
        assertEquals(second.getTrueName(), byId.get(second.getUserId().toString()));
        // The admin is expected to appear through the START_USER relationship.
        assertEquals(admin.getTrueName(), byId.get(admin.getUserId().toString()));
        // the formula runs with the user who deals with the task
        assertEquals("公式" + admin.getTrueName(), byId.get("900000003"));
    }

    @Test
    public void distributeListenerHandsTheDocumentToTheRecordsReaders() throws Exception {
        // "if not exists" lets a rerun reuse the table. flow_state and flow_step have defaults, so
        // the insert below only sets the id and the readers.
        jdbcTemplate.execute("create table if not exists flowtest_circulate (id bigint primary key, flow_state tinyint not null default 0,"
                + " flow_step varchar(500) not null default '', circulate_dept_ids varchar(500), circulate_leader_ids varchar(500),"
                + " circulate_user_ids varchar(500))");
        Long keyId = IdGenerater.getId();
        // circulate_user_ids holds the second user's id. That user is the reader the document must
        // reach.
        jdbcTemplate.update("insert into flowtest_circulate (id, circulate_user_ids) values (?, ?)", keyId, second.getUserId().toString());
        Table table = new Table();
        table.setTableName("flowtest_circulate");
        table.setPrimaryKey("id");
        // The table is registered so the instance can be tied to this record by tableId and keyId.
        tableService.save(table);

        String draft = userTask("userTask1", "拟稿", admin, listeners("4", "com.selvetec.wcp.delegate.DistributeCompleteListener"));
        String done = userTask("userTask2", "归档", admin, listeners("3", "com.selvetec.wcp.test.TaskComplateListener"));
        FlowRuntimeExecution instance = start(saveDefinition(START + "," + draft + "," + done + "," + END, LINES), table.getTableId(), keyId);
        // Completing the draft fires its listener and moves the flow on to userTask2 with the
        // admin as dealer.
        assertTrue(complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "发出", new HashMap<>(), "userTask2", admin)
                .getBoolean("success"));

        // rows 100 widens the page so this instance's entry is in it, and the filter keeps only
        // this instance.
        JSONObject toRead = rows(secondCookies, "/flow/getWaitReadList", "type", "0", "rows", "100").stream().map(o -> (JSONObject) o)
                .filter(t -> instance.getProcessInstanceId().toString().equals(t.getString("processInstanceId"))).findFirst().get();
        assertEquals("传阅", toRead.getString("taskName"));
        // The record's flow_step must read the next node's name followed by its dealer's name in
        // parentheses.
        assertEquals("归档(" + admin.getTrueName() + ")",
                jdbcTemplate.queryForObject("select flow_step from flowtest_circulate where id = ?", String.class, keyId));
        // Completing the archive task ends the flow, after which flow_state must be 1.
        assertTrue(complete(adminCookies, waiting(adminCookies, instance).getString("taskId"), "归档", new HashMap<>(), null, null)
                .getBoolean("success"));
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject("select flow_state from flowtest_circulate where id = ?", Integer.class, keyId));
    }

    @Test
    public void listenerThatCannotBeMadeStopsTheSubmit() throws Exception {
        // The class named here cannot be loaded.
        String draft = userTask("userTask1", "拟稿", admin, listeners("3", "com.example.NoSuchListener"));
        FlowRuntimeExecution instance = start(saveDefinition(START + "," + draft + "," + userTask("userTask2", "归档", admin, "") + "," + END, LINES));
        String taskId = waiting(adminCookies, instance).getString("taskId");

        JSONObject result = complete(adminCookies, taskId, "发出", new HashMap<>(), "userTask2", admin);
        assertEquals(Boolean.FALSE, result.getBoolean("success"));
        // The error message must start with the text that names the class that could not be
        // created.
        assertTrue(error(result).startsWith("无法创建监听器com.example.NoSuchListener"));
        // The same task id is still waiting, so the failed submit moved nothing.
        assertEquals(taskId, waiting(adminCookies, instance).getString("taskId"));
    }
}
