/*
 * Drives the coding handlers as the coding pages do: saving a rule, asking for the next number,
 * marking a number used and adding sections. saveCoding, nextCode, useCode and saveSection wrap
 * those handlers with the name and cookies set before each test. The tests rely on nextCode
 * returning the same number until useCode records it. cleanUp removes serial and section rows
 * before the coding rows, because the first two are found by the coding's id through its name.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/** Coding rules, their sections and the serial numbers CodingSnServiceImpl issues. */
public class CodingContorllerTest extends ContextTestBase {

    private Cookie[] c;
    private String name;

    @Before
    public void logIn() throws Exception {
        c = loginAdmin();
        name = "编码" + System.nanoTime();
    }

    @After
    public void cleanUp() {
        String ids = "select coding_id from cnf_coding where coding_name = ?";
        // Child rows go first: the subquery finds coding ids by name, so deleting the coding rows
        // first would leave these rows unmatched.
        jdbcTemplate.update("delete from cnf_coding_sn where coding_id in (" + ids + ")", name);
        jdbcTemplate.update("delete from cnf_coding_section where coding_id in (" + ids + ")", name);
        jdbcTemplate.update("delete from cnf_coding where coding_name = ?", name);
    }

    /**
     * Returns the new coding's id; recount is sent as a string flag, "1" or "0" in these tests.
     */
    private String saveCoding(String format, String recount) throws Exception {
        JSONObject saved = postJson(c, "/config/coding/saveCoding",
                "{\"codingName\":\"" + name + "\",\"codingFormat\":\"" + format + "\",\"enableRecount\":\"" + recount + "\"}");
        // The whole response is the assertion message, so a rejected save shows why.
        assertEquals(saved.toJSONString(), Boolean.TRUE, saved.getBoolean("success"));
        return saved.getJSONObject("result").getString("codingId");
    }

    /**
     * Returns the raw response body as the code text; codingId goes as a request parameter next to
     * an empty JSON body.
     */
    private String nextCode(String codingId) throws Exception {
        return perform(c, post("/config/coding/getCodingSn").param("codingId", codingId)
                .contentType(MediaType.APPLICATION_JSON).content("{}"));
    }

    /**
     * Records code as used for the coding, which is what moves its next number on.
     */
    private void useCode(String codingId, String code) throws Exception {
        postFormText(c, "/config/coding/saveCodingSn", "codingId", codingId, "codeValue", code);
    }

    /**
     * splitSign is fixed at "-", so each section is followed by a dash: RK, the month and 001 give
     * RK-yyyyMM-001-.
     */
    private JSONObject saveSection(String codingId, String type, String rule, String defaultValue, int sortNum) throws Exception {
        return postJson(c, "/config/coding/saveCodingSection", "{\"codingId\":\"" + codingId + "\",\"sectionType\":\"" + type
                + "\",\"sectionRule\":\"" + rule + "\",\"defaultValue\":\"" + defaultValue + "\",\"splitSign\":\"-\",\"sortNum\":" + sortNum + "}");
    }

    @Test
    public void aRuleSavedFromItsPageIssuesNumbersInTurn() throws Exception {
        mvc.perform(get("/config/coding").cookie(c)).andExpect(view().name("config/coding/codingList"));
        // The pattern [###] pads the serial to three digits, so the first number is T-001.
        String codingId = saveCoding("T-[###]", "1");
        mvc.perform(get("/config/coding/editCoding").cookie(c).param("codingId", codingId))
                .andExpect(view().name("config/coding/editCoding")).andExpect(model().attributeExists("coding"));

        assertEquals("T-001", nextCode(codingId));
        useCode(codingId, "T-001");
        // the number stays free until it is used
        assertEquals("T-002", nextCode(codingId));
        assertEquals("T-002", nextCode(codingId));
        useCode(codingId, "T-002");
        assertEquals("T-003", nextCode(codingId));
    }

    @Test
    public void sectionsGiveTheNumberAndRecountStartsEachPrefixAnew() throws Exception {
        // The format is empty; the number here comes from the sections added next.
        String codingId = saveCoding("", "1");
        // Type 1 gives the fixed text RK from its default value, type 2 the date in the rule's
        // yyyyMM pattern, and type 3 the serial, three digits wide by its rule.
        saveSection(codingId, "1", "", "RK", 1);
        saveSection(codingId, "2", "yyyyMM", "", 2);
        saveSection(codingId, "3", "3", "", 3);
        // a coding has one serial section only
        JSONObject second = saveSection(codingId, "3", "4", "", 4);
        assertEquals("流水号 已存在！", error(second));

        // The expected code is built at run time, so the month must be formatted with the same
        // yyyyMM pattern as the section.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        // the serial of an earlier month
        jdbcTemplate.update("insert into cnf_coding_sn (coding_sn_id, coding_id, coding_format, current_sn) values (?, ?, ?, ?)",
                System.nanoTime(), Long.valueOf(codingId), "RK-200001-[###]-", 7);

        // recount: this month's prefix has its own counter
        String first = nextCode(codingId);
        // With recount on, the earlier month's 7 is ignored and the new prefix starts at 001.
        assertEquals("RK-" + month + "-001-", first);
        useCode(codingId, first);
        assertEquals("RK-" + month + "-002-", nextCode(codingId));

        // without recount the serial goes on from the largest of the whole coding
        postJson(c, "/config/coding/saveCoding", "{\"codingId\":\"" + codingId + "\",\"codingName\":\"" + name
                + "\",\"codingFormat\":\"\",\"enableRecount\":\"0\"}");
        // Recount off: the largest serial of the coding is 7 from the inserted row, above this
        // month's 1, so the next is 008.
        assertEquals("RK-" + month + "-008-", nextCode(codingId));
    }
}
