package com.selvetec.wcp.web.controller.management;

import javax.servlet.http.Cookie;

import org.junit.Before;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/**
 * The organisation pages' tests: the administrator's session and the JSON and form posts their pages
 * make as the administrator. Each test names its rows with {@link #prefix} so that runs on the same
 * database don't meet.
 */
public abstract class AdminTestBase extends ContextTestBase {

    protected final String prefix = "t" + System.nanoTime();

    protected Cookie[] admin;

    @Before
    public void logInAdmin() throws Exception {
        admin = loginAdmin();
    }

    protected JSONObject postJson(String url, Object body) throws Exception {
        return postJson(admin, url, body);
    }

    protected JSONObject postForm(String url, String... params) throws Exception {
        return postForm(admin, url, params);
    }

    protected String postFormText(String url, String... params) throws Exception {
        return postFormText(admin, url, params);
    }
}
