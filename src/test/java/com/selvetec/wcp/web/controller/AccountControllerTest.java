/*
 * Drives /account/loginIn through JSON posts and checks its answers, cookies and side effects: the
 * login log in sys_log, the session that a second login ends, the captcha code read back from the
 * Shiro session store, and the retry cache behind the lock. Tests that need a user with a known
 * password and state create one through createUser, which DesktopControllerTest uses too. Each
 * rule that is off by default is switched on in the shared SystemConfig singleton and switched
 * back in a finally block, so later tests see the settings unchanged.
 */
package com.selvetec.wcp.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;

import javax.servlet.http.Cookie;

import org.apache.shiro.session.mgt.eis.SessionDAO;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.UserService;

import net.sf.ehcache.CacheManager;

/**
 * The web form's login and logout, and the rules loginIn rests on: the captcha DrawImage
 * stores in the Shiro session, the IP allow-list, a disabled account, the lock after too many wrong
 * passwords, and the login log.
 */
public class AccountControllerTest extends ContextTestBase {

    @Autowired
    private UserService userService;

    /**
     * Without cookies, null goes in their place; with cookies, the login runs in that session,
     * which is where the captcha code is stored.
     */
    private JSONObject loginIn(String userName, String password, String validateCode, Cookie... cookies) throws Exception {
        JSONObject dto = new JSONObject();
        dto.put("userName", userName);
        dto.put("password", password);
        dto.put("validateCode", validateCode);
        return postJson(cookies.length > 0 ? cookies : null, "/account/loginIn", dto);
    }

    /**
     * The administrator's login without a captcha code.
     */
    private JSONObject loginIn(String password) throws Exception {
        return loginIn("admin", password, null);
    }

    /** A user of the root department with the password "secret1", for the rules that change a user's state. */
    static User createUser(UserService userService, Byte enableLogin, String allowLoginIps) {
        User user = new User();
        // nanoTime gives each created user a new name, so tests that change a user's state never
        // share one.
        user.setUserName("u" + System.nanoTime());
        // The MD5 of secret1 is stored while the logins below send secret1 as it is, and they
        // succeed.
        user.setPassword(EncryptUtil.getInstance().MD5("secret1"));
        user.setTrueName("测试用户");
        user.setDeptId(1L);
        user.setDeptName("总部");
        user.setEnableLogin(enableLogin);
        user.setAllowLoginIps(allowLoginIps);
        userService.saveUser(user);
        return user;
    }

