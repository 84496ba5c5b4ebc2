/*
 * Writes a message through the admin's own session, then follows it through the paged list, the
 * read flag, the show page and deletion. The list's number parameter selects what is listed: with
 * "1" the message drops out once it is read, while with "2" it is still listed with isRead 1. The
 * second test inserts a plain account straight into the database, logs in as that account and
 * expects the show page to refuse the admin's message. That test then deletes the account and the
 * message in a finally block.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Message;

/** A message written to oneself is listed unread, read, shown and deleted; no other user may open it. */
public class MessageControllerTest extends ContextTestBase {

    /**
     * Session cookies set at the start of each test.
     */
    private Cookie[] c;

    /**
     * Page 1 of up to 10 messages matching text, with number choosing which messages are listed.
     */
    private JSONObject list(String text, String number) throws Exception {
        return postForm(c, "/management/message/getMessagePageList", "page", "1", "rows", "10", "searchText", text, "number", number);
    }

    @Test
    public void messageIsListedReadShownAndDeleted() throws Exception {
        c = loginAdmin();
        mvc.perform(get("/management/message").cookie(c))
                .andExpect(view().name("management/message/messageList")).andExpect(model().attribute("number", "2"));
        // A unique text, so the search finds only this message.
        String text = "message " + System.nanoTime();
        // The JSON is built by string joining; the text contains no quotes, so it stays valid.
        JSONObject saved = postJson(c, "/management/message/saveMessage", "{\"messageContent\":\"" + text + "\"}");
        assertEquals(Boolean.TRUE, saved.getBoolean("success"));
        String id = saved.getJSONObject("result").getString("messageId");

        // Unread at first, so it is listed under "1".
        assertEquals(1, list(text, "1").getIntValue("total"));
        assertEquals(Boolean.TRUE, postJson(c, "/management/message/updateRead", "[\"" + id + "\"]").getBoolean("success"));
        // Once read, the same filter no longer finds it.
        assertEquals(0, list(text, "1").getIntValue("total"));
        assertEquals(1, list(text, "2").getJSONArray("rows").getJSONObject(0).getIntValue("isRead"));

        Message shown = (Message) mvc.perform(get("/management/message/showMessage").cookie(c).param("messageId", id))
                .andExpect(view().name("management/message/showMessage"))
                .andReturn().getModelAndView().getModel().get("message");
        assertEquals(text, shown.getMessageContent());

        assertEquals(Boolean.TRUE, postJson(c, "/management/message/deleteMessage", "[\"" + id + "\"]").getBoolean("success"));
        // After deletion it is gone even from the "2" list.
        assertEquals(0, list(text, "2").getIntValue("total"));
    }

    @Test
    public void anotherUserMayNotOpenTheMessage() throws Exception {
        c = loginAdmin();
        String id = postJson(c, "/management/message/saveMessage", "{\"messageContent\":\"private\"}").getJSONObject("result").getString("messageId");
        long userId = System.nanoTime();
        // The stored password is the database's md5 of the plain text that login is given below.
        jdbcTemplate.update("insert into sys_account (user_id, user_name, password, true_name, dept_id, dept_name, enable_login)"
                + " values (?, ?, md5('other123'), 'other', 1, '总部', 1)", userId, "u" + userId);
        try {
            // The other user gets the error view with the not-authorised message instead of the
            // message.
            mvc.perform(get("/management/message/showMessage").cookie(login("u" + userId, "other123")).param("messageId", id))
                    .andExpect(view().name("/error")).andExpect(model().attribute("errorMessage", "未授权"));
        } finally {
            // Cleanup runs even when the assertion fails. This test never deletes the message
            // through the page, so the row is removed directly.
            jdbcTemplate.update("delete from sys_account where user_id = ?", userId);
            jdbcTemplate.update("delete from sys_message where message_id = ?", Long.valueOf(id));
        }
    }
}
