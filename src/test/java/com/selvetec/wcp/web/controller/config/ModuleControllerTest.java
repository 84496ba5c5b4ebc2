/*
 * Exercises the module configuration handlers as the admin. It covers the tree grid and edit page,
 * saving a module with its permission and file-permission subtabs, and deleting a module together
 * with its sub-modules and configuration. It also covers clearing a deleted module's index
 * documents, both when no index server answers and when one does, and export followed by a
 * re-import under new ids. Modules are saved through the HTTP handler by saveModule, while tables,
 * forms, views, cascading-delete entries and attachments are written through the injected
 * services. The SystemConfig singleton is shared, so the tests that change its index host and port
 * or its upload path restore the old values in finally blocks, even when an assertion fails.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.CascadingDelete;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.service.config.CascadingDeleteService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.AttachService;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;

import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

import standin.es.ElasticsearchStandIn;

/** The module tree, saving a module, deleting it with its configuration and index entries, export and import. */
public class ModuleControllerTest extends ContextTestBase {

    @Autowired
    private ModuleService moduleService;
    @Autowired
    private TableService tableService;
    @Autowired
    private TableColumnService tableColumnService;
    @Autowired
    private FormService formService;
    @Autowired
    private ViewService viewService;
    @Autowired
    private CascadingDeleteService cascadingDeleteService;
    @Autowired
    private AttachService attachService;

    /**
     * Fresh admin cookies, set before each test by logIn.
     */
    private Cookie[] c;

    @Before
    public void logIn() throws Exception {
        c = loginAdmin();
    }

    /** Saves a module through the page's handler, under the permission tree's root, and answers its id. */
    private Long saveModule(String name, long parentModuleId) throws Exception {
        JSONObject module = new JSONObject();
        module.put("moduleName", name);
        module.put("moduleIdentify", name);
        // The TEST. prefix makes the permission row findable by this exact text, as the tests
        // below do.
        module.put("permissionName", "TEST." + name);
        module.put("parentId", parentModuleId);
        // parentId=0 in the query string places the permission under the tree's root, while
        // parentId in the body names the parent module. The assertion message carries the whole
        // response, so a refused save shows its reason.
        JSONObject result = postJson(c, "/config/module/saveModule?parentId=0", module.toJSONString());
        assertEquals(result.toJSONString(), Boolean.TRUE, result.getBoolean("success"));
        return result.getJSONObject("result").getLong("moduleId");
    }

    /**
     * Runs a count query with positional arguments and unboxes the Integer result.
     */
    private int count(String sql, Object... args) {
        return jdbcTemplate.queryForObject(sql, Integer.class, args);
    }

    @Test
    public void savedModulesShowInTheTreeAndTheEditPage() throws Exception {
        mvc.perform(get("/config/module").cookie(c)).andExpect(view().name("config/module/index"));
        // The nanoTime suffix makes the name unique, so a search for it matches only the two
        // modules saved here.
        String name = "m" + System.nanoTime();
        Long parent = saveModule(name, 0);
        Long child = saveModule(name + "c", parent);
        assertEquals(1, count("select count(*) from cnf_permission where permission_name = ? and module_id = ?", "TEST." + name, parent));

        // A search returns the matching modules as a flat list. The parent and the child, whose
        // name extends the parent's, both match, giving two rows.
        JSONArray tree = JSONArray.parseArray(postFormText(c, "/config/module/getModuleListByTreeGrid", "searchText", name));
        assertEquals(2, tree.size());
        // Without searchText, the top level comes back with nested children, so the child is found
        // under its parent's node.
        JSONArray top = JSONArray.parseArray(postFormText(c, "/config/module/getModuleListByTreeGrid"));
        JSONObject node = top.stream().map(o -> (JSONObject) o).filter(o -> parent.equals(o.getLong("moduleId"))).findFirst().get();
        assertEquals(child, node.getJSONArray("children").getJSONObject(0).getLong("moduleId"));

        Module edited = (Module) mvc.perform(get("/config/module/editModule").cookie(c).param("moduleId", parent.toString()))
                .andExpect(view().name("config/module/editModule")).andExpect(model().attributeExists("permissionId", "parentId"))
                .andReturn().getModelAndView().getModel().get("module");
        assertEquals(name, edited.getModuleName());
        // Only the parent id is sent; the delete test below shows that sub-modules go with their
        // parent.
        postJson(c, "/config/module/deleteModule", "[" + parent + "]");
    }