    /**
     * Finds the session id among the response cookies so the session store can be read directly; a
     * response that set no JSESSIONID fails the test.
     */
    private static String sessionId(Cookie[] cookies) {
        for (Cookie cookie : cookies) {
            if ("JSESSIONID".equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        throw new IllegalStateException("no session cookie");
    }

    @Test
    public void loginPageThenLoginInWithTheStoredPassword() throws Exception {
        // The login page renders without a session.
        mvc.perform(get("/account/login")).andExpect(view().name("account/login"));
        JSONObject result = loginIn("admin123");
        assertEquals(Boolean.TRUE, result.getBoolean("success"));
        // targetUrl is where the login page sends the user after success.
        assertEquals("/index", result.getString("targetUrl"));
    }

    @Test
    public void wrongPasswordIsRefusedAndLogged() throws Exception {
        JSONObject result = loginIn("wrong");
        assertEquals(Boolean.FALSE, result.getBoolean("success"));
        assertEquals("用户名或密码错误，请重新输入！", error(result));

        // A user name that exists nowhere; the log row is matched by it at the end of
        // document_title, and exactly one must match, so one failed login of an unknown user
        // writes one log row.
        String unknown = "nobody" + System.nanoTime();
        loginIn(unknown, "x", null);
        Integer logged = jdbcTemplate.queryForObject(
                "select count(*) from sys_log where action = '登录失败' and document_title like ?", Integer.class, "%" + unknown);
        assertEquals(Integer.valueOf(1), logged);
    }

    @Test
    public void loginOutEndsTheSession() throws Exception {
        Cookie[] c = loginAdmin();
        // The same cookies open the index before loginOut and are sent to the login page after it,
        // so it is the server-side session that ended.
        mvc.perform(get("/index").cookie(c)).andExpect(status().isOk());
        mvc.perform(get("/account/loginOut").cookie(c)).andExpect(redirectedUrl("login?resultUrl="));
        mvc.perform(get("/index").cookie(c)).andExpect(redirectedUrl("/account/login"));
    }

    /** After a browser restart only the rememberMe cookie is left: a page that reads the session's user leads to the login page. */
    @Test
    public void aRememberedSubjectSignsInAgain() throws Exception {
        // Only the response cookies are kept; the session cookie is dropped later to act like a
        // restarted browser.
        Cookie[] cookies = mvc.perform(post("/account/loginIn").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userName\":\"admin\",\"password\":\"admin123\",\"rememberMe\":true}")).andReturn().getResponse().getCookies();
        // the answer first clears an earlier rememberMe cookie (deleteMe), then sets the new one
        Cookie[] remembered = Arrays.stream(cookies).filter(c -> "rememberMe".equals(c.getName()) && !"deleteMe".equals(c.getValue())).toArray(Cookie[]::new);
        // Exactly one live rememberMe cookie must be set.
        assertEquals(1, remembered.length);
        mvc.perform(get("/personal").cookie(remembered)).andExpect(redirectedUrl("/account/login"));
    }

    @Test
    public void aSecondLoginEndsTheFirstWhenDuplicateLoginIsPrevented() throws Exception {
        User user = createUser(userService, (byte) 1, null);
        SystemConfig config = SystemConfig.getInstance();
        // Switched on for this test only and reset in finally.
        config.setEnablePreventDuplicateLogin(true);
        try {
            // The same user logs in twice; the later session keeps working and the earlier one is
            // sent to the login page.
            Cookie[] first = login(user.getUserName(), "secret1");
            Cookie[] second = login(user.getUserName(), "secret1");
            mvc.perform(get("/personal").cookie(second)).andExpect(status().isOk());
            mvc.perform(get("/personal").cookie(first)).andExpect(redirectedUrl("/account/login"));
        } finally {
            config.setEnablePreventDuplicateLogin(false);
        }
    }

    @Test
    public void captchaDrawnIntoTheShiroSessionIsTheOneLoginInChecks() throws Exception {
        SystemConfig config = SystemConfig.getInstance();
        config.setEnableLoginVerificationCode(true);
        try {
            // Drawing the image puts the code into the session, and the returned cookies carry
            // that session's id.
            Cookie[] c = mvc.perform(get("/account/drawImage"))
                    .andExpect(content().contentType("image/png")).andReturn().getResponse().getCookies();
            // The code is read from the store behind the sessionManager bean, the same session
            // loginIn reaches through the cookie.
            SessionDAO sessionDAO = wac.getBean("sessionManager", DefaultWebSessionManager.class).getSessionDAO();
            String code = (String) sessionDAO.readSession(sessionId(c)).getAttribute("checkcode");
            // The drawn code has four characters.
            assertEquals(4, code.length());

            assertEquals("验证码错误！", error(loginIn("admin", "admin123", "wrong", c)));
            // The lower-cased code passes, so the comparison ignores case.
            assertEquals(Boolean.TRUE, loginIn("admin", "admin123", code.toLowerCase(), c).getBoolean("success"));
            // each code works once
            assertEquals("验证码错误！", error(loginIn("admin", "admin123", code, c)));
        } finally {
            config.setEnableLoginVerificationCode(false);
        }
    }

    @Test
    public void ipAllowListAndDisabledAccount() throws Exception {
        User elsewhere = createUser(userService, (byte) 1, "10.0.0.8");
        User here = createUser(userService, (byte) 1, "127.0.0.1");
        User disabled = createUser(userService, (byte) 0, null);
        SystemConfig config = SystemConfig.getInstance();
        config.setEnableLoginIpVerification(true);
        try {
            // Refused with the illegal-IP message because the request's address is not on that
            // user's list.
            assertEquals("IP地址不合法！", error(loginIn(elsewhere.getUserName(), "secret1", null)));
            assertEquals(Boolean.TRUE, loginIn(here.getUserName(), "secret1", null).getBoolean("success"));
        } finally {
            config.setEnableLoginIpVerification(false);
        }
        // Checked after IP verification is off again, so this refusal comes from enableLogin 0
        // alone.
        assertEquals("该账号不允许登录！", error(loginIn(disabled.getUserName(), "secret1", null)));
    }

    @Test
    public void tooManyWrongPasswordsLockTheAccount() throws Exception {
        User user = createUser(userService, (byte) 1, null);
        SystemConfig config = SystemConfig.getInstance();
        config.setEnablePasswordMistake(true);
        // With 2 mistakes allowed, two wrong passwords get the usual message, and the third try is
        // locked even though its password is right.
        config.setAllowPasswordMistakeTimes(2);
        try {
            assertEquals("用户名或密码错误，请重新输入！", error(loginIn(user.getUserName(), "bad", null)));
            assertEquals("用户名或密码错误，请重新输入！", error(loginIn(user.getUserName(), "bad", null)));
            String locked = error(loginIn(user.getUserName(), "secret1", null));
            assertEquals("尝试登录次数过多，请等候" + config.getLockLoginTime() + "分钟再试！", locked);
            // the lock lasts as long as the message says
            assertEquals(config.getLockLoginTime() * 60L,
                    CacheManager.getInstance().getCache("passwordRetryCache").getCacheConfiguration().getTimeToIdleSeconds());
            // The lock is per user name, so the administrator still logs in.
            assertTrue(loginIn("admin", "admin123", null).getBoolean("success"));
        } finally {
            config.setEnablePasswordMistake(false);
            config.setAllowPasswordMistakeTimes(5);
            // Drops the user's retry count, so the lock does not outlive the test in the shared
            // cache.
            CacheManager.getInstance().getCache("passwordRetryCache").remove(user.getUserName());
        }
    }
}
