/*
 * Replaces a column's input with an upload result block that lists stored images or files, and
 * places a picker div after it. paseControlHtml does nothing, so all the work happens in
 * parseFormData. The stored value is a "|"-separated list of paths, and for files each path
 * carries its display name after a "?". The block holds the whole value in a hidden input named
 * after the column, plus the number of entries in a hidden input with id "count" followed by the
 * column name.
 */
package com.selvetec.wcp.engine.form;

import com.alibaba.druid.util.StringUtils;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.ExpressionParser;

import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ColumnUpload extends ColumnBaseControl {

    /**
     * 构造函数
     *
     * @param form       表单配置对象
     * @param formcolumn 表单字段配置对象
     * @param document   文档对象
     * @param formData   表单数据对象
     */
    public ColumnUpload(Form form, FormColumn formcolumn,
                        Document document, Map<String, Object> formData) {
        super(form, formcolumn, document, formData);
    }

    @Override
    public void paseControlHtml() {
    }

    @Override
    public void parseFormData(ExpressionParser expressionParser, Long keyId) {
        Document document = this.getDoc();
        FormColumn formColumn = this.getFormColumn();
        Map<String, Object> formData = this.getFormData();

        String columnName = formColumn.getColumnName();
        // Without an input whose id is the column name, no block is built.
        Elements textBoxElements = document.select("input[id=" + columnName + "]");
        if (textBoxElements.size() == 0) {
            return;
        }

        Element textBoxElement = textBoxElements.get(0);

        String formDataValue = "";

        // A null form data map, like a missing entry, gives an empty value, so no entries are
        // listed and the count is 0.
        if (formData != null && formData.get(columnName) != null) {
            formDataValue = formData.get(columnName).toString();
        }

        Element divElement = document.createElement("div");
        divElement.attr("id", "divUploadResult" + columnName);
        divElement.html("<input type='hidden' id='" + columnName + "' name='" + columnName + "' value='" + escapeHtml(formDataValue) + "' />");
        Integer i = 0;
        // For images, the pre-increment numbers ids from 1, so "a.png|b.png" on column "photo"
        // gives imgphoto1 and imgphoto2. Each image is resized to 120x120 on load and gets a
        // delete link whose id is its path.
        if (formColumn.getUploadType() == 1) { //显示图片
            String[] formDataValueArray = formDataValue.split("\\|");
            for (String path : formDataValueArray) {
                if (!StringUtils.isEmpty(path)) {
                    divElement.append("<span><img id='img" + columnName + ++i + "' src='" + escapeHtml(path) + "'" +
                            " alt='' onload=\"wcp.utils.autoResizeImage(120,120,'img" + columnName + i + "')\" />" +
                            "<a id='" + escapeHtml(path) + "' class='pt-color-primary' onclick='deleteData(\"" + columnName + "\",this)'>删除</a>&nbsp;");
                }
            }
        } else { //显示文件
            // For files, "/f/1.pdf?report.pdf" becomes a download link to /f/1.pdf named
            // report.pdf. A path without "?" throws when its name is read and is not listed,
            // though i has already counted it.
            String[] formDataValueArray = formDataValue.split("\\|");
            StringBuilder ulStr = new StringBuilder();
            ulStr.append("<ul id='ul" + columnName + "'>");
            for (String path : formDataValueArray) {
                if (!StringUtils.isEmpty(path)) {
                    i++;
                    String[] pathArray = path.split("\\?");
                    try {
                        ulStr.append("<i>" + escapeHtml(pathArray[1]) + "&nbsp;<a id='a" + columnName + i + "' href='" + escapeHtml(pathArray[0]) +
                                "' class='pt-color-primary' download='" + escapeHtml(pathArray[1]) + "'>下载</a>&nbsp;" +
                                "<a id='" + escapeHtml(path) +
                                "' class='pt-color-primary' onclick='deleteData(\"" + columnName + "\",this)'>删除</a><br/></i>");
                    } catch (Exception ex) {

                    }
                }
            }
            ulStr.append("</ul>");
            divElement.append(ulStr.toString());
        }
        // The count holds i, the number of non-empty paths seen.
        divElement.append("<input type='hidden' id='count" + columnName + "' value='" + i + "'/>");

        // The div must be in the document before anything is placed after it, so the replacement
        // comes before the picker is added.
        textBoxElement.replaceWith(divElement);

        // The picker's id is the column name followed by "picker", and its label depends on
        // whether images or files are uploaded.
        if (formColumn.getUploadType() == 1) {
            divElement.after("<div id=\"" + columnName + "picker\">上传图片</div>");
        } else {
            divElement.after("<div id=\"" + columnName + "picker\">上传文件</div>");
        }
    }

    // Escapes stored values before they are placed into the generated markup
    private static String escapeHtml(String text) {
        // "&" is replaced first so the entities added by later replacements are not escaped again.
        // E.g. a<b becomes a&lt;b, not a&amp;lt;b.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