    @Test
    public void filePermissionOnAModuleWithoutFormsReachesItsFormOnTheNextSave() throws Exception {
        String name = "f" + System.nanoTime();
        Long moduleId = saveModule(name, 0);
        JSONObject module = new JSONObject();
        module.put("moduleId", moduleId);
        module.put("moduleName", name);
        module.put("permissionName", "TEST." + name);
        module.put("enableDataAuthorize", true);
        module.put("enableFilePermission", true);
        // Passing the module's permissionId turns this save into an update of the module saved
        // above, now with data authorization and file permission switched on.
        String save = "/config/module/saveModule?permissionId="
                + jdbcTemplate.queryForObject("select permission_id from cnf_permission where permission_name = ?", Long.class, "TEST." + name);
        JSONObject result = postJson(c, save, module.toJSONString());
        assertEquals(result.toJSONString(), Boolean.TRUE, result.getBoolean("success"));
        // The module has no form yet, so one filePermission subtab row is written for the module
        // itself.
        assertEquals(1, count("select count(*) from cnf_subtab where module_id = ? and subtab_identify = 'filePermission'", moduleId));

        Form form = new Form();
        form.setModuleId(moduleId);
        form.setFormName(name);
        // A form is added directly through the service. Posting the same body again must then give
        // that form exactly one cnf_form_subtab row.
        formService.save(form);
        assertEquals(Boolean.TRUE, postJson(c, save, module.toJSONString()).getBoolean("success"));
        assertEquals(1, count("select count(*) from cnf_form_subtab where form_id = ?", form.getFormId()));
        postJson(c, "/config/module/deleteModule", "[" + moduleId + "]");
    }

    /** A module's table record (not created in the database) with one column, title. */
    private Table saveTableWithTitle(Long moduleId, String tableName) {
        Table table = new Table();
        table.setTableName(tableName);
        table.setModuleId(moduleId);
        table.setNotCreated(true);
        tableService.saveTable(table);
        TableColumn column = new TableColumn();
        column.setTableId(table.getTableId());
        column.setColumnName("title");
        // The columns are saved as a list under the table id that saveTable filled in.
        tableColumnService.saveTableColumn(Collections.singletonList(column), table.getTableId());
        return table;
    }

    @Test
    public void deletedModuleTakesItsSubModulesAndConfigurationWithIt() throws Exception {
        String name = "d" + System.nanoTime();
        Long moduleId = saveModule(name, 0);
        Long subModuleId = saveModule(name + "s", moduleId);
        Table table = saveTableWithTitle(moduleId, "t_" + name);
        Form form = new Form();
        form.setModuleId(moduleId);
        form.setFormName(name);
        formService.save(form);
        View view = new View();
        view.setModuleId(moduleId);
        view.setViewName(name);
        viewService.save(view);
        CascadingDelete cascadingDelete = new CascadingDelete();
        cascadingDelete.setModuleId(moduleId);
        cascadingDeleteService.save(cascadingDelete);

        // The delete handler takes a JSON array of module ids.
        JSONObject result = postJson(c, "/config/module/deleteModule", "[" + moduleId + "]");
        assertEquals(Boolean.TRUE, result.getBoolean("success"));
        // Both the module and its sub-module are gone. The checks that follow look for each kind
        // of configuration row by module id, or by table id for the columns.
        assertEquals(0, count("select count(*) from cnf_module where module_id in (?, ?)", moduleId, subModuleId));
        assertEquals(0, count("select count(*) from cnf_table where module_id = ?", moduleId));
        assertEquals(0, count("select count(*) from cnf_table_column where table_id = ?", table.getTableId()));
        assertEquals(0, count("select count(*) from cnf_form where module_id = ?", moduleId));
        assertEquals(0, count("select count(*) from cnf_view where module_id = ?", moduleId));
        assertEquals(0, count("select count(*) from cnf_cascading_delete where module_id = ?", moduleId));
        assertEquals(0, count("select count(*) from cnf_permission where module_id = ?", moduleId));
    }

    /**
     * Gives the module the main table name t_<name> and one attachment backed by a real temp file,
     * so that deleting the module has attachment index entries to clear.
     */
    private Long moduleWithAttachment(String name) throws Exception {
        Long moduleId = saveModule(name, 0);
        Module module = moduleService.getByIdModule(moduleId);
        module.setMainTableName("t_" + name);
        moduleService.saveModule(module);
        Attach attach = new Attach();
        attach.setModuleId(moduleId);
        attach.setUploadName(name + ".txt");
        attach.setAttachUrl(Files.createTempFile(name, ".txt").toString());
        attachService.save(attach);
        return moduleId;
    }

    /**
     * Counts the queued deletions from the attach index for one module.
     */
    private int pendingDeletions(Long moduleId) {
        return count("select count(*) from sys_pending_delete_index where index_name = 'attach' and module_id = ?", moduleId);
    }

