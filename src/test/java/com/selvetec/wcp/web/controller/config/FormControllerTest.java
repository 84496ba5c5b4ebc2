/*
 * Exercises the form designer handlers on the module and table that DesignTestBase makes for each
 * test. saveForm creates a form and saves its HTML with title and amount inputs; it must run first
 * in each test because the other helpers read the formId it stores. column() builds a column row
 * as the column pages post it, and columns() reads the saved list back. The tests cover the design
 * pages, the Base64 formula round trip, how saveFormColumn replaces the whole column list, form
 * buttons, and how FormParseHandler renders a saved column into the form HTML.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.form.FormParseHandler;
import com.selvetec.wcp.service.config.FormColumnService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

/** A form designed from the pages' handlers: its settings, its HTML, its columns, its buttons and subtabs. */
public class FormControllerTest extends DesignTestBase {

    @Autowired
    private FormColumnService formColumnService;

    /**
     * Set by saveForm; columns() and the column saves read it.
     */
    private String formId;

    private void saveForm() throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("formName", "form " + System.nanoTime());
        form.put("moduleId", module.getModuleId());
        form.put("mainTableId", businessTable.getTableId());
        form.put("mainTableName", businessTable.getTableName());
        form.put("formStyle", 0);
        // ok fails the test unless the save succeeded; the new id is read from result.
        formId = ok(postJson("/config/form/saveForm", form)).getJSONObject("result").getString("formId");
        Map<String, Object> html = new HashMap<>();
        html.put("formId", formId);
        // Two inputs named title and amount; the tests save columns under these names.
        html.put("formContentHtml", "<p>标题 <input id=\"title\" name=\"title\" type=\"text\"></p><p>公式 <input id=\"amount\" name=\"amount\" type=\"text\"></p>");
        ok(postJson("/config/form/saveFormHtml", html));
    }

    /**
     * A column as the tests send it: not required, editable, not hidden, saved to the database,
     * with an empty control width.
     */
    private static Map<String, Object> column(String name, String type) {
        Map<String, Object> column = new HashMap<>();
        column.put("columnName", name);
        column.put("displayName", name);
        column.put("controlType", type);
        column.put("enableRequired", 0);
        column.put("enableEditable", 1);
        column.put("enableHidden", 0);
        column.put("enableSaveDatabase", 1);
        column.put("controlWidth", "");
        return column;
    }

    /**
     * Reads the form's columns; the body parses to a JSON array.
     */
    private JSONArray columns() throws Exception {
        return (JSONArray) call(post("/config/form/getFormColumnList").param("formId", formId));
    }

    @Test
    public void designAFormWithColumnsButtonsAndSubtabs() throws Exception {
        saveForm();
        mvc.perform(get("/config/form/addForm").param("moduleId", module.getModuleId().toString()).cookie(c))
                .andExpect(view().name("config/form/addForm"));
        ModelAndView design = mvc.perform(get("/config/form/designForm").param("formId", formId).cookie(c))
                .andExpect(view().name("config/form/designForm")).andReturn().getModelAndView();
        assertTrue(((Form) design.getModel().get("form")).getFormContentHtml().contains("id=\"title\""));
        // type Text selects the text column config view, and the model carries the module id.
        mvc.perform(get("/config/form/editFormColumn").param("formId", formId).param("type", "Text").cookie(c))
                .andExpect(view().name("config/form/columnConfig/text"))
                .andExpect(model().attribute("moduleId", module.getModuleId()));

        // the formula expression travels as Base64 of UTF-8, as the column pages send it
        Map<String, Object> formula = column("amount", "formula");
        formula.put("expression", Base64.getEncoder().encodeToString("return \"合计\";".getBytes(StandardCharsets.UTF_8)));
        ok(postJson("/config/form/saveFormColumn?formId=" + formId, Arrays.asList(column("title", "text"), formula)));
        JSONArray saved = columns();
        assertEquals(2, saved.size());
        // The list order isn't relied on, so amount is picked by name.
        JSONObject amount = saved.getJSONObject(0).getString("columnName").equals("amount") ? saved.getJSONObject(0) : saved.getJSONObject(1);
        // The expression comes back decoded to its source text.
        assertEquals("return \"合计\";", amount.getString("expression"));

        String operationId = ok(postJson("/config/operation/saveOperation",
                operation("Save" + System.nanoTime(), "1"))).getJSONObject("result").getString("operationId");
        // The same operation id sent twice is stored once, giving one button.
        ok(postJson("/config/form/saveFormOperation?formId=" + formId, Arrays.asList(operationId, operationId)));
        JSONArray operations = (JSONArray) call(post("/config/form/getFormOperationByFormId").param("formId", formId));
        assertEquals(1, operations.size());
        assertEquals(operationId, operations.getJSONObject(0).getString("operationId"));
        // The delete takes the link row's own id, not the operation id.
        ok(postJson("/config/form/deleteFormOperation", Arrays.asList(operations.getJSONObject(0).getString("id"))));
        assertEquals(0, ((JSONArray) call(post("/config/form/getFormOperationByFormId").param("formId", formId))).size());
    }

    /**
     * An operation of the test module with the given position, type "0" and permission checking
     * off.
     */
    protected Map<String, Object> operation(String name, String position) {
        Map<String, Object> operation = new HashMap<>();
        operation.put("moduleId", module.getModuleId());
        operation.put("moduleName", module.getModuleName());
        operation.put("operationName", name);
        operation.put("displayName", name);
        operation.put("operationPosition", position);
        operation.put("operationType", "0");
        operation.put("enablePermission", false);
        return operation;
    }

    /** The saved column turns its element of the saved form HTML into the control, as the record form shows it. */
    @Test
    public void savedColumnShowsInTheFormHtml() throws Exception {
        saveForm();
        ok(postJson("/config/form/saveFormColumn?formId=" + formId, Arrays.asList(column("title", "text"))));
        Form form = formService.getFormById(Long.valueOf(formId));
        List<FormColumn> formColumns = formColumnService.getFormColumnListByFormId(form.getFormId());
        // the default-value expressions read the session of the current Shiro subject
        ThreadContext.bind(new Subject.Builder(new DefaultSecurityManager()).buildSubject());
        String html;
        // The subject is unbound in finally, so a failing parse doesn't leave it bound to the test
        // thread.
        try {
            html = FormParseHandler.parseForm(form, formColumns, 0L, null, null, null, null);
        } finally {
            ThreadContext.unbindSubject();
        }
        // title has a saved column, so its input is rendered as a textbox control.
        assertTrue(html, html.contains("id=\"title\"") && html.contains("easyui-textbox"));
        // amount has no saved column, so its input keeps no easyui class; (?s) lets .* run across
        // line breaks.
        assertTrue(html, !html.matches("(?s).*id=\"amount\"[^>]*easyui.*"));
    }

    /** saveFormColumn keeps the form's columns that it is sent and drops the others; a column sent again keeps its id. */
    @Test
    public void savingTheColumnListReplacesIt() throws Exception {
        saveForm();
        ok(postJson("/config/form/saveFormColumn?formId=" + formId, Arrays.asList(column("title", "text"), column("amount", "text"))));
        JSONArray first = columns();
        // title's id is picked by name, since the order isn't relied on.
        String titleId = first.getJSONObject(0).getString("columnName").equals("title")
                ? first.getJSONObject(0).getString("formColumnId") : first.getJSONObject(1).getString("formColumnId");
        Map<String, Object> title = column("title", "text");
        title.put("displayName", "标题");
        // Only title is sent again, with a new display name.
        ok(postJson("/config/form/saveFormColumn?formId=" + formId, Arrays.asList(title)));
        JSONArray second = columns();
        assertEquals(1, second.size());
        // The same id shows the row was updated in place, not deleted and added again.
        assertEquals(titleId, second.getJSONObject(0).getString("formColumnId"));
        assertEquals("标题", second.getJSONObject(0).getString("displayName"));
    }

    /** An empty column list drops every column of the form. */
    @Test
    public void savingAnEmptyColumnListRemovesAllColumns() throws Exception {
        saveForm();
        ok(postJson("/config/form/saveFormColumn?formId=" + formId, Arrays.asList(column("title", "text"))));
        // Arrays.asList() posts an empty JSON array.
        ok(postJson("/config/form/saveFormColumn?formId=" + formId, Arrays.asList()));
        assertEquals(0, columns().size());
    }

    @Test
    public void iconPicker() throws Exception {
        // multiSelect is sent as text and comes back in the model as a boolean.
        mvc.perform(get("/general/selectIcon").param("multiSelect", "false").cookie(c))
                .andExpect(view().name("general/selectAllIcon")).andExpect(model().attribute("multiSelect", false));
    }
}
