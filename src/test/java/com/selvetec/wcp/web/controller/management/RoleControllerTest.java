/*
 * Works through the role pages as the admin: a role named by the test prefix is created, gets a
 * member and a functional permission, shows that permission ticked in the tree and is deleted
 * along with its links. Further tests create users with password "pw", log in as them and check
 * that Shiro lets a member of the role open the group page while refusing a non-member. They also
 * check that saving back what the tree shows ticked grants nothing beyond it. Permissions travel
 * as "id|permissionName" strings, the form both the constant and ticked use. cleanUp removes role
 * links before roles and user links before accounts, all matched by the prefix.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** A role, its members and its functional permissions set from the role pages, and Shiro's check reading them. */
public class RoleControllerTest extends AdminTestBase {

    /**
     * One permission in "id|permissionName" form, the same form saveRolePermission receives from
     * ticked.
     */
    private static final String GROUP_PERMISSION = "10000114|SYS_MANAGE.ORGANIZATION.GROUP";

    @After
    public void cleanUp() {
        String roles = "select role_id from sys_role where role_name like ?";
        // Links must go before the roles, because the subquery finds them through role names that
        // still have to exist.
        jdbcTemplate.update("delete from sys_role_user where role_id in (" + roles + ")", prefix + "%");
        jdbcTemplate.update("delete from sys_permission_setting where role_id in (" + roles + ")", prefix + "%");
        jdbcTemplate.update("delete from sys_role where role_name like ?", prefix + "%");
        // Also clears any other role memberships held by the prefixed users before their accounts
        // are deleted.
        jdbcTemplate.update("delete from sys_role_user where user_id in (select user_id from sys_account where user_name like ?)", prefix + "%");
        jdbcTemplate.update("delete from sys_account where user_name like ?", prefix + "%");
    }

    @Test
    public void roleGetsMembersAndPermissionsThatShiroReads() throws Exception {
        mvc.perform(get("/management/role").cookie(admin)).andExpect(view().name("management/role/index"))
                .andExpect(model().attributeExists("enableThreeMember"));
        String roleId = saveRole();
        mvc.perform(get("/management/role/editRole").param("roleId", roleId).cookie(admin))
                .andExpect(view().name("management/role/editRole")).andExpect(model().attributeExists("role", "rolePermissionDataSetList"));

        // Adds user 1 once; the same call again is refused with a message naming that user.
        assertTrue(postJson("/management/role/saveRoleUsers?roleId=" + roleId, Arrays.asList(1L)).getBooleanValue("success"));
        assertEquals("系统管理员已存在,请勿选择！", error(postJson("/management/role/saveRoleUsers?roleId=" + roleId, Arrays.asList(1L))));
        // The refused duplicate added nothing, so the role still has one member.
        assertEquals(1, postForm("/management/role/getRoleUserList", "roleId", roleId, "page", "1", "rows", "10").getIntValue("total"));

        assertTrue(grantGroupPermission(roleId).getBooleanValue("success"));
        JSONArray tree = JSON.parseArray(postFormText("/config/permission/listPermissionByTreeForRole", "roleId", roleId));
        // Only the granted node is ticked; a neighbouring permission stays unticked.
        assertTrue(find(tree, 10000114L).getBooleanValue("checked"));
        assertFalse(find(tree, 10000113L).getBooleanValue("checked"));

        // Deleting the role also removes its permission settings and memberships, as the two
        // counts below show.
        assertTrue(postJson("/management/role/deleteRole", Arrays.asList(roleId)).getBooleanValue("success"));
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from sys_permission_setting where role_id = ?", Integer.class, Long.valueOf(roleId)));
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from sys_role_user where role_id = ?", Integer.class, Long.valueOf(roleId)));
    }

