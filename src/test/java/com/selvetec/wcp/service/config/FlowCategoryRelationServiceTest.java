/*
 * Checks the service's queries over relations between flow categories and flow definitions. Before
 * each test, insertRows sets up one category and three definitions, linked with relation sort
 * numbers 3, 1 and 2. The tests read a paged list with a separate count, which is searched and
 * re-sorted by flow name. They also read the definitions of the category and the table-wide
 * relation list. cleanUp deletes the reserved id range after each test, and insertRows calls it
 * first as well.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.FlowCategory;
import com.selvetec.wcp.data.entity.config.FlowCategoryRelation;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.vo.config.FlowCategoryFlowDefinitionVO;
import com.selvetec.wcp.data.vo.management.FlowDefinitionVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * FlowCategoryRelationMapper: the paged flows of a category with their count, all relations and
 * the definitions of a category.
 */
public class FlowCategoryRelationServiceTest extends ContextTestBase {

    /**
     * Categories, definitions and relations all take their ids from BASE to BASE + 999.
     */
    private static final long BASE = 91_000_003_000L;

    @Autowired
    private FlowCategoryRelationService flowCategoryRelationService;
    @Autowired
    private FlowCategoryService flowCategoryService;
    @Autowired
    private FlowDefinitionService flowDefinitionService;

    @After
    public void cleanUp() {
        // Relations are deleted before the category and the definitions they point to.
        jdbcTemplate.update("delete from cnf_flow_category_relation where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_flow_category where flow_category_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_flow_definition where flow_id between ? and ?", BASE, BASE + 999);
    }

    @Before
    public void insertRows() {
        // cleanUp carries only @After, so setup calls it itself to clear rows left by an
        // interrupted run.
        cleanUp();
        FlowCategory category = new FlowCategory();
        category.setFlowCategoryId(BASE + 1);
        category.setFlowCategoryName("mapper-test category");
        flowCategoryService.save(category);
        saveDefinition(BASE + 11, "mapper-test leave");
        saveDefinition(BASE + 12, "mapper-test expense");
        saveDefinition(BASE + 13, "mapper-test travel");
        // Sort numbers 3, 1, 2 put the flows in the order expense, travel, leave when they are
        // sorted by relation sort number.
        saveRelation(BASE + 21, BASE + 11, 3);
        saveRelation(BASE + 22, BASE + 12, 1);
        saveRelation(BASE + 23, BASE + 13, 2);
    }

    @Test
    public void pagedFlowsOfCategoryWithCount() {
        PagedSortedAndFilteredInputDto input = new PagedSortedAndFilteredInputDto();
        input.setPage(1);
        input.setRows(2);
        List<FlowCategoryFlowDefinitionVO> page = flowCategoryRelationService.selectWithFlow(input, BASE + 1);
        assertEquals(2, page.size());
        // by the relation's sort number
        assertEquals("mapper-test expense", page.get(0).getFlowName());
        assertEquals("mapper-test category", page.get(0).getFlowCategoryName());
        // getId is the relation's id, BASE + 22, and not the flow id BASE + 12.
        assertEquals(Long.valueOf(BASE + 22), page.get(0).getId());
        assertEquals("mapper-test travel", page.get(1).getFlowName());
        // The count ignores paging and gives all three relations of the category.
        assertEquals(Integer.valueOf(3), flowCategoryRelationService.selectCountWithFlow(input, BASE + 1));

        input.setPage(2);
        page = flowCategoryRelationService.selectWithFlow(input, BASE + 1);
        assertEquals(1, page.size());
        assertEquals("mapper-test leave", page.get(0).getFlowName());

        input.setPage(1);
        // Every name contains "mapper-test", which has an e, so the search keeps all three; sorted
        // by flowName descending, travel comes before leave and expense.
        input.setSearchText("e");
        input.setSort("flowName");
        input.setOrder("desc");
        page = flowCategoryRelationService.selectWithFlow(input, BASE + 1);
        assertEquals("mapper-test travel", page.get(0).getFlowName());
        assertEquals(Integer.valueOf(3), flowCategoryRelationService.selectCountWithFlow(input, BASE + 1));
        input.setSearchText("leave");
        // Only "mapper-test leave" contains "leave", so the count drops to 1.
        assertEquals(Integer.valueOf(1), flowCategoryRelationService.selectCountWithFlow(input, BASE + 1));
    }

    @Test
    public void definitionsOfCategoryAndAllRelations() {
        List<FlowDefinitionVO> definitions = flowCategoryRelationService.getFlowDefinitionByCategoryId(BASE + 1);
        assertEquals(3, definitions.size());
        // The expense definition comes first; its relation has the lowest sort number, 1.
        assertEquals(Long.valueOf(BASE + 12), definitions.get(0).getFlowId());
        assertEquals(Long.valueOf(BASE + 1), definitions.get(0).getFlowCategoryId());

        List<FlowCategoryRelation> relations = flowCategoryRelationService.selectFlowRelaion();
        // The relation list covers the whole table, so the check looks for its own row instead of
        // a position.
        assertTrue(relations.stream().anyMatch(r -> r.getId() == BASE + 21 && r.getFlowId() == BASE + 11));
    }

    private void saveDefinition(long flowId, String name) {
        FlowDefinition definition = new FlowDefinition();
        definition.setFlowId(flowId);
        definition.setFlowName(name);
        definition.setFlowState(1);
        flowDefinitionService.save(definition);
    }

    private void saveRelation(long id, long flowId, int sortNum) {
        FlowCategoryRelation relation = new FlowCategoryRelation();
        relation.setId(id);
        relation.setFlowCategoryId(BASE + 1);
        relation.setFlowId(flowId);
        relation.setSortNum(sortNum);
        flowCategoryRelationService.save(relation);
    }
}
