/*
 * Takes one synonym entry through adding, listing, the edit form, updating, a sorted listing and
 * deleting, as the administrator. words is made unique with nanoTime so that searchText matches
 * only this test's rows, and list posts the paging form for page 1 with 10 rows. The JSON bodies
 * are joined strings, and an update is a save that carries the id.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.Cookie;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.FulltextSynonym;

/** A synonym entry added, found, edited and deleted. */
public class FulltextSynonymControllerTest extends ContextTestBase {

    private Cookie[] c;

    private JSONObject list(String text) throws Exception {
        return postForm(c, "/management/fulltextSynonym/getFulltextSynonymList", "page", "1", "rows", "10", "searchText", text);
    }

    @Test
    public void synonymAddedEditedAndDeleted() throws Exception {
        // The cookies are set inside the test rather than in a @Before, so list() may only be
        // called after this line.
        c = loginAdmin();
        mvc.perform(get("/management/fulltextSynonym").cookie(c)).andExpect(view().name("management/fulltextSynonym/index"));
        String words = "词" + System.nanoTime();
        JSONObject saved = postJson(c, "/management/fulltextSynonym/saveFulltextSynonym", "{\"words\":\"" + words + "\",\"synonyms\":\"甲,乙\"}");
        String id = saved.getJSONObject("result").getString("id");
        // The list shows the creator's true name, which for the administrator's login is the
        // seeded one.
        assertEquals("系统管理员", list(words).getJSONArray("rows").getJSONObject(0).getString("createUserName"));

        FulltextSynonym shown = (FulltextSynonym) mvc.perform(get("/management/fulltextSynonym/editFulltextSynonym").cookie(c)
                .param("fulltextSynonymId", id)).andExpect(view().name("management/fulltextSynonym/editFulltextSynonym"))
                .andReturn().getModelAndView().getModel().get("fulltextSynonym");
        assertEquals("甲,乙", shown.getSynonyms());
        postJson(c, "/management/fulltextSynonym/saveFulltextSynonym", "{\"id\":\"" + id + "\",\"words\":\"" + words + "\",\"synonyms\":\"甲,乙,丙\"}");
        // Searching by a synonym alone finds the entry, so the search covers the synonyms as well
        // as the words.
        JSONObject found = list("丙");
        assertEquals(words, found.getJSONArray("rows").getJSONObject(0).getString("words"));
        // Still one row for words after the update, so saving with the id changed the row instead
        // of adding one.
        assertEquals(1, list(words).getIntValue("total"));

        String later = words + "z";
        String laterId = postJson(c, "/management/fulltextSynonym/saveFulltextSynonym", "{\"words\":\"" + later + "\",\"synonyms\":\"丁\"}")
                .getJSONObject("result").getString("id");
        // Both words and words + "z" match the search; sorted by words descending, the longer one
        // comes first.
        JSONObject sorted = postForm(c, "/management/fulltextSynonym/getFulltextSynonymList", "page", "1", "rows", "10",
                "searchText", words, "sort", "words", "order", "desc");
        assertEquals(later, sorted.getJSONArray("rows").getJSONObject(0).getString("words"));
        // The second entry is removed here so that the final total for words can reach 0.
        postJson(c, "/management/fulltextSynonym/deleteFulltextSynonym", "[\"" + laterId + "\"]");

        // Deletion takes a JSON array of ids.
        assertEquals(Boolean.TRUE, postJson(c, "/management/fulltextSynonym/deleteFulltextSynonym", "[\"" + id + "\"]").getBoolean("success"));
        assertEquals(0, list(words).getIntValue("total"));
    }
}
