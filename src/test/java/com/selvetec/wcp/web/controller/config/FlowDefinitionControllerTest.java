/*
 * Covers the flow definition handlers and how saving a flow drives the process engine. saveFlow
 * posts a partial flow built by flow(), so each call sends only the id and the field being
 * changed. deployed() asks the engine's deployment manager what it holds for that id. One test
 * follows a flow through create, design, rename and unpublish, comparing engine instances by
 * identity; one checks the messages for definitions the engine rejects; one opens the node editors
 * and saves field rights for a form whose columns it inserts directly.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightConfig;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.engine.flow.model.Process;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.service.config.FormColumnService;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MvcResult;

/**
 * A workflow defined on the edit page, drawn on the designer page (its definition JSON) and
 * saved, which deploys, redeploys or undeploys it by flowState; the node editors; field rights.
 */
public class FlowDefinitionControllerTest extends ContextTestBase {

    /**
     * A minimal graph: start, one user task dealt with by organization id 1, and end, joined by
     * two lines; the lines and the engine look-up use the ids start1, userTask1 and end1.
     */
    private static final String DESIGN = "{\"nodes\":[{\"id\":\"start1\",\"type\":\"start\",\"text\":\"开始\"},"
            + "{\"id\":\"userTask1\",\"type\":\"userTask\",\"text\":\"审批\",\"content\":{\"dealUsers\":"
            + "{\"dealIdFromOrganization\":\"1\",\"dealNameFromOrganization\":\"系统管理员\"}}},"
            + "{\"id\":\"end1\",\"type\":\"end\",\"text\":\"结束\"}],"
            + "\"lines\":[{\"id\":\"line1\",\"nodestart\":\"start1\",\"nodeend\":\"userTask1\"},"
            + "{\"id\":\"line2\",\"nodestart\":\"userTask1\",\"nodeend\":\"end1\"}]}";

    @Autowired
    private FormColumnService formColumnService;

    private Cookie[] admin;

    @Before
    public void logIn() throws Exception {
        admin = loginAdmin();
    }

    private JSONObject saveFlow(JSONObject flow) throws Exception {
        return postJson(admin, "/config/flowDefinition/saveFlow", flow);
    }

    /**
     * Builds a partial body: a null flowId makes a new flow, and fluentPut can add more fields.
     */
    private JSONObject flow(Object flowId, String key, Object value) {
        JSONObject flow = new JSONObject();
        flow.put("flowId", flowId);
        flow.put(key, value);
        return flow;
    }

    /**
     * Reads what the engine has deployed for the id, not the database row.
     */
    private Process deployed(Long flowId) {
        return ProcessEngineContext.getInstance().getDeploymentManager().findDeployedProcessDefinitionById(flowId);
    }

    @Test
    public void editThenDesignDeploysAndStateUndeploys() throws Exception {
        mvc.perform(get("/config/flowDefinition").cookie(admin)).andExpect(view().name("config/flowDefinition/index"));
        // moduleId 7 is only passed through: the blank definition carries it and defaults to state
        // 1.
        MvcResult page = mvc.perform(get("/config/flowDefinition/editFlow").param("moduleId", "7").cookie(admin))
                .andExpect(view().name("config/flowDefinition/editFlow")).andReturn();
        FlowDefinition blank = (FlowDefinition) page.getModelAndView().getModel().get("flowDefinition");
        assertEquals(Integer.valueOf(1), blank.getFlowState());
        assertEquals(Long.valueOf(7), blank.getModuleId());

        JSONObject created = saveFlow(flow(null, "flowName", "报销" + System.nanoTime()).fluentPut("flowState", 1));
        assertTrue(created.getBoolean("success"));
        Long flowId = created.getJSONObject("result").getLong("flowId");
        page = mvc.perform(get("/config/flowDefinition/designFlow").param("flowDefinitionId", flowId.toString()).cookie(admin))
                .andExpect(view().name("config/flowDefinition/designFlow")).andReturn();
        // A flow saved without a definition opens in the designer with an empty JSON object.
        assertEquals("{}", ((FlowDefinition) page.getModelAndView().getModel().get("flowDefinition")).getDefinitionJson());

        // Saving the definition of a state-1 flow deploys it; the user task's name and deal id
        // come from DESIGN.
        assertTrue(saveFlow(flow(flowId, "definitionJson", DESIGN)).getBoolean("success"));
        Process process = deployed(flowId);
        UserTask userTask = (UserTask) process.getFlowElement("userTask1");
        assertEquals("审批", userTask.getName());
        assertEquals("1", userTask.getDealIdFromOrganization());

        // the edit page saves no definition JSON: the deployed process keeps its graph and takes the new name
        assertTrue(saveFlow(flow(flowId, "flowName", "差旅报销")).getBoolean("success"));
        // assertSame: the same Process object stays deployed and is renamed in place.
        assertSame(process, deployed(flowId));
        assertEquals("差旅报销", process.getName());

        // not published: taken off the engine; the next look-up parses the saved definition afresh
        assertTrue(saveFlow(flow(flowId, "flowState", 0)).getBoolean("success"));
        // A different instance shows the earlier one was dropped from the engine.
        assertNotSame(process, deployed(flowId));
    }