    /**
     * Polls every 100 ms, at most 100 times (about ten seconds), and returns quietly on timeout;
     * the assertion after each call decides the result.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void deletionWithTheIndexServerDownIsQueuedAndWithItUpRemovesTheModulesDocuments() throws Exception {
        SystemConfig config = SystemConfig.getInstance();
        String host = config.getElasticSearchServerHost();
        String port = config.getElasticSearchServerPort();
        int freePort;
        // Binding port 0 lets the system pick a free port. Closing the socket right away leaves
        // nothing listening there while the first module is deleted.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        config.setElasticSearchServerHost("127.0.0.1");
        config.setElasticSearchServerPort(String.valueOf(freePort));
        try {
            // nothing answers on the port: the attachments' index deletion waits in sys_pending_delete_index
            Long down = moduleWithAttachment("f" + System.nanoTime());
            assertEquals(Boolean.TRUE, postJson(c, "/config/module/deleteModule", "[" + down + "]").getBoolean("success"));
            // The queued row may appear only after the handler has answered, hence the wait.
            waitFor(() -> pendingDeletions(down) > 0);
            assertEquals(1, pendingDeletions(down));
            // The queued row is removed before a server starts on that port, so the second half
            // starts with an empty queue for this module.
            jdbcTemplate.update("delete from sys_pending_delete_index where module_id = ?", down);

            // A local index server now listens on the free port the configuration points to.
            ElasticsearchStandIn es = new ElasticsearchStandIn(freePort);
            es.start();
            try {
                String name = "u" + System.nanoTime();
                Long up = moduleWithAttachment(name);
                // This module has two attach documents, one with moduleId as a string and one as a
                // number, and both must go. A third document belongs to the next id and must stay,
                // and a record sits in the index named after the main table.
                es.put("attach", "1", "{\"moduleId\":\"" + up + "\",\"content\":\"a\"}");
                es.put("attach", "2", "{\"moduleId\":" + up + ",\"content\":\"b\"}");
                es.put("attach", "3", "{\"moduleId\":\"" + (up + 1) + "\",\"content\":\"other module\"}");
                es.put("t_" + name, "7", "{\"title\":\"record\"}");
                assertEquals(Boolean.TRUE, postJson(c, "/config/module/deleteModule", "[" + up + "]").getBoolean("success"));
                // The main table's index is already empty when the handler answers. Attach
                // documents are removed later, so the wait ends when only the other module's
                // document remains.
                assertEquals(0, es.count("t_" + name));
                waitFor(() -> es.count("attach") == 1);
                assertEquals(1, es.count("attach"));
                // The pause gives a late queue write time to show before the check that none was
                // made.
                Thread.sleep(300);
                assertEquals(0, pendingDeletions(up));
            } finally {
                es.stop();
            }
        } finally {
            config.setElasticSearchServerHost(host);
            config.setElasticSearchServerPort(port);
        }
    }

    @Test
    public void exportedModuleIsImportedAgainWithNewIds() throws Exception {
        String name = "e" + System.nanoTime();
        Long moduleId = saveModule(name, 0);
        Table table = saveTableWithTitle(moduleId, "t_" + name);

        byte[] exported = mvc.perform(get("/config/module/exportConfigData").cookie(c).param("moduleId", moduleId.toString()))
                .andReturn().getResponse().getContentAsByteArray();
        // The exported bytes are UTF-8 JSON with the module under the cnf_module key.
        assertEquals(name, JSONObject.parseObject(new String(exported, "UTF-8")).getJSONObject("cnf_module").getString("moduleName"));

        mvc.perform(get("/config/module/importConfigDataView").cookie(c)).andExpect(view().name("config/module/importConfigData"));
        SystemConfig config = SystemConfig.getInstance();
        String uploadPath = config.getAttachUploadPath();
        // The import runs with the upload path set to a fresh temp directory, and the old path is
        // restored in finally.
        config.setAttachUploadPath(Files.createTempDirectory("import").toString());
        try {
            JSONObject result = JSONObject.parseObject(perform(c, multipart("/config/module/importConfigData")
                    .file(new MockMultipartFile("file", moduleId + ".json", "application/json", exported))
                    .param("option", "cnf_module,cnf_table,cnf_table_column").param("createId", "1")));
            assertEquals(Boolean.TRUE, result.getBoolean("success"));
        } finally {
            config.setAttachUploadPath(uploadPath);
        }
        // The copy is the module with the same name and another id. It must own a table with a
        // title column, while the original table keeps exactly one column.
        Long copy = jdbcTemplate.queryForObject("select module_id from cnf_module where module_name = ? and module_id <> ?", Long.class, name, moduleId);
        Long copiedTable = jdbcTemplate.queryForObject("select table_id from cnf_table where module_id = ?", Long.class, copy);
        assertEquals(1, count("select count(*) from cnf_table_column where table_id = ? and column_name = 'title'", copiedTable));
        assertEquals(1, count("select count(*) from cnf_table_column where table_id = ?", table.getTableId()));
        // Both the original and the imported copy are removed in one call.
        postJson(c, "/config/module/deleteModule", "[" + moduleId + "," + copy + "]");
    }
}
