/*
 * Exercises the operation and subtab configuration controllers on the module from DesignTestBase.
 * An operation permission is generated under the module's permission, and an operation is saved
 * beneath it, then listed and edited; a subtab is saved, its identifier checked, then listed and
 * deleted. The name checks for operations, the refusal of a system operation whose name is taken,
 * and the refusal to generate a permission once the module's permissions are removed are all
 * checked through the answers the endpoints give.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.data.entity.config.Permission;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A module's buttons and subtabs, with the permissions generated under the module's permission. */
public class OperationSubtabControllerTest extends DesignTestBase {

    @Test
    public void operationWithGeneratedPermissionThenSubtab() throws Exception {
        String moduleId = module.getModuleId().toString();
        // The list and edit pages are plain views; the edit page also gets the module's name.
        mvc.perform(get("/config/operation").cookie(c)).andExpect(view().name("config/operation/operationList"));
        mvc.perform(get("/config/operation/editOperation").param("moduleId", moduleId).cookie(c))
                .andExpect(view().name("config/operation/editOperation")).andExpect(model().attribute("moduleName", module.getModuleName()));

        // generatePermission answers the node to put the operation's permission under: its name,
        // and the parentId that the save below passes on.
        JSONObject generated = ok(call(get("/config/operation/generatePermission").param("moduleId", moduleId))).getJSONObject("result");
        assertEquals(module.getPermissionName() + ".Operation", generated.getString("permissionName"));
        Map<String, Object> operation = new HashMap<>();
        operation.put("moduleId", moduleId);
        operation.put("operationName", "Approve");
        operation.put("displayName", "审批");
        operation.put("operationPosition", "0");
        operation.put("enablePermission", true);
        // The operation's permission name extends the generated one, giving the module's
        // permission name plus ".Operation.Approve", the name looked up after the save.
        operation.put("permissionName", generated.getString("permissionName") + ".Approve");
        String operationId = ok(postJson("/config/operation/saveOperation?parentId=" + generated.getString("parentId"), operation))
                .getJSONObject("result").getString("operationId");
        // The save created that permission for the module, because enablePermission is true.
        assertNotNull(permissionService.getPermissionByName(module.getPermissionName() + ".Operation.Approve", module.getModuleId()));
        JSONObject page = (JSONObject) call(post("/config/operation/getOperationPageList").param("page", "1").param("rows", "10").param("moduleId", moduleId));
        assertEquals(1, page.getIntValue("total"));
        // The only row on the module's operation page is the new operation.
        assertEquals(operationId, page.getJSONArray("rows").getJSONObject(0).getString("operationId"));
        // Editing an existing operation that has a permission puts the permission's id in the
        // model.
        mvc.perform(get("/config/operation/editOperation").param("operationId", operationId).param("moduleId", moduleId).cookie(c))
                .andExpect(model().attributeExists("permissionId"));

        Map<String, Object> subtab = new HashMap<>();
        subtab.put("moduleId", moduleId);
        subtab.put("subtabName", "明细");
        // nanoTime keeps the identifier unique across runs, since its uniqueness is checked below.
        subtab.put("subtabIdentify", "detail" + System.nanoTime());
        subtab.put("subtabType", "0");
        subtab.put("relationType", "0");
        subtab.put("enablePermission", false);
        // With no permission wanted, the subtab is saved with a parentId of -1.
        String subtabId = ok(postJson("/config/subtab/saveSubtab?parentId=-1", subtab)).getJSONObject("result").getString("subtabId");
        // The count answers whether the identifier is free: false once this subtab holds it and no
        // subtabId is given.
        assertEquals(Boolean.FALSE, call(get("/config/subtab/subtabIdentifyCount").param("subtabIdentify", (String) subtab.get("subtabIdentify"))));
        // True when the subtabId given is the one holding the identifier, as when a subtab is
        // edited and keeps its own identifier.
        assertEquals(Boolean.TRUE, call(get("/config/subtab/subtabIdentifyCount").param("subtabIdentify", (String) subtab.get("subtabIdentify")).param("subtabId", subtabId)));
        JSONArray subtabs = (JSONArray) call(post("/config/subtab/getSubtabList").param("moduleId", moduleId));
        assertEquals(subtabId, subtabs.getJSONObject(0).getString("subtabId"));
        // Deletion takes a list of ids; the module's list is empty afterwards.
        ok(postJson("/config/subtab/deleteSubtab", Arrays.asList(subtabId)));
        assertEquals(0, ((JSONArray) call(post("/config/subtab/getSubtabList").param("moduleId", moduleId))).size());
    }

    /** An operation name is checked within its module; a system operation whose name the module has is refused. */
    @Test
    public void duplicateOperationNames() throws Exception {
        String moduleId = module.getModuleId().toString();
        Map<String, Object> operation = new HashMap<>();
        operation.put("moduleId", moduleId);
        operation.put("operationName", "SysAdd");
        operation.put("displayName", "新增");
        operation.put("enablePermission", false);
        // With no parentId and no permission, the operation is saved on its own.
        ok(postJson("/config/operation/saveOperation", operation));
        // The name is taken in this module, so the check answers false, while in module 1 the same
        // name is free.
        assertEquals(Boolean.FALSE, call(get("/config/operation/operationNameCount").param("operationName", "SysAdd").param("moduleId", moduleId)));
        assertEquals(Boolean.TRUE, call(get("/config/operation/operationNameCount").param("operationName", "SysAdd").param("moduleId", "1")));

        // Picks out the system operation named SysAdd, the name the module now already has.
        JSONArray system = ((JSONObject) call(get("/config/operation/getSystemOperations"))).getJSONArray("rows");
        JSONObject add = null;
        for (int i = 0; i < system.size(); i++) {
            if ("SysAdd".equals(system.getJSONObject(i).getString("operationName"))) {
                add = system.getJSONObject(i);
            }
        }
        // Saving it into the module is refused with a message that starts with the operation's
        // name.
        assertEquals("SysAdd：该系统操作已存在或者有操作存在相同名称！",
                error(postJson("/config/operation/saveSystemOperation?moduleId=" + moduleId, Arrays.asList(add))));
    }

    /** Without the module's permission there is nothing to generate the operation permission under. */
    @Test
    public void generatePermissionNeedsTheModulePermission() throws Exception {
        // Removing every permission row of the module leaves no module permission to generate
        // under.
        permissionService.remove(new QueryWrapper<Permission>()
                .eq("module_id", module.getModuleId()));
        // The subtab's generatePermission gives this refusal.
        assertEquals("模块权限没有生成，请检查相应的设置！",
                error(call(get("/config/subtab/generatePermission").param("moduleId", module.getModuleId().toString()))));
    }
}
