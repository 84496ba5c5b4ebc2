/*
 * Checks that the view bean is the MySQL implementation and that it lists a view's rows page by
 * page, filtered by a condition column. createView builds a business table with four rows, then a
 * module, a view over that table and a condition column on category. Finally it binds a Shiro
 * subject, because the listing reads the subject's session. removeView undoes these steps in
 * reverse. The tests also check that a delete with one bad id leaves the good row in place, and
 * that a custom SQL condition accepts a value containing a quote.
 */
package com.selvetec.wcp.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.engine.TestBusinessTable;
import com.selvetec.wcp.engine.datadefinition.IDataDefinition;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.Arrays;
import java.util.Map;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;

/** The IView bean is MySqlView on wcp_test and lists a view's rows page by page under a condition column. */
public class MySqlViewTest extends ContextTestBase {

    @Autowired
    private IView iView;
    @Autowired
    private IDataDefinition iDataDefinition;
    @Autowired
    private TableService tableService;
    @Autowired
    private TableColumnService tableColumnService;
    @Autowired
    private ModuleService moduleService;
    @Autowired
    private ViewService viewService;
    @Autowired
    private ViewConditionColumnService viewConditionColumnService;

    /**
     * Set in createView and removed in removeView; the module, view and condition fields are
     * null-checked there in case setup stopped partway.
     */
    private TestBusinessTable businessTable;
    private Module module;
    private View view;
    private ViewConditionColumn condition;

    @Before
    public void createView() {
        businessTable = new TestBusinessTable(iDataDefinition, tableService, tableColumnService);
        businessTable.create();
        String tableName = businessTable.getTableName();
        // Three of the four rows are in category A; with ids sorted ascending, the rows the tests
        // expect come out in insert order: a1, a2, a3.
        for (String[] row : new String[][] {{"a1", "A"}, {"b1", "B"}, {"a2", "A"}, {"a3", "A"}}) {
            jdbcTemplate.update("insert into " + tableName + "(title, category) values (?, ?)", row[0], row[1]);
        }
        module = new Module();
        module.setModuleName("engine test module");
        moduleService.saveModule(module);

        view = new View();
        view.setModuleId(module.getModuleId());
        view.setViewName("engine test view");
        view.setMainTableId(businessTable.getTableId());
        view.setMainTableName(tableName);
        // The view selects exactly these columns from the test table, and it names id as its key
        // field.
        view.setSqlSelect("id,title,category");
        view.setSqlFrom(tableName);
        view.setIdField("id");
        // With pagination on, the page number and row count from page() limit each result; the
        // total still counts every matching row.
        view.setEnablePagination(true);
        view.setListStyleType(0);
        viewService.saveOrUpdateView(view);

        condition = new ViewConditionColumn();
        condition.setViewId(view.getViewId());
        condition.setTableName(tableName);
        condition.setColumnName("category");
        condition.setColumnTitle("category");
        condition.setColumnType(0);
        condition.setDisplayMode(1);
        condition.setSearchMode(0);
        condition.setRowNum(1);
        condition.setColumnNum(1);
        // The condition must be saved before the tests run, because they use its generated column
        // id as the key in the JSON search input.
        viewConditionColumnService.saveOrUpdateViewConditionColumn(condition);

        // getBusinessDatas reads the session of the current Shiro subject
        ThreadContext.bind(new Subject.Builder(new DefaultSecurityManager()).buildSubject());
    }

    @After
    public void removeView() {
        // Unbinds the subject first so that a later test on the same thread does not see this
        // test's session.
        ThreadContext.unbindSubject();
        if (condition != null) {
            viewConditionColumnService.removeById(condition.getColumnId());
        }
        if (view != null) {
            viewService.removeById(view.getViewId());
        }
        if (module != null) {
            moduleService.removeById(module.getModuleId());
        }
        // The table is dropped last, after the configuration rows that name it have been removed.
        businessTable.drop();
    }

    @Test
    public void pagedListWithConditionAndCount() throws Exception {
        assertEquals(MySqlView.class, AopUtils.getTargetClass(iView));
        // Maps the condition's column id to the searched value, for example {"42":"A"} when the
        // saved condition got id 42.
        String input = "{\"" + condition.getColumnId() + "\":\"A\"}";

        DataTableVO<Map<String, Object>> first = iView.getBusinessDatas(view.getViewId(), page(1), input,
                null, null, null, null, null, null, null);
        // Of three A rows at two rows per page, page one holds a1 and a2, and the total reports
        // all three.
        assertEquals(3, first.getTotal());
        assertEquals(2, first.getRows().size());
        assertEquals("a1", first.getRows().get(0).get("title"));
        assertEquals("a2", first.getRows().get(1).get("title"));

        // Page two holds the single remaining A row, a3; the total stays 3.
        DataTableVO<Map<String, Object>> second = iView.getBusinessDatas(view.getViewId(), page(2), input,
                null, null, null, null, null, null, null);
        assertEquals(3, second.getTotal());
        assertEquals(1, second.getRows().size());
        assertEquals("a3", second.getRows().get(0).get("title"));
    }

    @Test
    public void deleteThatFailsOnOneIdKeepsTheOthers() {
        String tableName = businessTable.getTableName();
        // firstId is a real row; firstId + 1000 is meant not to exist in the freshly created
        // table, so the delete fails on it.
        Long firstId = jdbcTemplate.queryForObject("select id from " + tableName + " where title='a1'", Long.class);

        AjaxResponse response = iView.deleteBusinessDatas(module.getModuleId(), businessTable.getTableId(),
                Arrays.asList(firstId, firstId + 1000));
        // The call reports failure as a whole, and the count query confirms that the row with
        // firstId is still there even though its id was in the list.
        assertFalse(response.success);
        assertEquals(Integer.valueOf(1), jdbcTemplate.queryForObject("select count(*) from " + tableName + " where id=?", Integer.class, firstId));
    }

    @Test
    public void customSqlConditionTakesAValueWithAQuote() throws Exception {
        // The doubled quote in the SQL literal stores the title it's.
        jdbcTemplate.update("insert into " + businessTable.getTableName() + "(title, category) values ('it''s', 'C')");
        condition.setDisplayMode(0);
        condition.setSearchMode(5);
        // The {value} placeholder sits inside single quotes, so a value that itself contains a
        // quote must not break the generated condition.
        condition.setCustomSearchSql("title = '{value}'");
        viewConditionColumnService.saveOrUpdateViewConditionColumn(condition);

        DataTableVO<Map<String, Object>> rows = iView.getBusinessDatas(view.getViewId(), page(1),
                "{\"" + condition.getColumnId() + "\":\"it's\"}", null, null, null, null, null, null, null);
        // Only the row inserted above matches, so its category C is the one expected.
        assertEquals(1, rows.getTotal());
        assertEquals("C", rows.getRows().get(0).get("category"));
    }

    /**
     * Builds the input for one page: two rows per page, sorted by id ascending, the order the
     * paging assertions rely on.
     */
    private static PagedSortedAndFilteredInputDto page(int page) {
        PagedSortedAndFilteredInputDto pageInput = new PagedSortedAndFilteredInputDto();
        pageInput.setPage(page);
        pageInput.setRows(2);
        pageInput.setSort("id");
        pageInput.setOrder("asc");
        return pageInput;
    }
}
