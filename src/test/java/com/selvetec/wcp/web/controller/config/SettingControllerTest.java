/*
 * Tests the system settings controller as the admin. Settings are saved by posting the live
 * SystemConfig back with a changed platform name, then read back from the singleton and, after a
 * cache eviction, from the config store. Three-member management without administrators is
 * refused. A licence upload that is not a licence is refused and writes nothing, and the module
 * and system data wipes are checked by counting the rows of tables set up for them.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.File;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.CustomConfigUtil;
import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.web.controller.config.SettingController;

/** System settings stored through CustomConfigUtil, the licence upload, the data wipes. */
public class SettingControllerTest extends ContextTestBase {

    /**
     * Reads settings back from their store, without going through the singleton.
     */
    @Autowired
    private CustomConfigUtil customConfigUtil;
    /**
     * Gives access to customConfigCache, so that a cached SystemConfig can be dropped.
     */
    @Autowired
    private CacheManager cacheManager;

    private Cookie[] c;

    @Before
    public void logIn() throws Exception {
        c = loginAdmin();
    }

    /** The settings page sends every field of the form, as read from the current settings. */
    private JSONObject saveSettings(String platformName, boolean threeMembers) throws Exception {
        // Round-trips the singleton through JSON, so the form holds every current value and only
        // the two fields set below differ.
        JSONObject form = JSONObject.parseObject(JSON.toJSONString(SystemConfig.getInstance()));
        // spaceInfoList is not part of the posted form.
        form.remove("spaceInfoList");
        form.put("platformName", platformName);
        form.put("enableThreeMemberManagement", threeMembers);
        return postJson(c, "/config/setting/saveSystemConfig", form.toJSONString());
    }

    @Test
    public void aSettingIsSavedAndReadBackFromTheStore() throws Exception {
        mvc.perform(get("/config/setting/systemConfig").cookie(c)).andExpect(view().name("config/setting/systemConfig"))
                .andExpect(model().attributeExists("systemConfig", "licenseInfo"));
        // The old name is kept and written back in finally, so later tests see the settings as
        // they were.
        String old = SystemConfig.getInstance().getPlatformName();
        String name = "平台" + System.nanoTime();
        try {
            assertEquals(Boolean.TRUE, saveSettings(name, false).getBoolean("success"));
            // The save itself updates the singleton.
            assertEquals(name, SystemConfig.getInstance().getPlatformName());
            // what the next start reads
            cacheManager.getCache("customConfigCache").evict("SystemConfig");
            // With the cached entry gone, getConfigObj has to load SystemConfig again, so the name
            // was stored and not only cached.
            assertEquals(name, customConfigUtil.getConfigObj(SystemConfig.class).getPlatformName());
        } finally {
            saveSettings(old, false);
        }
    }

    @Test
    public void threeMemberManagementWantsItsAdministrators() throws Exception {
        String before = SystemConfig.getInstance().getPlatformName();
        JSONObject refused = saveSettings("平台" + System.nanoTime(), true);
        // Turning three-member management on with no administrator chosen is refused.
        assertEquals("请选择系统管理员", error(refused));
        // The platform name is unchanged, so nothing of the refused form was applied.
        assertEquals(before, SystemConfig.getInstance().getPlatformName());
    }

    @Test
    public void aLicenceFileIsRefusedWithLicenseUtilsMessage() throws Exception {
        // a multipart body, parsed by the application's own multipart resolver into the CommonsMultipartFile the handler takes
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"license.lic\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\nnot a licence\r\n--b--\r\n";
        // The body is a short text file, not a licence.
        JSONObject d = JSONObject.parseObject(perform(c, post("/config/setting/uploadLicenseFile")
                .contentType("multipart/form-data; boundary=b").content(body)));
        assertEquals(Boolean.FALSE, d.getBoolean("success"));
        // Only the start of the message is fixed.
        assertTrue(d.toJSONString(), error(d).startsWith("许可文件读取失败"));
        // The refused file is not left at the classpath root.
        assertFalse(new File(SettingController.class.getResource("/").getPath(), "license.lic").exists());
        // The licence already in place still counts.
        assertTrue(LicenseUtil.isHaveLicense());
    }

    @Test
    public void initialisingAModuleEmptiesItsTables() throws Exception {
        mvc.perform(get("/config/setting/initCnfDataIndex").cookie(c)).andExpect(view().name("config/setting/initCnfData"));
        // One nanoTime value serves as table id, module id and name suffix, so nothing clashes
        // with existing rows.
        long moduleId = System.nanoTime();
        String table = "t_init_" + moduleId;
        jdbcTemplate.execute("create table " + table + " (id int)");
        try {
            jdbcTemplate.update("insert into " + table + " values (1)");
            // The cnf_table row ties the new table to the module, and that link is what
            // initCnfData follows.
            jdbcTemplate.update("insert into cnf_table (table_id, table_name, module_id) values (?, ?, ?)", moduleId, table, moduleId);
            assertEquals(Boolean.TRUE, postJson(c, "/config/setting/initCnfData", "[\"" + moduleId + "\"]").getBoolean("success"));
            // The table is emptied but still exists, since the count query runs; it is dropped
            // only in finally.
            assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from " + table, Integer.class));
            // a module without tables has nothing to empty
            assertEquals(Boolean.TRUE, postJson(c, "/config/setting/initCnfData", "[\"" + (moduleId + 1) + "\"]").getBoolean("success"));
        } finally {
            // The link row and the table are removed even if an assertion fails.
            jdbcTemplate.update("delete from cnf_table where table_id = ?", moduleId);
            jdbcTemplate.execute("drop table " + table);
        }
    }

    @Test
    public void initialisingSystemDataEmptiesTheChosenTables() throws Exception {
        mvc.perform(get("/config/setting/initSysDataIndex").cookie(c)).andExpect(view().name("config/setting/initSysData"));
        long id = System.nanoTime();
        jdbcTemplate.update("insert into sys_pending_delete_index (id, index_name) values (?, ?)", id, "idx");
        // Setting waitDeleteIndex to "1" picks the pending-index table for emptying.
        assertEquals(Boolean.TRUE, postJson(c, "/config/setting/initSysData", "{\"waitDeleteIndex\":\"1\"}").getBoolean("success"));
        // All rows are gone, not only the one inserted here.
        assertEquals(Integer.valueOf(0), jdbcTemplate.queryForObject("select count(*) from sys_pending_delete_index", Integer.class));
    }
}
