/*
 * Tests the desktop portlet and layout handlers together with the desktop page that renders them.
 * savePart makes an HTML portlet, rowLayout describes one row with one column holding that
 * portlet, and firstPartOnTheDesktop reads the first portlet back from the desktop model. Each
 * test therefore checks the chain from saved part to rendered desktop. Cleanup is keyed on the
 * per-test name, plus the personal layout rows of creator 1.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.web.servlet.ModelAndView;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.DesktopLayout;
import com.selvetec.wcp.data.vo.config.DesktopLayoutVO;

/** A portlet and a layout that places it, shown by the desktop; the personal layout. */
public class DesktopLayoutControrllerTest extends ContextTestBase {

    private Cookie[] c;
    private String name;

    @Before
    public void logIn() throws Exception {
        c = loginAdmin();
        name = "桌面" + System.nanoTime();
    }

    @After
    public void cleanUp() {
        // Personal layouts are saved without the test name, so they are removed by layout type '1'
        // and creator 1 instead.
        jdbcTemplate.update("delete from cnf_desktop_layout where layout_name = ? or (layout_type = '1' and create_user_id = 1)", name);
        jdbcTemplate.update("delete from cnf_desktop_part where part_name = ?", name);
    }

    /**
     * The layout travels as a string inside the outer JSON body, so its quotes are escaped for
     * JSON (\\\" in Java puts \" on the wire): rows of columns with a ratio, each holding part
     * groups with items.
     */
    private String rowLayout(String partId) {
        return "[{\\\"column\\\":\\\"1\\\",\\\"ratio\\\":\\\"1\\\",\\\"desktopParts\\\":[{\\\"items\\\":[{\\\"partId\\\":\\\"" + partId
                + "\\\",\\\"partName\\\":\\\"" + name + "\\\"}]}]}]";
    }

    /**
     * Opens the part list page first to check its view; the part shows fixed HTML content with
     * display type 0, which getPartContent returns below.
     */
    private String savePart() throws Exception {
        mvc.perform(get("/config/desktopPart").cookie(c)).andExpect(view().name("config/desktopPart/partList"));
        JSONObject part = postJson(c, "/config/desktopPart/savePart", "{\"partName\":\"" + name + "\",\"displayContentType\":\"0\","
                + "\"wepPageContent\":\"<b>hello</b>\",\"enablePermission\":\"false\",\"openType\":\"2\"}");
        return part.getJSONObject("result").getString("partId");
    }

    @SuppressWarnings("unchecked")
    private String firstPartOnTheDesktop(String layoutId) throws Exception {
        ModelAndView mav = mvc.perform(get("/desktop").cookie(c).param("layoutId", layoutId)).andReturn().getModelAndView();
        List<DesktopLayoutVO> rows = (List<DesktopLayoutVO>) mav.getModel().get("rowList");
        // Takes the first row, its first part group and that group's first item; an empty layout
        // would throw IndexOutOfBoundsException here.
        return rows.get(0).getDesktopParts().get(0).getItems().get(0).getPartId();
    }

    @Test
    public void aLayoutPlacesAPortletOnTheDesktop() throws Exception {
        String partId = savePart();
        mvc.perform(get("/config/desktopLayout").cookie(c)).andExpect(view().name("config/desktopLayout/layoutList"));
        JSONObject layout = postJson(c, "/config/desktopLayout/saveLayout", "{\"layoutName\":\"" + name + "\",\"enablingState\":\"true\","
                + "\"enablePermission\":\"false\",\"sortNum\":\"1\",\"openType\":\"0\",\"rowLayout\":\"" + rowLayout(partId) + "\"}");
        String layoutId = layout.getJSONObject("result").getString("layoutId");

        assertEquals(partId, firstPartOnTheDesktop(layoutId));
        JSONObject content = postForm(c, "/desktop/getPartContent", "partId", partId);
        // The HTML comes back exactly as saved, tags included.
        assertEquals("<b>hello</b>", content.getString("content"));
    }

    @Test
    public void thePersonalLayoutIsTheUsersOwn() throws Exception {
        String partId = savePart();
        // layoutType=personal in the query string saves the layout for the current user; no name
        // is sent.
        postJson(c, "/config/desktopLayout/saveLayout?layoutType=personal", "{\"enablingState\":\"true\",\"openType\":\"0\",\"rowLayout\":\"" + rowLayout(partId) + "\"}");

        ModelAndView mav = mvc.perform(get("/config/desktopLayout/editPersonalLayout").cookie(c)).andReturn().getModelAndView();
        DesktopLayout layout = (DesktopLayout) mav.getModel().get("layout");
        // The server names the personal layout after the login name, admin here.
        assertEquals("admin个人桌面布局", layout.getLayoutName());
        assertEquals("1", layout.getLayoutType());
        // the personal layout comes before any layout asked for
        assertEquals(partId, firstPartOnTheDesktop("0"));
    }
}
