/*
 * Checks the administrator's visit history through its controller. Saving the same name and
 * address twice gives back the same id and one row, and deleting by that id removes it. When the
 * history already holds 20 entries, a new visit appears first and the oldest one is dropped,
 * keeping the count at 20.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.VisitHistory;

/** The administrator's visit history: a visit kept once per name and address, at most 20, deleted. */
public class VisitHistoryControllerTest extends ContextTestBase {

    /**
     * Session cookies shared by the helpers; every test sets them with loginAdmin before calling
     * save or visits.
     */
    private Cookie[] c;

    /**
     * Returns the id the controller reports in result, which the first test compares and later
     * deletes by.
     */
    private String save(String name) throws Exception {
        return postForm(c, "/management/visitHistory/saveVisitHistory", "visitName", name, "visitUrl", "/management/message")
                .getJSONObject("result").getString("id");
    }

    @SuppressWarnings("unchecked")
    private List<VisitHistory> visits() throws Exception {
        return (List<VisitHistory>) mvc.perform(get("/management/visitHistory").cookie(c))
                .andExpect(view().name("management/visitHistory/visitHistoryList"))
                .andReturn().getModelAndView().getModel().get("visitList");
    }

    @Test
    public void visitKeptOnceThenDeleted() throws Exception {
        c = loginAdmin();
        String name = "visit " + System.nanoTime();
        String id = save(name);
        assertEquals(id, save(name));
        assertEquals(1, visits().stream().filter(v -> name.equals(v.getVisitName())).count());

        mvc.perform(post("/management/visitHistory/deleteVisitHistory").cookie(c).param("id", id));
        assertFalse(visits().stream().anyMatch(v -> name.equals(v.getVisitName())));
    }

    @Test
    public void twentyFirstVisitDropsTheOldest() throws Exception {
        c = loginAdmin();
        // Clears the admin's history first so the list holds exactly the 20 rows inserted below.
        mvc.perform(post("/management/visitHistory/deleteAll").cookie(c));
        // The inserts go straight to the table, so they need the admin's user_id to count as that
        // user's visits.
        long userId = jdbcTemplate.queryForObject("select user_id from sys_account where user_name = 'admin'", Long.class);
        long base = System.nanoTime();
        for (int i = 0; i < 20; i++) {
            // Times run from 00:00:00 to 00:00:19, so "old 0" is the oldest entry.
            jdbcTemplate.update("insert into sys_visit_history (id, visit_name, visit_url, visit_user_id, visit_time) values (?, ?, '/x', ?, ?)",
                    base + i, "old " + i, userId, String.format("2020-01-01 00:00:%02d", i));
        }
        save("new " + base);

        List<VisitHistory> list = visits();
        assertEquals(20, list.size());
        // The list is expected newest first, and the saved visit lands at index 0.
        assertEquals("new " + base, list.get(0).getVisitName());
        assertFalse(list.stream().anyMatch(v -> "old 0".equals(v.getVisitName())));
        mvc.perform(post("/management/visitHistory/deleteAll").cookie(c));
        assertEquals(0, visits().size());
    }
}
