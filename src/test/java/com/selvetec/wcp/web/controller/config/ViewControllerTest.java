/*
 * Tests the list-view designer endpoints on the module and business table that DesignTestBase
 * supplies. saveView creates a view under parentId -1 and returns its id. The tests attach
 * columns, a query condition and an operation to the view, copy it through saveCopyView, and read
 * each part back by view id through list. Stored views are checked through the endpoints' JSON
 * and, for the new view's SQL, through viewService. Identifiers carry a nanoTime suffix so each
 * run creates views it has not created before.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.config.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** A list view designed from the pages' handlers (columns, query conditions, buttons, subtabs) and copied whole. */
public class ViewControllerTest extends DesignTestBase {

    /**
     * Saves a paginated view with permission checks off and returns the viewId from the result.
     * The view name is "view " plus identify, which copyingLeavesTheOriginalView checks.
     */
    private String saveView(String identify) throws Exception {
        Map<String, Object> view = new HashMap<>();
        view.put("moduleId", module.getModuleId());
        view.put("viewName", "view " + identify);
        view.put("viewIdentify", identify);
        view.put("enablePermission", false);
        view.put("enablePagination", true);
        return ok(postJson("/config/view/saveView?parentId=-1", view)).getJSONObject("result").getString("viewId");
    }

    /**
     * Some list endpoints answer with a bare array and others with a paged object. Both are
     * reduced to the rows array, so callers read the same shape.
     */
    private JSONArray list(String url, String viewId) throws Exception {
        Object answer = call(post(url).param("viewId", viewId));
        return answer instanceof JSONArray ? (JSONArray) answer : ((JSONObject) answer).getJSONArray("rows");
    }

    @Test
    public void designAViewAndCopyIt() throws Exception {
        mvc.perform(get("/config/view/editView").param("moduleId", module.getModuleId().toString()).cookie(c))
                .andExpect(view().name("config/view/editView"));
        String viewId = saveView("all" + System.nanoTime());
        View saved = viewService.getViewById(Long.valueOf(viewId));
        // A new view reads from the module's business table with select *, although no SQL was
        // sent.
        assertEquals(businessTable.getTableName(), saved.getSqlFrom());
        assertEquals("*", saved.getSqlSelect());

        // Columns are sent as "title|field" strings. title is sent twice but stored once, so the
        // view holds two columns in the order first sent.
        ok(postJson("/config/viewColumn/saveViewColumns?viewId=" + viewId, Arrays.asList("标题|title", "类别|category", "标题|title")));
        Map<String, Object> condition = new HashMap<>();
        condition.put("viewId", viewId);
        condition.put("tableName", businessTable.getTableName());
        condition.put("columnName", "category");
        condition.put("columnTitle", "类别");
        condition.put("columnType", 0);
        condition.put("displayMode", 0);
        condition.put("searchMode", 0);
        ok(postJson("/config/viewConditionColumn/saveViewConditionColumn", condition));
        Map<String, Object> operation = new HashMap<>();
        operation.put("moduleId", module.getModuleId());
        // The nanoTime suffix gives each run a new operation name.
        operation.put("operationName", "Add" + System.nanoTime());
        operation.put("displayName", "新增");
        operation.put("operationPosition", "0");
        operation.put("enablePermission", false);
        String operationId = ok(postJson("/config/operation/saveOperation", operation)).getJSONObject("result").getString("operationId");
        // The operation is linked to the view by a JSON list of operation ids.
        ok(postJson("/config/view/saveViewOperation?viewId=" + viewId, Arrays.asList(operationId)));
        mvc.perform(get("/config/view/designView").param("viewId", viewId).cookie(c)).andExpect(view().name("config/view/designView"));

        mvc.perform(get("/config/view/editCopyView").param("viewId", viewId).cookie(c)).andExpect(view().name("config/view/editCopyView"));
        Map<String, Object> copy = new HashMap<>();
        copy.put("viewId", viewId);
        copy.put("viewName", "copy");
        copy.put("viewIdentify", "copy" + System.nanoTime());
        copy.put("enablePermission", false);
        // The copy gets a new identify and comes back with its own viewId.
        String copyId = ok(postJson("/config/view/saveCopyView", copy)).getJSONObject("result").getString("viewId");

        JSONArray columns = list("/config/viewColumn/getViewColumnList", copyId);
        // The copy holds the same two columns in the original order: title, then category.
        assertEquals(2, columns.size());
        assertEquals("title", columns.getJSONObject(0).getString("fieldName"));
        assertEquals("category", columns.getJSONObject(1).getString("fieldName"));
        assertEquals(1, list("/config/viewConditionColumn/getViewConditionColumnList", copyId).size());
        // The copy carries the one condition and the same operation id as the original.
        assertEquals(operationId, list("/config/view/getViewOperationByViewId", copyId).getJSONObject(0).getString("operationId"));
        // The original still has its two columns after copying.
        assertEquals(2, list("/config/viewColumn/getViewColumnList", viewId).size());
    }

