/*
 * Checks the favourite-flow queries for one user. The first gives the categories that hold the
 * user's favourite flows. The second gives the favourite flows expanded to one row per category
 * they belong to. Setup saves three categories, three flow definitions, four category relations
 * and two favourites. Cleanup deletes favourites, relations, categories and then definitions, both
 * before setup and after each test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.FlowCategory;
import com.selvetec.wcp.data.entity.config.FlowCategoryRelation;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.management.FlowDefinitionFavorite;
import com.selvetec.wcp.data.vo.management.FlowCategoryVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;
import com.selvetec.wcp.service.config.FlowCategoryRelationService;
import com.selvetec.wcp.service.config.FlowCategoryService;
import com.selvetec.wcp.service.config.FlowDefinitionService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * FlowDefinitionFavoriteMapper: the categories of a user's favourite flows, and the favourite
 * flows with their category, one row per category.
 */
public class FlowDefinitionFavoriteServiceTest extends ContextTestBase {

    private static final long BASE = 91_000_108_000L;
    /**
     * All favourites saved here belong to USER_ID. The last assertion uses BASE + 9 as a user who
     * has none.
     */
    private static final long USER_ID = BASE + 1;

    @Autowired
    private FlowDefinitionFavoriteService favoriteService;
    @Autowired
    private FlowCategoryService flowCategoryService;
    @Autowired
    private FlowCategoryRelationService flowCategoryRelationService;
    @Autowired
    private FlowDefinitionService flowDefinitionService;

    @Before
    public void insertRows() {
        cleanUp();
        // Create times of 1000, 2000 and 3000 ms ascend in the same order as the ids. The expected
        // category order, office then finance, agrees with both.
        saveCategory(BASE + 2, "mt office", 1_000L);
        saveCategory(BASE + 3, "mt finance", 2_000L);
        saveCategory(BASE + 4, "mt unused", 3_000L);
        saveDefinition(BASE + 11, "mt leave");
        saveDefinition(BASE + 12, "mt expense");
        saveDefinition(BASE + 13, "mt travel");
        // Relations: leave is in office, expense is in both finance and office, and travel is only
        // in unused.
        saveRelation(BASE + 21, BASE + 2, BASE + 11);
        saveRelation(BASE + 22, BASE + 3, BASE + 12);
        saveRelation(BASE + 23, BASE + 2, BASE + 12);
        saveRelation(BASE + 24, BASE + 4, BASE + 13);
        // Only leave and expense are favourites. travel is not, so its category "mt unused" must
        // not appear.
        saveFavorite(BASE + 31, BASE + 11);
        saveFavorite(BASE + 32, BASE + 12);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_flow_definition_favorite where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_flow_category_relation where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_flow_category where flow_category_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_flow_definition where flow_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void categoriesAndFlowsOfFavourites() {
        List<FlowCategoryVO> categories = favoriteService.getFlowCategory(USER_ID);
        // leave yields office, and expense yields finance and office. Office is expected once even
        // though two favourites lead to it.
        assertEquals(Arrays.asList("mt office", "mt finance"),
                categories.stream().map(FlowCategoryVO::getFlowCategoryName).collect(Collectors.toList()));

        List<FlowDefinitionVO> flows = favoriteService.getFlowDefinition(USER_ID);
        // Three rows: leave/office, expense/finance and expense/office. The flow in two categories
        // appears twice.
        assertEquals(3, flows.size());
        assertEquals(Arrays.asList("mt expense"), flows.stream().filter(f -> f.getFlowCategoryId() == BASE + 3)
                .map(FlowDefinition::getFlowName).collect(Collectors.toList()));
        // The office category holds two favourite rows, leave and expense.
        assertEquals(2, flows.stream().filter(f -> f.getFlowCategoryId() == BASE + 2).count());
        assertEquals(0, favoriteService.getFlowCategory(BASE + 9).size());
    }

    private void saveCategory(long id, String name, long createTime) {
        FlowCategory category = new FlowCategory();
        category.setFlowCategoryId(id);
        category.setFlowCategoryName(name);
        // The long value is taken as epoch milliseconds.
        category.setCreateTime(new java.util.Date(createTime));
        flowCategoryService.save(category);
    }

    private void saveDefinition(long id, String name) {
        FlowDefinition definition = new FlowDefinition();
        definition.setFlowId(id);
        definition.setFlowName(name);
        flowDefinitionService.save(definition);
    }

    private void saveRelation(long id, long categoryId, long flowId) {
        FlowCategoryRelation relation = new FlowCategoryRelation();
        relation.setId(id);
        relation.setFlowCategoryId(categoryId);
        relation.setFlowId(flowId);
        flowCategoryRelationService.save(relation);
    }

    /**
     * The user is fixed to USER_ID, so each call adds a favourite for that one user.
     */
    private void saveFavorite(long id, long flowId) {
        FlowDefinitionFavorite favorite = new FlowDefinitionFavorite();
        favorite.setId(id);
        favorite.setFlowId(flowId);
        favorite.setUserId(USER_ID);
        favoriteService.save(favorite);
    }
}
