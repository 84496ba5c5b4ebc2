/*
 * Drives the log pages end to end in a running context: a real delete request makes the logging
 * aspect write a row, which is then listed, shown and exported, while hand-made rows check the
 * three list filters and a backup-and-restore round trip. setUp logs in as admin, picks a marker
 * unique to the test and points the shared attachment upload path at a new temporary directory.
 * tearDown puts that path back and deletes every row tagged with the marker. The log helper saves
 * rows tagged with the marker, and rows reads one page filtered by it, so each test sees only its
 * own rows.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Log;
import com.selvetec.wcp.service.management.LogService;

/**
 * The @SystemLog handlers leave a log row that the lists show; the three lists split the
 * operation types; export to Excel; a back-up to an SQLite file restored whole.
 */
public class LogControllerTest extends ContextTestBase {

    /**
     * The columns compared before and after the restore. log_id is not among them, so the check
     * covers each row's content and ignores whatever key the restored rows get.
     */
    private static final String COLUMNS = "module_name, module_id, key_id, operate_type, action, document_title, "
            + "operate_name, operate_id, operate_time, ip_address, url, param";

    @Autowired
    private LogService logService;
    /**
     * Admin session cookies, fetched again before each test.
     */
    private Cookie[] c;
    private String uploadPath;
    /**
     * Stored as module_name on every row the helper saves, so a searchText filter on it returns
     * only this test's rows and tearDown can delete them.
     */
    private String marker;

    @Before
    public void setUp() throws Exception {
        c = loginAdmin();
        marker = "log" + System.nanoTime();
        // SystemConfig is a shared singleton, so the old path is kept here and restored in
        // tearDown; otherwise the temporary directory would stay in force for later tests.
        uploadPath = SystemConfig.getInstance().getAttachUploadPath();
        SystemConfig.getInstance().setAttachUploadPath(Files.createTempDirectory("wcp-log").toString() + "/");
    }

    @After
    public void tearDown() throws Exception {
        SystemConfig.getInstance().setAttachUploadPath(uploadPath);
        // Deletes only the marker rows; the row the aspect writes in the first test carries its
        // own module name and is not removed here.
        jdbcTemplate.update("delete from sys_log where module_name = ?", marker);
    }

    private Log log(String operateType, int i) {
        Log log = new Log();
        log.setModuleName(marker);
        log.setModuleId(7L + i);
        log.setKeyId(8L + i);
        log.setOperateType(operateType);
        log.setAction("动作" + i);
        log.setDocumentTitle("标题" + i);
        log.setOperateName("操作人" + i);
        log.setOperateId(9L + i);
        // The time is cut to whole seconds, so the stored value does not depend on how the column
        // treats milliseconds, then moved back i seconds. A smaller i therefore means a newer row,
        // which fixes the order the list assertions expect.
        log.setOperateTime(new Date(System.currentTimeMillis() / 1000 * 1000 - i * 1000L));
        log.setIpAddress("10.0.0." + i);
        log.setUrl("/u/" + i);
        log.setParam("[" + i + "]");
        logService.save(log);
        return log;
    }

    /**
     * Reads page 1 with up to 10 rows filtered by the marker and returns only the rows array, so
     * callers count rows by its size.
     */
    private JSONArray rows(String url) throws Exception {
        return postForm(c, url, "page", "1", "rows", "10", "searchText", marker).getJSONArray("rows");
    }

