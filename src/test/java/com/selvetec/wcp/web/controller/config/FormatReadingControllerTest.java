/*
 * Saves a reading template whose data-source SQL takes the record id as $keyId and whose Velocity
 * content uses $dataMap, $attachMap and $dateTool. It then renders that template for the admin
 * account and checks that the page list, filtered by its name, finds it. The name carries
 * System.nanoTime(), so each run writes its own row, and the @After hook deletes it by that name.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/** A reading template saved on its page shows a record through Velocity. */
public class FormatReadingControllerTest extends ContextTestBase {

    /**
     * JUnit makes a new instance for each test method, so cleanUp only touches the row this
     * instance saved.
     */
    private final String name = "阅读版式" + System.nanoTime();

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_format_reading where template_name = ?", name);
    }

    @Test
    public void aSavedTemplateShowsTheRecord() throws Exception {
        Cookie[] c = loginAdmin();
        mvc.perform(get("/config/reading").cookie(c)).andExpect(view().name("config/formatReading/readingList"));
        // The data source selects user_name and a fixed datetime column d for the account whose
        // user_id replaces $keyId. The content prints the name in bold, the literal text when
        // $attachMap is empty, and d formatted to the minute.
        JSONObject saved = postJson(c, "/config/reading/saveReading", "{\"templateName\":\"" + name + "\","
                + "\"dataSource\":\"select user_name, cast('2026-01-02 03:04:05' as datetime) d from sys_account where user_id = $keyId\","
                + "\"templateContent\":\"<b>$dataMap.user_name</b>#if($attachMap.isEmpty()) 无附件#end $dateTool.format('yyyy-MM-dd HH:mm', $dataMap.d)\"}");
        String templateId = saved.getJSONObject("result").getString("templateId");
        // The admin's id is read straight from sys_account so that it can be sent as keyId.
        String userId = jdbcTemplate.queryForObject("select user_id from sys_account where user_name = 'admin'", String.class);

        // In the expected content, admin fills the bold tag, the branch text shows because the
        // account has no attachments, and the minute pattern drops the seconds of d.
        mvc.perform(get("/general/viewFormatReading").cookie(c).param("templateId", templateId).param("keyId", userId))
                .andExpect(view().name("general/formatReading"))
                .andExpect(model().attribute("content", "<b>admin</b> 无附件 2026-01-02 03:04"));

        // searchText is the unique name, so exactly one row can match.
        JSONObject list = postForm(c, "/config/reading/getReadingPageList", "page", "1", "rows", "10", "searchText", name);
        assertEquals(1, list.getIntValue("total"));
    }
}