    /** A user in a role holding SYS_MANAGE.ORGANIZATION.GROUP opens the group page; a user without it is refused. */
    @Test
    public void rolePermissionReachesShiroCheck() throws Exception {
        String roleId = saveRole();
        grantGroupPermission(roleId);
        // Both users share the password "pw"; only the first is added to the role.
        String withRole = saveUser(prefix + "yes");
        saveUser(prefix + "no");
        assertTrue(postJson("/management/role/saveRoleUsers?roleId=" + roleId, Arrays.asList(withRole)).getBooleanValue("success"));

        Cookie[] permitted = login(prefix + "yes", "pw");
        mvc.perform(get("/management/group").cookie(permitted)).andExpect(view().name("management/group/index"));

        Cookie[] refused = login(prefix + "no", "pw");
        // The non-member gets the error view with the not-authorised detail message.
        mvc.perform(get("/management/group").cookie(refused)).andExpect(view().name("/error"))
                .andExpect(model().attribute("errorDetailMessage", "你未授权此操作，请联系管理员进行授权。"));
        // The granted permission does not reach the role page, so even the member is refused
        // there.
        mvc.perform(get("/management/role").cookie(permitted)).andExpect(view().name("/error"));
    }

    /** The role page saves back what the tree shows ticked: a menu-item permission alone must not tick the keyword-item one. */
    @Test
    public void aTickedPermissionGrantsNoOther() throws Exception {
        String roleId = saveRole();
        // Grants one permission, reads back every node the tree shows ticked and saves those
        // again, as the role page does.
        grantPermission(roleId, "10001242|SYS_MANAGE.MENU.MENUITEM.OPERATION.SAVEITEM");
        List<String> ticked = new ArrayList<>();
        ticked(JSON.parseArray(postFormText("/config/permission/listPermissionByTreeForRole", "roleId", roleId)), ticked);
        grantPermission(roleId, ticked.toArray(new String[0]));
        assertTrue(postJson("/management/role/saveRoleUsers?roleId=" + roleId, Arrays.asList(saveUser(prefix + "menu"))).getBooleanValue("success"));

        Cookie[] menuItems = login(prefix + "menu", "pw");
        // The user holding only the menu-item permission is still refused the keyword editor.
        mvc.perform(get("/management/keywordParam/editParam").cookie(menuItems))
                .andExpect(model().attribute("errorDetailMessage", "你未授权此操作，请联系管理员进行授权。"));
    }

    /**
     * Walks the tree depth first, adding each ticked node before its children as
     * "id|permissionName"; a null child array ends that branch.
     */
    private static void ticked(JSONArray nodes, List<String> into) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.getBooleanValue("checked")) {
                into.add(node.getString("id") + "|" + node.getJSONObject("attributes").getString("permissionName"));
            }
            ticked(node.getJSONArray("children"), into);
        }
    }

    private String saveRole() throws Exception {
        Map<String, Object> role = new HashMap<>();
        role.put("roleName", prefix);
        role.put("displayName", "角色" + prefix);
        role.put("isDefault", 0);
        role.put("isStatic", 0);
        // The role is neither default nor static; only its id is returned.
        return postJson("/management/role/saveRole", role).getJSONObject("result").getString("roleId");
    }

    private JSONObject grantGroupPermission(String roleId) throws Exception {
        return grantPermission(roleId, GROUP_PERMISSION);
    }

    /**
     * Every given permission goes into both the full list and the add list and nothing is deleted,
     * so each call only adds.
     */
    private JSONObject grantPermission(String roleId, String... permissions) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("permissionList", Arrays.asList(permissions));
        body.put("addPermissionList", Arrays.asList(permissions));
        body.put("deletePermissionList", Collections.emptyList());
        return postJson("/management/role/saveRolePermission?roleId=" + roleId, body);
    }

    /**
     * The user name doubles as the display name, with password "pw" and department 1 so login
     * works; returns the new user's id.
     */
    private String saveUser(String userName) throws Exception {
        Map<String, Object> user = new HashMap<>();
        user.put("userName", userName);
        user.put("trueName", userName);
        user.put("password", "pw");
        user.put("deptId", 1);
        user.put("enableLogin", 1);
        return postJson("/management/user/saveUser", user).getJSONObject("result").getString("userId");
    }

    /**
     * Depth-first search by numeric id that returns the first match, checking a node before its
     * subtree, or null if none matches.
     */
    private static JSONObject find(JSONArray nodes, long id) {
        for (int i = 0; nodes != null && i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            if (node.getLongValue("id") == id) {
                return node;
            }
            JSONObject found = find(node.getJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
