package com.selvetec.wcp.web.controller.management;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/**
 * The organisation pages' tests: the administrator's session, the JSON and form posts their pages
 * make, and a JdbcTemplate to clear the rows a test leaves. Each test names its rows with
 * {@link #prefix} so that runs on the same database don't meet.
 */
public abstract class AdminTestBase extends ContextTestBase {

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    protected final String prefix = "t" + System.nanoTime();

    protected Cookie[] admin;

    @Before
    public void logInAdmin() throws Exception {
        admin = loginAdmin();
    }

    /** POSTs body as JSON (the @RequestBody handlers) with the given session; the answer as JSON. */
    protected JSONObject postJson(Cookie[] session, String url, Object body) throws Exception {
        return answer(post(url).cookie(session).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    protected JSONObject postJson(String url, Object body) throws Exception {
        return postJson(admin, url, body);
    }

    /** POSTs form parameters (name, value, name, value, ...) as the administrator; the answer as JSON. */
    protected JSONObject postForm(String url, String... params) throws Exception {
        return JSON.parseObject(postFormText(url, params));
    }

    /** The same, the answer as text (for the handlers answering a list). */
    protected String postFormText(String url, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(url).cookie(admin);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    private JSONObject answer(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    /** The error message of a refused AjaxResponse. */
    protected static String error(JSONObject answer) {
        return answer.getJSONObject("error").getString("message");
    }
}
