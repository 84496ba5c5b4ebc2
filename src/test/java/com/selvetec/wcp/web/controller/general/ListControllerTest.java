package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.PermissionDataSetting;
import com.selvetec.wcp.service.management.PermissionDataSettingService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

/** A designed module's list, its queries, its list function and its deletes (with the cascade and the attachments); the data-permission filter. */
public class ListControllerTest extends ContextTestBase {

    @Autowired
    private PermissionDataSettingService permissionDataSettingService;

    @Autowired
    private BusinessLogUtil businessLogUtil;

    private Cookie[] cookies;
    private TestModule module;

    @Before
    public void login() throws Exception {
        cookies = loginAdmin();
    }

    @After
    public void dropTable() {
        if (module != null) {
            module.drop(jdbcTemplate);
        }
    }

    @Test
    public void listPageRowsAndQueries() throws Exception {
        module = new TestModule(mvc, cookies).design(null, null);
        Long first = save("first", 3);
        save("second", 7);
        jdbcTemplate.update("update " + module.tableName + " set create_time = '2026-01-02 03:04:05' where id = ?", first);

        ModelAndView page = mvc.perform(get("/general/list").cookie(cookies).param("viewId", module.viewId.toString()))
                .andExpect(view().name("general/list")).andReturn().getModelAndView();
        assertEquals(3, ((List<?>) page.getModel().get("viewColumns")).size());
        assertEquals(2, ((List<?>) page.getModel().get("operations")).size());

        JSONObject all = rows(null);
        assertEquals(2, all.getIntValue("total"));
        assertEquals(first.toString(), all.getJSONArray("rows").getJSONObject(0).getString("id"));
        // a date as written, not as milliseconds or in ISO form
        assertEquals("2026-01-02 03:04:05", all.getJSONArray("rows").getJSONObject(0).getString("create_time"));
        assertEquals("14", all.getJSONArray("rows").getJSONObject(1).getString("total"));

        String customSql = Base64.getEncoder().encodeToString("amount > 5".getBytes(StandardCharsets.UTF_8));
        JSONObject custom = rows(customSql);
        assertEquals(1, custom.getIntValue("total"));
        assertEquals("second", custom.getJSONArray("rows").getJSONObject(0).getString("title"));

        String combination = "[{\"columnName\":\"title\",\"selectCondition\":\"=\",\"searchValue\":\"first\"}]";
        JSONObject combined = postForm(cookies, "/general/getBusinessDatas",
                "viewId", module.viewId.toString(), "page", "1", "rows", "10", "combinationConditions", combination);
        assertEquals(1, combined.getIntValue("total"));

        ModelAndView query = mvc.perform(get("/general/combinationQuery").cookie(cookies)
                .param("viewId", module.viewId.toString()).param("operationId", module.deleteOperationId.toString()))
                .andExpect(view().name("general/combinationQuery")).andReturn().getModelAndView();
        assertFalse(((List<?>) query.getModel().get("columnList")).isEmpty());
    }

    @Test
    public void searchForAWordThatHoldsAKeywordsLetters() throws Exception {
        module = new TestModule(mvc, cookies).design(null, null);
        save("first", 3);
        save("second", 7);
        jdbcTemplate.update("update cnf_view set default_search_fields = 'title' where view_id = ?", module.viewId);
        // "second" holds the letters of "on"
        JSONObject found = postForm(cookies, "/general/getBusinessDatas", "viewId", module.viewId.toString(), "page", "1", "rows", "10",
                "searchText", "second");
        assertEquals(String.valueOf(found), 1, found.getIntValue("total"));
    }

    @Test
    public void listFunctionThenDelete() throws Exception {
        module = new TestModule(mvc, cookies).design(null, null);
        Long first = save("first", 3);
        Long second = save("second", 7);

        JSONObject done = postJson(cookies, "/general/doViewFunction?viewId=" + module.viewId + "&operationId=" + module.functionOperationId,
                "[" + first + "]");
        assertTrue(done.toString(), done.getBooleanValue("success"));
        assertEquals(Integer.valueOf(4), jdbcTemplate.queryForObject("select amount from " + module.tableName + " where id = ?", Integer.class, first));

        JSONObject deleted = postJson(cookies, "/general/deleteBusinessDatas?viewId=" + module.viewId + "&operationId=" + module.deleteOperationId,
                "[" + first + "," + second + "]");
        assertTrue(deleted.toString(), deleted.getBooleanValue("success"));
        assertEquals(0, rows(null).getIntValue("total"));
        // the business log of the delete keeps the deleted row, datetime columns included
        businessLogUtil.commitLogPool();
        String param = null;
        for (int i = 0; i < 50 && param == null; i++) {
            Thread.sleep(100);
            param = jdbcTemplate.query("select param from sys_log where module_id = ? and key_id = ? and action = '删除业务数据'",
                    rs -> rs.next() ? rs.getString(1) : null, module.moduleId, first);
        }
        assertTrue(param, param != null && param.contains("create_time"));

        JSONObject refused = postJson(cookies, "/general/deleteBusinessDatas?viewId=" + module.viewId, "[" + first + "]");
        assertEquals("参数错误！", error(refused));
    }

