/*
 * Checks that the report service's largest-sort-number lookup covers only the reports of the
 * module asked for, and gives 0 for a module without reports. Rows are saved with fixed ids and
 * removed by a range delete before and after each test.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.Report;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * ReportMapper.selectMaxSortNum: the largest sort number of a module's reports.
 */
public class ReportServiceSortNumTest extends ContextTestBase {

    private static final long BASE = 91_000_013_000L;

    @Autowired
    private ReportService reportService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from cnf_report where report_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfModule() {
        // Module BASE + 1 gets sort numbers 3 and 11, so the expected maximum is 11. The 50 saved
        // under module BASE + 2 is larger and must not appear in that result.
        save(BASE + 11, BASE + 1, 3);
        save(BASE + 12, BASE + 1, 11);
        save(BASE + 13, BASE + 2, 50);

        assertEquals(11, reportService.selectMaxSortNum(BASE + 1));
        // No report is saved for module BASE + 3.
        assertEquals(0, reportService.selectMaxSortNum(BASE + 3));
    }

    private void save(long id, long moduleId, int sortNum) {
        Report report = new Report();
        report.setReportId(id);
        report.setModuleId(moduleId);
        report.setReportName("mapper-test " + id);
        report.setSortNum(sortNum);
        reportService.save(report);
    }
}
