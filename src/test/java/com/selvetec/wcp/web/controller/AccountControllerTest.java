package com.selvetec.wcp.web.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;
import org.springframework.http.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/** J01: the administrator of db/data.sql logs in with the web form; a wrong password gets the form's message. */
public class AccountControllerTest extends ContextTestBase {

    private JSONObject loginIn(String password) throws Exception {
        String body = mvc.perform(post("/account/loginIn").contentType(MediaType.APPLICATION_JSON)
                .content("{\"userName\":\"admin\",\"password\":\"" + password + "\"}"))
                .andReturn().getResponse().getContentAsString();
        return JSONObject.parseObject(body);
    }

    @Test
    public void loginPageThenLoginInWithTheStoredPassword() throws Exception {
        mvc.perform(get("/account/login")).andExpect(view().name("account/login"));
        JSONObject result = loginIn("admin123");
        assertEquals(Boolean.TRUE, result.getBoolean("success"));
        assertEquals("/index", result.getString("targetUrl"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        JSONObject result = loginIn("wrong");
        assertEquals(Boolean.FALSE, result.getBoolean("success"));
        assertEquals("用户名或密码错误，请重新输入！", result.getJSONObject("error").getString("message"));
    }
}
