/*
 * Checks that saving a coding rule through its handler leaves one log row whose module, operation
 * type, action, URL and operator match that handler. The test then finds the row through the log
 * list search, opens it on the show page and deletes it through the delete handler. The per-run
 * name ties together the saved coding, the logged params and the cleanup.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.CnfLog;

/** ConfigLogAopAction writes a row after each @ConfigLog handler; the log pages read and delete it. */
public class CnfLogControllerTest extends ContextTestBase {

    /**
     * The nanoTime suffix keeps the name distinct between runs, so the like-match on param finds
     * only this run's log row.
     */
    private final String name = "日志" + System.nanoTime();

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_coding where coding_name = ?", name);
        // Log rows hold the request params as text, so they are found by the coding name inside
        // them; this also clears the row when the test fails before its own delete.
        jdbcTemplate.update("delete from cnf_log where param like ?", "%" + name + "%");
    }

    @Test
    public void aChangeIsLoggedByTheAspectAndShownOnTheLogPages() throws Exception {
        Cookie[] c = loginAdmin();
        postJsonText(c, "/config/coding/saveCoding", "{\"codingName\":\"" + name + "\",\"codingFormat\":\"L-[##]\"}");

        // queryForMap throws unless exactly one row matches, so a second log row for the same save
        // would fail the test here.
        Map<String, Object> row = jdbcTemplate.queryForMap("select * from cnf_log where param like ?", "%" + name + "%");
        assertEquals("编码配置管理", row.get("module_name"));
        assertEquals("修改", row.get("operate_type"));
        assertEquals("保存编码配置信息", row.get("action"));
        assertTrue(String.valueOf(row.get("url")).endsWith("/config/coding/saveCoding"));
        assertEquals("系统管理员", row.get("operate_name"));
        // Kept as text because it is sent as a request parameter and inside JSON; the count at the
        // end converts it back with Long.valueOf.
        String logId = row.get("log_id").toString();

        mvc.perform(get("/config/cnfLog").cookie(c)).andExpect(view().name("config/cnfLog/cnfLogList"));
        JSONObject list = postForm(c, "/config/cnfLog/getCnfLogList",
                "page", "1", "rows", "5", "searchText", "编码配置管理", "type", "修改");
        // The id is searched for in the JSON text of the rows, so its position on the page doesn't
        // matter; the message shows the rows on failure.
        assertTrue(list.getJSONArray("rows").toJSONString(), list.getJSONArray("rows").toJSONString().contains(logId));
        CnfLog shown = (CnfLog) mvc.perform(get("/config/cnfLog/showCnfLog").cookie(c).param("logId", logId))
                .andExpect(view().name("config/cnfLog/showCnfLog")).andExpect(model().attributeExists("dateTime"))
                .andReturn().getModelAndView().getModel().get("cnfLog");
        assertEquals("保存编码配置信息", shown.getAction());

        // The delete handler takes a JSON array of log ids.
        postJsonText(c, "/config/cnfLog/delete", "[\"" + logId + "\"]");
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from cnf_log where log_id = ?", Integer.class, Long.valueOf(logId)));
    }
}
