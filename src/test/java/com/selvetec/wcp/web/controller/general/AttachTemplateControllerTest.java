/*
 * Drives the attachment template pages and endpoints through MockMvc as the logged-in admin. Both
 * list views are rendered, then a template is saved, found again by name search and by its module,
 * its edit page is opened, and it is deleted. The id returned by the save is used by every later
 * call, so the steps must run in this order. The name and module id come from System.nanoTime, so
 * each run matches only the template it saved.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;

/** An attachment template saved, found by name and by module, and deleted. */
public class AttachTemplateControllerTest extends ContextTestBase {

    @Test
    public void templateSavedListedChosenAndDeleted() throws Exception {
        // the container starts Shiro's filter (web.xml: targetFilterLifecycle), which gives the session its servlet context
        wac.getBean("shiroFilter", Filter.class).init(new MockFilterConfig(wac.getServletContext()));
        // The returned session cookies go with every request, so each call runs as the admin.
        Cookie[] cookies = loginAdmin();
        mvc.perform(get("/management/attachTemplate").cookie(cookies)).andExpect(view().name("management/attachTemplate/attachTemplateList"));
        // The same URL with flow=1 must switch to the flow list view.
        mvc.perform(get("/management/attachTemplate").cookie(cookies).param("flow", "1"))
                .andExpect(view().name("management/attachTemplate/flowAttachTemplateList"));

        String name = "template " + System.nanoTime();
        // A fresh module id means selectTemplate can answer with nothing but this template.
        long moduleId = System.nanoTime();
        JSONObject template = new JSONObject();
        template.put("templateName", name);
        template.put("moduleId", moduleId);
        template.put("physicalName", "body.docx");
        // The save answers success plus the stored template under result, whose id is read next.
        JSONObject saved = postJson(cookies, "/management/attachTemplate/saveKeyword", template);
        assertTrue(saved.toString(), saved.getBooleanValue("success"));
        String id = saved.getJSONObject("result").getString("id");

        JSONArray found = postForm(cookies, "/management/attachTemplate/getTemplatePageList", "page", "1", "rows", "10", "searchText", name)
                .getJSONArray("rows");
        // Exactly one hit is expected, because the nanoTime in the name makes it unique.
        assertEquals(1, found.size());
        assertEquals(id, found.getJSONObject(0).getString("id"));
        mvc.perform(get("/management/attachTemplate/editAttachTemplate").cookie(cookies).param("templateId", id))
                .andExpect(view().name("management/attachTemplate/editAttachTemplate"));
        // selectTemplate answers a bare JSON array as text, so it is parsed directly rather than
        // read as an object.
        JSONArray forModule = JSON.parseArray(postFormText(cookies, "/management/attachTemplate/selectTemplate",
                "moduleId", String.valueOf(moduleId)));
        assertEquals(name, forModule.getJSONObject(0).getString("templateName"));

        // The body is a JSON array of ids. Afterwards the same name search must report a total of
        // zero.
        postJsonText(cookies, "/management/attachTemplate/deleteTemplate", "[\"" + id + "\"]");
        assertEquals(0, postForm(cookies, "/management/attachTemplate/getTemplatePageList", "page", "1", "rows", "10", "searchText", name)
                .getIntValue("total"));
    }
}
