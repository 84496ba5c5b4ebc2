/*
 * Exercises the SQL console on the system database: browsing tables and their nodes, previewing
 * rows, running statements, counting the rows a change would touch, refusing risky statements and
 * capping query results. Every statement the tests run contains the marker, so its text is unique.
 * That lets audit look up exactly one ops_query_audit row per statement and lets tearDown delete
 * the synonym rows it added. setUp logs in as admin before each test.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

/**
 * The SQL console over the system database: the table tree and preview, statements run with
 * SqlGuard's refusals and the 1000-row cap, and an audit row for each executed statement.
 */
public class OpsConsoleControllerTest extends ContextTestBase {

    private Cookie[] c;
    /**
     * JUnit creates a new instance for every test method, so each test gets its own marker.
     */
    private final String marker = "ops" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        c = loginAdmin();
    }

    @After
    public void tearDown() {
        jdbcTemplate.update("delete from sys_fulltext_synonym where words = ?", marker);
    }

    private Map<String, Object> audit(String sql) {
        // queryForMap throws unless exactly one row matches, so this also checks that the
        // statement was audited once.
        return jdbcTemplate.queryForMap("select * from ops_query_audit where sql_text = ?", sql);
    }

    @Test
    public void tablesBrowsedAndStatementRunWithAudit() throws Exception {
        mvc.perform(get("/ops/console").cookie(c)).andExpect(view().name("management/opsConsole/index"));
        assertTrue(postForm(c, "/ops/console/listTables", "x", "").getJSONArray("result").contains("sys_fulltext_synonym"));
        // The children of a table node come as a raw JSON array: first a columns node with the id
        // "<table>#columns", then a node whose first child describes the primary key.
        JSONArray nodes = JSONArray.parseArray(postFormText(c, "/ops/console/nodeChildren", "id", "sys_fulltext_synonym"));
        assertEquals("sys_fulltext_synonym#columns", nodes.getJSONObject(0).getString("id"));
        assertTrue(nodes.getJSONObject(1).getJSONArray("children").getJSONObject(0).getString("text").startsWith("PRIMARY（唯一）：id"));

        // The id comes from nanoTime and the words are the marker, so tearDown removes the row.
        String insert = "insert into sys_fulltext_synonym (id, words) values (" + System.nanoTime() + ", '" + marker + "')";
        assertEquals(1, postForm(c, "/ops/console/execute", "sql", insert).getJSONObject("result").getIntValue("rowCount"));
        JSONArray preview = postForm(c, "/ops/console/previewTable", "tableName", "sys_fulltext_synonym").getJSONArray("result");
        assertTrue(preview.stream().anyMatch(r -> marker.equals(((JSONObject) r).getString("words"))));
        // A table name containing a clause is refused as an identifier before any query is run,
        // and a well-formed name that is not in the catalog is refused next. Both messages start
        // with the same failure prefix.
        assertEquals("查询失败：非法标识符：sys_log where 1=1",
                error(postForm(c, "/ops/console/previewTable", "tableName", "sys_log where 1=1")));
        assertEquals("查询失败：标识符不在数据源目录中：no_such_table",
                error(postForm(c, "/ops/console/previewTable", "tableName", "no_such_table")));

        // The executed insert left an audit row recording success, one row, the admin's name and
        // the data source name.
        Map<String, Object> row = audit(insert);
        assertEquals(1, ((Number) row.get("success")).intValue());
        assertEquals(1, ((Number) row.get("row_count")).intValue());
        assertEquals("系统管理员", row.get("user_name"));
        assertEquals("当前系统数据源", row.get("datasource_name"));
    }

    @Test
    public void previewCountsTheRowsAStatementWouldChange() throws Exception {
        // Two rows share the marker; the second id adds 1 to its nanoTime reading, so the ids
        // cannot clash.
        jdbcTemplate.update("insert into sys_fulltext_synonym (id, words) values (?, ?), (?, ?)", System.nanoTime(), marker, System.nanoTime() + 1, marker);
        // Both previews report 2, the number of marker rows, for an update and for a delete.
        assertEquals(2, postForm(c, "/ops/console/previewAffectedRows", "sql", "update sys_fulltext_synonym set synonyms = 'x' where words = '" + marker + "'")
                .getIntValue("result"));
        assertEquals(2, postForm(c, "/ops/console/previewAffectedRows", "sql", "delete from sys_fulltext_synonym where words = '" + marker + "'")
                .getIntValue("result"));
        // The rows are still there with synonyms null, so neither preview changed anything.
        assertEquals(2, (int) jdbcTemplate.queryForObject("select count(*) from sys_fulltext_synonym where words = ? and synonyms is null",
                Integer.class, marker));
    }

    @Test
    public void refusedStatementsAreNotRunButAudited() throws Exception {
        // Each pair holds a statement and the exact refusal text: a delete whose only marker sits
        // in a comment, so it has no WHERE; two statements in one submission; SELECT ... FOR
        // UPDATE; and DROP TABLE.
        String[][] refused = {
                {"delete from sys_fulltext_synonym -- " + marker, "UPDATE/DELETE 语句必须带 WHERE 条件，不允许整表更新或删除"},
                {"select 1; delete from sys_fulltext_synonym where words = '" + marker + "'", "不允许一次提交多条语句"},
                {"select * from sys_fulltext_synonym where words = '" + marker + "' for update", "SQL中包含不允许的高风险语法"},
                {"drop table sys_fulltext_synonym /* " + marker + " */", "不支持的语句类型"}};
        for (String[] r : refused) {
            JSONObject answer = postForm(c, "/ops/console/execute", "sql", r[0]);
            assertEquals(Boolean.FALSE, answer.getBoolean("success"));
            assertEquals(r[1], error(answer));
            Map<String, Object> row = audit(r[0]);
            // A refused statement is still audited, with success 0 and the same text the caller
            // received.
            assertEquals(0, ((Number) row.get("success")).intValue());
            assertEquals(r[1], row.get("error_message"));
        }
        // The table still exists, so the DROP was never executed.
        assertEquals(1, (int) jdbcTemplate.queryForObject("select count(*) from information_schema.tables where table_schema = database()"
                + " and table_name = 'sys_fulltext_synonym'", Integer.class));
    }

    @Test
    public void queryStopsAtTheRowCap() throws Exception {
        // MariaDB's sequence table seq_1_to_1500 yields 1500 rows, more than the cap.
        String sql = "select seq, '" + marker + "' as m from seq_1_to_1500";
        JSONObject result = postForm(c, "/ops/console/execute", "sql", sql).getJSONObject("result");
        // The row count, the rows returned and the audited row count all stop at 1000.
        assertEquals(1000, result.getIntValue("rowCount"));
        assertEquals(1000, result.getJSONArray("rows").size());
        assertEquals(1000, ((Number) audit(sql).get("row_count")).intValue());
    }
}
