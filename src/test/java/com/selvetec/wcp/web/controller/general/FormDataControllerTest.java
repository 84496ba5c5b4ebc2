/*
 * Exercises the generic form pages against a module that TestModule designs before each test and
 * drops after it. The save helper posts records as JSON with the module's save operation, and each
 * saved record is checked both in the module's table through jdbcTemplate and in the rendered edit
 * page. Tests that need another design drop the default module and design again, with a coding
 * rule or with enableFlow. The last test rewrites the form's columns to make title a resource
 * picker over the same table.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.management.UserService;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.ModelAndView;

/**
 * A record of a designed module filled in on general/editFormData and saved through /general/saveFormData:
 * its formula and serial columns, the uniqueness check, a form function, the resource picker, the business log
 * and the module's workflow.
 */
public class FormDataControllerTest extends ContextTestBase {

    @Autowired
    private FlowDefinitionService flowDefinitionService;
    @Autowired
    private UserService userService;
    @Autowired
    private BusinessLogUtil businessLogUtil;

    private Cookie[] cookies;
    /**
     * The current design. Tests that redesign reassign it, so dropTable drops the table actually
     * in use.
     */
    private TestModule module;

    @Before
    public void designModule() throws Exception {
        cookies = loginAdmin();
        // Designs the module with no extra settings and no coding rule; two of the tests keep this
        // default.
        module = new TestModule(mvc, cookies).design(null, null);
    }

    @After
    public void dropTable() {
        // Runs after each test even when the test fails; tests that redesigned have already
        // dropped the first table themselves.
        module.drop(jdbcTemplate);
    }

    @Test
    public void formShownSavedAndReadBack() throws Exception {
        // With only formId the page renders an empty form; its HTML must hold the title input, and
        // the administrator may save.
        ModelAndView page = mvc.perform(get("/general/editFormData").cookie(cookies).param("formId", module.formId.toString()))
                .andExpect(view().name("general/editFormData")).andReturn().getModelAndView();
        assertTrue(page.getModel().get("editFormDataHtml").toString().contains("name=\"title\""));
        assertEquals(Boolean.TRUE, page.getModel().get("isSavePower"));

        // total is sent empty and filled in on save. The expected values are 6 for amount 3 here
        // and 8 for amount 4 below.
        JSONObject saved = save(0L, "{\"title\":\"first\",\"amount\":\"3\",\"total\":\"\"}");
        // keyId 0 asks for a new record, and the answer carries the new id.
        Long keyId = saved.getLong("keyId");
        Map<String, Object> row = jdbcTemplate.queryForMap("select * from " + module.tableName + " where id = ?", keyId);
        assertEquals("first", row.get("title"));
        assertEquals("6", row.get("total"));
        // create_user_id is filled in from the logged-in user, whose login name is admin.
        assertEquals("admin", jdbcTemplate.queryForObject("select user_name from sys_account where user_id = ?", String.class, row.get("create_user_id")));

        // Saving with the existing keyId changes that same row.
        save(keyId, "{\"title\":\"changed\",\"amount\":\"4\",\"total\":\"\"}");
        // With keyId the page is filled from the row, showing the changed title and the total
        // recomputed from amount 4.
        ModelAndView again = mvc.perform(get("/general/editFormData").cookie(cookies)
                .param("formId", module.formId.toString()).param("keyId", keyId.toString()))
                .andExpect(view().name("general/editFormData")).andReturn().getModelAndView();
        String html = again.getModel().get("editFormDataHtml").toString();
        assertTrue(html, html.contains("value=\"changed\""));
        assertTrue(html, html.contains("value=\"8\""));
    }

    @Test
    public void serialFromItsCodingRuleAndUniqueValuesRefusedTheSecondTime() throws Exception {
        // Drops the default module, because this test designs its own with a coding rule.
        module.drop(jdbcTemplate);
        String codingName = "gen coding " + System.nanoTime();
        // With the format G{yyyy}-[###] and recount enabled, the empty code column is filled on
        // save: the first record gets "G" + year + "-001" and the next "-002".
        JSONObject coding = postJson(cookies, "/config/coding/saveCoding",
                "{\"codingName\":\"" + codingName + "\",\"codingFormat\":\"G{yyyy}-[###]\",\"enableRecount\":\"1\"}");
        Long codingId = coding.getJSONObject("result").getLong("codingId");
        module = new TestModule(mvc, cookies).design(null, codingId);
        // The year comes from the clock, as the coding rule's {yyyy} does.
        String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());

