/*
 * Drives the import-template handlers through MockMvc as the admin: saving a template with its
 * columns, editing it with kept and removed columns, copying it, adding its single file rule, and
 * opening the linked-data dialog. logIn gives each test fresh cookies and a name built from
 * System.nanoTime(). cleanUp deletes every template whose name starts with that name, together
 * with their file rules and columns, so a copy named with a suffix is removed as well. The column
 * helper builds the column JSON, and columns reads the columns back in the form the list handler
 * returns them.
 */
package com.selvetec.wcp.web.controller.config;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import javax.servlet.http.Cookie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.ImportTemplate;

/** Import templates with their columns, and the one file rule a template may have. */
public class ImprotTemplateContorllerTest extends ContextTestBase {

    /**
     * Set anew before each test by logIn, together with name.
     */
    private Cookie[] c;
    private String name;

    @Before
    public void logIn() throws Exception {
        c = loginAdmin();
        name = "导入模板" + System.nanoTime();
    }

    @After
    public void cleanUp() {
        String ids = "select import_template_id from cnf_import_template where import_template_name like ?";
        // File rules and columns go before their templates, because both child deletes find their
        // template ids through a subquery on cnf_import_template.
        jdbcTemplate.update("delete from cnf_import_template_file_rule where import_template_id in (" + ids + ")", name + "%");
        jdbcTemplate.update("delete from cnf_import_column where import_template_id in (" + ids + ")", name + "%");
        jdbcTemplate.update("delete from cnf_import_template where import_template_name like ?", name + "%");
    }

    /**
     * id is empty for a new column or an existing importColumnId when updating one. notNull is the
     * flag in word form. Every column maps to Excel column A, shows its own name as display name,
     * and carries fixed values for the other flags.
     */
    private static String column(String id, String columnName, String notNull) {
        return "{\"importColumnId\":\"" + id + "\",\"columnName\":\"" + columnName + "\",\"displayName\":\"" + columnName
                + "\",\"excelColunm\":\"A\",\"enableNotNull\":\"" + notNull + "\",\"enableUnique\":\"否\",\"enableDefaultColumn\":\"否\","
                + "\"linkedData\":\"关联参数\",\"enableCoding\":\"否\",\"sortNum\":\"1\"}";
    }

    private JSONArray columns(String templateId) throws Exception {
        // The answer is a bare JSON array rather than the success/result wrapper, so it is parsed
        // as an array directly.
        return JSONArray.parseArray(postFormText(c, "/config/importTemplate/selectImportColumnList", "importTemplateId", templateId));
    }

    @Test
    public void aTemplateIsSavedWithItsColumnsAndEdited() throws Exception {
        mvc.perform(get("/config/importTemplate").cookie(c)).andExpect(view().name("config/importTemplate/importTemplateList"));
        // A new template: it has no importTemplateId, both columns have empty ids, and
        // deleteFields is empty.
        JSONObject saved = postJson(c, "/config/importTemplate/saveImportTemplate",
                "{\"importTemplate\":{\"importTemplateName\":\"" + name + "\",\"tableName\":\"t_import\",\"importType\":\"0\"},"
                        + "\"columnList\":[" + column("", "code", "是") + "," + column("", "title", "否") + "],\"deleteFields\":[]}");
        String templateId = saved.getJSONObject("result").getString("importTemplateId");
        mvc.perform(get("/config/importTemplate/editImportTemplate").cookie(c).param("importTemplateId", templateId))
                .andExpect(model().attributeExists("importTemplate"));

        // stored as 1/0 and the link type's code, shown again in words
        assertEquals("1", jdbcTemplate.queryForObject("select enable_not_null from cnf_import_column where import_template_id = ? and column_name = 'code'",
                String.class, Long.valueOf(templateId)));
        JSONArray list = columns(templateId);
        assertEquals(2, list.size());
        // The list order is not relied on; the code column is picked by its name.
        JSONObject code = list.getJSONObject(0).getString("columnName").equals("code") ? list.getJSONObject(0) : list.getJSONObject(1);
        assertEquals("是", code.getString("enableNotNull"));
        assertEquals("关联参数", code.getString("linkedData"));

        // the edit page sends the kept columns and the removed ones
        String titleId = code == list.getJSONObject(0) ? list.getJSONObject(1).getString("importColumnId") : list.getJSONObject(0).getString("importColumnId");
        // Sending importTemplateId updates the template. code keeps its id with the flag turned to
        // 否, and title is removed by id. One column is left, whose flag reads back as 否.
        postJsonText(c, "/config/importTemplate/saveImportTemplate", "{\"importTemplate\":{\"importTemplateId\":\"" + templateId
                + "\",\"importTemplateName\":\"" + name + "\",\"tableName\":\"t_import\"},\"columnList\":["
                + column(code.getString("importColumnId"), "code", "否") + "],\"deleteFields\":[\"" + titleId + "\"]}");
        list = columns(templateId);
        assertEquals(1, list.size());
        assertEquals("否", list.getJSONObject(0).getString("enableNotNull"));
    }

