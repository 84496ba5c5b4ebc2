/*
 * Drives the user pages as the admin: a prefixed user is created, listed, given and then stripped
 * of a further department, reset to a new password, barred from login and deleted. Another test
 * checks that a user name cannot be taken twice, whether on create or on rename. The last one
 * reads the user picker's default model. The first test inserts a spare department straight into
 * the database. cleanUp removes department and role links of prefixed users, then the accounts,
 * then that department.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.User;

/** Users made, listed, given a further department, a new password, barred from login and deleted from the pages. */
public class UserControllerTest extends AdminTestBase {

    /**
     * A fixed id for the spare department; cleanUp deletes it whether or not the test got that
     * far.
     */
    private static final long OTHER_DEPT = 91_000_105_001L;

    @After
    public void cleanUp() {
        String users = "select user_id from sys_account where user_name like ?";
        // Links go before the accounts, because the subquery finds users by a name that must still
        // exist.
        jdbcTemplate.update("delete from sys_dept_user where user_id in (" + users + ")", prefix + "%");
        jdbcTemplate.update("delete from sys_role_user where user_id in (" + users + ")", prefix + "%");
        jdbcTemplate.update("delete from sys_account where user_name like ?", prefix + "%");
        jdbcTemplate.update("delete from sys_dept where dept_id = ?", OTHER_DEPT);
    }

    @Test
    public void userIsMadeChangedBarredAndDeleted() throws Exception {
        mvc.perform(get("/management/user").cookie(admin)).andExpect(view().name("management/user/index"));
        // Opening the editor for a new user with deptId 1 preloads that department.
        User fresh = (User) mvc.perform(get("/management/user/editUser").param("deptId", "1").cookie(admin))
                .andExpect(view().name("management/user/editUser")).andReturn().getModelAndView().getModel().get("user");
        assertEquals(Long.valueOf(1), fresh.getDeptId());

        JSONObject saved = postJson("/management/user/saveUser", user(null, prefix + "a", "pw1"));
        assertTrue(saved.getBooleanValue("success"));
        String userId = saved.getJSONObject("result").getString("userId");

        JSONObject list = postForm("/management/user/getUserList", "page", "1", "rows", "10", "searchText", prefix);
        assertEquals(1, list.getIntValue("total"));
        // The list shows the name of department 1, which the save request also sent.
        assertEquals("总部", list.getJSONArray("rows").getJSONObject(0).getString("deptName"));

        // A child of department 1 whose code is "0001.9" plus the last three digits of nanoTime;
        // for example, a reading ending in 123456 gives "0001.9456".
        jdbcTemplate.update("insert into sys_dept (dept_id, parent_id, dept_code, dept_name) values (?, 1, ?, ?)",
                OTHER_DEPT, "0001.9" + System.nanoTime() % 1000, prefix);
        // Adding the user's own department again is refused with a message naming it.
        assertEquals("总部已存在,请勿选择！", error(postJson("/management/user/addUserToDepts?userId=" + userId, Arrays.asList(1L))));
        assertTrue(postJson("/management/user/addUserToDepts?userId=" + userId, Arrays.asList(OTHER_DEPT)).getBooleanValue("success"));
        // After the spare department is added, this list holds 1 row, not 2, so it lists only
        // further departments and leaves out the user's own.
        assertEquals(1, postForm("/management/dept/getDeptListByUserId", "userId", userId, "page", "1", "rows", "10").getIntValue("total"));
        assertTrue(postJson("/management/user/deleteUserDepts?userId=" + userId, Arrays.asList(OTHER_DEPT)).getBooleanValue("success"));
        assertEquals(0, postForm("/management/dept/getDeptListByUserId", "userId", userId, "page", "1", "rows", "10").getIntValue("total"));

        // The new password goes in the query string and the user ids in the body; the login below
        // proves the change.
        assertTrue(postJson("/management/user/initPassword?value=pw2", Arrays.asList(userId)).getBooleanValue("success"));
        assertTrue(loginIn(prefix + "a", "pw2").getBooleanValue("success"));

        assertTrue(postForm("/management/user/changeLoginPower", "userId", userId).getBooleanValue("success"));
        // After the call the account's enable_login is 0, where it was saved as 1.
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select enable_login from sys_account where user_id = ?", Integer.class, Long.valueOf(userId)));

        assertTrue(postJson("/management/user/deleteUser", Arrays.asList(userId)).getBooleanValue("success"));
        // A deleted user no longer appears in the list.
        assertEquals(0, postForm("/management/user/getUserList", "page", "1", "rows", "10", "searchText", prefix).getIntValue("total"));
    }

    @Test
    public void duplicateUserNameIsRefusedOnCreateAndOnRename() throws Exception {
        assertTrue(postJson("/management/user/saveUser", user(null, prefix + "a", "pw")).getBooleanValue("success"));
        JSONObject again = postJson("/management/user/saveUser", user(null, prefix + "a", "pw"));
        assertFalse(again.getBooleanValue("success"));
        assertEquals("当前用户名已经存在，请修改用户名！", error(again));

        String otherId = postJson("/management/user/saveUser", user(null, prefix + "b", "pw")).getJSONObject("result").getString("userId");
        // Renaming b to the name a already has is refused; saving b under its own name with a null
        // password succeeds.
        assertEquals("当前用户名已经存在，请修改用户名！", error(postJson("/management/user/saveUser", user(otherId, prefix + "a", null))));
        assertTrue(postJson("/management/user/saveUser", user(otherId, prefix + "b", null)).getBooleanValue("success"));
        // Only one user answers to name a, so the refused rename created nothing.
        assertEquals(1, postForm("/management/user/getUserList", "page", "1", "rows", "10", "searchText", prefix + "a").getIntValue("total"));
    }

    @Test
    public void pickerDefaults() throws Exception {
        Map<String, Object> model = mvc.perform(get("/management/user/selectUser").cookie(admin))
                .andExpect(view().name("management/user/selectUser")).andReturn().getModelAndView().getModel();
        // With no parameters the picker starts at department 0, allows several users, allows
        // departments, hides groups and uses frame "0".
        assertEquals(0L, model.get("deptId"));
        assertEquals(true, model.get("multiSelect"));
        assertEquals(true, model.get("selectDept"));
        assertEquals(false, model.get("selectGroup"));
        assertEquals("0", model.get("selectFrame"));
    }

    /**
     * A null userId means a new user; on an update, password may be null.
     */
    private Map<String, Object> user(String userId, String userName, String password) {
        Map<String, Object> user = new HashMap<>();
        user.put("userId", userId);
        user.put("userName", userName);
        user.put("trueName", "测试" + userName);
        user.put("password", password);
        user.put("deptId", 1);
        user.put("deptName", "总部");
        user.put("enableLogin", 1);
        return user;
    }

    private JSONObject loginIn(String userName, String password) throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("userName", userName);
        body.put("password", password);
        // Sent with no cookies, so the login runs as a fresh, unauthenticated request.
        return postJson(null, "/account/loginIn", body);
    }
}
