/*
 * Tests the cache management pages through MockMvc as the administrator, using the messageCache
 * entry whose key is the administrator's user id. setUp logs in and reads that id before each
 * test. unread() asks for the unread count, which leaves the administrator's key cached, and
 * cached() checks whether that id is among the cache's keys. One test inserts an unread message
 * straight into sys_message, which the cached count does not see until the key is cleared.
 * tearDown deletes that row by its nanoTime id.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.selvetec.wcp.ContextTestBase;

/**
 * The caches of ehcache.xml and their keys; the administrator's unread count (messageCache,
 * key = user id) cleared and reloaded from the table; clearing all keeps the sessions.
 */
public class CacheControllerTest extends ContextTestBase {

    private Cookie[] c;
    private String adminId;
    private final long messageId = System.nanoTime();

    @Before
    public void setUp() throws Exception {
        c = loginAdmin();
        // The id is read as a Long and kept as text because cache keys are compared and posted as
        // strings.
        adminId = String.valueOf(jdbcTemplate.queryForObject("select user_id from sys_account where user_name = 'admin'", Long.class));
    }

    @After
    public void tearDown() {
        jdbcTemplate.update("delete from sys_message where message_id = ?", messageId);
    }

    private int unread() throws Exception {
        return postForm(c, "/management/message/getUnreadMessageCount").getIntValue("unreadCount");
    }

    private boolean cached() throws Exception {
        // Each key in the returned JSON array is turned into a string before comparing, so a
        // numeric key and a string key both match the id.
        return JSONArray.parseArray(postFormText(c, "/management/cache/cacheKeysList", "cacheName", "messageCache")).stream()
                .anyMatch(k -> adminId.equals(String.valueOf(k)));
    }

    @Test
    public void cachesListedAndKeyShown() throws Exception {
        mvc.perform(get("/management/cache").cookie(c)).andExpect(view().name("management/cache/cacheList"));
        mvc.perform(get("/management/cache/showCacheKeys").cookie(c).param("cacheName", "messageCache"))
                .andExpect(view().name("management/cache/cacheKeysList")).andExpect(model().attribute("cacheName", "messageCache"));
        int count = unread();
        // searchText filters by cache name, so exactly one cache must come back, and its _keySize
        // is at least 1 because unread() just cached the administrator's count.
        JSONArray caches = JSONArray.parseArray(postFormText(c, "/management/cache/cacheList", "searchText", "messageCache"));
        assertEquals(1, caches.size());
        assertTrue(caches.getJSONObject(0).getIntValue("_keySize") >= 1);
        // The cacheKey endpoint answers the cached value, so its unreadCount must equal the count
        // unread() returned.
        assertEquals(count, postForm(c, "/management/cache/cacheKey", "cacheName", "messageCache", "key", adminId)
                .getIntValue("unreadCount"));
    }

    @Test
    public void clearedKeyIsReloadedFromTheTable() throws Exception {
        int before = unread();
        jdbcTemplate.update("insert into sys_message (message_id, receive_user_id, message_content, is_read) values (?, ?, 'cache test', 0)",
                messageId, Long.valueOf(adminId));
        // The insert goes around the cache, so the count stays stale, for example before = 3 still
        // reads 3.
        assertEquals(before, unread());
        assertTrue(cached());

        assertEquals("true", postForm(c, "/management/cache/deleteCacheKey", "cacheName", "messageCache", "key", adminId)
                .getString("success"));
        assertFalse(cached());
        // After the key is deleted the next unread() reloads from the table, so 3 becomes 4 and
        // the key is cached again.
        assertEquals(before + 1, unread());
        assertTrue(cached());
    }

    @Test
    public void clearingAllKeepsTheSession() throws Exception {
        String logged = "select count(*) from sys_log where module_name = '缓存管理' and document_title like '%重置了全部缓存'";
        // Matching log rows are counted first, so exactly one more row afterwards shows the full
        // reset was logged.
        int logs = jdbcTemplate.queryForObject(logged, Integer.class);
        // Fills the administrator's key so that the assertFalse(cached()) below proves the full
        // clear removed it.
        unread();
        postFormText(c, "/management/cache/deleteAllCacheKey");
        assertFalse(cached());
        assertEquals(logs + 1, (int) jdbcTemplate.queryForObject(logged, Integer.class));
        // The same cookies still open the page, which shows the session survived the clear.
        mvc.perform(get("/management/cache").cookie(c)).andExpect(view().name("management/cache/cacheList"));
    }
}
