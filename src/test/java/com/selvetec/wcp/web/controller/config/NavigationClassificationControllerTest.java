/*
 * Drives the navigation classification controller through MockMvc on the module that
 * DesignTestBase sets up. A category classification is saved and bound to the table's category
 * column, and its tree is read first without a condition and then with a Base64 custom condition.
 * Refused conditions are checked by their error messages and by the table's row count afterwards.
 * A plain parent and child classification is then built, given a column, read as a tree and
 * deleted, with the column list checked before and after the delete.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Navigation trees over the module's table, as the list pages read them: an intelligent tree of the
 * table's category values under a custom condition (Base64 of UTF-8, checked by CustomSqlGuard), and a
 * plain tree of classifications.
 */
public class NavigationClassificationControllerTest extends DesignTestBase {

    /**
     * Posts a classification of the module and returns the id the server assigned, which callers
     * pass on as a parentId or classificationId; a parentId of "0" puts the node at the root.
     */
    private String saveClassification(String name, String type, String parentId) throws Exception {
        Map<String, Object> classification = new HashMap<>();
        classification.put("moduleId", module.getModuleId());
        classification.put("parentId", parentId);
        classification.put("classificationName", name);
        classification.put("classificationType", type);
        classification.put("intelligenceType", "0");
        classification.put("sortNum", 1);
        return ok(postJson("/config/navigationClassification/saveNavigationClassification", classification))
                .getJSONObject("result").getString("classificationId");
    }

    /** The tree by category values, optionally under a custom condition sent as the list pages send it. */
    private Object categoryTree(String customSql) throws Exception {
        // Type "1", with the category column registered on the next lines, is what makes the tree
        // list the column's values under this node.
        String id = saveClassification("按类别", "1", "0");
        Map<String, Object> column = new HashMap<>();
        column.put("columnName", "category");
        column.put("displayName", "类别");
        ok(postJson("/config/classificationColumn/saveIntelligenceColumn?classificationId=" + id, Arrays.asList(column)));
        // A null condition is sent as an empty parameter, which reads as no condition at all: both
        // values A and B come back.
        return call(post("/config/navigationClassification/listClassificationByTree").param("moduleId", module.getModuleId().toString())
                .param("customSql", customSql == null ? "" : customSql));
    }

