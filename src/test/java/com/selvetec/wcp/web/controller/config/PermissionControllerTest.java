/*
 * Tests the permission configuration controller as the admin from AdminTestBase. Three nodes are
 * chained as parent, child and leaf, all named under the test's prefix, and are then read from the
 * tree, fetched by id, found by search and deleted from the top. The cleanup removes any prefixed
 * rows left behind.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.web.controller.management.AdminTestBase;

/** Permission nodes added under each other, shown in the tree, and deleted with the nodes under them. */
public class PermissionControllerTest extends AdminTestBase {

    /**
     * Runs after each test whatever its outcome and deletes by name prefix, so no test's rows stay
     * behind, even after a failed assertion.
     */
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_permission where permission_name like ?", prefix + "%");
    }

    @Test
    public void permissionNodesAreAddedShownAndDeletedWithTheirChildren() throws Exception {
        mvc.perform(get("/config/permission").cookie(admin)).andExpect(view().name("config/permission/index"));
        mvc.perform(get("/config/permission/selectPermissionIndex").param("multiSelect", "true").cookie(admin))
                .andExpect(view().name("config/permission/selectPermission")).andExpect(model().attribute("multiSelect", true));

        // Parent id "0" puts the first node at the root; each later save hangs under the id that
        // the previous one returned.
        String parentId = save("0", prefix, "上级" + prefix);
        String childId = save(parentId, prefix + ".SUB", "下级" + prefix);
        save(childId, prefix + ".SUB.LEAF", "末级" + prefix);

        // The tree comes back as text and is parsed here; the parent is then found among the
        // top-level nodes by its id.
        JSONArray tree = JSON.parseArray(postFormText("/config/permission/listPermissionByTree"));
        JSONObject parent = null;
        for (int i = 0; i < tree.size(); i++) {
            if (tree.getJSONObject(i).getString("id").equals(parentId)) {
                parent = tree.getJSONObject(i);
            }
        }
        // Its first child is the node saved second, whose name is kept under attributes.
        JSONObject child = parent.getJSONArray("children").getJSONObject(0);
        assertEquals(prefix + ".SUB", child.getJSONObject("attributes").getString("permissionName"));
        assertEquals("下级" + prefix, postForm("/config/permission/getPermissionInfo", "permissionId", childId).getString("displayName"));

        // Searching by the leaf's display name gives one top-level entry.
        JSONArray found = JSON.parseArray(postFormText("/config/permission/listPermissionByTree", "searchText", "末级" + prefix));
        assertEquals(1, found.size());

        // Deleting only the parent's id removes all three rows, as the count of prefixed names
        // shows.
        assertTrue(postJson("/config/permission/deletePermission", Arrays.asList(parentId)).getBooleanValue("success"));
        assertEquals("the nodes under it go too", Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from cnf_permission where permission_name like ?", Integer.class, prefix + "%"));
    }

    private String save(String parentId, String name, String displayName) throws Exception {
        Map<String, Object> permission = new HashMap<>();
        permission.put("parentId", parentId);
        permission.put("permissionName", name);
        permission.put("displayName", displayName);
        permission.put("permissionType", "DEFAULT");
        permission.put("sortNum", 1);
        return postJson("/config/permission/savePermission", permission).getJSONObject("result").getString("permissionId");
    }
}
