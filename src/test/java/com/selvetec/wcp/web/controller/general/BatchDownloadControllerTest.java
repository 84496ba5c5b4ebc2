/*
 * Checks two ways of zipping attachments. Records chosen in a designed module's list have their
 * attachments zipped as a batch download task that is fetched afterwards. Attachments chosen by id
 * are zipped straight into the response. setUp points the SystemConfig singleton's upload path at
 * a fresh temp directory and tearDown restores it, because that setting is shared by everything in
 * the JVM. The entries helper unpacks a ZIP body so file names and contents can be asserted.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.configsettting.SystemConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The attachments of chosen records, or chosen attachments, downloaded as one ZIP. */
public class BatchDownloadControllerTest extends ContextTestBase {

    private Cookie[] cookies;
    private TestModule module;
    /**
     * The upload path in force before setUp, kept so tearDown can put it back.
     */
    private String uploadPath;

    @Before
    public void setUp() throws Exception {
        cookies = loginAdmin();
        uploadPath = SystemConfig.getInstance().getAttachUploadPath();
        SystemConfig.getInstance().setAttachUploadPath(Files.createTempDirectory("wcp-zip").toString());
        // enableAttach is switched on so that the module accepts uploads.
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true}", null);
    }

    @After
    public void tearDown() throws Exception {
        SystemConfig.getInstance().setAttachUploadPath(uploadPath);
        // Restoring the path first keeps the shared setting correct even if dropping the module
        // throws.
        module.drop(jdbcTemplate);
    }

    @Test
    public void recordsAttachmentsZippedAsATaskThenDownloaded() throws Exception {
        // The third argument ties each upload to a record id. Record 3 is the control that must
        // stay out of the ZIP.
        module.upload("first.txt", bytes("one"), 1L, 1);
        module.upload("second.txt", bytes("two"), 2L, 1);
        module.upload("other.txt", bytes("not chosen"), 3L, 1);

        // The body [1,2] names the chosen records. The test requires record 3's attachment to be
        // left out.
        JSONObject started = postJson(cookies, "/general/batchDownload?operationId=" + module.deleteOperationId + "&viewId=" + module.viewId
                + "&onlyMain=false&addMark=false", "[1,2]");
        assertTrue(started.toString(), started.getBooleanValue("success"));

        mvc.perform(get("/management/batchDownload").cookie(cookies)).andExpect(view().name("management/batchDownload/index"));
        // Taking one row sorted by downloadId descending picks the newest task, which is the one
        // just started.
        JSONObject task = postForm(cookies, "/management/batchDownload/getBatchDownloadList",
                "page", "1", "rows", "1", "sort", "downloadId", "order", "desc").getJSONArray("rows").getJSONObject(0);
        // This is asserted straight after the start request, so zipping must already be finished
        // by the time batchDownload answers.
        assertEquals("压缩完成", task.getString("zipState"));
        assertEquals(module.moduleId, task.getLong("moduleId"));

        Map<String, String> zip = entries(mvc.perform(get("/management/batchDownload/downLoadZipFile").cookie(cookies)
                .param("id", task.getString("downloadId"))).andReturn().getResponse().getContentAsByteArray());
        // Two entries: one per chosen record, and nothing from record 3.
        assertEquals(2, zip.size());
        assertEquals("one", zip.get("first.txt"));
        assertEquals("two", zip.get("second.txt"));
    }

    @Test
    public void chosenAttachmentsZipped() throws Exception {
        // Both attachments belong to record 1. Here the selection is by attachment id, not by
        // record.
        String first = module.upload("a.txt", bytes("alpha"), 1L, 1).getString("attachId");
        String second = module.upload("b.txt", bytes("beta"), 1L, 1).getString("attachId");

        // The request carries the same Referer that AttachControllerTest sends to the attachment
        // endpoints.
        Map<String, String> zip = entries(mvc.perform(get("/general/batchDownloadAttach").cookie(cookies)
                .param("ids", first + "," + second).header("Referer", AttachControllerTest.REFERER))
                .andReturn().getResponse().getContentAsByteArray());
        assertEquals(2, zip.size());
        assertEquals("alpha", zip.get("a.txt"));
        assertEquals("beta", zip.get("b.txt"));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads entries until getNextEntry returns null. readAllBytes stops at the end of the current
     * entry, so each value holds only that file's text. A repeated entry name would overwrite the
     * earlier value.
     */
    private static Map<String, String> entries(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
