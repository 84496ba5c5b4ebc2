/*
 * Drives the menu pages as the admin: a menu named by the test prefix is created, given two root
 * items and a child, the child is moved to the other root, and the menu is copied and deleted.
 * Item codes grow by one four-digit segment per level, so moving an item changes its code. The
 * second test checks that a menu and items flagged isPermission with no permission name still
 * appear in the item trees. cleanUp deletes every item and menu whose name starts with the prefix,
 * which also covers the copy, so a failed test leaves nothing behind.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** A menu and its items made from the menu pages, an item moved under another, the menu copied and deleted. */
public class MenuControllerTest extends AdminTestBase {

    @After
    public void cleanUp() {
        // Items go first, because the subquery finds them through menus that still have to exist.
        jdbcTemplate.update("delete from sys_menuitem where menu_id in (select menu_id from sys_menu where menu_name like ?)", prefix + "%");
        jdbcTemplate.update("delete from sys_menu where menu_name like ?", prefix + "%");
    }

    @Test
    public void menuAndItsItemsAreMadeMovedCopiedAndDeleted() throws Exception {
        mvc.perform(get("/management/menu").cookie(admin)).andExpect(view().name("management/menu/menuList"));
        Map<String, Object> menu = new HashMap<>();
        menu.put("menuName", prefix);
        menu.put("state", true);
        menu.put("isPermission", false);
        String menuId = postJson("/management/menu/saveMenu", menu).getJSONObject("result").getString("menuId");
        // The model holds menuId as a Long, so the string id from the save answer is converted
        // before comparing.
        mvc.perform(get("/management/menu/addMenuItem").param("menuId", menuId).cookie(admin))
                .andExpect(view().name("management/menu/itemIndex")).andExpect(model().attribute("menuId", Long.valueOf(menuId)));

        // A parentId of "0" makes a root item; an empty usedParentId marks a new item.
        JSONObject first = saveItem(null, menuId, "0", "", "甲", 1);
        // Root items are numbered in order of creation within the menu, so the second becomes
        // 0002, and a child takes its parent's code plus ".0001".
        assertEquals("0001", first.getString("itemCode"));
        JSONObject second = saveItem(null, menuId, "0", "", "乙", 2);
        assertEquals("0002", second.getString("itemCode"));
        JSONObject child = saveItem(null, menuId, first.getString("itemId"), "", "甲一", 1);
        assertEquals("0001.0001", child.getString("itemCode"));

        // The saved child is sent back with its itemId, a new parent and its old parent as
        // usedParentId. The code is then worked out again under the new parent: 0002 plus .0001
        // gives 0002.0001.
        JSONObject moved = saveItem(child, menuId, second.getString("itemId"), first.getString("itemId"), "甲一", 1);
        assertEquals("moved under 乙", "0002.0001", moved.getString("itemCode"));

        // After the move, 甲 has no children and is a leaf, so the paths read ["甲", "乙/甲一"] and
        // index 1 is the moved item.
        assertEquals("乙/甲一", paths(JSON.parseArray(postFormText("/management/menuItem/indexMenuItem", "menuId", menuId)), "").get(1));

        assertTrue(postForm("/management/menu/copyMenu", "menuId", menuId).getBooleanValue("success"));
        // The copy is named after the original with "（复制）" appended, which the prefix match in
        // cleanUp still catches.
        String copyId = jdbcTemplate.queryForObject("select menu_id from sys_menu where menu_name = ?", String.class, prefix + "（复制）");
        // The copy keeps the moved tree as it is, not the original layout.
        assertEquals(Arrays.asList("甲", "乙/甲一"), paths(JSON.parseArray(postFormText("/management/menuItem/listMenuItemByTree", "menuId", copyId)), ""));

        assertTrue(postJson("/management/menu/deleteMenu", Arrays.asList(menuId, copyId)).getBooleanValue("success"));
        // Deleting both menus in one call removes all of their items as well.
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from sys_menuitem where menu_id in (?, ?)", Integer.class, Long.valueOf(menuId), Long.valueOf(copyId)));
    }

    @Test
    public void aMenuAndAnItemShownByPermissionWithoutAPermissionNameAreShown() throws Exception {
        Map<String, Object> menu = new HashMap<>();
        menu.put("menuName", prefix);
        menu.put("state", true);
        menu.put("isPermission", true);
        // Permission checking is switched on while the permission name is left empty, which is the
        // case this test covers.
        menu.put("permissionName", "");
        String menuId = postJson("/management/menu/saveMenu", menu).getJSONObject("result").getString("menuId");
        // The index page, which is built from the menus, still renders with such a menu present.
        mvc.perform(get("/index").cookie(admin)).andExpect(view().name("theme/v1/index"));

        JSONObject root = saveItem(null, menuId, "0", "", "甲", 1);
        // Built here rather than by saveItem's defaults because the child needs isPermission true.
        JSONObject child = new JSONObject();
        child.put("menuitemType", "0");
        child.put("openType", "0");
        child.put("defaultOpened", false);
        child.put("isPermission", true);
        saveItem(child, menuId, root.getString("itemId"), "", "甲一", 1);
        // Both items still appear, so an empty permission name hides nothing.
        assertEquals(Arrays.asList("甲/甲一"), paths(JSON.parseArray(postFormText("/management/menuItem/indexMenuItem", "menuId", menuId)), ""));
        // No icon was given, so the tree reports the default icon class.
        assertEquals("the default icon", "fa fa-address-book",
                JSON.parseArray(postFormText("/management/menuItem/listMenuItemByTree", "menuId", menuId)).getJSONObject(0).getString("iconCls"));
    }

    /**
     * With a null item, a new one is filled with default type, open mode and flags. A passed item
     * keeps its other fields, such as the itemId of an earlier save, so the call updates that
     * item.
     */
    private JSONObject saveItem(JSONObject item, String menuId, String parentId, String usedParentId, String name, int sortNum)
            throws Exception {
        if (item == null) {
            item = new JSONObject();
            item.put("menuitemType", "0");
            item.put("openType", "0");
            item.put("defaultOpened", false);
            item.put("isPermission", false);
        }
        item.put("menuId", menuId);
        item.put("parentId", parentId);
        item.put("itemName", name);
        item.put("sortNum", sortNum);
        // usedParentId travels in the query string; the item itself goes in the JSON body.
        JSONObject answer = postJson("/management/menuItem/saveMenuItem?usedParentId=" + usedParentId, item);
        // On failure the whole answer becomes the assertion message.
        assertTrue(answer.toJSONString(), answer.getBooleanValue("success"));
        return answer.getJSONObject("result");
    }

    /** The leaves of a tree as "parent/child" paths, in order. */
    private static List<String> paths(JSONArray nodes, String above) {
        List<String> list = new java.util.ArrayList<>();
        // A null node array yields an empty list instead of failing.
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            String path = above + node.getString("text");
            JSONArray children = node.getJSONArray("children");
            // A node whose children are missing or empty is a leaf. For example, 乙 holding 甲一 adds
            // only "乙/甲一", not "乙" on its own.
            if (children == null || children.isEmpty()) {
                list.add(path);
            } else {
                list.addAll(paths(children, path + "/"));
            }
        }
        return list;
    }
}
