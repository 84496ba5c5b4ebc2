/*
 * Drives the table-design endpoints end to end against a real database and checks the physical
 * tables they create. Each test logs in as admin, gets a fresh module, and saves business tables
 * through saveTab. It then checks the config rows in cnf_table and cnf_table_column and the real
 * columns read from information_schema. saveTab records the id of every successful save in
 * tableIds. The teardown posts those ids to deleteTable before it removes the module, so only
 * tables saved through that helper are cleaned up. Table and module names carry a
 * System.nanoTime() suffix so runs do not collide with earlier tables.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableColumnService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A module's business tables, saved through TableContorller, which creates and alters the real table. */
public class TableContorllerTest extends ContextTestBase {

    @Autowired
    private ModuleService moduleService;
    @Autowired
    private TableColumnService tableColumnService;

    /**
     * Session cookies from loginAdmin, set anew before each test and sent with every request.
     */
    private Cookie[] c;
    /**
     * Fresh module per test; every later request reads getModuleId() from this object after
     * saveModule has stored it.
     */
    private Module module;
    /**
     * Ids of the tables saved successfully in the current test, appended by saveTab for the
     * teardown; a refused save adds nothing.
     */
    private final List<Long> tableIds = new ArrayList<>();

    @Before
    public void moduleAndLogin() throws Exception {
        c = loginAdmin();
        module = new Module();
        // The nanoTime suffix keeps module names distinct across tests and runs.
        module.setModuleName("table test " + System.nanoTime());
        moduleService.saveModule(module);
    }

    @After
    public void deleteTablesAndModule() throws Exception {
        // deleteTable takes a JSON array of ids and is skipped when no save succeeded; its success
        // is asserted, so a failed cleanup fails the test after its own checks passed.
        if (!tableIds.isEmpty()) {
            JSONObject result = postJson(c, "/config/table/deleteTable", JSONArray.toJSONString(tableIds));
            assertEquals(Boolean.TRUE, result.getBoolean("success"));
        }
        // The module is removed last, after its tables.
        moduleService.removeById(module.getModuleId());
    }

    /**
     * Builds one column row as the save endpoint reads it. A null columnId marks a new column. The
     * flag fields carry the display words (是/否 and the identity choice), not codes. Every column
     * built here is NOT NULL and non-unique, with 0 decimals and an empty default.
     */
    private static JSONObject column(Object columnId, String name, String dataType, Integer size, String isPrimary, String isIdentity) {
        JSONObject column = new JSONObject();
        column.put("columnId", columnId);
        column.put("columnName", name);
        column.put("displayName", name);
        column.put("dataType", dataType);
        column.put("dataSize", size);
        column.put("decimalPoint", 0);
        column.put("isPrimary", isPrimary);
        column.put("isNotNull", "是");
        column.put("isIdentity", isIdentity);
        column.put("isUnique", "否");
        column.put("defaultValue", "");
        return column;
    }

    /**
     * Posts a table with its columns. A null tableId creates the table and an existing id updates
     * it. usedTableName travels in the query string, not the body. deleteFields is sent as the
     * varargs array and is empty in every call here.
     */
    private JSONObject saveTab(Object tableId, String tableName, String usedTableName, JSONArray columns, Object... deleteFields) throws Exception {
        JSONObject table = new JSONObject();
        table.put("tableId", tableId);
        table.put("tableName", tableName);
        table.put("displayName", tableName);
        table.put("moduleId", module.getModuleId());
        table.put("notCreated", false);
        table.put("enableSetMainTable", false);
        JSONObject input = new JSONObject();
        input.put("table", table);
        input.put("columnList", columns);
        input.put("deleteFields", deleteFields);
        JSONObject result = postJson(c, "/config/table/saveTab?usedTableName=" + usedTableName, input.toJSONString());
        // Boolean.TRUE.equals also copes with a missing success key, which getBoolean returns as
        // null; the new tableId comes from the response's result object.
        if (Boolean.TRUE.equals(result.getBoolean("success"))) {
            tableIds.add(result.getJSONObject("result").getLong("tableId"));
        }
        return result;
    }

    /**
     * A new table's two columns, in this order: an auto-increment bigint primary key id, then a
     * varchar(100) title. The physical column-order assertions depend on this order.
     */
    private JSONArray newTableColumns() {
        JSONArray columns = new JSONArray();
        columns.add(column(null, "id", "bigint", 20, "是", "默认（自增长）"));
        columns.add(column(null, "title", "varchar", 100, "否", "否"));
        return columns;
    }

    /**
     * Real column names of a table in the connection's current schema (MySQL's database()), in
     * definition order. A table that does not exist gives an empty list.
     */
    private List<String> physicalColumns(String tableName) {
        return jdbcTemplate.queryForList("select column_name from information_schema.columns where table_schema = database() and table_name = ? order by ordinal_position",
                String.class, tableName);
    }

