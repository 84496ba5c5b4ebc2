/*
 * Checks the largest sort number among the classifications of one module under one parent, where
 * parent 0 and a null parent both count as top level. The classifications use reserved ids that
 * cleanUp removes before and after.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.NavigationClassification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * NavigationClassificationMapper.selectMaxSortNum: the largest sort number among the
 * classifications of one module under one parent (top level: parent 0 or none).
 */
public class NavigationClassificationServiceSortNumTest extends ContextTestBase {

    private static final long BASE = 91_000_010_000L;
    /**
     * Only used as a value in the saved rows; no module row is created for it.
     */
    private static final long MODULE_ID = BASE + 1;

    @Autowired
    private NavigationClassificationService navigationClassificationService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_navigation_classification where classification_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumUnderParent() {
        // The top level of MODULE_ID holds parent 0 with sort 2 and parent null with sort 5, which
        // gives 5; the 30 sits under another module and the 8 sits one level down.
        save(BASE + 11, 0L, MODULE_ID, 2);
        save(BASE + 12, null, MODULE_ID, 5);
        save(BASE + 13, BASE + 11, MODULE_ID, 8);
        save(BASE + 14, 0L, BASE + 2, 30);

        assertEquals(5, navigationClassificationService.selectMaxSortNum(0L, MODULE_ID));
        // BASE + 11 has one child, whose sort number is 8.
        assertEquals(8, navigationClassificationService.selectMaxSortNum(BASE + 11, MODULE_ID));
        // BASE + 13 has no children, so the result is 0.
        assertEquals(0, navigationClassificationService.selectMaxSortNum(BASE + 13, MODULE_ID));
    }

    private void save(long id, Long parentId, long moduleId, int sortNum) {
        NavigationClassification classification = new NavigationClassification();
        classification.setClassificationId(id);
        classification.setParentId(parentId);
        classification.setModuleId(moduleId);
        classification.setClassificationName("mapper-test " + id);
        classification.setSortNum(sortNum);
        navigationClassificationService.save(classification);
    }
}
