/*
 * Creates a module directly through ModuleService, then drives its data-condition handlers as the
 * admin. Two conditions are saved, listed, and one of them is opened, edited, and deleted, after
 * which a repeated delete reports an error. The list helper fetches the first page of up to ten
 * rows for the module, and its total is checked after each change. The module is removed through
 * the service at the end.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.ModuleDataCondition;
import com.selvetec.wcp.service.config.ModuleService;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A module's data conditions, saved, listed, edited and deleted from their pages' handlers. */
public class ModuleDataConditionControllerTest extends ContextTestBase {

    @Autowired
    private ModuleService moduleService;

    private JSONObject list(Cookie[] c, Module module) throws Exception {
        // Posts the module id with page 1 and rows 10; the answer carries total and rows.
        return postForm(c, "/config/moduleDataCondition/getConditionList", "moduleId", module.getModuleId().toString(), "page", "1", "rows", "10");
    }

    @Test
    public void conditionsAreSavedListedEditedAndDeleted() throws Exception {
        Cookie[] c = loginAdmin();
        Module module = new Module();
        module.setModuleName("condition test " + System.nanoTime());
        // saveModule fills in the module id, which the handlers below receive as text.
        moduleService.saveModule(module);
        String moduleId = module.getModuleId().toString();
        mvc.perform(get("/config/moduleDataCondition/moduleDataConditionIndex").cookie(c).param("moduleId", moduleId))
                .andExpect(view().name("config/module/moduleDataConditionIndex")).andExpect(model().attributeExists("module"));

        JSONObject first = postJson(c, "/config/moduleDataCondition/saveModuleDataCondition",
                "{\"moduleId\":\"" + moduleId + "\",\"conditionName\":\"mine\",\"conditionSql\":\"create_user_id = 1\"}");
        postJson(c, "/config/moduleDataCondition/saveModuleDataCondition",
                "{\"moduleId\":\"" + moduleId + "\",\"conditionName\":\"all\",\"conditionSql\":\"1 = 1\"}");
        // Both saves go to the same module, so the module's total is two.
        assertEquals(2, list(c, module).getIntValue("total"));

        // The first save's result carries the new conditionId, used for editing and deleting.
        String conditionId = first.getJSONObject("result").getString("conditionId");
        ModuleDataCondition edited = (ModuleDataCondition) mvc.perform(get("/config/moduleDataCondition/editCondition").cookie(c)
                .param("moduleId", moduleId).param("conditionId", conditionId))
                .andExpect(view().name("config/module/editModuleDataCondition")).andReturn().getModelAndView().getModel().get("moduleDataCondition");
        assertEquals("create_user_id = 1", edited.getConditionSql());
        // Without conditionId, the edit page's model holds no moduleDataCondition.
        assertNull(mvc.perform(get("/config/moduleDataCondition/editCondition").cookie(c).param("moduleId", moduleId))
                .andReturn().getModelAndView().getModel().get("moduleDataCondition"));
        // Sending conditionId updates that row instead of adding one. The row is then found by id,
        // because the list order is not relied on.
        postJson(c, "/config/moduleDataCondition/saveModuleDataCondition",
                "{\"conditionId\":\"" + conditionId + "\",\"moduleId\":\"" + moduleId + "\",\"conditionName\":\"mine\",\"conditionSql\":\"create_user_id = 2\"}");
        assertEquals("create_user_id = 2", list(c, module).getJSONArray("rows").stream().map(o -> (JSONObject) o)
                .filter(o -> conditionId.equals(o.getString("conditionId"))).findFirst().get().getString("conditionSql"));

        // The delete handler takes a JSON array of condition ids, and the total drops to one.
        assertEquals(Boolean.TRUE, postJson(c, "/config/moduleDataCondition/deleteCondition", "[\"" + conditionId + "\"]").getBoolean("success"));
        assertEquals(1, list(c, module).getIntValue("total"));
        // Deleting the same id a second time reports the delete-failed message.
        JSONObject again = postJson(c, "/config/moduleDataCondition/deleteCondition", "[\"" + conditionId + "\"]");
        assertEquals("删除失败！", error(again));
        moduleService.removeById(module.getModuleId());
    }
}
