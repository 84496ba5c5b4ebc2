/*
 * Tests common opinions with the two logged-in users of FlowTestBase, secondCookies and
 * adminCookies. save posts a JSON body built by joining strings and returns the new id. opinions
 * maps getList's array to its opinion texts, with showDefault choosing whether fixed entries are
 * added. The test checks the order and the single default, the deal page's longer list, and that
 * each user sees and deletes only their own rows.
 */
package com.selvetec.wcp.web.controller.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.web.controller.general.FlowTestBase;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;

import org.junit.Test;

/** Each user's own common opinions, one of them the default; the deal page's list adds the fixed ones. */
public class FlowCommonOpinionControllerTest extends FlowTestBase {

    private List<String> opinions(Cookie[] c, String showDefault) throws Exception {
        return JSONArray.parseArray(postFormText(c, "/management/flowCommonOpinion/getList", "showDefault", showDefault))
                .stream().map(o -> ((JSONObject) o).getString("opinion")).collect(Collectors.toList());
    }

    private String save(Cookie[] c, String opinion, int isDefault) throws Exception {
        // The opinion is placed into the JSON text as it is, so it must hold no quote or
        // backslash.
        return postJson(c, "/management/flowCommonOpinion/save", "{\"opinion\":\"" + opinion + "\",\"isDefault\":" + isDefault + "}")
                .getJSONObject("result").getString("id");
    }

    @Test
    public void opinionsAreEachUsersOwn() throws Exception {
        mvc.perform(get("/management/flowCommonOpinion").cookie(secondCookies)).andExpect(view().name("management/flowCommonOpinion/index"));
        String first = save(secondCookies, "已阅，同意", 1);
        save(secondCookies, "请补充材料", 1);
        // the later default replaces the earlier one and comes first
        JSONArray mine = JSONArray.parseArray(postFormText(secondCookies, "/management/flowCommonOpinion/getList"));
        assertEquals(2, mine.size());
        assertEquals("请补充材料", mine.getJSONObject(0).getString("opinion"));
        assertEquals(0, mine.getJSONObject(1).getIntValue("isDefault"));
        // With showDefault=1, the user's two opinions are followed by fixed entries to make five,
        // the fifth being the "more" entry.
        assertEquals(5, opinions(secondCookies, "1").size());
        assertEquals("更多 >>", opinions(secondCookies, "1").get(4));
        // With showDefault=0 the administrator gets only their own list, which must not hold the
        // second user's opinion.
        assertTrue(opinions(adminCookies, "0").stream().noneMatch(o -> o.equals("请补充材料")));

        // another user cannot delete it
        postFormText(adminCookies, "/management/flowCommonOpinion/delete", "id", first);
        // The administrator's delete of the other user's id left both rows.
        assertEquals(2, opinions(secondCookies, "0").size());
        postFormText(secondCookies, "/management/flowCommonOpinion/delete", "id", first);
        // The owner's delete removes that one row, leaving one.
        assertEquals(1, opinions(secondCookies, "0").size());
    }
}
