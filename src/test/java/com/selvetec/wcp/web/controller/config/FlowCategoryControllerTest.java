/*
 * Walks one flow category through its handlers: create, search, the edit and flow-select pages,
 * adding flows, sorting them and deleting. Flows are made straight through FlowDefinitionService
 * by flow(), not through the flow pages. The category's relation rows are read back through the
 * list handler to get their ids for sorting and deleting.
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
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.service.config.FlowDefinitionService;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Flow categories and the flows put in them. */
public class FlowCategoryControllerTest extends ContextTestBase {

    @Autowired
    private FlowDefinitionService flowDefinitionService;

    /**
     * Saves a flow with state 1 and returns the id that save fills into the entity.
     */
    private String flow(String name) {
        FlowDefinition flow = new FlowDefinition();
        flow.setFlowName(name);
        flow.setFlowState(1);
        flowDefinitionService.save(flow);
        return flow.getFlowId().toString();
    }

    @Test
    public void categoryHoldsTheFlowsAddedOnceEach() throws Exception {
        Cookie[] c = loginAdmin();
        mvc.perform(get("/config/flowCategory").cookie(c)).andExpect(view().name("config/flowCategory/editFlowCategoryRelations"));
        // The unique name makes the search below match exactly this category, so total is 1.
        String name = "公文" + System.nanoTime();
        JSONObject saved = postJson(c, "/config/flowCategory/saveFlowCategory", "{\"flowCategoryName\":\"" + name + "\"}");
        String categoryId = saved.getJSONObject("result").getString("flowCategoryId");
        JSONObject list = postForm(c, "/config/flowCategory/getFlowCategoryList", "searchText", name, "page", "1", "rows", "10");
        assertEquals(1, list.getIntValue("total"));
        mvc.perform(get("/config/flowCategory/editFlowCategory").param("flowCategoryId", categoryId).cookie(c))
                .andExpect(view().name("config/flowCategory/editFlowCategory")).andExpect(model().attributeExists("flowCategory"));
        mvc.perform(get("/config/flowCategory/addFlowCategoryIndex").param("flowCategoryId", categoryId).cookie(c))
                .andExpect(view().name("config/flowCategory/selectFlowDefinitionList"))
                .andExpect(model().attribute("flowCategoryId", Long.valueOf(categoryId)));

        String first = flow("收文" + System.nanoTime()), second = flow("发文" + System.nanoTime());
        String url = "/config/flowCategory/saveFlowCategoryRelation?flowCategoryId=" + categoryId;
        // The category id goes in the query string; the body is a JSON array of flow ids.
        assertTrue(postJson(c, url, "[\"" + first + "\",\"" + second + "\"]").getBoolean("success"));
        // Adding second again is refused with the duplicate message; the list still holds two
        // relations afterwards.
        JSONObject again = postJson(c, url, "[\"" + second + "\"]");
        assertEquals(Boolean.FALSE, again.getBoolean("success"));
        assertEquals("重复添加流程，请检查！", error(again));

        JSONArray rows = postForm(c, "/config/flowCategory/getFlowCategoryRelationList", "flowCategoryId", categoryId, "page", "1", "rows", "10")
                .getJSONArray("rows");
        assertEquals(2, rows.size());
        // Each sort entry is relationId_sortNum: first gets 2 and second gets 1.
        String firstRelation = rows.getJSONObject(0).getString("id"), secondRelation = rows.getJSONObject(1).getString("id");
        // the second put first by its sort number
        assertTrue(postJson(c, "/config/flowCategory/saveFlowCategorySortNum",
                "[\"" + firstRelation + "_2\",\"" + secondRelation + "_1\"]").getBoolean("success"));
        rows = postForm(c, "/config/flowCategory/getFlowCategoryRelationList", "flowCategoryId", categoryId, "page", "1", "rows", "10")
                .getJSONArray("rows");
        // The list orders by sort number, so second, with 1, now comes first.
        assertEquals(secondRelation, rows.getJSONObject(0).getString("id"));
        assertEquals("1", rows.getJSONObject(0).getString("sortNum"));

        // Only the first relation is removed before the category itself is deleted.
        assertTrue(postJson(c, "/config/flowCategory/deleteFlowCategoryRelations", "[\"" + firstRelation + "\"]").getBoolean("success"));
        assertTrue(postJson(c, "/config/flowCategory/deleteFlowCategory", "[\"" + categoryId + "\"]").getBoolean("success"));
    }
}