    @Test
    public void definitionTheEngineCannotReadGetsItsMessage() throws Exception {
        // Truncated JSON: the save fails and the error says it is not valid JSON.
        JSONObject notJson = flow(null, "definitionJson", "{\"nodes\":[");
        notJson.put("flowName", "坏流程");
        notJson.put("flowState", 1);
        JSONObject result = saveFlow(notJson);
        assertEquals(Boolean.FALSE, result.getBoolean("success"));
        assertTrue(error(result).contains("不是有效的JSON"));

        // Valid JSON without a start node: the message names the flow.
        JSONObject noStart = flow(null, "definitionJson", "{\"nodes\":[{\"id\":\"end1\",\"type\":\"end\"}],\"lines\":[]}");
        noStart.put("flowName", "无开始");
        noStart.put("flowState", 1);
        result = saveFlow(noStart);
        assertEquals(Boolean.FALSE, result.getBoolean("success"));
        assertEquals("流程定义[无开始]缺少开始节点！", error(result));

        // Without flowDefinitionId the designer renders the error view, with the not-found message
        // in the model.
        mvc.perform(get("/config/flowDefinition/designFlow").cookie(admin)).andExpect(view().name("/error"))
                .andExpect(model().attribute("errorDetailMessage", "找不到相应的流程定义，请确认该流程是否已删除！"));
    }

    @Test
    public void nodeEditorsAndFieldRights() throws Exception {
        // Each editor page is a plain view named after its path.
        for (String editor : new String[]{"startEdit", "endEdit", "gatewayEdit", "lineEdit", "subProcessEdit", "formulaEdit", "relationShipSelect"}) {
            mvc.perform(get("/config/flowDefinition/" + editor).cookie(admin)).andExpect(view().name("config/flowDefinition/nodeEdit/" + editor));
        }
        // nanoTime gives a fresh form id, so the field rights below see only the two columns
        // inserted here.
        long formId = System.nanoTime();
        mvc.perform(get("/config/flowDefinition/userTaskEdit").param("flowId", "3").param("moduleId", "4").param("formId", String.valueOf(formId)).cookie(admin))
                .andExpect(view().name("config/flowDefinition/nodeEdit/userTaskEdit")).andExpect(model().attribute("formId", formId));
        for (String name : new String[]{"title", "amount"}) {
            FormColumn column = new FormColumn();
            column.setFormId(formId);
            column.setColumnName(name);
            column.setDisplayName(name);
            formColumnService.save(column);
        }

        mvc.perform(get("/config/flowDefinition/fieldRightSet").param("formId", String.valueOf(formId)).cookie(admin))
                .andExpect(view().name("config/flowDefinition/nodeEdit/fieldRightSet"));
        JSONArray items = postForm(admin, "/config/flowDefinition/getFlowFieldsRightItems", "formId", String.valueOf(formId)).getJSONArray("rows");
        assertEquals(2, items.size());
        // Entry 1 is made editable and required; which field it is doesn't matter, since the saved
        // config is read back by field name.
        items.getJSONObject(1).put("fieldEdit", true);
        items.getJSONObject(1).put("fieldRequired", true);
        // The config and its items go as JSON strings in form fields.
        JSONObject saved = postForm(admin, "/config/flowDefinition/saveFlowFieldsRight",
                "configStr", "{\"configName\":\"只改金额\",\"formId\":\"" + formId + "\"}", "itemsStr", items.toJSONString());
        String configId = saved.getJSONObject("result").getString("configId");

        JSONArray configs = JSONArray.parseArray(postFormText(admin, "/config/flowDefinition/getFlowFieldsRightConfigList",
                "formId", String.valueOf(formId)));
        // Four configs are listed: three come before the saved one, which is last.
        assertEquals(4, configs.size());
        assertEquals("全只读", configs.getJSONObject(2).getString("configName"));
        assertEquals("只改金额", configs.getJSONObject(3).getString("configName"));
        items = postForm(admin, "/config/flowDefinition/getFlowFieldsRightItems", "formId", String.valueOf(formId), "configId", configId)
                .getJSONArray("rows");
        // amount is picked by name, so the item order isn't relied on.
        JSONObject amount = items.stream().map(o -> (JSONObject) o).filter(i -> "amount".equals(i.getString("fieldName"))).findFirst().get();
        assertTrue(amount.getBoolean("fieldEdit"));
        assertTrue(amount.getBoolean("fieldRequired"));
        // Read with configId, the items carry their saved itemId.
        assertNotNull(amount.getString("itemId"));
        MvcResult page = mvc.perform(get("/config/flowDefinition/fieldRightSet").param("configId", configId).cookie(admin)).andReturn();
        // Opened with configId, the field right page has that config in its model.
        assertEquals("只改金额", ((FlowFieldsRightConfig) page.getModelAndView().getModel().get("config")).getConfigName());
    }
}