    @Test
    public void aCopyLeavesTheOriginalAsItWas() throws Exception {
        String templateId = postJson(c, "/config/importTemplate/saveImportTemplate",
                "{\"importTemplate\":{\"importTemplateName\":\"" + name + "\"},\"columnList\":[" + column("", "code", "是") + "],\"deleteFields\":[]}")
                .getJSONObject("result").getString("importTemplateId");
        // The edit page and the column list are requested before the copy. A second listing then
        // checks that the flag still reads 是.
        mvc.perform(get("/config/importTemplate/editImportTemplate").cookie(c).param("importTemplateId", templateId));
        columns(templateId);
        assertEquals("是", columns(templateId).getJSONObject(0).getString("enableNotNull"));

        // The copy's name is this test's name plus a suffix, so cleanUp's prefix match removes it
        // too.
        postJsonText(c, "/config/importTemplate/copyImportTemplate", "{\"importTemplateId\":\"" + templateId + "\",\"importTemplateName\":\"" + name + "副本\"}");
        // After the copy, the edit page for the original id must still give back the original name
        // and id, and its column must still point at the original template id.
        ImportTemplate original = (ImportTemplate) mvc.perform(get("/config/importTemplate/editImportTemplate").cookie(c).param("importTemplateId", templateId))
                .andReturn().getModelAndView().getModel().get("importTemplate");
        assertEquals(name, original.getImportTemplateName());
        assertEquals(Long.valueOf(templateId), original.getImportTemplateId());
        assertEquals(templateId, columns(templateId).getJSONObject(0).getString("importTemplateId"));
        // The original has one not-null column, so a count of two under the name prefix means the
        // copy holds its own column, still stored as 1.
        assertEquals(Integer.valueOf(2), jdbcTemplate.queryForObject("select count(*) from cnf_import_column where enable_not_null = '1' and import_template_id in "
                + "(select import_template_id from cnf_import_template where import_template_name like ?)", Integer.class, name + "%"));
    }

    @Test
    public void aTemplateHasOneFileRule() throws Exception {
        String templateId = postJson(c, "/config/importTemplate/saveImportTemplate",
                "{\"importTemplate\":{\"importTemplateName\":\"" + name + "\"},\"columnList\":[" + column("", "code", "是") + "],\"deleteFields\":[]}")
                .getJSONObject("result").getString("importTemplateId");
        // The same rule body, with ruleType 1, is posted twice for this template.
        String rule = "{\"importTemplateId\":\"" + templateId + "\",\"ruleName\":\"按编号\",\"ruleType\":1}";
        assertEquals(Boolean.TRUE, postJson(c, "/config/importTemplate/saveRule", rule).getBoolean("success"));
        // The second save for the template is refused with the rule-already-exists message, and
        // the listing below confirms that only one rule is stored.
        JSONObject second = postJson(c, "/config/importTemplate/saveRule", rule);
        assertEquals("已经存在一个规则了，请直接编辑规则！", error(second));

        // importTemplateId travels in the query string and the body is an empty object. The answer
        // is a bare array.
        JSONArray rules = JSONArray.parseArray(postJsonText(c, "/config/importTemplate/ruleConfigList?importTemplateId=" + templateId, "{}"));
        assertEquals(1, rules.size());
        mvc.perform(get("/config/importTemplate/editRule").cookie(c).param("importTemplateId", templateId)
                .param("ruleId", rules.getJSONObject(0).getString("ruleId")))
                .andExpect(view().name("config/importTemplate/ruleConfigEdit")).andExpect(model().attribute("importTemplateName", name));
    }

    @Test
    public void theLinkDialogByItsType() throws Exception {
        // linkedType is split at the bar. With type 1 the parameter dialog opens and linked2 is
        // the second part, b. With type 2 the table dialog opens and linked3 is the third part, c.
        mvc.perform(get("/config/importTemplate/linkedData").cookie(c).param("type", "1").param("tableName", "t").param("linkedType", "a|b"))
                .andExpect(view().name("config/importTemplate/linkedParam")).andExpect(model().attribute("linked2", "b"));
        mvc.perform(get("/config/importTemplate/linkedData").cookie(c).param("type", "2").param("linkedType", "a|b|c"))
                .andExpect(view().name("config/importTemplate/linkedTable")).andExpect(model().attribute("linked3", "c"));
    }
}
