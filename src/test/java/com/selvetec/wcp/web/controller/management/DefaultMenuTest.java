/*
 * Checks the seeded menus through the home page's menuMap model and the menu item tree endpoint.
 * menuMap reads menu id to name from the /index model, and leaves flattens the tree into leaf name
 * to url, taking only the children of each root. The administrator test compares the leaf count
 * with the sys_menuitem rows that have a parent, then opens each url, expecting status 200 and no
 * error view. The second test inserts an account with no roles and an md5 password, logs in as it,
 * checks the menus it sees, and deletes the account in finally.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/**
 * The default menu of db/data.sql is on the administrator's home page, its items open the
 * entry pages of their functions, and a user without roles sees neither the system menu nor its guarded items,
 * only the unguarded menu of their own work.
 */
public class DefaultMenuTest extends ContextTestBase {

    @SuppressWarnings("unchecked")
    private Map<Long, String> menuMap(Cookie[] c) throws Exception {
        // The model is read from the ModelAndView after the request and cast unchecked; its keys
        // are Long, so lookups use 1L and 2L.
        return (Map<Long, String>) mvc.perform(get("/index").cookie(c)).andReturn().getModelAndView().getModel().get("menuMap");
    }

    /** Leaf name -> url of the tree /management/menuItem/indexMenuItem answers for a menu. */
    private Map<String, String> leaves(Cookie[] c, long menuId) throws Exception {
        JSONArray roots = JSONArray.parseArray(postFormText(c, "/management/menuItem/indexMenuItem", "menuId", String.valueOf(menuId)));
        Map<String, String> leaves = new HashMap<>();
        for (int i = 0; i < roots.size(); i++) {
            JSONArray children = roots.getJSONObject(i).getJSONArray("children");
            // A root without children gives null here and is skipped. Only one level below each
            // root is read.
            for (int j = 0; children != null && j < children.size(); j++) {
                JSONObject leaf = children.getJSONObject(j);
                leaves.put(leaf.getString("text"), leaf.getJSONObject("attributes").getString("url"));
            }
        }
        return leaves;
    }

    @Test
    public void adminReachesEveryEntryPageFromTheHomePage() throws Exception {
        Cookie[] c = loginAdmin();
        assertEquals("系统管理", menuMap(c).get(1L));
        assertEquals("我的工作", menuMap(c).get(2L));
        for (long menuId = 1; menuId <= 2; menuId++) {
            Map<String, String> leaves = leaves(c, menuId);
            // Rows with parent_id 0 are the roots, and every other row must appear as a leaf; two
            // leaves with the same name would collapse in the map and fail this count.
            assertEquals(jdbcTemplate.queryForObject("select count(*) from sys_menuitem where menu_id = ? and parent_id <> 0", Integer.class, menuId),
                    Integer.valueOf(leaves.size()));
            for (Map.Entry<String, String> leaf : leaves.entrySet()) {
                // A slash is put before the stored url to make the request path.
                MvcResult r = mvc.perform(get("/" + leaf.getValue()).cookie(c)).andReturn();
                assertEquals(leaf.getKey(), 200, r.getResponse().getStatus());
                // Status 200 alone would pass a page that renders the error view, so both are
                // checked, with the leaf name as the failure message.
                assertNotEquals(leaf.getKey(), "/error", r.getModelAndView().getViewName());
            }
        }
    }

    @Test
    public void userWithoutRolesSeesNoGuardedItem() throws Exception {
        // One nanoTime value gives both the user id and the unique user name "u" + id.
        long userId = System.nanoTime();
        jdbcTemplate.update("insert into sys_account (user_id, user_name, password, true_name, dept_id, dept_name, enable_login)"
                + " values (?, ?, md5('plain123'), 'plain', 1, '总部', 1)", userId, "u" + userId);
        try {
            Cookie[] c = login("u" + userId, "plain123");
            assertFalse(menuMap(c).containsKey(1L));
            assertTrue(menuMap(c).containsKey(2L));
            assertTrue(leaves(c, 2).containsKey("待办"));
            // The system menu's tree is still requested by id even though the menu is not in
            // menuMap, so the tree endpoint itself must leave out the guarded items.
            Map<String, String> leaves = leaves(c, 1);
            List<String> guarded = jdbcTemplate.queryForList("select item_name from sys_menuitem where menu_id = 1 and is_permission = 1", String.class);
            // Without guarded rows in the seed, the loop below would pass with nothing checked.
            assertFalse(guarded.isEmpty());
            for (String name : guarded) {
                assertFalse(name, leaves.containsKey(name));
            }
        } finally {
            jdbcTemplate.update("delete from sys_account where user_id = ?", userId);
        }
    }
}
