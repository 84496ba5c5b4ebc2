/*
 * Inserts three rows into a designed module's table, then posts batch updates aimed at the first
 * two ids only. In turn it sets a column, replaces text inside a column, and merges columns into
 * one. The untouched third row shows that each update is limited to idList. A fresh module is
 * designed before each test and its table dropped after.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Chosen records of a designed module's list get one column set, or a text in it replaced. */
public class BatchUpdateControllerTest extends ContextTestBase {

    private Cookie[] cookies;
    private TestModule module;

    @Before
    public void designModule() throws Exception {
        cookies = loginAdmin();
        module = new TestModule(mvc, cookies).design(null, null);
    }

    @After
    public void dropTable() {
        module.drop(jdbcTemplate);
    }

    @Test
    public void setThenReplaceOnChosenRecords() throws Exception {
        jdbcTemplate.update("insert into " + module.tableName + "(title, amount) values ('alpha one', 1), ('alpha two', 2), ('alpha three', 3)");
        Long first = jdbcTemplate.queryForObject("select min(id) from " + module.tableName, Long.class);
        // Relies on the three rows from the one insert getting consecutive ids.
        Long second = first + 1;

        mvc.perform(get("/general/updateIndex").cookie(cookies).param("viewId", module.viewId.toString())
                .param("operationId", module.deleteOperationId.toString()))
                .andExpect(view().name("general/batchUpdate")).andExpect(model().attributeExists("view"));
        JSONArray columns = JSON.parseArray(postFormText(cookies, "/general/selectColumnList",
                "tableId", module.tableId.toString(), "tableName", module.tableName));
        // The column list offered for updating must leave out the id column.
        assertTrue(columns.stream().noneMatch(c -> "id".equals(((JSONObject) c).getString("columnName"))));

        // updateType 0 sets amount to 9 on both chosen rows.
        update("{\"colunm\":\"amount\",\"updateType\":\"0\",\"updateVlaue\":\"9\"}", first, second);
        // updateType 1 replaces "alpha" with "beta" inside title on those rows only.
        update("{\"colunm\":\"title\",\"updateType\":\"1\",\"primaryData\":\"alpha\",\"replaceData\":\"beta\"}", first, second);

        // Ordered by id, the first two rows show both updates, while the third keeps its original
        // title and amount 3.
        assertEquals("beta one|9,beta two|9,alpha three|3", String.join(",", jdbcTemplate.queryForList(
                "select concat(title, '|', amount) from " + module.tableName + " order by id", String.class)));

        // updateType 2 writes into title the listed columns joined by the separator: "beta one" +
        // "'" + "9" gives "beta one'9".
        update("{\"colunm\":\"title\",\"updateType\":\"2\",\"mergeData\":\",title,amount\",\"separate\":\"'\"}", first, second);
        assertEquals("beta one'9", jdbcTemplate.queryForObject("select title from " + module.tableName + " where id = " + first, String.class));
    }

    /**
     * Only ids[0] and ids[1] go into idList, so callers must pass at least two ids and any further
     * ones are ignored.
     */
    private void update(String updateData, Long... ids) throws Exception {
        String body = "{\"updateDate\":" + updateData + ",\"idList\":[\"" + ids[0] + "\",\"" + ids[1] + "\"]}";
        // The table name and the operation id travel in the query string, and the update itself in
        // the JSON body.
        JSONObject answer = postJson(cookies, "/general/save?tableName=" + module.tableName + "&operationId=" + module.deleteOperationId, body);
        assertTrue(answer.toString(), answer.getBooleanValue("success"));
    }
}
