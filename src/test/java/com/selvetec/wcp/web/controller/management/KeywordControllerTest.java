/*
 * Tests keywords and their items as the administrator. saveKeyword names each keyword with the
 * prefix plus its type, "0" for a plain list and "1" for a multi-level one. saveParam saves an
 * item under a parent id, where "0" means the top level. Both return the new id as a string. The
 * first test checks the next sort number the edit form offers, the listing and the deletes; the
 * second builds a three-level tree, reads it back and deletes from the top. cleanUp removes items
 * before keywords, finding them through the keyword name prefix.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.data.entity.management.KeywordParam;

/** Keywords and their items, plain and multi-level, made and deleted from the keyword pages. */
public class KeywordControllerTest extends AdminTestBase {

    @After
    public void cleanUp() {
        String keywords = "select keyword_id from sys_keyword where keyword_name like ?";
        // The subquery needs the keywords to still exist, so the items are deleted first.
        jdbcTemplate.update("delete from sys_keyword_param where keyword_id in (" + keywords + ")", prefix + "%");
        jdbcTemplate.update("delete from sys_keyword where keyword_name like ?", prefix + "%");
    }

    @Test
    public void keywordsAndTheirItemsAreMadeAndDeleted() throws Exception {
        mvc.perform(get("/management/keyword").cookie(admin)).andExpect(view().name("management/keyword/keywordList"));
        // Type "0" makes the plain keyword, named prefix + "0".
        String keywordId = saveKeyword("0");
        mvc.perform(get("/management/keywordParam").param("keywordId", keywordId).cookie(admin))
                .andExpect(view().name("management/keyword/paramList")).andExpect(model().attribute("keywordId", Long.valueOf(keywordId)));

        saveParam(keywordId, "0", "男", "1", 1);
        // Opening the edit form without a paramId gives a new item carrying the sort number it
        // offers.
        KeywordParam next = (KeywordParam) mvc.perform(get("/management/keywordParam/editParam").param("keywordId", keywordId).cookie(admin))
                .andExpect(view().name("management/keyword/editParam")).andReturn().getModelAndView().getModel().get("keywrodParam");
        // With one item at sortNum 1, the form offers 2, the largest plus one.
        assertEquals("after the largest sort number", Integer.valueOf(2), next.getSortNum());
        String second = saveParam(keywordId, "0", "女", "2", next.getSortNum());

        JSONObject list = postForm("/management/keywordParam/getParamList", "keywordId", keywordId, "page", "1", "rows", "10");
        assertEquals(2, list.getIntValue("total"));
        // The later item, with sortNum 2, is listed first.
        assertEquals("女", list.getJSONArray("rows").getJSONObject(0).getString("paramName"));
        assertTrue(postJson("/management/keywordParam/deleteParam", Arrays.asList(second)).getBooleanValue("success"));
        assertEquals(1, postForm("/management/keywordParam/getParamList", "keywordId", keywordId, "page", "1", "rows", "10").getIntValue("total"));

        // Deleting the keyword takes an id list and also removes its remaining item.
        assertTrue(postJson("/management/keyword/deleteKeyword", Arrays.asList(keywordId)).getBooleanValue("success"));
        assertEquals("its items go with it", Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from sys_keyword_param where keyword_id = ?", Integer.class, Long.valueOf(keywordId)));
    }

    @Test
    public void multiLevelItemsAndTheirDeletion() throws Exception {
        mvc.perform(get("/management/keyword/multiKeywordIndex").cookie(admin)).andExpect(view().name("management/keyword/multikeywordList"));
        // Type "1" makes the multi-level keyword.
        String keywordId = saveKeyword("1");
        String province = saveParam(keywordId, "0", "江苏", "JS", 1);
        String city = saveParam(keywordId, province, "南京", "NJ", 1);
        // Each save uses the previous returned id as its parent: province under "0", city under
        // province, district under city.
        saveParam(keywordId, city, "玄武", "XW", 1);

        JSONArray tree = JSON.parseArray(postFormText("/management/keywordParam/listKeywordParamByTree", "keywordId", keywordId));
        // The only root is the province, and its first child is the city, whose value is NJ and
        // whose child is the district.
        JSONObject cityNode = tree.getJSONObject(0).getJSONArray("children").getJSONObject(0);
        assertEquals("NJ", cityNode.getJSONObject("attributes").getString("value"));
        assertEquals("玄武", cityNode.getJSONArray("children").getJSONObject(0).getString("text"));

        // deleteMultiParam takes one id as the bare body; deleting the top item removes everything
        // below it.
        assertTrue(postJson("/management/keywordParam/deleteMultiParam", Long.valueOf(province)).getBooleanValue("success"));
        assertEquals("the items under it go too", Integer.valueOf(0), jdbcTemplate.queryForObject(
                "select count(*) from sys_keyword_param where keyword_id = ?", Integer.class, Long.valueOf(keywordId)));
    }

    private String saveKeyword(String keywordType) throws Exception {
        Map<String, Object> keyword = new HashMap<>();
        keyword.put("keywordName", prefix + keywordType);
        keyword.put("keywordType", keywordType);
        keyword.put("sortNum", 1);
        return postJson("/management/keyword/saveKeyword", keyword).getJSONObject("result").getString("keywordId");
    }

    /**
     * The ids and the value are sent as strings, and sortNum as the number given.
     */
    private String saveParam(String keywordId, String parentId, String name, String value, int sortNum) throws Exception {
        Map<String, Object> param = new HashMap<>();
        param.put("keywordId", keywordId);
        param.put("parentId", parentId);
        param.put("paramName", name);
        param.put("paramValue", value);
        param.put("sortNum", sortNum);
        return postJson("/management/keywordParam/saveParam", param).getJSONObject("result").getString("paramId");
    }
}
