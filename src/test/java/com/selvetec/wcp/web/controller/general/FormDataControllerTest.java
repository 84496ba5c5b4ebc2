package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.servlet.ModelAndView;

/** J31: a record of a designed module filled in on general/editFormData and saved through /general/saveFormData. */
public class FormDataControllerTest extends ContextTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    private Cookie[] cookies;
    private TestModule module;

    @Before
    public void designModule() throws Exception {
        cookies = loginAdmin();
        module = new TestModule(mvc, cookies).design(null, null);
    }

    @After
    public void dropTable() {
        module.drop(jdbcTemplate);
    }

    @Test
    public void formShownSavedAndReadBack() throws Exception {
        ModelAndView page = mvc.perform(get("/general/editFormData").cookie(cookies).param("formId", module.formId.toString()))
                .andExpect(view().name("general/editFormData")).andReturn().getModelAndView();
        assertTrue(page.getModel().get("editFormDataHtml").toString().contains("name=\"title\""));
        assertEquals(Boolean.TRUE, page.getModel().get("isSavePower"));

        JSONObject saved = save(0L, "{\"title\":\"first\",\"amount\":\"3\",\"total\":\"\"}");
        Long keyId = saved.getLong("keyId");
        Map<String, Object> row = jdbcTemplate.queryForMap("select * from " + module.tableName + " where id = ?", keyId);
        assertEquals("first", row.get("title"));
        assertEquals("6", row.get("total"));
        assertEquals("admin", jdbcTemplate.queryForObject("select user_name from sys_account where user_id = ?", String.class, row.get("create_user_id")));

        save(keyId, "{\"title\":\"changed\",\"amount\":\"4\",\"total\":\"\"}");
        ModelAndView again = mvc.perform(get("/general/editFormData").cookie(cookies)
                .param("formId", module.formId.toString()).param("keyId", keyId.toString()))
                .andExpect(view().name("general/editFormData")).andReturn().getModelAndView();
        String html = again.getModel().get("editFormDataHtml").toString();
        assertTrue(html, html.contains("value=\"changed\""));
        assertTrue(html, html.contains("value=\"8\""));
    }

    private JSONObject save(Long keyId, String formData) throws Exception {
        String answer = mvc.perform(post("/general/saveFormData").cookie(cookies)
                .param("operationId", module.saveOperationId.toString()).param("formId", module.formId.toString())
                .param("keyId", keyId.toString()).param("viewId", module.viewId.toString())
                .contentType(MediaType.APPLICATION_JSON).content("{\"formData\":" + formData + "}"))
                .andReturn().getResponse().getContentAsString();
        JSONObject result = JSON.parseObject(answer);
        assertTrue(answer, !Boolean.FALSE.equals(result.getBoolean("success")));
        return result;
    }
}