    /** Opening the copy page and copying leave the original view as it was, also as the view cache gives it. */
    @Test
    public void copyingLeavesTheOriginalView() throws Exception {
        String identify = "orig" + System.nanoTime();
        String viewId = saveView(identify);
        mvc.perform(get("/config/view/editCopyView").param("viewId", viewId).cookie(c)).andExpect(view().name("config/view/editCopyView"));
        Map<String, Object> copy = new HashMap<>();
        copy.put("viewId", viewId);
        copy.put("viewName", "copy");
        copy.put("viewIdentify", "copy" + System.nanoTime());
        copy.put("enablePermission", false);
        ok(postJson("/config/view/saveCopyView", copy));
        // getViewById is read after both the copy page and saveCopyView, so either one altering
        // the original would show in its id, name or identify.
        JSONObject original = (JSONObject) call(post("/config/view/getViewById").param("viewId", viewId));
        assertEquals(viewId, original.getString("viewId"));
        assertEquals("view " + identify, original.getString("viewName"));
        assertEquals(identify, original.getString("viewIdentify"));
    }

    /** A field already in the view is refused as a new column, and as another column's field. */
    @Test
    public void duplicateColumnRefused() throws Exception {
        String viewId = saveView("dup" + System.nanoTime());
        Map<String, Object> column = new HashMap<>();
        column.put("viewId", viewId);
        column.put("fieldName", "title");
        column.put("columnTitle", "标题");
        // The first column's id is kept to check at the end that the refused saves changed
        // nothing.
        String titleId = ok(postJson("/config/viewColumn/saveViewColumn", column)).getJSONObject("result").getString("columnId");
        // Same field again without a columnId: refused as a new column.
        assertEquals("已存在所选列！", error(postJson("/config/viewColumn/saveViewColumn", column)));
        column.put("fieldName", "category");
        String categoryId = ok(postJson("/config/viewColumn/saveViewColumn", column)).getJSONObject("result").getString("columnId");
        // With columnId set, the save edits the category column. Switching its field to title is
        // refused with a different message.
        column.put("columnId", categoryId);
        column.put("fieldName", "title");
        assertEquals("已存在所选列,不能保存！", error(postJson("/config/viewColumn/saveViewColumn", column)));
        // The title column is still first and keeps its id after both refusals.
        assertEquals(titleId, list("/config/viewColumn/getViewColumnList", viewId).getJSONObject(0).getString("columnId"));
    }

    /** A view identify is checked within its module. */
    @Test
    public void viewIdentifyCount() throws Exception {
        String identify = "ident" + System.nanoTime();
        String viewId = saveView(identify);
        String moduleId = module.getModuleId().toString();
        // FALSE means the identify is already taken in this module.
        assertEquals(Boolean.FALSE, call(get("/config/view/viewIdentifyCount").param("viewIdentify", identify).param("moduleId", moduleId)));
        // Passing the view's own viewId leaves it out of the count, so the view can be saved again
        // with its own identify.
        assertEquals(Boolean.TRUE, call(get("/config/view/viewIdentifyCount").param("viewIdentify", identify).param("moduleId", moduleId).param("viewId", viewId)));
        // Under moduleId "1" the answer is TRUE, because the identify is looked up only within the
        // given module.
        assertEquals(Boolean.TRUE, call(get("/config/view/viewIdentifyCount").param("viewIdentify", identify).param("moduleId", "1")));
    }
}
