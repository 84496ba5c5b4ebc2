/*
 * Drives the own-account endpoints through MockMvc as a freshly created user who logs in with the
 * plain password. The first test checks the password change rules, that the new hash does not
 * reach the system log, that only the new password logs in afterwards, and that name, email and
 * signature edits are stored and shown back. The second test turns on password expiry in the
 * shared SystemConfig singleton and checks the page type and the "mag"/"day" answer for an
 * expired, a never-changed and a nearly expired password.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.UserService;

/** A user changes their own password, details and signature; the password expiry rule. */
public class UserOwnAccountTest extends ContextTestBase {

    @Autowired
    private UserService userService;

    /**
     * The caller picks the password change date, so each expiry case can be set up, with null
     * meaning the password was never changed.
     */
    private User createUser(Date passwordModifyDate) {
        User user = new User();
        // The nanoTime suffix keeps user names unique across tests and repeated runs against the
        // same database.
        user.setUserName("own" + System.nanoTime());
        // The user is stored with the MD5 hash of "first1", while every login in this class posts
        // the plain "first1".
        user.setPassword(EncryptUtil.getInstance().MD5("first1"));
        user.setTrueName("本人");
        user.setDeptId(1L);
        user.setDeptName("总部");
        user.setEnableLogin((byte) 1);
        user.setPasswordModifyDate(passwordModifyDate);
        userService.saveUser(user);
        return user;
    }

    @Test
    public void userChangesOwnPasswordDetailsAndSignature() throws Exception {
        User user = createUser(new Date());
        Cookie[] c = login(user.getUserName(), "first1");

        mvc.perform(get("/management/user/updatePasswordIndex").cookie(c))
                .andExpect(view().name("management/user/updatePassword")).andExpect(model().attribute("type", "0"));
        String url = "/management/user/updatePassword";
        assertEquals("旧密码错误！", error(postJson(c, url, "{\"password\":\"nope\",\"newPassword\":\"second2\"}")));
        assertEquals("新旧密码不能一致！", error(postJson(c, url, "{\"password\":\"first1\",\"newPassword\":\"first1\"}")));
        assertEquals(Boolean.TRUE, postJson(c, url, "{\"password\":\"first1\",\"newPassword\":\"second2\"}").getBoolean("success"));
        // Counts log rows that mention this user and contain the newly stored password hash; any
        // match fails the test.
        assertEquals("the password stays out of the log", Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from sys_log where document_title like ? and param like ?",
                Integer.class, "%" + user.getUserName() + "%", "%" + userService.getUserByName(user.getUserName()).getPassword() + "%"));
        // After the change the old password must be refused.
        assertEquals(Boolean.FALSE, postJson(null, "/account/loginIn",
                "{\"userName\":\"" + user.getUserName() + "\",\"password\":\"first1\"}").getBoolean("success"));
        // The cookies from the old login are replaced, so later calls run in a session opened with
        // the new password.
        c = login(user.getUserName(), "second2");

        assertEquals(Boolean.TRUE, postJson(c, "/management/user/saveCurrentUserInfo",
                "{\"trueName\":\"新名字\",\"email\":\"me@example.com\",\"userAvatarUrl\":\"upload/userAvatar/1.png\"}").getBoolean("success"));
        User saved = userService.getUserByName(user.getUserName());
        assertEquals("新名字", saved.getTrueName());
        assertEquals("me@example.com", saved.getEmail());

        assertEquals(Boolean.TRUE, postJson(c, "/management/user/saveUserSignature", "{\"userSignatureUrl\":\"upload/userSignature/2.png\"}").getBoolean("success"));
        mvc.perform(get("/management/user/editUserSignature").cookie(c))
                .andExpect(view().name("management/user/editUserSignature"))
                .andExpect(model().attribute("signatureUrl", "upload/userSignature/2.png"));
    }

    @Test
    public void passwordExpiryIsToldAfterTheConfiguredDays() throws Exception {
        // SystemConfig is a process-wide singleton, so these settings reach every test until the
        // finally block restores them.
        SystemConfig config = SystemConfig.getInstance();
        config.setEnablePasswordExpired(true);
        config.setPasswordExpiredDays(30);
        try {
            // The long literal matters: 40 * 24 * 3600 * 1000 is 3,456,000,000, which overflows
            // int; at 40 days against a 30-day limit the answer is mag 2.
            Cookie[] old = login(createUser(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000)).getUserName(), "first1");
            assertEquals(2, postForm(old, "/management/user/passwordExpired").getIntValue("mag"));
            mvc.perform(get("/management/user/updatePasswordIndex").cookie(old)).andExpect(model().attribute("type", "2"));
            // A null change date also yields page type 2, the same as the expired password.
            Cookie[] never = login(createUser(null).getUserName(), "first1");
            mvc.perform(get("/management/user/updatePasswordIndex").cookie(never)).andExpect(model().attribute("type", "2"));

            // At 28 days the password is still valid, so mag is 1 and day is 30 - 28 = 2; 28 days
            // in ms also overflows int without the L.
            Cookie[] soon = login(createUser(new Date(System.currentTimeMillis() - 28L * 24 * 3600 * 1000)).getUserName(), "first1");
            JSONObject dueSoon = postForm(soon, "/management/user/passwordExpired");
            assertEquals(1, dueSoon.getIntValue("mag"));
            assertEquals(2, dueSoon.getIntValue("day"));
        } finally {
            config.setEnablePasswordExpired(false);
            config.setPasswordExpiredDays(0);
        }
    }
}
