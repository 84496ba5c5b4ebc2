package com.selvetec.wcp.web.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.InterfaceAccount;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.InterfaceAccountService;

/**
 * The mobile login and the interface accounts get a token from /api/token, and TokenFilter lets
 * a request to /api/** through with it and refuses one without it or with a forged one.
 */
public class LoginControllerTest extends ContextTestBase {

    /** The stored password of db/data.sql's administrator: the mobile login compares it as it is. */
    private static final String ADMIN_STORED_PASSWORD = "01aaacfa5159477ac1c6c3a1a7b2de18";

    /**
     * Stores an interface account directly, without going through its management page.
     */
    @Autowired
    private InterfaceAccountService interfaceAccountService;
    /**
     * Saves, and afterwards removes, the app module that the module-list test looks for.
     */
    @Autowired
    private ModuleService moduleService;

    /**
     * Null goes in place of cookies, so each request stands on its token alone.
     */
    private JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSONObject.parseObject(perform(null, request));
    }

    /**
     * Sends the token as a header to the probe address; success in the answer tells whether the
     * filter let the request through.
     */
    private JSONObject api(String token) throws Exception {
        return call(get("/api/general/getDocAttList").param("tableId", "1").param("keyId", "1").header("token", token));
    }

    @Test
    public void mobileLoginTokenPassesTokenFilter() throws Exception {
        // The answer names the user and carries the token used below.
        JSONObject login = call(post("/api/token/login").param("userName", "admin").param("password", ADMIN_STORED_PASSWORD));
        assertEquals(Boolean.TRUE, login.getBoolean("success"));
        assertEquals("admin", login.getJSONObject("result").getString("userName"));
        String token = login.getJSONObject("result").getString("token");

        assertEquals(Boolean.TRUE, api(token).getBoolean("success"));
        // the token also comes as a parameter
        JSONObject byParam = call(get("/api/general/getDocAttList").param("tableId", "1").param("keyId", "1").param("token", token));
        assertEquals(Boolean.TRUE, byParam.getBoolean("success"));

        // Any other password string gets the wrong-credentials message.
        assertEquals("用户名或密码错误",
                error(call(post("/api/token/login").param("userName", "admin").param("password", "admin123"))));
    }

    @Test
    public void mobileLoginListsTheAppModulesTheUserHasTheRightFor() throws Exception {
        // nanoTime makes the module name unique, so the match below can find only this module; the
        // administrator holds the SYS_MANAGE permission it asks for.
        Module module = new Module();
        module.setModuleName("app" + System.nanoTime());
        module.setEnableApp(true);
        module.setEnableAppPermission(true);
        module.setAppPermissionName("SYS_MANAGE");
        moduleService.saveModule(module);
        try {
            // The login answer's moduleList must include the new app module.
            JSONObject login = call(post("/api/token/login").param("userName", "admin").param("password", ADMIN_STORED_PASSWORD));
            assertTrue(login.getJSONObject("result").getJSONArray("moduleList").stream()
                    .anyMatch(m -> module.getModuleName().equals(((JSONObject) m).getString("moduleName"))));
        } finally {
            // Removed in finally, so no app module is left behind for other tests even when the
            // assertion fails.
            moduleService.removeById(module.getModuleId());
        }
    }

    @Test
    public void missingOrForgedTokenIsRefused() throws Exception {
        // With no token at all, the answer is the invalid-token message.
        JSONObject none = call(get("/api/general/getDocAttList").param("tableId", "1").param("keyId", "1"));
        assertEquals("Token参数无效", error(none));

        String token = call(post("/api/token/login").param("userName", "admin").param("password", ADMIN_STORED_PASSWORD))
                .getJSONObject("result").getString("token");
        // The token's three dot-separated parts are header, payload and signature; reversing the
        // signature keeps its characters but changes its value, so verification should fail.
        String[] parts = token.split("\\.");
        String forged = parts[0] + "." + parts[1] + "." + new StringBuilder(parts[2]).reverse();
        JSONObject refused = api(forged);
        assertEquals(Boolean.FALSE, refused.getBoolean("success"));
        // The refusal message begins with the verify-failure text, with more text after it.
        assertTrue(error(refused).startsWith("Token验证失败"));
    }

    @Test
    public void interfaceAccountTokenPassesTokenFilter() throws Exception {
        InterfaceAccount account = new InterfaceAccount();
        account.setAppName("接口" + System.nanoTime());
        // nanoTime keeps both the name and the key unique across runs.
        account.setAppKey("k" + System.nanoTime());
        account.setAppSecret("s1");
        interfaceAccountService.save(account);

        // The wrong secret s2 gets the interface-account error, and the stored secret s1 gets a
        // token.
        assertEquals("接口账号密码错误", error(call(post("/api/token/getToken").param("appKey", account.getAppKey()).param("appSecret", "s2"))));
        JSONObject got = call(post("/api/token/getToken").param("appKey", account.getAppKey()).param("appSecret", "s1"));
        assertEquals(Boolean.TRUE, got.getBoolean("success"));

        // the token names the appKey, which is no user
        assertEquals(Boolean.TRUE, api(got.getJSONObject("result").getString("token")).getBoolean("success"));
    }
}