    /**
     * The list pages send the condition as Base64 of its UTF-8 bytes; a condition sent as raw text
     * is refused as badly encoded (see refusedCustomConditions).
     */
    private static String base64(String condition) {
        return Base64.getEncoder().encodeToString(condition.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins the text of each node with commas, so a tree's children compare as one string such as
     * "A,B"; an empty array gives an empty string.
     */
    private static String texts(JSONArray nodes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < nodes.size(); i++) {
            s.append(i > 0 ? "," : "").append(nodes.getJSONObject(i).getString("text"));
        }
        return s.toString();
    }

    @Test
    public void intelligentTreeUnderACustomCondition() throws Exception {
        // The index view receives the module id back as a model attribute.
        mvc.perform(get("/config/navigationClassification").param("moduleId", module.getModuleId().toString()).cookie(c))
                .andExpect(view().name("config/navigationClassification/navigationClassificationIndex"))
                .andExpect(model().attribute("moduleId", module.getModuleId()));
        // Without a condition the single root node is the classification, and its children are the
        // category values A then B.
        JSONArray all = (JSONArray) categoryTree(null);
        assertEquals("按类别", all.getJSONObject(0).getString("text"));
        assertEquals("A,B", texts(all.getJSONObject(0).getJSONArray("children")));

        // Both clauses must hold, and only rows with category B pass, so only the B node remains.
        JSONArray tree = (JSONArray) call(post("/config/navigationClassification/listClassificationByTree")
                .param("moduleId", module.getModuleId().toString()).param("customSql", base64("title <> '标题' and category = 'B'")));
        assertEquals("B", texts(tree.getJSONObject(0).getJSONArray("children")));
    }

    @Test
    public void refusedCustomConditions() throws Exception {
        // Only the classification and its column are needed here; the tree this returns is not
        // checked.
        categoryTree(null);
        String moduleId = module.getModuleId().toString();
        // The semicolon is refused before anything runs; had the delete behind it run, the table
        // would be empty, which the count below rules out.
        assertEquals("自定义条件中不允许出现分号", error(call(post("/config/navigationClassification/listClassificationByTree")
                .param("moduleId", moduleId).param("customSql", base64("1=1; delete from " + businessTable.getTableName())))));
        // Each parenthesis appears once, yet the condition is refused: a closing one before its
        // opening one counts as unmatched, so the check follows their order and not only their
        // numbers.
        assertEquals("自定义条件的括号不匹配", error(call(post("/config/navigationClassification/listClassificationByTree")
                .param("moduleId", moduleId).param("customSql", base64("1=1) or (1=1")))));
        // A condition sent as plain text instead of Base64 fails at decoding.
        assertEquals("自定义条件的编码无效", error(call(post("/config/navigationClassification/listClassificationByTree")
                .param("moduleId", moduleId).param("customSql", "category = 'A'"))));
        // The table still holds three rows, so none of the refused conditions changed data.
        assertEquals(3, jdbcTemplate.queryForObject("select count(*) from " + businessTable.getTableName(), Integer.class).intValue());
    }

    /** A plain tree: a child takes its parent's type, and deleting the parent takes the child and their columns. */
    @Test
    public void plainTreeWithChildThenDeleted() throws Exception {
        // Type "0" at the root makes a plain classification whose children are saved by hand.
        String parent = saveClassification("手工", "0", "0");
        String child = saveClassification("甲类", "1", parent);
        // The child was saved with type "1" but reads back "0": it takes its parent's type.
        assertEquals("0", ((JSONObject) call(get("/config/navigationClassification/getByidClassification").param("classificationId", child)))
                .getString("classificationType"));
        Map<String, Object> column = new HashMap<>();
        column.put("columnName", "category");
        column.put("displayName", "类别");
        column.put("selectCondition", "=");
        column.put("defaultValue", "A");
        // A plain column carries its own comparison and default value, unlike the intelligence
        // column in categoryTree.
        ok(postJson("/config/classificationColumn/saveClassificatnColumn?classificationId=" + child, Arrays.asList(column)));
        JSONObject columns = (JSONObject) call(post("/config/classificationColumn/getClassificationColumnPageList")
                .param("classificationId", child).param("page", "1").param("rows", "10"));
        assertEquals(1, columns.getIntValue("total"));
        // A default value of 300 characters is refused; the save answers with success false rather
        // than throwing.
        column.put("defaultValue", String.join("", Collections.nCopies(300, "A")));
        assertEquals(Boolean.FALSE, ((JSONObject) postJson("/config/classificationColumn/saveClassificatnColumn?classificationId=" + child,
                Arrays.asList(column))).getBoolean("success"));
        // The column count is still one, so the refused save neither added a row nor replaced the
        // first.
        assertEquals(1, ((JSONObject) call(post("/config/classificationColumn/getClassificationColumnPageList")
                .param("classificationId", child).param("page", "1").param("rows", "10"))).getIntValue("total"));
        // The edit page opens for the id taken from the first row of the column page.
        mvc.perform(get("/config/classificationColumn/editClassificationColumn").cookie(c)
                .param("classificationColumnId", columns.getJSONArray("rows").getJSONObject(0).getString("classificationColumnId")))
                .andExpect(view().name("config/navigationClassification/editClassificationColumn"));

        // Called without customSql at all, unlike categoryTree, which always sends the parameter.
        JSONArray tree = (JSONArray) call(post("/config/navigationClassification/listClassificationByTree").param("moduleId", module.getModuleId().toString()));
        assertEquals("手工", tree.getJSONObject(0).getString("text"));
        assertEquals("甲类", texts(tree.getJSONObject(0).getJSONArray("children")));

        // The delete takes the bare id as the JSON body, not a list.
        ok(call(post("/config/navigationClassification/deleteNavigationClassificatn").contentType(MediaType.APPLICATION_JSON).content(parent)));
        // The tree is empty, so the child went with its parent.
        assertEquals(0, ((JSONArray) call(post("/config/navigationClassification/listClassificationByTree")
                .param("moduleId", module.getModuleId().toString()))).size());
        // The child's column went too.
        assertEquals(0, ((JSONObject) call(post("/config/classificationColumn/getClassificationColumnPageList")
                .param("classificationId", child).param("page", "1").param("rows", "10"))).getIntValue("total"));
    }
}
