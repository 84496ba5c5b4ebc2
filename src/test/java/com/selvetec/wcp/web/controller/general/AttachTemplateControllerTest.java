package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterConfig;

/** J37: an attachment template saved, found by name and by module, and deleted. */
public class AttachTemplateControllerTest extends ContextTestBase {

    @Test
    public void templateSavedListedChosenAndDeleted() throws Exception {
        // the container starts Shiro's filter (web.xml: targetFilterLifecycle), which gives the session its servlet context
        wac.getBean("shiroFilter", Filter.class).init(new MockFilterConfig(wac.getServletContext()));
        Cookie[] cookies = loginAdmin();
        mvc.perform(get("/management/attachTemplate").cookie(cookies)).andExpect(view().name("management/attachTemplate/attachTemplateList"));
        mvc.perform(get("/management/attachTemplate").cookie(cookies).param("flow", "1"))
                .andExpect(view().name("management/attachTemplate/flowAttachTemplateList"));

        String name = "template " + System.nanoTime();
        long moduleId = System.nanoTime();
        JSONObject template = new JSONObject();
        template.put("templateName", name);
        template.put("moduleId", moduleId);
        template.put("physicalName", "body.docx");
        JSONObject saved = JSON.parseObject(mvc.perform(post("/management/attachTemplate/saveKeyword").cookie(cookies)
                .contentType(MediaType.APPLICATION_JSON).content(template.toJSONString())).andReturn().getResponse().getContentAsString());
        assertTrue(saved.toString(), saved.getBooleanValue("success"));
        String id = saved.getJSONObject("result").getString("id");

        JSONArray found = JSON.parseObject(mvc.perform(post("/management/attachTemplate/getTemplatePageList").cookie(cookies)
                .param("page", "1").param("rows", "10").param("searchText", name)).andReturn().getResponse().getContentAsString()).getJSONArray("rows");
        assertEquals(1, found.size());
        assertEquals(id, found.getJSONObject(0).getString("id"));
        mvc.perform(get("/management/attachTemplate/editAttachTemplate").cookie(cookies).param("templateId", id))
                .andExpect(view().name("management/attachTemplate/editAttachTemplate"));
        JSONArray forModule = JSON.parseArray(mvc.perform(post("/management/attachTemplate/selectTemplate").cookie(cookies)
                .param("moduleId", String.valueOf(moduleId))).andReturn().getResponse().getContentAsString());
        assertEquals(name, forModule.getJSONObject(0).getString("templateName"));

        mvc.perform(post("/management/attachTemplate/deleteTemplate").cookie(cookies).contentType(MediaType.APPLICATION_JSON).content("[\"" + id + "\"]"));
        assertEquals(0, JSON.parseObject(mvc.perform(post("/management/attachTemplate/getTemplatePageList").cookie(cookies)
                .param("page", "1").param("rows", "10").param("searchText", name)).andReturn().getResponse().getContentAsString()).getIntValue("total"));
    }
}
