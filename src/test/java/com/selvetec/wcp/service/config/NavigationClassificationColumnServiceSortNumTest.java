/*
 * Checks that the service returns the largest sort number among the columns of a single
 * classification, and 0 when the classification has none. The columns use reserved ids that
 * cleanUp deletes before and after.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * NavigationClassificationColumnMapper.selectMaxSortNum: the largest sort number of one
 * classification's columns.
 */
public class NavigationClassificationColumnServiceSortNumTest extends ContextTestBase {

    /**
     * Ids from BASE to BASE + 999 belong to this test.
     */
    private static final long BASE = 91_000_011_000L;

    @Autowired
    private NavigationClassificationColumnService navigationClassificationColumnService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_navigation_classification_column where classification_column_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfClassification() {
        // Classification BASE + 1 has sort numbers 3 and 6, so the maximum is 6; the 40 belongs to
        // BASE + 2 and is left out.
        save(BASE + 11, BASE + 1, 3);
        save(BASE + 12, BASE + 1, 6);
        save(BASE + 13, BASE + 2, 40);

        assertEquals(6, navigationClassificationColumnService.selectMaxSortNum(BASE + 1));
        // BASE + 3 has no columns, so the maximum is 0, not null.
        assertEquals(0, navigationClassificationColumnService.selectMaxSortNum(BASE + 3));
    }

    private void save(long id, long classificationId, int sortNum) {
        NavigationClassificationColumn column = new NavigationClassificationColumn();
        column.setClassificationColumnId(id);
        column.setClassificationId(classificationId);
        // The id makes each column name distinct, for example c91000011011.
        column.setColumnName("c" + id);
        column.setSortNum(sortNum);
        navigationClassificationColumnService.save(column);
    }
}
