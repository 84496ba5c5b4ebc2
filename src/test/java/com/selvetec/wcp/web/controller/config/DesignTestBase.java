/*
 * Gives design tests a ready business table and module, plus small helpers for calling handlers as
 * the logged-in administrator. createModule builds the table, its rows, the module over it and the
 * module's permission in that order, as each later object needs ids from an earlier one.
 * removeModule removes what was made under the module before the module itself, and the table
 * last. postJson and call parse response bodies with fastjson; ok and error then insist on the
 * success flag being true or false.
 */
package com.selvetec.wcp.web.controller.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.engine.TestBusinessTable;
import com.selvetec.wcp.engine.datadefinition.IDataDefinition;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.NavigationClassificationService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewService;

import java.util.Collections;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A module over a business table (TestBusinessTable, rows a1/A, b1/B, a2/A), with its module
 * permission, made through the services as the module and table pages leave them, for the designer's
 * forms, views, operations, subtabs and navigation trees; the administrator is logged in.
 * Everything made under the module goes in @After.
 */
public abstract class DesignTestBase extends ContextTestBase {

    @Autowired
    protected IDataDefinition iDataDefinition;
    @Autowired
    protected TableService tableService;
    @Autowired
    protected TableColumnService tableColumnService;
    @Autowired
    protected ModuleService moduleService;
    @Autowired
    protected PermissionService permissionService;
    @Autowired
    protected FormService formService;
    @Autowired
    protected ViewService viewService;
    @Autowired
    protected OperationService operationService;
    @Autowired
    protected SubtabService subtabService;
    @Autowired
    protected NavigationClassificationService classificationService;

    protected TestBusinessTable businessTable;
    protected Module module;
    protected Cookie[] c;

    @Before
    public void createModule() throws Exception {
        // The helper is given the data-definition and table services it uses to make and later
        // drop the table.
        businessTable = new TestBusinessTable(iDataDefinition, tableService, tableColumnService);
        businessTable.create();
        // Plain SQL straight into the new table; the statement names only title and category,
        // leaving id to the table.
        for (String[] row : new String[][] {{"a1", "A"}, {"b1", "B"}, {"a2", "A"}}) {
            jdbcTemplate.update("insert into " + businessTable.getTableName() + "(title, category) values (?, ?)", row[0], row[1]);
        }
        module = new Module();
        module.setModuleName("design test " + System.nanoTime());
        module.setParentId(0L);
        module.setMainTableId(businessTable.getTableId());
        module.setMainTableName(businessTable.getTableName());
        module.setMainTableKeyName("id");
        // The nanoTime suffix gives each test its own permission name.
        module.setPermissionName("DESIGN_TEST_" + System.nanoTime());
        moduleService.saveModule(module);
        Permission permission = new Permission();
        permission.setParentId(0L);
        permission.setPermissionName(module.getPermissionName());
        permission.setDisplayName(module.getModuleName());
        permission.setPermissionType("MODULE");
        // saveModule has filled the module's id by now; the permission links to it, and
        // removeModule finds the permission again by that id.
        permission.setModuleId(module.getModuleId());
        permission.setSortNum(1);
        permissionService.savePermission(permission);
        // The cookies are kept in c for every helper below.
        c = loginAdmin();
    }

    @After
    public void removeModule() {
        // Forms, views, operations, subtabs, navigation trees and permissions all hang off the
        // module id, so they go before the module row.
        Long moduleId = module.getModuleId();
        formService.deleteFormByModuleIds(Collections.singletonList(moduleId));
        viewService.deleteViewByModuleIds(Collections.singletonList(moduleId));
        operationService.deleteByModuleId(moduleId);
        subtabService.remove(new QueryWrapper<Subtab>().eq("module_id", moduleId));
        classificationService.deleteByModuleId(moduleId);
        permissionService.remove(new QueryWrapper<Permission>().eq("module_id", moduleId));
        moduleService.removeById(moduleId);
        // The table is dropped last, after the module that names it as main table.
        businessTable.drop();
    }

    /** POSTs body as JSON (the @RequestBody handlers) and reads the JSON answer. */
    protected Object postJson(String url, Object body) throws Exception {
        // The body is serialized by postJsonText, and the answer can come back as an object or an
        // array.
        return JSON.parse(postJsonText(c, url, body));
    }

    /**
     * Sends any built request with the admin cookies and parses the body.
     */
    protected Object call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parse(perform(c, request));
    }

    /** An AjaxResponse that must be a success. */
    protected JSONObject ok(Object answer) {
        JSONObject response = (JSONObject) answer;
        // A missing success key also fails here, since Boolean.TRUE.equals(null) is false.
        if (!Boolean.TRUE.equals(response.getBoolean("success"))) {
            throw new AssertionError("not a success: " + response);
        }
        return response;
    }

    /** The error message of an AjaxResponse that must be a failure. */
    protected String error(Object answer) {
        JSONObject response = (JSONObject) answer;
        // Likewise only an explicit false passes; a missing flag counts as not a failure.
        if (!Boolean.FALSE.equals(response.getBoolean("success"))) {
            throw new AssertionError("not a failure: " + response);
        }
        return error(response);
    }
}
