/*
 * Exercises group membership as the administrator. A group named with the prefix is saved and
 * shown on the members page, then user 1 is added twice, listed and removed. cleanUp deletes
 * member rows before group rows, finding the members through the group's name. The last check
 * reads the defaults that the selectGroup page puts in its model.
 */
package com.selvetec.wcp.web.controller.management;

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

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.Group;

/** A group's members added (once each), listed and removed from the members page. */
public class GroupControllerTest extends AdminTestBase {

    @After
    public void cleanUp() {
        // The members are found by a subquery on the group's name, so this must run before the
        // group rows are deleted.
        jdbcTemplate.update("delete from sys_group_user where group_id in (select group_id from sys_group where group_name = ?)", prefix);
        jdbcTemplate.update("delete from sys_group where group_name = ?", prefix);
    }

    @Test
    public void groupMembersAreAddedOnceListedAndRemoved() throws Exception {
        Map<String, Object> group = new HashMap<>();
        group.put("groupName", prefix);
        group.put("sortNum", 1);
        // groupId stays a string because it is passed as a request parameter and in the query
        // string.
        String groupId = postJson("/management/group/saveGroup", group).getJSONObject("result").getString("groupId");

        Group shown = (Group) mvc.perform(get("/management/group/editGroupUsers").param("groupId", groupId).cookie(admin))
                .andExpect(view().name("management/group/editGroupUsers")).andReturn().getModelAndView().getModel().get("group");
        assertEquals(prefix, shown.getGroupName());

        assertTrue(postJson("/management/group/saveGroupUsers?groupId=" + groupId, Arrays.asList(1L)).getBooleanValue("success"));
        // Saving the same user a second time still answers success, and the count below shows no
        // second row was made.
        assertTrue(postJson("/management/group/saveGroupUsers?groupId=" + groupId, Arrays.asList(1L)).getBooleanValue("success"));
        JSONObject members = postForm("/management/group/getGroupUserList", "groupId", groupId, "page", "1", "rows", "10");
        // One member whose trueName is the administrator's, which is the row for user id 1.
        assertEquals("a user joins once", 1, members.getIntValue("total"));
        assertEquals("系统管理员", members.getJSONArray("rows").getJSONObject(0).getString("trueName"));

        // deleteGroupUsers takes the member row's own id, not the user id.
        String memberId = members.getJSONArray("rows").getJSONObject(0).getString("id");
        assertTrue(postJson("/management/group/deleteGroupUsers", Arrays.asList(memberId)).getBooleanValue("success"));
        assertEquals(0, postForm("/management/group/getGroupUserList", "groupId", groupId, "page", "1", "rows", "10").getIntValue("total"));

        // Without a groupId the page uses 0L and turns multi-select on.
        mvc.perform(get("/management/group/selectGroup").cookie(admin)).andExpect(view().name("management/group/selectGroup"))
                .andExpect(model().attribute("groupId", 0L)).andExpect(model().attribute("multiSelect", true));
    }
}