    @Test
    public void deletingARecordDeletesItsChildrenByTheCascadeAndItsAttachments() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true}", null);
        TestModule children = new TestModule(mvc, cookies).design(null, null);
        String uploadPath = SystemConfig.getInstance().getAttachUploadPath();
        SystemConfig.getInstance().setAttachUploadPath(Files.createTempDirectory("wcp-cascade").toString());
        try {
            Long parent = save("parent", 1);
            Long other = save("other", 2);
            // a child row points at its parent through amount
            jdbcTemplate.update("insert into " + children.tableName + "(title, amount) values ('child of parent', ?), ('child of other', ?)", parent, other);
            JSONObject cascade = new JSONObject();
            cascade.put("moduleId", module.moduleId);
            cascade.put("tableId", module.tableId);
            cascade.put("tableName", module.tableName);
            cascade.put("cascadingModuleId", children.moduleId);
            cascade.put("cascadingTableId", children.tableId);
            cascade.put("cascadingCondition", "b.amount = a.id");
            JSONObject saved = postJson(cookies, "/config/cascadingDelete/saveCascadingDelete", cascade);
            assertTrue(saved.toString(), saved.getBooleanValue("success"));
            String attachUrl = module.upload("note.txt", "note".getBytes(StandardCharsets.UTF_8), parent, 1).getString("attachUrl");

            postJsonText(cookies, "/general/deleteBusinessDatas?viewId=" + module.viewId + "&operationId=" + module.deleteOperationId,
                    "[" + parent + "]");

            assertEquals(Arrays.asList("other"), jdbcTemplate.queryForList("select title from " + module.tableName, String.class));
            assertEquals(Arrays.asList("child of other"), jdbcTemplate.queryForList("select title from " + children.tableName, String.class));
            assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from sys_attach where module_id = ?", Integer.class, module.moduleId));
            assertFalse(new File(attachUrl).exists());
        } finally {
            SystemConfig.getInstance().setAttachUploadPath(uploadPath);
            children.drop(jdbcTemplate);
        }
    }

    @Test
    public void dataPermissionFilterShowsOnlyGrantedRecords() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableDataAuthorize\":true,\"enableDataItemAuthorize\":true}", null);
        jdbcTemplate.update("update cnf_view set enable_module_data_authorize = 1 where view_id = ?", module.viewId);
        Long small = save("small", 1);
        Long large = save("large", 9);
        assertEquals(0, rows(null).getIntValue("total"));

        JSONObject condition = new JSONObject();
        condition.put("moduleId", module.moduleId);
        condition.put("conditionName", "large amounts");
        condition.put("conditionSql", "amount > 5");
        JSONObject savedCondition = postJson(cookies, "/config/moduleDataCondition/saveModuleDataCondition", condition);
        PermissionDataSetting grant = new PermissionDataSetting();
        grant.setRoleId(jdbcTemplate.queryForObject("select ru.role_id from sys_role_user ru, sys_account a where a.user_id = ru.user_id and a.user_name = 'admin' limit 1", Long.class));
        grant.setModuleId(module.moduleId);
        grant.setConditionId(savedCondition.getJSONObject("result").getLong("conditionId"));
        grant.setEnableItemAuthorize(1);
        permissionDataSettingService.save(grant);
        try {
            JSONArray shown = rows(null).getJSONArray("rows");
            assertEquals(1, shown.size());
            assertEquals(large.toString(), shown.getJSONObject(0).getString("id"));

            mvc.perform(get("/general/editFormData").cookie(cookies).param("formId", module.formId.toString())
                    .param("keyId", large.toString())).andExpect(view().name("general/editFormData"));
            ModelAndView refused = mvc.perform(get("/general/editFormData").cookie(cookies).param("formId", module.formId.toString())
                    .param("keyId", small.toString())).andReturn().getModelAndView();
            assertTrue(String.valueOf(refused.getModel()), String.valueOf(refused.getModel()).contains("对不起，您无权限浏览此数据！"));
        } finally {
            permissionDataSettingService.removeById(grant.getAuthorizeId());
        }
    }

    private JSONObject rows(String customSql) throws Exception {
        return postForm(cookies, "/general/getBusinessDatas", "viewId", module.viewId.toString(), "page", "1", "rows", "10",
                "sort", "id", "order", "asc", "customSql", customSql == null ? "" : customSql);
    }

    private Long save(String title, int amount) throws Exception {
        return postJson(cookies, "/general/saveFormData?operationId=" + module.saveOperationId + "&formId=" + module.formId + "&keyId=0",
                "{\"formData\":{\"title\":\"" + title + "\",\"amount\":\"" + amount + "\",\"total\":\"\"}}").getLong("keyId");
    }
}
