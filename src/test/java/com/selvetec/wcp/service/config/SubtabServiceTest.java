/*
 * Checks two subtab queries. One lists the subtabs linked to a view, ordered by the link's sort
 * number. The other gives the largest subtab sort number within a module. Setup saves three
 * subtabs in one module and links two of them to the view. Cleanup deletes the links before the
 * subtabs.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.ViewSubtab;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SubtabMapper: the subtabs of a view in the view's order, and the largest sort number of a
 * module's subtabs.
 */
public class SubtabServiceTest extends ContextTestBase {

    private static final long BASE = 91_000_009_000L;
    private static final long MODULE_ID = BASE + 1;
    private static final long VIEW_ID = BASE + 2;

    @Autowired
    private SubtabService subtabService;
    @Autowired
    private ViewSubtabService viewSubtabService;

    @Before
    public void insertRows() {
        // cleanUp carries only @After, so setup calls it first to clear rows an aborted run left
        // under these fixed ids.
        cleanUp();
        saveSubtab(BASE + 11, "mt_a", 4);
        saveSubtab(BASE + 12, "mt_b", 9);
        saveSubtab(BASE + 13, "mt_c", 1);
        // One ViewSubtab object is saved twice, with its id, subtab and sort number changed in
        // between. The test relies on each save producing its own row.
        ViewSubtab link = new ViewSubtab();
        link.setId(BASE + 21);
        link.setViewId(VIEW_ID);
        link.setSubtabId(BASE + 12);
        link.setSortNum(2);
        viewSubtabService.save(link);
        link.setId(BASE + 22);
        link.setSubtabId(BASE + 13);
        link.setSortNum(1);
        viewSubtabService.save(link);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_view_subtab where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from cnf_subtab where subtab_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void subtabsOfView() {
        List<Subtab> subtabs = subtabService.getSubtabListByViewId(VIEW_ID);
        assertEquals(2, subtabs.size());
        // mt_a has no link and so is left out. mt_c, with link sort 1, comes before mt_b, with
        // link sort 2.
        assertEquals("mt_c", subtabs.get(0).getSubtabIdentify());
        assertEquals("mt_b", subtabs.get(1).getSubtabIdentify());
    }

    @Test
    public void maxSortNumOfModule() {
        // All three subtabs share MODULE_ID, with sort numbers 4, 9 and 1, so the maximum is 9.
        // BASE + 999 is used as a module with no subtabs and is expected to give 0.
        assertEquals(9, subtabService.selectMaxSortNum(MODULE_ID));
        assertEquals(0, subtabService.selectMaxSortNum(BASE + 999));
    }

    private void saveSubtab(long id, String identify, int sortNum) {
        Subtab subtab = new Subtab();
        subtab.setSubtabId(id);
        subtab.setSubtabIdentify(identify);
        subtab.setSubtabName(identify);
        subtab.setModuleId(MODULE_ID);
        subtab.setSortNum(sortNum);
        subtabService.save(subtab);
    }
}
