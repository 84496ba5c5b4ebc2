/*
 * Feeds FormParseHandler.parseForm a Form holding designed HTML, a FormColumn per field, a key id,
 * record values and optionally a flow UserTask with field rights, then inspects the returned HTML
 * with Jsoup. With a UserTask, each field's rights decide read-only, required and hidden, even
 * where the column settings say otherwise. Without one, only the column settings apply. Other
 * cases check that a number keeps the decimals of its output format, and that a SQL data source
 * with a ${} placeholder accepts a record value containing an apostrophe.
 */
package com.selvetec.wcp.engine.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;

/** FormParseHandler fills a designed form with a record's values and applies the flow node's field rights. */
public class FormParseHandlerTest extends ContextTestBase {

    /**
     * Each field sits in its own p, which the hidden and not-hidden checks rely on when they look
     * at the input's parent.
     */
    private static final String DESIGN = "<p>Title <input id=\"title\" name=\"title\" type=\"text\"/></p>"
            + "<p>Status <select name=\"status\"><option value=\"1\" text=\"Draft\">Draft</option>"
            + "<option value=\"2\" text=\"Published\">Published</option></select></p>"
            + "<p>Published at <input id=\"publish_time\" name=\"publish_time\" type=\"text\"/></p>";

    @Test
    public void fillsValuesAndAppliesFieldRights() {
        Map<String, Object> formData = new HashMap<>();
        formData.put("title", "Hello");
        formData.put("status", "2");
        formData.put("publish_time", "2024-05-06 10:20:30");

        UserTask userTask = new UserTask();
        userTask.setFormFieldRightId(10L);
        // title is read-only, status is editable and required, and publish_time is editable but
        // hidden, although every column allows editing, requires nothing and hides nothing.
        userTask.setFlowFieldsRightItem(Arrays.asList(
                right("title", false, false, false),
                right("status", true, true, false),
                right("publish_time", true, false, true)));

        Document html = Jsoup.parse(FormParseHandler.parseForm(form(), columns(), 5L, formData, null, null, userTask));

        Element title = html.getElementById("title");
        assertEquals("Hello", title.attr("value"));
        // The parser adds the easyui-textbox class, and read-only shows both as an attribute and
        // inside data-options.
        assertTrue(title.hasClass("easyui-textbox"));
        assertTrue(title.hasAttr("readonly"));
        assertTrue(title.attr("data-options").contains("readonly:true"));

        Element status = html.selectFirst("select[name=status]");
        assertEquals("2", status.selectFirst("option[selected]").attr("value"));
        // The output has one option more than the two in the design.
        assertEquals(3, status.select("option").size());
        assertTrue(status.attr("data-options").contains("required:true"));
        // The right's required:true takes the place of the column's setting; no required:false
        // entry is left beside it.
        assertFalse(status.attr("data-options").contains("required:false"));

        Element publishTime = html.getElementById("publish_time");
        assertEquals("2024-05-06 10:20:30", publishTime.attr("value"));
        assertTrue(publishTime.hasClass("easyui-datetimebox"));
        // For a hidden field, the element directly around the input gets display:none.
        assertEquals("display:none", publishTime.parent().attr("style"));
    }

    @Test
    public void withoutFlowTheColumnSettingsStand() {
        Document html = Jsoup.parse(FormParseHandler.parseForm(form(), columns(), 0L, new HashMap<>(), null, null, null));

        Element title = html.getElementById("title");
        assertEquals("", title.attr("value"));
        assertFalse(title.hasAttr("readonly"));
        assertEquals(0, html.select("select[name=status] option[selected]").size());
        // Without rights, the input is still directly inside its designed p, so nothing has
        // wrapped it.
        assertEquals("p", html.getElementById("publish_time").parent().tagName());
    }

    @Test
    public void numberKeepsTheDecimalsOfItsOutputFormat() {
        Form form = form();
        form.setFormContentHtml("<p>Amount <input id=\"amount\" name=\"amount\" type=\"text\"/></p>");
        FormColumn amount = column("amount", "text");
        amount.setDataType(2);
        // Data type 2 with output format F4: the value 12.3456 must come back with its four
        // decimals unchanged.
        amount.setOutputFormat("F4");
        Map<String, Object> formData = new HashMap<>();
        formData.put("amount", "12.3456");

        Document html = Jsoup.parse(FormParseHandler.parseForm(form, Arrays.asList(amount), 5L, formData, null, null, null));

        assertEquals("12.3456", html.getElementById("amount").attr("value"));
    }

    @Test
    public void sqlOptionsTakeARecordValueWithAQuote() {
        Form form = form();
        form.setFormContentHtml("<p><select name=\"owner\"></select></p><p><span name=\"span_kind\"></span></p>");
        FormColumn owner = column("owner", "select");
        owner.setEnableMultiselect(0);
        owner.setSaveSelectType(0);
        FormColumn kind = column("kind", "radios");
        for (FormColumn column : Arrays.asList(owner, kind)) {
            column.setDataSourceType(2);
            // Both columns use data source type 2 with the same query. The ${title} value contains
            // an apostrophe, and it must still come out as the option text for the select, while
            // the radios column gives one input with value v.
            column.setDataSourceSql("select '${title}' as keyName, 'v' as keyValue");
        }
        Map<String, Object> formData = new HashMap<>();
        formData.put("title", "O'Brien");

        Document html = Jsoup.parse(FormParseHandler.parseForm(form, Arrays.asList(owner, kind), 5L, formData, null, null, null));

        assertEquals("O'Brien", html.selectFirst("select[name=owner] option[value=v]").text());
        assertEquals(1, html.select("input[name=kind][value=v]").size());
    }

    private static Form form() {
        Form form = new Form();
        form.setFormId(1L);
        form.setFormContentHtml(DESIGN);
        form.setEnableKeepColumnData(false);
        return form;
    }

    private static List<FormColumn> columns() {
        List<FormColumn> columns = new ArrayList<>();
        FormColumn title = column("title", "text");
        title.setDataType(0);
        title.setAlignType("left");
        columns.add(title);
        FormColumn status = column("status", "select");
        status.setEnableMultiselect(0);
        status.setSaveSelectType(0);
        columns.add(status);
        FormColumn publishTime = column("publish_time", "datetime");
        publishTime.setDateType("yyyy-MM-dd hh:mm:ss");
        columns.add(publishTime);
        return columns;
    }

    /**
     * Defaults: data source 0, editable, not required, not hidden, saved to the database.
     */
    private static FormColumn column(String name, String controlType) {
        FormColumn column = new FormColumn();
        column.setColumnName(name);
        column.setDisplayName(name);
        column.setControlType(controlType);
        column.setDataSourceType(0);
        column.setEnableEditable(1);
        column.setEnableRequired(0);
        column.setEnableHidden(0);
        column.setEnableSaveDatabase(1);
        column.setControlWidth("200");
        return column;
    }

    private static FlowFieldsRightItem right(String fieldName, boolean edit, boolean required, boolean hidden) {
        FlowFieldsRightItem item = new FlowFieldsRightItem();
        item.setFieldName(fieldName);
        // Every item is marked as having rights set, so its edit, required and hidden flags are
        // the ones under test.
        item.setEnableSetRight(true);
        item.setFieldEdit(edit);
        item.setFieldRequired(required);
        item.setFieldHidden(hidden);
        return item;
    }
}
