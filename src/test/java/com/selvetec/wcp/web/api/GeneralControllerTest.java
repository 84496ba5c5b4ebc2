/*
 * Drives a designed module's document API with only a token. designModule designs the module
 * through TestModule with an admin session before each test, and dropTable drops its table after
 * the test, so the module field lives for one test. Each test gets an interface-account token, and
 * call sends it as a header with an optional JSON body, asserting success before it returns the
 * parsed answer. The first test goes through add, read by form and by table, change, list, edit
 * page, delete and refusal in that order. Each of these steps uses the keyId that the add
 * returned.
 */
package com.selvetec.wcp.web.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.controller.general.TestModule;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.ModelAndView;

/**
 * An interface account gets a token from /api/token/getToken and, with it alone (no session), adds, reads,
 * lists, changes and deletes a designed module's documents; a request without a token is refused.
 * The token names its user by the account's app key, so the account's app key is a user's name.
 */
public class GeneralControllerTest extends ContextTestBase {

    /**
     * Set anew before each test and read again by dropTable; its form, table, view and module ids
     * are what the requests name.
     */
    private TestModule module;

    @Before
    public void designModule() throws Exception {
        // The admin session cookies serve only to design the module, because the requests under
        // test carry a token instead; the two null arguments go to design as they stand.
        module = new TestModule(mvc, loginAdmin()).design(null, null);
    }

    @After
    public void dropTable() {
        // Drops the designed table, so the next test's row count and list total start from its own
        // module.
        module.drop(jdbcTemplate);
    }

    @Test
    public void documentsThroughATokenAlone() throws Exception {
        String token = token();

        // total is sent empty, yet the read by table below expects 10 for amount 5, so the server
        // fills total from amount rather than taking it from the body.
        JSONObject added = call(post("/api/general/addDoc").param("formId", module.formId.toString()), token,
                "{\"formData\":{\"title\":\"by api\",\"amount\":\"5\",\"total\":\"\"}}");
        // The new row's keyId is the handle for every later read, change and delete in this test.
        String keyId = added.getJSONObject("result").getString("keyId");
        assertEquals("by api", call(get("/api/general/getDocInfoByForm").param("formId", module.formId.toString())
                .param("keyId", keyId), token, null).getJSONObject("result").getString("title"));
        assertEquals("10", call(get("/api/general/getDocInfoByTable").param("tableId", module.tableId.toString())
                .param("keyId", keyId), token, null).getJSONObject("result").getString("total"));

        // Only the changed title is asserted afterwards, through the list and the edit page.
        call(post("/api/general/uploadDoc").param("formId", module.formId.toString()).param("keyId", keyId), token,
                "{\"formData\":{\"title\":\"changed\",\"amount\":\"6\",\"total\":\"\"}}");
        // Page 1 with 10 rows is enough, since the freshly designed table holds only the one row
        // added above.
        JSONObject list = call(get("/api/general/getDocListByViewId").param("viewId", module.viewId.toString())
                .param("page", "1").param("rows", "10"), token, null).getJSONObject("result");
        // Exactly one row must be listed, which shows the change updated the row instead of adding
        // a second one.
        assertEquals(1, list.getIntValue("total"));
        assertEquals("changed", list.getJSONArray("rows").getJSONObject(0).getString("title"));

        // editForm answers with a view rather than JSON, so it goes through mvc directly with the
        // token header, and its model is checked instead of a success flag.
        ModelAndView page = mvc.perform(get("/api/general/editForm").header("token", token).param("formId", module.formId.toString())
                .param("keyId", keyId)).andReturn().getModelAndView();
        // The model is the failure message, so a wrong view name shows what the controller put
        // into the model.
        assertEquals(String.valueOf(page.getModel()), "api/editForm", page.getViewName());
        // The rendered form must carry the changed title, which shows the edit page reads the
        // stored row.
        assertTrue(page.getModel().get("editFormDataHtml").toString().contains("value=\"changed\""));

        call(post("/api/general/deleteDoc").param("tableId", module.tableId.toString()).param("keyId", keyId), token, null);
        // Counts rows straight in the database, which checks the delete apart from the API's own
        // answer.
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from " + module.tableName, Integer.class));

        // No token header is set and null goes in place of cookies; call is not used here because
        // it would assert success.
        JSONObject refused = JSON.parseObject(perform(null, get("/api/general/getDocListByViewId").param("viewId", module.viewId.toString())));
        assertEquals("Token参数无效", error(refused));
    }

    @Test
    public void fileWithoutExtensionUploaded() throws Exception {
        // The configured path is kept so the finally block can restore the shared SystemConfig
        // singleton for later tests.
        String uploadPath = SystemConfig.getInstance().getAttachUploadPath();
        // Uploads go to a new temporary directory instead of the configured one.
        SystemConfig.getInstance().setAttachUploadPath(Files.createTempDirectory("wcp-api").toString());
        try {
            // nanoTime keeps the boundary from occurring inside the part's content.
            String boundary = "----wcp" + System.nanoTime();
            // A hand-built multipart body with one part named file; its filename README has no
            // dot, so the upload must handle a name without an extension.
            String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"README\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\nplain text\r\n--" + boundary + "--\r\n";
            JSONObject uploaded = call(post("/api/general/uploadFile").param("moduleId", module.moduleId.toString())
                    .param("tableId", module.tableId.toString()).param("saveToDB", "false")
                    .contentType("multipart/form-data; boundary=" + boundary).content(body.getBytes(StandardCharsets.UTF_8)), token(), null);
            // Only a non-empty attachUrl in the result is required of the upload.
            assertTrue(uploaded.toString(), uploaded.getJSONObject("result").getString("attachUrl").length() > 0);
        } finally {
            SystemConfig.getInstance().setAttachUploadPath(uploadPath);
        }
    }

    /** The interface account "admin" (made through its management handler when missing) and its token. */
    private String token() throws Exception {
        // The admin session is needed only to save the account through its management handler.
        Cookie[] cookies = loginAdmin();
        JSONObject account = new JSONObject();
        account.put("appKey", "admin");
        account.put("appName", "api test");
        // No secret is sent, so the secret stored for the account is read back from the table
        // next.
        postJsonText(cookies, "/management/interfaceAccount/saveInterfaceAccount", account);
        // limit 1 keeps queryForObject from failing when more than one row has the key admin.
        String secret = jdbcTemplate.queryForObject("select app_secret from sys_interface_account where app_key = 'admin' limit 1", String.class);
        // The token request goes with null for cookies, so the key and secret alone must earn the
        // token.
        JSONObject answer = postForm(null, "/api/token/getToken", "appKey", "admin", "appSecret", secret);
        assertTrue(answer.toString(), answer.getBooleanValue("success"));
        return answer.getJSONObject("result").getString("token");
    }

    /**
     * Sets the token header and, for a non-null body, sends it as JSON; any answer whose success
     * is not true fails the test, so this fits only calls expected to succeed.
     */
    private JSONObject call(org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request, String token, String body) throws Exception {
        request.header("token", token);
        if (body != null) {
            request.contentType(MediaType.APPLICATION_JSON).content(body);
        }
        String answer = perform(null, request);
        JSONObject result = JSON.parseObject(answer);
        assertTrue(answer, result.getBooleanValue("success"));
        return result;
    }
}
