/*
 * Tests the favourites page as the second user of FlowTestBase, with flows and categories made by
 * the administrator. saveFlow creates a flow, a category is saved and related to flows, and the
 * page's model then holds the categories with the flows the user may start (flowCategoryVOList)
 * and with those the user has marked (favoriteCategoryVOList). getFavorite's index tells marked
 * (0) from unmarked (1) for each user, and saveFavorite and deleteFavorite switch it. Category
 * names end in nanoTime so each run finds its own category by name.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.selvetec.wcp.data.vo.management.FlowCategoryVO;
import com.selvetec.wcp.web.controller.general.FlowTestBase;

import java.util.List;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

/** A user marks a flow of a category as a favourite, sees it under that category, and unmarks it. */
public class FlowDefinitionFavoriteControllerTest extends FlowTestBase {

    private List<FlowCategoryVO> favourites() throws Exception {
        // The view is checked before the model is read, so a redirect or error page fails here
        // rather than as a null list.
        MvcResult page = mvc.perform(get("/management/favorite").cookie(secondCookies)).andReturn();
        assertEquals("management/favorite/favoriteList", page.getModelAndView().getViewName());
        return (List<FlowCategoryVO>) page.getModelAndView().getModel().get("favoriteCategoryVOList");
    }

    @Test
    public void categoryListsOnlyTheFlowsTheUserMayStart() throws Exception {
        String open = saveFlow("").toString();
        String guarded = saveFlow("").toString();
        // Turning on permission with a name no role holds makes this a flow the second user may
        // not start.
        jdbcTemplate.update("update cnf_flow_definition set enable_permission = 1, permission_name = ? where flow_id = ?", "NOBODY" + System.nanoTime(), guarded);
        String name = "分类" + System.nanoTime();
        String categoryId = postJson(adminCookies, "/config/flowCategory/saveFlowCategory", java.util.Collections.singletonMap("flowCategoryName", name))
                .getJSONObject("result").getString("flowCategoryId");
        // The category id goes in the query string and the flow ids go in the JSON body.
        postJson(adminCookies, "/config/flowCategory/saveFlowCategoryRelation?flowCategoryId=" + categoryId, List.of(open, guarded));

        List<FlowCategoryVO> all = (List<FlowCategoryVO>) mvc.perform(get("/management/favorite").cookie(secondCookies)).andReturn()
                .getModelAndView().getModel().get("flowCategoryVOList");
        // findFirst().get() throws NoSuchElementException if the category is not listed at all.
        FlowCategoryVO category = all.stream().filter(c -> name.equals(c.getFlowCategoryName())).findFirst().get();
        // Of the two related flows, only the open one is listed.
        assertEquals(1, category.getFlowDefinitionList().size());
        assertEquals(Long.valueOf(open), category.getFlowDefinitionList().get(0).getFlowId());
    }

    @Test
    public void favouriteFlowShowsUnderItsCategory() throws Exception {
        String flowId = saveFlow("").toString();
        String name = "常用" + System.nanoTime();
        String categoryId = postJson(adminCookies, "/config/flowCategory/saveFlowCategory", java.util.Collections.singletonMap("flowCategoryName", name))
                .getJSONObject("result").getString("flowCategoryId");
        postJson(adminCookies, "/config/flowCategory/saveFlowCategoryRelation?flowCategoryId=" + categoryId, java.util.Collections.singletonList(flowId));
        // Before marking, the flow reads as unmarked (index 1).
        assertEquals(1, postForm(secondCookies, "/management/favorite/getFavorite", "flowId", flowId).getIntValue("index"));

        assertTrue(postForm(secondCookies, "/management/favorite/saveFavorite", "flowId", flowId).getBoolean("success"));
        // After saveFavorite the same user reads index 0.
        assertEquals(0, postForm(secondCookies, "/management/favorite/getFavorite", "flowId", flowId).getIntValue("index"));
        FlowCategoryVO category = favourites().stream().filter(c -> name.equals(c.getFlowCategoryName())).findFirst().get();
        // The category now appears among the favourites with the marked flow first.
        assertEquals(Long.valueOf(flowId), category.getFlowDefinitionList().get(0).getFlowId());
        // the administrator has not marked it
        assertEquals(1, postForm(adminCookies, "/management/favorite/getFavorite", "flowId", flowId).getIntValue("index"));

        assertTrue(postForm(secondCookies, "/management/favorite/deleteFavorite", "flowId", flowId).getBoolean("success"));
        // With its only favourite removed, the category drops out of the favourites list entirely.
        assertTrue(favourites().stream().noneMatch(c -> name.equals(c.getFlowCategoryName())));
    }
}
