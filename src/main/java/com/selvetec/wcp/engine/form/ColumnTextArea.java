/*
 * Turns a form column's textarea into either a plain textarea for a rich-text editor or an EasyUI
 * multiline textbox, then fills it with the column's value. paseControlHtml runs first. It builds
 * a replacement element, merges the old style, class and data-options into it through
 * StringUtil.addHtmlContent, and swaps it in. parseFormData later finds that replacement by the id
 * paseControlHtml gave it, which is the column name. It chooses the value from form data, the
 * default value or kept data, and either appends it as text with an editor script or sets it as
 * the element's value. Both methods read the document, form, column and data maps held by
 * ColumnBaseControl.
 */
package com.selvetec.wcp.engine.form;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.ExpressionParser;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ColumnTextArea extends ColumnBaseControl {

    /**
     * 构造函数
     *
     * @param form              表单配置对象
     * @param formcolumn        表单字段配置对象
     * @param document          文档对象
     * @param formData          表单数据对象
     * @param keepFormColumnData 表单字段数据保留
     * @param tableColumnList   表字段列表
     */
    public ColumnTextArea(Form form, FormColumn formcolumn, Document document,
                          Map<String, Object> formData, Map<String, Object> keepFormColumnData,
                          List<TableColumn> tableColumnList) {
        // This control takes no user task, so the base class receives null for it.
        super(form, formcolumn, document, formData, keepFormColumnData, tableColumnList, null);
    }

    @Override
    public void paseControlHtml() {
        Document document = this.getDoc();
        Form form = this.getForm();
        FormColumn formColumn = this.getFormColumn();
        List<TableColumn> tableColumnList = this.getTableColumnList();
        Map<String, Object> keepFormColumnData = this.getKeepFormColumnData();

        String columnName = formColumn.getColumnName();
        // The match is by name attribute, and only the first matching textarea is replaced; with
        // no match nothing is changed.
        Elements textAreaElements = document.select("textarea[name=" + columnName + "]");
        if (textAreaElements.size() == 0) {
            return;
        }

        Element textAreaElement = textAreaElements.get(0);
        //原始属性
        String oldStyle = textAreaElement.attr("style");
        String oldClass = textAreaElement.attr("class");
        String oldDataOptions = textAreaElement.attr("data-options");

        String editable = "false";
        String required = "false";
        Element textAreaElementEasyUI = null;

        // Defaults are 120px high and full width; a control width containing % is used as is, and
        // any other non-empty width gets "px" added, so 300 becomes 300px.
        String height = "120";
        String width = "100%";

        // A null width throws before anything is set, leaving both defaults; a null height throws
        // after the width is set, so only the height stays at 120.
        try {
            if (formColumn.getControlWidth().indexOf("%") > -1) {
                width = formColumn.getControlWidth();
            } else if (!"".equals(formColumn.getControlWidth())) {
                width = formColumn.getControlWidth() + "px";
            }
            height = formColumn.getControlHeight().toString();
        } catch (Exception ex) {

        }

        if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData()) {
            // Percentage widths above 84% are cut to "84%" to leave room for the keep checkbox.
            if (width.endsWith("%") && Double.parseDouble(width.substring(0, width.length() - 1).trim()) > 84) {
                width = "84%";
            }

            // Both new nodes are inserted directly after the textarea, so the checkbox, added
            // last, ends up between the textarea and the "保留" label.
            Element spanText = document.createElement("span");
            spanText.html("保留");
            textAreaElement.after(spanText);

            Element keepColumnDataCheckBox = document.createElement("input");
            keepColumnDataCheckBox.attr("id", "keepColumnDataCheck_" + columnName);
            keepColumnDataCheckBox.attr("name", "keepColumnDataCheck_" + columnName);
            keepColumnDataCheckBox.attr("value", "1");
            // The checkbox starts checked only when kept data holds a non-null entry for this
            // column.
            if (keepFormColumnData != null && keepFormColumnData.get(columnName) != null) {
                keepColumnDataCheckBox.attr("checked", "true");
            }
            keepColumnDataCheckBox.attr("class", "easyui-checkbox");
            textAreaElement.after(keepColumnDataCheckBox);
        }

        // A rich-text column, or any column on a form of type 1, gets a bare textarea; every other
        // case gets an EasyUI textbox input with multiline on.
        if (formColumn.getEnableStrong() == 1 || (form.getFormType() != null && form.getFormType() == 1)) {
            textAreaElementEasyUI = document.createElement("textarea");
            textAreaElementEasyUI.attr("id", columnName);
            textAreaElementEasyUI.attr("name", columnName);
            // The text/plain type is set only on forms whose type is null or 0.
            if (form.getFormType() == null || form.getFormType() == 0) {
                textAreaElementEasyUI.attr("type", "text/plain");
            }
        } else {
            textAreaElementEasyUI = document.createElement("input");

            textAreaElementEasyUI.attr("id", columnName);
            textAreaElementEasyUI.attr("name", columnName);
            textAreaElementEasyUI.attr("class", "easyui-textbox");
            if (formColumn.getEnableEditable() != null && formColumn.getEnableEditable() == 1) {
                editable = "true";
            }
            if (formColumn.getEnableRequired() == 1) {
                required = "true";
            }
            // maxLength comes from the first table column with the same name and a positive data
            // size; otherwise it stays 0 and no length rule is added.
            Integer maxLength = 0;
            TableColumn formTableColumn = null;
            if (tableColumnList != null && tableColumnList.size() > 0) {
                List<TableColumn> formTableColumnList = tableColumnList.stream().filter(p -> p.getColumnName().equals(formColumn.getColumnName())).collect(Collectors.toList());
                if (formTableColumnList.size() > 0) {
                    formTableColumn = formTableColumnList.get(0);
                    if (formTableColumn != null && formTableColumn.getDataSize() != null && formTableColumn.getDataSize() > 0) {
                        if (formTableColumn != null && formTableColumn.getDataSize() != null && formTableColumn.getDataSize() > 0) {
                            maxLength = formTableColumn.getDataSize();
                        }
                    }
                }
            }

            // With editable on, required off and a size of 500, this yields
            // editable:true,required:false,multiline:true,validType:['length[0,500]']; with no
            // size the list is empty: validType:[].
            StringBuilder dataOptions = new StringBuilder();
            dataOptions.append("editable:" + editable + ",required:" + required + ",multiline:true");
            dataOptions.append(",validType:[");
            if (maxLength > 0) {
                dataOptions.append("'length[0," + maxLength + "]'");
            }
            dataOptions.append("]");

            textAreaElementEasyUI.attr("data-options", dataOptions.toString());
        }

        // With the defaults this gives "height:120px;width:100%"; the old attributes are merged on
        // top afterwards.
        textAreaElementEasyUI.attr("style", "height:" + height + "px;width:" + width);

        textAreaElementEasyUI = StringUtil.addHtmlContent(textAreaElementEasyUI, oldStyle, oldClass, oldDataOptions);

        // The original textarea leaves the document, while the label and checkbox inserted after
        // it stay in place beside the replacement.
        textAreaElement.replaceWith(textAreaElementEasyUI);
    }

    @Override
    public void parseFormData(ExpressionParser expressionParser, Long keyId) {
        Document document = this.getDoc();
        Form form = this.getForm();
        FormColumn formColumn = this.getFormColumn();
        Map<String, Object> keepFormColumnData = this.getKeepFormColumnData();
        Map<String, Object> formData = this.getFormData();

        String columnName = formColumn.getColumnName();
        // The value comes from form data first. On a new record (keyId 0) with no stored value,
        // the column default is used instead, with any ${ expression resolved. Kept data then
        // overrides both on new records when the form enables keeping.
        String formDataValue = "";
        if (formData.get(columnName) != null) {
            formDataValue = formData.get(columnName).toString();
        }

        if (StringUtils.isEmpty(formDataValue) && keyId == 0) {
            formDataValue = formColumn.getDefaultValue();
            if (formDataValue != null && formDataValue.contains("${")) {
                formDataValue = expressionParser.parsing(formDataValue);
            }
            if (formDataValue == null) {
                formDataValue = "";
            }
        }

        if (keyId == 0 && form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() &&
                keepFormColumnData != null && keepFormColumnData.get(columnName) != null) {
            formDataValue = keepFormColumnData.get(columnName).toString();
        }

        // The width here goes into a JavaScript object: a percentage is quoted, as in '80%', while
        // a plain number such as 300 is left unquoted.
        String height = "120";
        String width = "'100%'";

        try {
            if (formColumn.getControlWidth().indexOf("%") > -1) {
                width = "'" + formColumn.getControlWidth() + "'";
            } else if (!"".equals(formColumn.getControlWidth())) {
                width =  formColumn.getControlWidth();
            }
            height = formColumn.getControlHeight().toString();
        } catch (Exception ex) {

        }

        Element textAreaElement = null;
        // Nothing is filled when no element carries the column name as its id.
        if (document.getElementById(columnName) == null) {
            return;
        }

        // For a rich-text column, the value becomes the textarea's text. A script placed after it
        // then renders the editor into that id; height 120 and width '100%' give
        // initialFrameHeight:120,initialFrameWidth:'100%'.
        if (formColumn.getEnableStrong() == 1) {
            textAreaElement = document.getElementById(columnName);
            textAreaElement.appendText(formDataValue);

            Element UEScript = document.createElement("script");
            UEScript.append("var editor = new UE.ui.Editor({ initialFrameHeight:" + height + ",initialFrameWidth:" + width + " });" +
                    "editor.render('" + columnName + "');");
            textAreaElement.after(UEScript);
        } else {
            // The tag selected matches what paseControlHtml built for a column that is not rich
            // text: a textarea on forms of type 1, and an input everywhere else.
            if (form.getFormType() != null && form.getFormType() == 1) {
                Elements textAreaElements = document.select("textarea[id=" + columnName + "]");
                textAreaElement = textAreaElements.get(0);
                textAreaElement.val(formDataValue);
            } else {
                Elements textAreaElements = document.select("input[id=" + columnName + "]");
                textAreaElement = textAreaElements.get(0);
                textAreaElement.attr("value", formDataValue);
            }
        }
    }
}
