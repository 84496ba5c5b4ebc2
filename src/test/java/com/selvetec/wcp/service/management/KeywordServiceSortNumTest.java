/*
 * Saves three keywords of two types and checks the largest sort number per type, clearing its id
 * block before and after the test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Keyword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * KeywordMapper.selectMaxSortNum: the largest sort number of a keyword type.
 */
public class KeywordServiceSortNumTest extends ContextTestBase {

    private static final long BASE = 91_000_105_000L;
    private static final long KEYWORD_ID = BASE + 1;

    @Autowired
    private KeywordService keywordService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_keyword where keyword_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfKeywordType() {
        saveKeyword(KEYWORD_ID, "mt_type_a", 4);
        saveKeyword(BASE + 2, "mt_type_a", 9);
        saveKeyword(BASE + 3, "mt_type_b", 20);

        // Type a holds 4 and 9, so the result is 9; the 20 of type b is not counted.
        assertEquals(9, keywordService.selectMaxSortNum("mt_type_a"));
        // A type with no keywords yields 0.
        assertEquals(0, keywordService.selectMaxSortNum("mt_type_c"));
    }

    private void saveKeyword(long id, String type, int sortNum) {
        Keyword keyword = new Keyword();
        keyword.setKeywordId(id);
        keyword.setKeywordName("mt keyword " + id);
        keyword.setKeywordType(type);
        keyword.setSortNum(sortNum);
        keywordService.save(keyword);
    }
}
