/*
 * Saves four keyword parameters and checks the largest sort number for one keyword, both across
 * all parents and under each parent, clearing its id block before and after the test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.KeywordParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * KeywordParamMapper: the largest sort number of a keyword's parameters, and of the parameters
 * under one parent (top level: parent 0 or none).
 */
public class KeywordParamServiceSortNumTest extends ContextTestBase {

    private static final long BASE = 91_000_112_000L;
    private static final long KEYWORD_ID = BASE + 1;

    @Autowired
    private KeywordParamService keywordParamService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_keyword_param where param_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfParameters() {
        // Params 11 (parent 0, sort 2) and 12 (no parent, sort 6) are top level, 13 (sort 15) sits
        // under 11, and 14 (sort 30) belongs to another keyword.
        saveParam(BASE + 11, KEYWORD_ID, 0L, 2);
        saveParam(BASE + 12, KEYWORD_ID, null, 6);
        saveParam(BASE + 13, KEYWORD_ID, BASE + 11, 15);
        saveParam(BASE + 14, BASE + 2, 0L, 30);

        // The result is 15 across all parents; the 30 belongs to another keyword and is not
        // counted.
        assertEquals(15, keywordParamService.selectMaxSortNum(KEYWORD_ID));
        // Parent 0 and a null parent both count as top level, so the max is 6 from param 12, not
        // 2.
        assertEquals(6, keywordParamService.selectMultiMaxSortNum(0L, KEYWORD_ID));
        assertEquals(15, keywordParamService.selectMultiMaxSortNum(BASE + 11, KEYWORD_ID));
        // Param 12 has no children, and the result is 0.
        assertEquals(0, keywordParamService.selectMultiMaxSortNum(BASE + 12, KEYWORD_ID));
    }

    private void saveParam(long id, long keywordId, Long parentId, int sortNum) {
        KeywordParam param = new KeywordParam();
        param.setParamId(id);
        param.setKeywordId(keywordId);
        param.setParentId(parentId);
        param.setParamName("p" + id);
        param.setSortNum(sortNum);
        keywordParamService.save(param);
    }
}
