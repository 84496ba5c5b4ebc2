/*
 * Checks the service's operation queries. insertRows first clears the reserved id range. It then
 * saves three operations of one module, one of them a system operation, each with its own create
 * time. It links two of them to a view with sort numbers and one to a form. The tests read the
 * view and form lists, a paged module list with its count and search, and a read after delete.
 * cleanUp removes the links before the operations.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * OperationMapper: the operations of a view and of a form in their order there, and the row-bound
 * paged list of a module with its count.
 */
public class OperationServiceTest extends ContextTestBase {

    /**
     * The module, view and form ids are only values in the saved rows; no rows are created for
     * them.
     */
    private static final long BASE = 91_000_004_000L;
    private static final long MODULE_ID = BASE + 1;
    private static final long VIEW_ID = BASE + 2;
    private static final long FORM_ID = BASE + 3;

    @Autowired
    private OperationService operationService;
    @Autowired
    private ViewOperationService viewOperationService;
    @Autowired
    private FormOperationService formOperationService;

    @Before
    public void insertRows() {
        cleanUp();
        // newest first after the system operation, as the list shows them
        saveOperation(BASE + 11, "mt_add", true, new Date(1_000_000L));
        saveOperation(BASE + 12, "mt_edit", false, new Date(2_000_000L));
        saveOperation(BASE + 13, "mt_delete", false, new Date(3_000_000L));
        // One ViewOperation object is saved twice with a new id, operation and sort number, giving
        // two links to the same view.
        ViewOperation viewOperation = new ViewOperation();
        viewOperation.setId(BASE + 21);
        viewOperation.setViewId(VIEW_ID);
        viewOperation.setOperationId(BASE + 13);
        // Sort number 2 for delete and 1 for add, so the view lists add and then delete.
        viewOperation.setSortNum(2);
        viewOperationService.save(viewOperation);
        viewOperation.setId(BASE + 22);
        viewOperation.setOperationId(BASE + 11);
        viewOperation.setSortNum(1);
        viewOperationService.save(viewOperation);
        FormOperation formOperation = new FormOperation();
        formOperation.setId(BASE + 31);
        formOperation.setFormId(FORM_ID);
        formOperation.setOperationId(BASE + 12);
        formOperation.setSortNum(1);
        formOperationService.save(formOperation);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_view_operation where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_form_operation where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_operation where operation_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void operationsOfViewAndForm() {
        List<Operation> viewOperations = operationService.getOperationListByViewId(VIEW_ID);
        assertEquals(2, viewOperations.size());
        assertEquals("mt_add", viewOperations.get(0).getOperationName());
        assertEquals("mt_delete", viewOperations.get(1).getOperationName());

        List<Operation> formOperations = operationService.getOperationListByFormId(FORM_ID);
        assertEquals(1, formOperations.size());
        assertEquals("mt_edit", formOperations.get(0).getOperationName());
    }

    @Test
    public void pagedOperationsOfModuleWithCount() {
        PagedSortedAndFilteredInputDto input = new PagedSortedAndFilteredInputDto();
        input.setPage(1);
        input.setRows(2);
        List<Operation> page = operationService.selectWithOperation(input, MODULE_ID);
        assertEquals(2, page.size());
        // add is the system operation and comes first; delete's create time of 3,000,000 ms is
        // newer than edit's 2,000,000, so delete takes the second slot and edit moves to page two.
        assertEquals("mt_add", page.get(0).getOperationName());
        assertEquals("mt_delete", page.get(1).getOperationName());
        input.setPage(2);
        page = operationService.selectWithOperation(input, MODULE_ID);
        assertEquals(1, page.size());
        assertEquals("mt_edit", page.get(0).getOperationName());
        // The count covers all three operations of the module, even though page two is set.
        assertEquals(Integer.valueOf(3), operationService.selectCountWithOperation(input, MODULE_ID));

        // Only mt_edit contains "ed"; mt_delete has "de" but not "ed".
        input.setSearchText("ed");
        assertEquals(Integer.valueOf(1), operationService.selectCountWithOperation(input, MODULE_ID));
    }

    @Test
    public void deletedOperationNotReadFromCache() {
        // Reading before the delete means a copy kept after the first read would show up as a
        // non-null result once the row is gone.
        assertEquals("mt_edit", operationService.getOperationById(BASE + 12).getOperationName());
        operationService.deleteOperation(BASE + 12);
        assertNull(operationService.getOperationById(BASE + 12));
    }

    private void saveOperation(long id, String name, boolean system, Date createTime) {
        Operation operation = new Operation();
        operation.setOperationId(id);
        operation.setModuleId(MODULE_ID);
        operation.setOperationName(name);
        // The display name repeats the operation name, so the search text matches the same string
        // in either field.
        operation.setDisplayName(name);
        operation.setEnableSystemOperation(system);
        operation.setCreateTime(createTime);
        operationService.save(operation);
    }
}
