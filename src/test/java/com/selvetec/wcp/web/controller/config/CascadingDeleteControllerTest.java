/*
 * Stores a module through ModuleService with main table 11 named t_main, then works on its
 * cascading-delete rules through the config pages with an admin session. The new-rule form comes
 * prefilled with the module's main table. Two rules are saved, one is opened and deleted, and list
 * counts the rules after each step. Deleting the module leaves no rules, so its rules go with it.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.CascadingDelete;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.service.config.ModuleService;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A module's cascading-delete rules, the new one starting from the module's main table. */
public class CascadingDeleteControllerTest extends ContextTestBase {

    @Autowired
    private ModuleService moduleService;

    /**
     * Reads the module's rules as the first page of ten, where total is the count of rules.
     */
    private JSONObject list(Cookie[] c, Long moduleId) throws Exception {
        return postForm(c, "/config/cascadingDelete/getCascadingDeleteList", "moduleId", moduleId.toString(), "page", "1", "rows", "10");
    }

    @Test
    public void rulesAreSavedListedAndDeleted() throws Exception {
        Cookie[] c = loginAdmin();
        Module module = new Module();
        module.setModuleName("cascade test " + System.nanoTime());
        // These main-table id and name are what the new-rule form must be prefilled with.
        module.setMainTableId(11L);
        module.setMainTableName("t_main");
        moduleService.saveModule(module);
        Long moduleId = module.getModuleId();
        mvc.perform(get("/config/cascadingDelete").cookie(c).param("moduleId", moduleId.toString()))
                .andExpect(view().name("config/cascadingDelete/index")).andExpect(model().attribute("moduleId", moduleId));
        // Opened without an id, the editor builds a new rule from the module's main table.
        CascadingDelete fresh = (CascadingDelete) mvc.perform(get("/config/cascadingDelete/editCascadingDelete").cookie(c).param("moduleId", moduleId.toString()))
                .andExpect(view().name("config/cascadingDelete/editCascadingDelete")).andReturn().getModelAndView().getModel().get("cascadingDelete");
        assertEquals("t_main", fresh.getTableName());
        assertEquals(Long.valueOf(11L), fresh.getTableId());

        // The two rules differ in cascading table and condition; the first one's id is kept so it
        // can be opened and deleted.
        JSONObject saved = postJson(c, "/config/cascadingDelete/saveCascadingDelete", "{\"moduleId\":\"" + moduleId
                + "\",\"tableId\":\"11\",\"tableName\":\"t_main\",\"cascadingTableId\":\"12\",\"cascadingCondition\":\"a.id = b.main_id\"}");
        assertEquals(Boolean.TRUE, saved.getBoolean("success"));
        postJson(c, "/config/cascadingDelete/saveCascadingDelete", "{\"moduleId\":\"" + moduleId
                + "\",\"tableId\":\"11\",\"tableName\":\"t_main\",\"cascadingTableId\":\"13\",\"cascadingCondition\":\"a.id = b.other_id\"}");
        assertEquals(2, list(c, moduleId).getIntValue("total"));
        String id = saved.getJSONObject("result").getString("id");
        CascadingDelete edited = (CascadingDelete) mvc.perform(get("/config/cascadingDelete/editCascadingDelete").cookie(c).param("id", id))
                .andReturn().getModelAndView().getModel().get("cascadingDelete");
        assertEquals("a.id = b.main_id", edited.getCascadingCondition());

        // The rule ids go as a JSON array in the body, and moduleId goes in the query string.
        assertEquals(Boolean.TRUE, postJson(c, "/config/cascadingDelete/deleteCascadingDelete?moduleId=" + moduleId, "[\"" + id + "\"]").getBoolean("success"));
        assertEquals(1, list(c, moduleId).getIntValue("total"));
        // The module is deleted through its own page, and the count after that shows its remaining
        // rule gone too.
        postJson(c, "/config/module/deleteModule", "[\"" + moduleId + "\"]");
        assertEquals(0, list(c, moduleId).getIntValue("total"));
    }
}
