/*
 * Saves four messages for two receivers and checks the unread count, which comes back as a one-row
 * map, clearing its id block before and after the test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MessageMapper.getUnreadMessageCount: one row, key unreadCount, counting a user's unread messages.
 */
public class MessageServiceUnreadTest extends ContextTestBase {

    private static final long BASE = 91_000_107_000L;
    private static final long USER_ID = BASE + 1;

    @Autowired
    private MessageService messageService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_message where message_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void unreadCountOfUser() {
        // USER_ID gets two unread messages (11 and 13) and one read message (12); 14 is unread but
        // belongs to another user.
        save(BASE + 11, USER_ID, 0);
        save(BASE + 12, USER_ID, 1);
        save(BASE + 13, USER_ID, 0);
        save(BASE + 14, BASE + 2, 0);

        // The map value is compared as text, so the assertion does not depend on which numeric
        // class holds the count.
        assertEquals("2", String.valueOf(messageService.getUnreadMessageCount(USER_ID).get("unreadCount")));
        // A user with no messages still gets a row, with a count of 0.
        assertEquals("0", String.valueOf(messageService.getUnreadMessageCount(BASE + 3).get("unreadCount")));
    }

    private void save(long id, long receiverId, int isRead) {
        Message message = new Message();
        message.setMessageId(id);
        message.setReceiveUserId(receiverId);
        message.setMessageContent("mapper test " + id);
        message.setIsRead(isRead);
        messageService.save(message);
    }
}
