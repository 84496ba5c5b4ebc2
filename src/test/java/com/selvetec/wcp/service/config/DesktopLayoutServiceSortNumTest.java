/*
 * Checks that the service returns the largest sort number across every desktop layout in the
 * table. The test inserts two layouts with reserved ids and removes them before and after.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.DesktopLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * DesktopLayoutMapper.selectMaxSortNum through DesktopLayoutService: the largest sort number of
 * all layouts.
 */
public class DesktopLayoutServiceSortNumTest extends ContextTestBase {

    /**
     * Ids from BASE to BASE + 999 belong to this test and are deleted by cleanUp.
     */
    private static final long BASE = 91_000_002_000L;

    @Autowired
    private DesktopLayoutService desktopLayoutService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_desktop_layout where layout_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfAllLayouts() {
        // The sort numbers are close to the int limit of 2,147,483,647 and still fit, so they are
        // above the sort numbers of the other layouts in the table, and the maximum over all
        // layouts becomes 2,000,000,007.
        save(BASE + 1, 2_000_000_001);
        save(BASE + 2, 2_000_000_007);

        assertEquals(2_000_000_007, desktopLayoutService.selectMaxSortNum());
    }

    private void save(long id, int sortNum) {
        DesktopLayout layout = new DesktopLayout();
        layout.setLayoutId(id);
        layout.setLayoutName("mapper-test-" + id);
        layout.setSortNum(sortNum);
        desktopLayoutService.save(layout);
    }
}
