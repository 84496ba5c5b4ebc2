/*
 * Checks that a form's operation links are returned joined with each operation's name and display
 * name, in order of the link's sort number. The test saves two operations and two links to a
 * single form id; the rows live in a reserved id range that cleanUp removes before and after.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.vo.config.FormOperationVO;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * FormOperationMapper.selectWithOperation: a form's operation links with the operation names,
 * in the form's order.
 */
public class FormOperationServiceTest extends ContextTestBase {

    private static final long BASE = 91_000_006_000L;
    /**
     * Only used as a value in the link rows; no form row is created for it.
     */
    private static final long FORM_ID = BASE + 1;

    @Autowired
    private FormOperationService formOperationService;
    @Autowired
    private OperationService operationService;

    @Before
    @After
    public void cleanUp() {
        // Links are deleted before the operations they point to.
        jdbcTemplate.update("delete from cnf_form_operation where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_operation where operation_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void operationsOfForm() {
        saveOperation(BASE + 11, "mt_export", "Export");
        saveOperation(BASE + 12, "mt_print", "Print");
        // The Print link has sort number 1 and the Export link 5, so Print comes first even though
        // it was saved later.
        saveLink(BASE + 21, BASE + 11, 5);
        saveLink(BASE + 22, BASE + 12, 1);

        List<FormOperationVO> list = formOperationService.selectWithOperation(FORM_ID);
        assertEquals(2, list.size());
        // getId is the link id; getOperationId and the names come from the joined operation.
        assertEquals(Long.valueOf(BASE + 22), list.get(0).getId());
        assertEquals(Long.valueOf(BASE + 12), list.get(0).getOperationId());
        assertEquals("mt_print", list.get(0).getOperationName());
        assertEquals("Print", list.get(0).getDisplayName());
        assertEquals(Long.valueOf(FORM_ID), list.get(0).getFormId());
        assertEquals("mt_export", list.get(1).getOperationName());
        // The sort number comes from the link row, here 5.
        assertEquals(Integer.valueOf(5), list.get(1).getSortNum());
    }

    private void saveOperation(long id, String name, String displayName) {
        Operation operation = new Operation();
        operation.setOperationId(id);
        operation.setOperationName(name);
        operation.setDisplayName(displayName);
        operationService.save(operation);
    }

    private void saveLink(long id, long operationId, int sortNum) {
        FormOperation link = new FormOperation();
        link.setId(id);
        link.setFormId(FORM_ID);
        link.setOperationId(operationId);
        link.setSortNum(sortNum);
        formOperationService.save(link);
    }
}