        JSONObject first = save(0L, "{\"title\":\"a\",\"amount\":\"1\",\"code\":\"\"}");
        JSONObject second = save(0L, "{\"title\":\"b\",\"amount\":\"2\",\"code\":\"\"}");
        String firstCode = jdbcTemplate.queryForObject("select code from " + module.tableName + " where id = ?", String.class, first.getLong("keyId"));
        assertEquals("G" + year + "-001", firstCode);
        assertEquals("G" + year + "-002", jdbcTemplate.queryForObject("select code from " + module.tableName + " where id = ?", String.class, second.getLong("keyId")));

        // formUnique answers the text "false" when another row holds the value and "true" for an
        // unused value; keyId 0 leaves no record out.
        assertEquals("false", unique("0", firstCode));
        assertEquals("true", unique("0", "G" + year + "-999"));
        // a record keeps its own value
        assertEquals("true", unique(first.getString("keyId"), firstCode));
        // The coding rule and its serial rows are not dropped with the module's table, so they are
        // deleted here by codingId.
        jdbcTemplate.update("delete from cnf_coding_sn where coding_id = ?", codingId);
        jdbcTemplate.update("delete from cnf_coding where coding_id = ?", codingId);
    }

    @Test
    public void savingWritesTheBusinessLogAndStartsTheModulesWorkflow() throws Exception {
        // Redesigns the module with enableFlow so that saving a record can start a workflow.
        module.drop(jdbcTemplate);
        module = new TestModule(mvc, cookies).design("{\"enableFlow\":true}", null);
        User admin = userService.getUserByName("admin");
        // Names the administrator as dealer, so the one draft step below waits on the
        // administrator.
        String me = "\"dealUsers\":{\"dealIdFromOrganization\":\"" + admin.getUserId() + "\",\"dealNameFromOrganization\":\"" + admin.getTrueName() + "\"}";
        FlowDefinition flow = new FlowDefinition();
        flow.setFlowName("gen flow");
        flow.setFlowState(1);
        flow.setModuleId(module.moduleId);
        flow.setFormId(module.formId);
        // The definition runs start → userTask1 → end, with a single draft step.
        flow.setDefinitionJson("{\"nodes\":[{\"id\":\"start1\",\"type\":\"start\",\"text\":\"start1\"},"
                + "{\"id\":\"userTask1\",\"type\":\"userTask\",\"text\":\"拟稿\",\"content\":{" + me + "}},"
                + "{\"id\":\"end1\",\"type\":\"end\",\"text\":\"end1\"}],"
                + "\"lines\":[{\"id\":\"l1\",\"nodestart\":\"start1\",\"nodeend\":\"userTask1\"},{\"id\":\"l2\",\"nodestart\":\"userTask1\",\"nodeend\":\"end1\"}]}");
        flowDefinitionService.saveOrUpdate(flow);
        // The stored definition is read back and deployed to the engine, so that saveFormData can
        // start it.
        ProcessEngineContext.getInstance().getDeploymentManager().deploy(flowDefinitionService.getById(flow.getFlowId()));

        // This request sends flowDefinitionId and no viewId. Saving a new record then also starts
        // an instance, and the answer carries processInstanceId and taskId.
        String answer = perform(cookies, post("/general/saveFormData")
                .param("operationId", module.saveOperationId.toString()).param("formId", module.formId.toString())
                .param("keyId", "0").param("flowDefinitionId", flow.getFlowId().toString())
                .contentType(MediaType.APPLICATION_JSON).content("{\"formData\":{\"title\":\"routed\",\"amount\":\"1\"}}"));
        JSONObject saved = JSON.parseObject(answer);
        Long keyId = saved.getLong("keyId");
        assertTrue(answer, saved.getLong("processInstanceId") != null);
        assertTrue(answer, saved.getLong("taskId") != null);
        // The module's row stores the id of the instance that was started.
        assertEquals(saved.getLong("processInstanceId"), jdbcTemplate.queryForObject(
                "select process_instance_id from " + module.tableName + " where id = ?", Long.class, keyId));

        // After commitLogPool the log row may appear later, so the count is polled up to 50 times
        // every 100 ms, about 5 s, stopping at the first nonzero count.
        businessLogUtil.commitLogPool();
        Integer logged = 0;
        for (int i = 0; i < 50 && logged == 0; i++) {
            Thread.sleep(100);
            logged = jdbcTemplate.queryForObject("select count(*) from sys_log where module_id = ? and key_id = ? and action = '新增业务数据'",
                    Integer.class, module.moduleId, keyId);
        }
        // Exactly one log row is expected for this record and action.
        assertEquals(Integer.valueOf(1), logged);
    }

    @Test
    public void formFunctionAndResourcePicker() throws Exception {
        // Saves a record with amount 7; the form function below is expected to return
        // result.amount as "70".
        Long keyId = save(0L, "{\"title\":\"seven\",\"amount\":\"7\",\"total\":\"\"}").getLong("keyId");
        JSONObject done = JSON.parseObject(perform(cookies, post("/general/doFormFunction")
                .param("formId", module.formId.toString()).param("operationId", module.formFunctionOperationId.toString())
                .param("keyId", keyId.toString()).contentType(MediaType.APPLICATION_JSON).content("{}")));
        assertTrue(done.toString(), done.getBooleanValue("success"));
        assertEquals("70", done.getJSONObject("result").getString("amount"));

        // title picks a record of the same table: its id goes to amount, its title to title
        String columns = "[{\"columnName\":\"title\",\"displayName\":\"title\",\"controlType\":\"resource\",\"dataType\":0,\"dataSourceType\":0,"
                + "\"enableEditable\":1,\"enableRequired\":0,\"enableHidden\":0,\"enableSaveDatabase\":1,\"controlWidth\":\"200\",\"contentFrom\":0,"
                + "\"targetTableName\":\"" + module.tableName + "\",\"targetColumnNames\":\"id,title\",\"targetColumnTitles\":\"编号,标题\","
                + "\"localColumnNames\":\"amount,title\"},"
                + "{\"columnName\":\"amount\",\"displayName\":\"amount\",\"controlType\":\"text\",\"dataType\":0,\"dataSourceType\":0,"
                + "\"enableEditable\":1,\"enableRequired\":0,\"enableHidden\":0,\"enableSaveDatabase\":1,\"controlWidth\":\"200\"}]";
        // Replaces the form's columns with the resource and text columns above; this response is
        // not checked.
        mvc.perform(post("/config/form/saveFormColumn").cookie(cookies).param("formId", module.formId.toString())
                .contentType(MediaType.APPLICATION_JSON).content(columns));
        // The picker for title maps each local column to its target column, amount→id, and shows
        // the target titles as given.
        ModelAndView picker = mvc.perform(get("/general/selectResource").cookie(cookies).param("formId", module.formId.toString())
                .param("columnName", "title")).andExpect(view().name("general/selectResource")).andReturn().getModelAndView();
        assertEquals("id", ((Map<?, ?>) picker.getModel().get("columnMaps")).get("amount"));
        assertEquals("编号,标题", picker.getModel().get("columnTitles"));
        FormColumn resource = (FormColumn) picker.getModel().get("resourceColumn");
        // Searching for "seven" finds only the record saved above, with its id in the first row.
        JSONObject found = postForm(cookies, "/general/getResourceList",
                "formColumnId", resource.getFormColumnId().toString(), "page", "1", "rows", "10", "searchText", "seven");
        assertEquals(1, found.getIntValue("total"));
        assertEquals(keyId.toString(), found.getJSONArray("rows").getJSONObject(0).getString("id"));
    }

    /**
     * Checks whether code is unique in this module's table, with id as key column, and returns the
     * raw body text.
     */
    private String unique(String keyId, String value) throws Exception {
        return perform(cookies, get("/general/formUnique").param("keyId", keyId).param("tableName", module.tableName)
                .param("columnName", "code").param("tableKeyName", "id").param("value", value));
    }

    /**
     * Posts the values wrapped under "formData", with the save operation and view; keyId 0 creates
     * a record. The check passes unless success is false, so an answer with no success field also
     * passes; the parsed answer is returned.
     */
    private JSONObject save(Long keyId, String formData) throws Exception {
        String answer = perform(cookies, post("/general/saveFormData")
                .param("operationId", module.saveOperationId.toString()).param("formId", module.formId.toString())
                .param("keyId", keyId.toString()).param("viewId", module.viewId.toString())
                .contentType(MediaType.APPLICATION_JSON).content("{\"formData\":" + formData + "}"));
        JSONObject result = JSON.parseObject(answer);
        assertTrue(answer, !Boolean.FALSE.equals(result.getBoolean("success")));
        return result;
    }
}
