package com.selvetec.wcp;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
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
}
