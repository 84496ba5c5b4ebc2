/*
 * Checks that a form's subtab links are returned joined with each subtab's name, identify string
 * and type, in order of the link's sort number. The test saves two subtabs and two links to a
 * single form id, inside a reserved id range that cleanUp clears before and after.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.vo.config.FormSubtabVO;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * FormSubtabMapper.selectWithSubtab: a form's subtab links with the subtab names, in the form's
 * order.
 */
public class FormSubtabServiceTest extends ContextTestBase {

    private static final long BASE = 91_000_008_000L;
    /**
     * Only used as a value in the link rows; no form row is created for it.
     */
    private static final long FORM_ID = BASE + 1;

    @Autowired
    private FormSubtabService formSubtabService;
    @Autowired
    private SubtabService subtabService;

    @Before
    @After
    public void cleanUp() {
        // Links are deleted before the subtabs they point to.
        jdbcTemplate.update("delete from cnf_form_subtab where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_subtab where subtab_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void subtabsOfForm() {
        saveSubtab(BASE + 11, "mt_files", "Files");
        saveSubtab(BASE + 12, "mt_notes", "Notes");
        // The Notes link has sort number 1 and the Files link 2, so Notes is listed first.
        saveLink(BASE + 21, BASE + 11, 2);
        saveLink(BASE + 22, BASE + 12, 1);

        List<FormSubtabVO> list = formSubtabService.selectWithSubtab(FORM_ID);
        assertEquals(2, list.size());
        assertEquals(Long.valueOf(BASE + 22), list.get(0).getId());
        assertEquals(Long.valueOf(BASE + 12), list.get(0).getSubtabId());
        assertEquals("Notes", list.get(0).getSubtabName());
        assertEquals("mt_notes", list.get(0).getSubtabIdentify());
        // saveSubtab gives every subtab the type "1", and it comes back through the join.
        assertEquals("1", list.get(0).getSubtabType());
        assertEquals(Long.valueOf(FORM_ID), list.get(0).getFormId());
        assertEquals("Files", list.get(1).getSubtabName());
    }

    private void saveSubtab(long id, String identify, String name) {
        Subtab subtab = new Subtab();
        subtab.setSubtabId(id);
        subtab.setSubtabIdentify(identify);
        subtab.setSubtabName(name);
        subtab.setSubtabType("1");
        subtabService.save(subtab);
    }

    private void saveLink(long id, long subtabId, int sortNum) {
        FormSubtab link = new FormSubtab();
        link.setId(id);
        link.setFormId(FORM_ID);
        link.setSubtabId(subtabId);
        link.setSortNum(sortNum);
        formSubtabService.save(link);
    }
}
