/*
 * Checks that the service returns the largest current serial for a single coding id, and 0 for a
 * coding with no serials. Rows use fixed ids in a reserved range, which cleanUp deletes both
 * before and after each test.
 */
package com.selvetec.wcp.service.config;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.CodingSn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * CodingSnMapper.selectMaxSn through CodingSnService: the largest serial of one coding.
 */
public class CodingSnServiceMaxSnTest extends ContextTestBase {

    /**
     * Ids from BASE to BASE + 999 belong to this test; cleanUp removes that range and nothing
     * else.
     */
    private static final long BASE = 91_000_001_000L;

    @Autowired
    private CodingSnService codingSnService;

    @Before
    @After
    public void cleanUp() {
        // Runs both before and after the test, so rows left by a run that stopped midway cannot
        // skew the maximum.
        jdbcTemplate.update("delete from cnf_coding_sn where coding_sn_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSnOfOneCoding() {
        // Coding BASE + 100 has serials 5 and 12 under two formats; the 40 belongs to BASE + 101
        // and must not count, so the expected value is 12.
        save(BASE + 1, BASE + 100, "A-[####]", 5);
        save(BASE + 2, BASE + 100, "B-[####]", 12);
        save(BASE + 3, BASE + 101, "A-[####]", 40);

        assertEquals(12, codingSnService.selectMaxSn(BASE + 100));
        // a coding without serials starts from 0
        assertEquals(0, codingSnService.selectMaxSn(BASE + 102));
    }

    private void save(long id, long codingId, String format, int sn) {
        CodingSn codingSn = new CodingSn();
        codingSn.setCodingSnId(id);
        codingSn.setCodingId(codingId);
        codingSn.setCodingFormat(format);
        codingSn.setCurrentSn(sn);
        codingSnService.save(codingSn);
    }
}
