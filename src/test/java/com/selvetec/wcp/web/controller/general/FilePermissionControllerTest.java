/*
 * Switches on data authorization, attachment authorization and file permission for a designed
 * module that takes attachments. It then uploads one text attachment to each of two records and
 * grants the admin a view permission on the first record only. Viewing the first attachment must
 * render the text viewer, while viewing the second must put a refusal message into the model. As
 * with the other attachment tests, the shared upload path is moved to a temp directory and
 * restored afterwards.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.FilePermission;
import com.selvetec.wcp.service.config.ModuleService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

/** A record's file permission lets the user it names view its attachments; a record without one hides them. */
public class FilePermissionControllerTest extends ContextTestBase {

    @Autowired
    private ModuleService moduleService;

    private Cookie[] cookies;
    private TestModule module;
    private String uploadPath;

    @Before
    public void setUp() throws Exception {
        cookies = loginAdmin();
        uploadPath = SystemConfig.getInstance().getAttachUploadPath();
        SystemConfig.getInstance().setAttachUploadPath(Files.createTempDirectory("wcp-permission").toString());
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true}", null);
        // The module is loaded, its three flags are set and it is saved, all before any upload or
        // permission check runs.
        Module settings = moduleService.getByIdModule(module.moduleId);
        settings.setEnableDataAuthorize(true);
        settings.setEnableAttachAuthorize(true);
        settings.setEnableFilePermission(true);
        moduleService.saveModule(settings);
    }

    @After
    public void tearDown() throws Exception {
        SystemConfig.getInstance().setAttachUploadPath(uploadPath);
        module.drop(jdbcTemplate);
    }

    @Test
    public void permissionShowsOneRecordsAttachmentAndHidesTheOthers() throws Exception {
        jdbcTemplate.update("insert into " + module.tableName + "(title) values ('shared'), ('hidden')");
        // The ids are read back by title because the insert does not return them.
        Long shared = jdbcTemplate.queryForObject("select id from " + module.tableName + " where title = 'shared'", Long.class);
        Long hidden = jdbcTemplate.queryForObject("select id from " + module.tableName + " where title = 'hidden'", Long.class);
        // Each upload is tied to its record by the third argument.
        String sharedAttach = module.upload("shared.txt", "shared".getBytes(StandardCharsets.UTF_8), shared, 1).getString("attachId");
        String hiddenAttach = module.upload("hidden.txt", "hidden".getBytes(StandardCharsets.UTF_8), hidden, 1).getString("attachId");

        // No permission has been saved yet, but the edit page must still model a FilePermission
        // for the requested record.
        ModelAndView page = mvc.perform(get("/management/filePermission/editFilePermission").cookie(cookies)
                .param("moduleId", module.moduleId.toString()).param("relationTableId", module.tableId.toString())
                .param("relationKeyId", shared.toString())).andExpect(view().name("general/filePermission")).andReturn().getModelAndView();
        FilePermission permission = (FilePermission) page.getModel().get("filePermission");
        assertEquals(shared, permission.getKeyId());

        // The admin's user id comes from sys_account and is needed to name the admin as viewer.
        Long adminId = jdbcTemplate.queryForObject("select user_id from sys_account where user_name = 'admin'", Long.class);
        JSONObject input = new JSONObject();
        input.put("moduleId", module.moduleId);
        input.put("tableId", module.tableId);
        input.put("keyId", shared);
        // The granted viewer is the admin's id after a "0|" prefix. The display name goes in a
        // separate field.
        input.put("attachViewIds", "0|" + adminId);
        input.put("attachViewNames", "admin");
        // The raw text is kept so that a failure shows the endpoint's whole answer.
        String saved = postJsonText(cookies, "/management/filePermission/saveFilePermission", input);
        assertTrue(saved, JSON.parseObject(saved).getBooleanValue("success"));

        // The model is printed as the failure message so a wrong view shows why it was chosen.
        ModelAndView shown = mvc.perform(get("/general/viewFile").cookie(cookies).header("User-Agent", AttachControllerTest.BROWSER).param("attachId", sharedAttach)
                .header("Referer", AttachControllerTest.REFERER)).andReturn().getModelAndView();
        assertEquals(String.valueOf(shown.getModel()), "general/attach/viewTxt", shown.getViewName());
        ModelAndView refused = mvc.perform(get("/general/viewFile").cookie(cookies).header("User-Agent", AttachControllerTest.BROWSER).param("attachId", hiddenAttach)
                .header("Referer", AttachControllerTest.REFERER)).andReturn().getModelAndView();
        // For the record without a permission, the refusal text saying the user may not browse
        // this attachment must appear in the model.
        assertTrue(String.valueOf(refused.getModel()), String.valueOf(refused.getModel()).contains("对不起，您无权限浏览此附件！"));
    }
}