    /**
     * Opens the list and edit pages, then saves one table. The table must exist with columns id
     * and title, be the only row listed for the fresh module, and be recorded as the module's main
     * table keyed by id, even though enableSetMainTable was sent as false.
     */
    @Test
    public void savedTableIsCreatedListedAndBecomesTheModulesMainTable() throws Exception {
        mvc.perform(get("/config/table").cookie(c)).andExpect(view().name("config/table/tableList"));
        mvc.perform(get("/config/table/editTable").cookie(c).param("moduleId", module.getModuleId().toString()))
                .andExpect(view().name("config/table/editTable"))
                .andExpect(model().attribute("moduleName", module.getModuleName()))
                .andExpect(model().attributeExists("table", "isNeedUpper"));
        String name = "t_table_" + System.nanoTime();
        JSONObject result = saveTab(null, name, name, newTableColumns());
        // The whole response is the assertion message, so a refusal shows the server's error text.
        assertEquals(result.toJSONString(), Boolean.TRUE, result.getBoolean("success"));

        assertEquals(List.of("id", "title"), physicalColumns(name));
        // The page list is filtered by moduleId, so a total of 1 holds because the module was
        // created for this test.
        JSONObject page = postForm(c, "/config/table/getTablePageList", "page", "1", "rows", "10", "moduleId", module.getModuleId().toString());
        assertEquals(1, page.getIntValue("total"));
        assertEquals(name, page.getJSONArray("rows").getJSONObject(0).getString("tableName"));
        Module saved = moduleService.getById(module.getModuleId());
        assertEquals(name, saved.getMainTableName());
        assertEquals("id", saved.getMainTableKeyName());
    }

    /**
     * Reloads the saved columns, which now carry their columnIds, and resubmits them with one new
     * column. The update therefore sees two existing rows and one new one. The real table must
     * gain remark after title, and the config must hold three column rows.
     */
    @Test
    public void columnAddedToASavedTableAltersTheRealTable() throws Exception {
        String name = "t_table_" + System.nanoTime();
        Long tableId = saveTab(null, name, name, newTableColumns()).getJSONObject("result").getLong("tableId");
        // postFormText returns the raw body, here a JSON array of the stored columns.
        JSONArray columns = JSONArray.parseArray(postFormText(c, "/config/table/selectColumnList", "tableId", tableId.toString()));
        assertEquals(2, columns.size());
        columns.add(column(null, "remark", "varchar", 50, "否", "否"));

        JSONObject result = saveTab(tableId, name, name, columns);
        assertEquals(result.toJSONString(), Boolean.TRUE, result.getBoolean("success"));
        assertEquals(List.of("id", "title", "remark"), physicalColumns(name));
        assertEquals(3, (int) jdbcTemplate.queryForObject("select count(*) from cnf_table_column where table_id = ?", Integer.class, tableId));
    }

    /**
     * Three refusals in turn: the same table name saved again, a new column named like an existing
     * one, and a table name starting with a digit.
     */
    @Test
    public void duplicateTableOrColumnNameIsRefused() throws Exception {
        String name = "t_table_" + System.nanoTime();
        Long tableId = saveTab(null, name, name, newTableColumns()).getJSONObject("result").getLong("tableId");

        JSONObject again = saveTab(null, name, name, newTableColumns());
        assertEquals(Boolean.FALSE, again.getBoolean("success"));
        assertEquals("表名:" + name + "已存在！", error(again));

        JSONArray columns = JSONArray.parseArray(postFormText(c, "/config/table/selectColumnList", "tableId", tableId.toString()));
        columns.add(column(null, "title", "varchar", 50, "否", "否"));
        JSONObject duplicate = saveTab(tableId, name, name, columns);
        assertEquals(Boolean.FALSE, duplicate.getBoolean("success"));
        // The message reports the column name upper-cased (title becomes TITLE). The config still
        // holds only the two original column rows afterwards.
        assertEquals("表字段：TITLE已存在！", error(duplicate));
        assertEquals(2, (int) jdbcTemplate.queryForObject("select count(*) from cnf_table_column where table_id = ?", Integer.class, tableId));

        JSONObject badName = saveTab(null, "1bad", "1bad", newTableColumns());
        assertEquals("表名只能是字母或下滑线组成,且不能已数字开头！", error(badName));
        // No physical table exists under the rejected name.
        assertTrue(physicalColumns("1bad").isEmpty());
    }

    /**
     * A column name containing a space fails the whole save, and no cnf_table row is left under
     * the new table's name.
     */
    @Test
    public void aBadColumnNameLeavesNoTableBehind() throws Exception {
        String name = "t_table_" + System.nanoTime();
        JSONArray columns = newTableColumns();
        columns.add(column(null, "bad name", "varchar", 10, "否", "否"));
        assertEquals("字段名只能是字母，数字或下滑线组成", error(saveTab(null, name, name, columns)));
        assertEquals(0, (int) jdbcTemplate.queryForObject("select count(*) from cnf_table where table_name = ?", Integer.class, name));
    }

    /** The column list the edit page reads shows words; the cached list that saving a record relies on keeps the codes. */
    @Test
    public void columnListReadByThePageLeavesTheCodesInTheCache() throws Exception {
        String name = "t_table_" + System.nanoTime();
        Long tableId = saveTab(null, name, name, newTableColumns()).getJSONObject("result").getLong("tableId");
        // Reading the list once here fills the cache before the page request. The read after that
        // request then shows whether the request changed the cached objects.
        tableColumnService.getColumnListByTableId(tableId);
        JSONArray columns = JSONArray.parseArray(postFormText(c, "/config/table/selectColumnList", "tableId", tableId.toString()));
        assertEquals("默认（自增长）", columns.getJSONObject(0).getString("isIdentity"));

        // A second read after the page call: column id still holds the code "1" for primary and
        // identity, where the page showed words.
        TableColumn id = tableColumnService.getColumnListByTableId(tableId).get(0);
        assertEquals("1", id.getIsPrimary());
        assertEquals("1", id.getIsIdentity());
    }
}
