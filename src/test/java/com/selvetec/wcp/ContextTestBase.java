package com.selvetec.wcp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The root and MVC contexts as web.xml joins them, on wcp_test (src/test/resources/jdbc.properties),
 * with Shiro's filter in front of the DispatcherServlet and the licence state of a verified licence.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = "classpath:spring/applicationContext.xml"),
        @ContextConfiguration(name = "mvc", locations = "classpath:spring/spring-mvc.xml")})
public abstract class ContextTestBase {

    @Autowired
    protected WebApplicationContext wac;

    protected MockMvc mvc;

    /** For the rows a test makes, reads or clears beside the handlers. */
    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Before
    public void setUpMvc() throws Exception {
        TestLicense.grant();
        Filter shiroFilter = wac.getBean("shiroFilter", Filter.class);
        mvc = MockMvcBuilders.webAppContextSetup(wac).addFilters(shiroFilter).build();
    }

    /** Logs in through /account/loginIn; the session cookie it answers goes on the next requests. */
    protected Cookie[] login(String userName, String password) throws Exception {
        return mvc.perform(post("/account/loginIn").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userName\":\"" + userName + "\",\"password\":\"" + password + "\"}"))
                .andReturn().getResponse().getCookies();
    }

    /** The administrator of db/data.sql. */
    protected Cookie[] loginAdmin() throws Exception {
        return login("admin", "admin123");
    }

    /** Performs the request with the given session (null: with none); the answer as text. */
    protected String perform(Cookie[] session, MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(session == null ? request : request.cookie(session)).andReturn().getResponse().getContentAsString();
    }

    /** POSTs body as JSON (the @RequestBody handlers): a String goes as it is, anything else through fastjson; the answer as text. */
    protected String postJsonText(Cookie[] session, String url, Object body) throws Exception {
        return perform(session, post(url).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : JSON.toJSONString(body)));
    }

    /** The same, the answer as JSON. */
    protected JSONObject postJson(Cookie[] session, String url, Object body) throws Exception {
        return JSON.parseObject(postJsonText(session, url, body));
    }

    /** POSTs form parameters (name, value, name, value, ...); the answer as text (for the handlers answering a list). */
    protected String postFormText(Cookie[] session, String url, String... nameValuePairs) throws Exception {
        MockHttpServletRequestBuilder request = post(url);
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            request.param(nameValuePairs[i], nameValuePairs[i + 1]);
        }
        return perform(session, request);
    }

    /** The same, the answer as JSON. */
    protected JSONObject postForm(Cookie[] session, String url, String... nameValuePairs) throws Exception {
        return JSON.parseObject(postFormText(session, url, nameValuePairs));
    }

    /** The error message of a refused AjaxResponse. */
    protected static String error(JSONObject answer) {
        return answer.getJSONObject("error").getString("message");
    }
}