    @Test
    public void systemLogHandlerIsLoggedListedShownAndExported() throws Exception {
        // Used as the id in the delete request so that the logged param, which holds the request
        // body, can be found by this number alone.
        long probe = System.nanoTime();
        // The response is not checked; only the log row the request leaves behind matters.
        mvc.perform(post("/management/log/deleteLog").cookie(c).contentType(MediaType.APPLICATION_JSON).content("[" + probe + "]"));
        // LogAopAction queues the entry; its timer writes the queue every 2 seconds.
        List<Long> ids = List.of();
        // Polls up to 50 times at 200 ms, about 10 seconds in all, and stops as soon as the row
        // appears, so the test does not depend on when the timer fires.
        for (int i = 0; i < 50 && ids.isEmpty(); i++) {
            Thread.sleep(200);
            ids = jdbcTemplate.queryForList("select log_id from sys_log where module_name = '日志管理' and action = '删除日志信息' and param like ?",
                    Long.class, "%" + probe + "%");
        }
        // Exactly one matching row means the request was logged once.
        assertEquals(1, ids.size());
        // The body is searched as raw text for the id, with room for up to 50 rows of that module.
        String body = postFormText(c, "/management/log/getLogList", "page", "1", "rows", "50", "searchText", "日志管理");
        assertTrue(body.contains(String.valueOf(ids.get(0))));

        // Takes the Log object straight from the model rather than reading the rendered page.
        Log shown = (Log) mvc.perform(get("/management/log/showLog").cookie(c).param("logId", String.valueOf(ids.get(0))))
                .andExpect(view().name("management/log/showLog")).andReturn().getModelAndView().getModel().get("log");
        // The operator recorded is the logged-in admin's display name.
        assertEquals("系统管理员", shown.getOperateName());

        // Makes sure the marker filter has at least one row to export.
        log("删除", 0);
        byte[] xlsx = mvc.perform(post("/management/log/exportExcel").cookie(c).param("searchText", marker).param("isAuditLog", "0"))
                .andReturn().getResponse().getContentAsByteArray();
        // An xlsx file is a ZIP archive, and ZIP files begin with the bytes "PK"; this checks only
        // the file format, not the rows in it.
        assertEquals("PK", new String(xlsx, 0, 2));
    }

    @Test
    public void eachListShowsItsOperateTypes() throws Exception {
        mvc.perform(get("/management/log/auditLogIndex").cookie(c)).andExpect(view().name("management/log/auditLogList"));
        mvc.perform(get("/management/log/securityLogIndex").cookie(c)).andExpect(view().name("management/log/securityLogList"));
        log("删除", 0);
        log("系统操作_删除", 1);
        log("安全操作_新增", 2);
        log("审计操作_查看", 3);
        // The general list returns all four marker rows whatever their type. The audit list
        // returns only the two prefixed types shown below and the security list returns only the
        // third, so the plain "删除" row appears in neither.
        assertEquals(4, rows("/management/log/getLogList").size());
        JSONArray audit = rows("/management/log/getAuditLogList");
        assertEquals(2, audit.size());
        // Row 1 comes before row 2 because row 1 is one second newer.
        assertEquals("系统操作_删除", audit.getJSONObject(0).getString("operateType"));
        assertEquals("安全操作_新增", audit.getJSONObject(1).getString("operateType"));
        JSONArray security = rows("/management/log/getSecurityLogList");
        assertEquals(1, security.size());
        assertEquals("审计操作_查看", security.getJSONObject(0).getString("operateType"));
    }

    @Test
    public void backupRestoresEveryRowWhole() throws Exception {
        log("删除", 0);
        log("系统操作_删除", 1);
        log("新增", 2);
        // Ordered by action (动作0, 动作1, 动作2), so the list taken after the restore can be compared
        // element by element.
        List<Map<String, Object>> before = jdbcTemplate.queryForList(
                "select " + COLUMNS + " from sys_log where module_name = ? order by action", marker);

        // The response body is the backup database file itself.
        byte[] db = mvc.perform(post("/management/log/exportLog").cookie(c).param("searchText", marker).param("isAuditLog", "0"))
                .andReturn().getResponse().getContentAsByteArray();
        // With the originals gone, any marker rows found afterwards must come from the import.
        jdbcTemplate.update("delete from sys_log where module_name = ?", marker);

        mvc.perform(get("/management/log/importIndex").cookie(c)).andExpect(view().name("management/log/importLog"));
        // The part must be named "file"; no content type is given, so the server sees only the
        // file name and bytes.
        String body = perform(c, multipart("/management/log/importLog").file(new MockMultipartFile("file", "backup.db", null, db)));
        // The answer's index field is 3, one for each exported row.
        assertEquals(3, JSONObject.parseObject(body).getIntValue("index"));
        // Lists of maps compare equal only if every column of every row came back with the same
        // value in the same order.
        assertEquals(before, jdbcTemplate.queryForList("select " + COLUMNS + " from sys_log where module_name = ? order by action", marker));
    }

    @Test
    public void fileThatIsNoBackupGetsAMessage() throws Exception {
        // Plain text under a .db name, so the upload is not an SQLite file.
        String body = perform(c, multipart("/management/log/importLog")
                .file(new MockMultipartFile("file", "notes.db", null, "not a database".getBytes())));
        JSONObject answer = JSONObject.parseObject(body);
        assertEquals(Boolean.FALSE, answer.getBoolean("success"));
        // The import answers with success false and an error text that contains "not a database",
        // rather than failing the request.
        assertTrue(error(answer).contains("not a database"));
    }
}
