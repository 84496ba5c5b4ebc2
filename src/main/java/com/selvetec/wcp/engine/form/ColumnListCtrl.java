/*
 * Turns a sub-list field of a form into an editable HTML table inside a jsoup document, then fills
 * that table with rows. paseControlHtml replaces the input named after the column with a wrapper
 * div. The div holds an optional header bar with add and search buttons, a table whose id is
 * "subtable|" plus the column name, and a script variable holding an empty template row.
 * parseFormData later finds that table by the same id and appends one row per record, then pads
 * with blank rows. Records come from an SQL query on a child table for list type 0, or from JSON
 * in the form data for list type 1. Both methods build rows through generalDataRow from the
 * sub-item JSON and the hidden-params JSON flags, so paseControlHtml must run first or
 * parseFormData finds no table and adds nothing.
 */
package com.selvetec.wcp.engine.form;

import com.fasterxml.jackson.core.type.TypeReference;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 字段 - 列表控件
 *
 */
public class ColumnListCtrl extends ColumnBaseControl {
    /**
     * Beans are fetched from the Spring context through SpringContextUtil when each instance is
     * created, not injected; jdbcTemplate runs the child-table query, and the two services resolve
     * table, module and key-column names.
     */
    JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");
    TableService tableService = (TableService) SpringContextUtil.getBean("tableServiceImpl");
    ModuleService moduleService = (ModuleService) SpringContextUtil.getBean("moduleServiceImpl");

    /**
     * Hands everything to the base class; the methods here read formColumn, document and formData
     * from it.
     */
    public ColumnListCtrl(Form form, FormColumn formColumn, Document document,
                          Map<String, Object> formData) {
        super(form, formColumn, document, formData);
    }

    /**
     * Builds the static part of the control: header, title row, hidden delete-id input and client
     * template row.
     */
    @Override
    public void paseControlHtml() {
        String columnName = formColumn.getColumnName();//字段名称
        // Only the first input whose name equals the column name is replaced; if there is none,
        // the document is left unchanged.
        Elements listCtrlElements = document.select("input[name=" + columnName + "]");
        if(listCtrlElements.size() == 0){
            return;
        }
        Element listCtrlElement = listCtrlElements.get(0);
        Map<String, Object> hiddenParams = null;
        // A parse failure is logged and leaves hiddenParams null, which getBooleanValueFromMap
        // reads as every flag false, so header, title row, serial and delete cells are all shown.
        if (StringUtils.isNotEmpty(formColumn.getListHiddenParams())) {
            try {
                hiddenParams = JSONUtil.string2Obj(formColumn.getListHiddenParams(),
                    new TypeReference<Map<String, Object>>() {
                    });
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        // The original input's style and class are saved before it is replaced, so they can be
        // carried onto the new table further down.
        String oldStyle = listCtrlElement.attr("style");
        String oldClass = listCtrlElement.attr("class");
        Element divElement = document.createElement("div");
        divElement.attr("class", "pt-table");
        divElement.attr("style", "overflow-x: auto");

        // Parsed before the header because the search button needs the searchable field names; on
        // failure subItems stays null and the table later shows the "no fields defined" message.
        List<Map<String, Object>> subItems = null;
        try {
            subItems = JSONUtil.string2Obj(formColumn.getListSubItemsJson(),
                new TypeReference<List<Map<String, Object>>>() {
                });
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }

        if (!getBooleanValueFromMap(hiddenParams, "headRowHidden")) {
            Element headDiv = document.createElement("div");
            headDiv.attr("class", "form-unit2 clear");
            headDiv.append("<h5 class='pull-left'>" + formColumn.getDisplayName() + "</h5>");
            headDiv.append("<div class='pull-right' style='width:50%;'>  ");
            // Each sub-item whose fieldsearchcell is "1" adds its field name; with fields a and c
            // flagged this builds "a,c," and the trailing comma is cut to "a,c", passed as the
            // second argument of searchSubTabRow.
            if (getBooleanValueFromMap(hiddenParams, "searchShow")) {//查询的字段以逗号隔开
                String searchField = "";
                if (subItems != null && subItems.size() > 0) {
                    for (Map<String, Object> map : subItems) {
                        if ("1".equals(StringUtil.nullToEmpty(map.get("fieldsearchcell")))) {
                            searchField += StringUtil.nullToEmpty(map.get("field")) + ",";
                        }
                    }
                }
                if (searchField.endsWith(",")) {
                    searchField = searchField.substring(0, searchField.lastIndexOf(","));
                }
                headDiv.append("  <button  type='button'   class='pull-right  pt-btn pt-btn-primary' onclick='searchSubTabRow(\"" + columnName + "\",\"" + searchField + "\");return false;' ><em class='fa fa-search'></em></button><input id='txtSubKeySearch' type='text' placeholder='请输入关键词查询' class='pull-right' style='height: 28px; line-height: 28px; width:160px; font-size:12px; margin:5px ;'> ");
            }
            headDiv.append(
                "<button type='button' class='pull-right pt-btn pt-btn-primary' onclick='addSubTabRow(\"" + columnName + "\");return false;'><i class='fa fa-plus'></i>添加数据</button>");

            headDiv.append("  </div>");
            divElement.appendChild(headDiv);
        }
        // The id "subtable|<column>" is the key parseFormData uses with getElementById to find
        // this table again.
        Element tableElement = document.createElement("table");
        tableElement.attr("id", "subtable|" + columnName);
        tableElement.attr("cellpadding", "0");
        tableElement.attr("cellspacing", "0");

        tableElement.attr("style", "margin:0 auto;");
        // Width defaults to 100%; a control width containing "%" is used as is, any other
        // non-empty value gets "px", so "600" becomes "width:600px".
        String width = "100%";
        if (StringUtils.isNotEmpty(formColumn.getControlWidth())) {
            if (formColumn.getControlWidth().indexOf("%") > -1) {
                width = formColumn.getControlWidth();
            } else if (!"".equals(formColumn.getControlWidth())) {
                width = formColumn.getControlWidth() + "px";
            }

        }
        tableElement.attr("style", "width:" + width);
        // The saved style and class go through StringUtil.addHtmlContent, and its returned element
        // becomes the table used from here on.
        tableElement = StringUtil.addHtmlContent(tableElement, oldStyle, oldClass, "");

        // With no field config the input is replaced by the bare table with a message, so the
        // wrapper div, header, delete-id input and template script are all skipped.
        if (StringUtils.isEmpty(formColumn.getListSubItemsJson())) {
            tableElement.html("<tr><td>当前子列表未定义字段，请检查表单配置信息！</td></tr>");
            listCtrlElement.replaceWith(tableElement);
            return;
        }

        if (subItems == null || subItems.size() == 0) {
            tableElement.html("<tr><td>当前子列表未定义字段，请检查表单配置信息！</td></tr>");
            listCtrlElement.replaceWith(tableElement);
            return;
        }

        // The serial header, one th per sub-item and the empty delete header follow the same flags
        // generalDataRow uses, so header cells line up with data cells.
        if (!getBooleanValueFromMap(hiddenParams, "titleRowHidden")) {
            Element titleTr = document.createElement("tr");
            if (!getBooleanValueFromMap(hiddenParams, "serialCellHidden")) {
                titleTr.append("<th style='width:40px'>" + "序号" + "</th>");
            }
            for (int i = 0; i < subItems.size(); i++) {
                Map<String, Object> item = subItems.get(i);
                // Each sub-item must carry fieldtitle and fieldwidth, since both are read with
                // toString; fieldhiddencell defaults to "0".
                String displayName = item.get("fieldtitle").toString();
                String colWidth = item.get("fieldwidth").toString();
                String hiddenCell = "0";
                if (item.containsKey("fieldhiddencell")) {
                    hiddenCell = item.get("fieldhiddencell").toString();
                }
                Element titleTd = document.createElement("th");
                // A width without a unit gets "px", so "120" gives "width:120px" while "20%" is
                // kept; a hidden column still gets a th with display:none so positions match the
                // hidden data cells.
                if (!hiddenCell.equals("1")) {
                    if (StringUtils.isNotEmpty(colWidth)) {
                        if (!(colWidth.endsWith("%") || colWidth.endsWith("px"))) {
                            colWidth += "px";
                        }
                        titleTd.attr("style", "width:" + colWidth);
                    }
                } else {
                    titleTd.attr("style", "display:none;");
                }
                titleTd.html(displayName);
                titleTr.appendChild(titleTd);

            }
            if (!getBooleanValueFromMap(hiddenParams, "operCellHidden")) {
                titleTr.append("<th style='width:40px'>" + "</th>");
            }
            tableElement.appendChild(titleTr);
        }

        // The hidden "subtable|<column>|waitDeleteIds" input is added to the wrapper only for list
        // type 0, the type whose rows carry database ids.
        if (formColumn.getListType() == 0) {
            Element delElem = document.createElement("input");
            delElem.attr("type", "hidden");
            delElem.attr("name", "subtable|" + columnName + "|waitDeleteIds");
            divElement.appendChild(delElem);
        }

        //生成模板样式的tr
        Element demoTr = generalDataRow(subItems, hiddenParams, "", 0, null, new ExpressionParser());
        // Newlines are removed and single quotes escaped so the row HTML fits inside the
        // single-quoted JavaScript string assigned to templateHtml_ plus the column name.
        String demoTrHtml = demoTr.outerHtml().replace("\n", "").replace("'", "\\'");
        divElement.append("<script>var templateHtml_" + columnName + "='" + demoTrHtml + "';</script>");

        // The table goes in after the header, hidden input and script, and the whole div then
        // takes the original input's place.
        divElement.appendChild(tableElement);
        listCtrlElement.replaceWith(divElement);
    }

    /**
     * Returns true only when the key holds a non-null value whose text is "true" in any letter
     * case, as Boolean.valueOf reads it; a null map, a missing key, or "1" all give false.
     */
    private boolean getBooleanValueFromMap(Map<String, Object> map, String paramName) {
        boolean ret = false;
        if (map != null && map.containsKey(paramName) && map.get(paramName) != null) {
            try {
                ret = Boolean.valueOf(map.get(paramName).toString());
            } catch (Exception ex) {

            }
        }
        return ret;
    }

    /**
     * Builds one tr with class datarow; relationKeyName names the key column in rowData for list
     * type 0, index is the shown serial number, and a null rowData means a new row filled from
     * field defaults.
     */
    private Element generalDataRow(List<Map<String, Object>> subItems, Map<String, Object> hiddenParams, String relationKeyName, int index, Map<String, Object> rowData, ExpressionParser expressionParser) {
        String columnName = formColumn.getColumnName();
        Element tr = document.createElement("tr");
        tr.attr("class", "datarow");

        if (!getBooleanValueFromMap(hiddenParams, "serialCellHidden")) {
            Element serialTd = document.createElement("td");
            serialTd.attr("style", "width:30px;");
            serialTd.attr("class", "serial text-center");
            // Index 0 leaves the serial cell empty, which is how the template row is drawn.
            if (index > 0) {
                serialTd.html(String.valueOf(index));
            }
            tr.appendChild(serialTd);
        }

        // Each sub-item must carry field, fieldtype, fieldunit, fielddefault and fieldwidth, as
        // they are read with toString; hidden cell, data option, alignment and output format are
        // optional with the defaults below.
        for (int i = 0; i < subItems.size(); i++) {
            Map<String, Object> item = subItems.get(i);
            String field = item.get("field").toString();
            String fieldtype = item.get("fieldtype").toString();//控件类型
            String fieldunit = item.get("fieldunit").toString();//单位
            String fielddefault = item.get("fielddefault").toString();
            String fieldwidth = item.get("fieldwidth").toString();//宽度
            String hiddenCell = "0";
            if (item.containsKey("fieldhiddencell")) {
                hiddenCell = item.get("fieldhiddencell").toString();
            }
            String dataOption = "";
            if (item.containsKey("fielddataoption")) {
                dataOption = item.get("fielddataoption").toString();//选择项数据
            }
            String fieldalign = "left";//文本对齐方式
            if (item.containsKey("fieldalign")) {
                fieldalign = item.get("fieldalign").toString();
            }
            String fieldoutputformat = "";//输出格式
            if (item.containsKey("fieldoutputformat")) {
                fieldoutputformat = item.get("fieldoutputformat").toString();
            }
            Element td = document.createElement("td");
            String controlStyle = "";
            if (!hiddenCell.equals("1")) {

                // The control is sized inside its cell, leaving room for the unit label: a
                // percentage cell gives the control 98%, or 80% with a unit; a cell of "120"
                // becomes 120px with a 115px control, or 90px with a unit.
                if (StringUtils.isNotEmpty(fieldwidth)) {
                    if (!(fieldwidth.endsWith("%") || fieldwidth.endsWith("px"))) {
                        fieldwidth += "px";
                    }
                    td.attr("style", "width:" + fieldwidth);
                    if (fieldwidth.endsWith("%")) {
                        if (StringUtils.isEmpty(fieldunit)) {
                            controlStyle = "width:98%";
                        } else {
                            controlStyle = "width:80%";
                        }
                    } else {
                        fieldwidth = fieldwidth.replace("px", "").trim();

                        // If the number does not parse, or is zero or less, the fallback applies:
                        // "auto" becomes "autopx", is stripped back to "auto", and gives
                        // "width:auto" without a unit, or 80% with one.
                        int width = 0;
                        try {
                            width = Integer.parseInt(fieldwidth);
                        } catch (Exception e) {

                        }
                        if (StringUtils.isEmpty(fieldunit)) {
                            if (width > 0) {
                                width = width - 5;
                                controlStyle = "width:" + width + "px";
                            } else {
                                controlStyle = "width:" + fieldwidth;
                            }
                        } else {
                            if (width > 0) {
                                width = width - 30;
                                controlStyle = "width:" + width + "px";
                            } else {
                                controlStyle = "width:" + "80%";
                            }
                        }
                    }

                }

            } else {
                td.attr("style", "display:none;");
            }
            td.attr("align", fieldalign);

            // For list type 0 the first cell also gets a hidden "subtable|<column>|id" input
            // holding rowData's value under relationKeyName, so existing rows carry their key;
            // template and padding rows leave it empty.
            if (formColumn.getListType() == 0 && i == 0) {
                Element input = document.createElement("input");
                input.attr("type", "hidden");
                input.attr("name", "subtable|" + columnName + "|id");
                if (rowData != null && rowData.containsKey(relationKeyName)) {
                    input.attr("value", rowData.get(relationKeyName).toString());
                }

                td.appendChild(input);//查询出后台主键信息值加入到入input中，并将input隐藏
            }

            Element elmSpan = null;
            Element input = document.createElement("input");
            // The name has the form subtable|<list column>|<field>.
            input.attr("name", "subtable|" + columnName + "|" + field);//控件名称格式为 ：subtable|子列表字段名称|字段名称
            // The field type picks the easyui class; an unknown type leaves a plain input with no
            // class. "label" swaps in a span, and "labelAndHidden" shows a span and keeps the
            // textbox in a hidden div, both already placed in the cell here.
            switch (fieldtype) {
                case "text":
                    input.attr("class", "easyui-textbox");
                    break;
                case "textarea":
                    input.attr("class", "easyui-textbox");
                    input.attr("multiline", "true");
                    // The height goes after the width, giving a style such as
                    // "width:115px;height:50px;".
                    controlStyle += ";height:50px;";
                    break;
                case "int":
                    input.attr("class", "easyui-numberbox");
                    break;
                case "date":
                    input.attr("class", "easyui-datebox");
                    break;
                case "label":
                    input = document.createElement("span");
                    input.attr("name", "subtable|" + columnName + "|" + field + "|" + "label");
                    break;
                case "labelAndHidden":
                    input.attr("class", "easyui-textbox");
                    Element elmBox = document.createElement("div");
                    td.appendChild(elmBox);
                    elmSpan = document.createElement("span");
                    elmSpan.attr("name", "subtable|" + columnName + "|" + field + "|" + "label");
                    elmBox.appendChild(elmSpan);
                    Element elmHiddenDiv = document.createElement("div");
                    elmHiddenDiv.attr("style", "display:none");
                    elmHiddenDiv.appendChild(input);
                    elmBox.appendChild(elmHiddenDiv);
                    break;
                case "combobox"://下拉单选框
                    input.attr("class", "easyui-combobox");
                    break;
            }
            // For "label" the style and data-options land on the span, since input was replaced
            // above.
            input.attr("style", controlStyle);
            if (!dataOption.equals("")) {
                input.attr("data-options", dataOption);
            }
            // The field name is tried as a key first; if that is missing or null and the name
            // contains "*", the parts are tried in order and the first non-empty one wins, so
            // "name*title" with an empty name and title "X" gives "X".
            String fieldValue = "";
            if (rowData != null) {
                if (rowData.containsKey(field) && rowData.get(field) != null) {
                    fieldValue = rowData.get(field).toString();
                } else if (field.contains("*")) {
                    String[] fields = field.split("\\*");
                    int len = fields.length;
                    for (int j = 0; j < len; j++) {
                        if (rowData.containsKey(fields[j]) && !"".equals(StringUtil.nullToEmpty(rowData.get(fields[j])))) {
                            fieldValue = StringUtil.nullToEmpty(rowData.get(fields[j]));
                            break;
                        }
                    }

                }
            } else {//无行数据时取默认值
                // Without row data (template or padding rows) the default is used, passed through
                // expressionParser when it contains "${".
                if (StringUtils.isNotEmpty(fielddefault)) {
                    if (fielddefault.contains("${")) {
                        fielddefault = expressionParser.parsing(fielddefault);
                    }
                    fieldValue = fielddefault;
                }
            }
            // A format containing "C" or "F" is turned into a DecimalFormat pattern by
            // StringUtil.numberPattern; any other format is used as a SimpleDateFormat pattern.
            // Either way the value is parsed and printed back with the same pattern, and a failure
            // is logged, keeping the raw value.
            if (StringUtils.isNotEmpty(fieldValue) && StringUtils.isNotEmpty(fieldoutputformat)) {
                try {
                    if (fieldoutputformat.indexOf("C") > -1 || fieldoutputformat.indexOf("F") > -1) {
                        DecimalFormat df = null;
                        String formatStr = StringUtil.numberPattern(fieldoutputformat);
                        df = new DecimalFormat(formatStr);
                        Number number = df.parse(fieldValue);
                        fieldValue = df.format(number);
                    } else {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fieldoutputformat);
                        Date date = simpleDateFormat.parse(fieldValue);
                        fieldValue = simpleDateFormat.format(date);
                    }
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
            // A label shows the value as text; labelAndHidden sets both the visible span text and
            // the hidden input's value.
            if (StringUtils.isNotEmpty(fieldValue)) {
                if (fieldtype.equals("label")) {
                    input.text(fieldValue);
                } else if (fieldtype.equals("labelAndHidden")) {
                    elmSpan.text(fieldValue);//文本信息
                    input.attr("value", fieldValue);//隐藏值
                } else {
                    input.attr("value", fieldValue);
                }
            }
            // labelAndHidden's input already sits in the hidden div inside the cell, so only the
            // other types are appended here.
            if (!fieldtype.equals("labelAndHidden")) {
                td.appendChild(input);
            }
            // For labelAndHidden the unit is added to the box div after the hidden div, so it
            // shows next to the label.
            if (StringUtils.isNotEmpty(fieldunit)) {
                String unitHtml = "<span style='margin:auto 2px;'>" + fieldunit + "</span>";
                if (!fieldtype.equals("labelAndHidden")) {
                    td.append(unitHtml);
                } else {
                    elmSpan.parent().append(unitHtml);
                }
            }

            tr.appendChild(td);// 单元格加入行中
        }
        // The delete cell's link calls removeSubTabRow(this) in the browser; it is left out when
        // operCellHidden is set, matching the title row.
        if (!getBooleanValueFromMap(hiddenParams, "operCellHidden")) {
            Element operTd = document.createElement("td");
            operTd.attr("style", "width:30px");
            operTd.attr("class", "text-center");
            operTd.html(
                "<a href=\"javascript:void(0);\" onclick=\"removeSubTabRow(this);\" class=\"pt-color-danger pt-datagrid-margin\"><i class=\"fa fa-trash-o\" title=\"删除\"></i></a>");
            tr.appendChild(operTd);
        }
        return tr;
    }

    /**
     * keyId is the parent record's id and is compared with the listCondition column to select
     * child rows.
     */
    @Override
    public void parseFormData(ExpressionParser expressionParser, Long keyId) {
        String columnName = formColumn.getColumnName();//字段名称
        String relationColumnName = formColumn.getListCondition();//列表关联的关键字名称
        List<Map<String, Object>> listData = null;
        String tableName = formColumn.getTableName();//引用表名称
        boolean tableNameFromFormData = false;
        // A name wrapped in dollar signs is a form-data key, so "$tbl$" reads formData under
        // "tbl", and a missing entry gives "" so no query runs.
        if (tableName.startsWith("$") && tableName.endsWith("$")) {
            tableName = StringUtil.nullToEmpty(formData.get(tableName.replace("$", "")));
            tableNameFromFormData = true;
        }
        // The delete_state = 0 filter is added only when the table's module has soft delete turned
        // on; dataSourceSql, when set, is appended as the ORDER BY clause.
        if (formColumn.getListType() == 0) {//单表数据
            if (!"".equals(tableName)) {
                //判断是否删除标记
                Boolean enableSoftDelete = false;
                Table table = tableService.selectTable(tableName);
                if(table != null){
                    Module module = moduleService.getByIdModule(table.getModuleId());
                    if(module != null && module.getEnableSoftDelete() != null && module.getEnableSoftDelete()){
                        enableSoftDelete = true;
                    }
                }
                // A name taken from form data is queried only if tableService knows the table; a
                // fixed name is queried even when selectTable returns null. A query failure is
                // logged and leaves listData null.
                if (table != null || !tableNameFromFormData) {
                    String strSql = "select * from " + tableName + " where " + relationColumnName + "="
                        + keyId;
                    if(enableSoftDelete){
                        strSql += " and delete_state = 0  ";
                    }
                    if (StringUtils.isNotEmpty(formColumn.getDataSourceSql())) {
                        strSql = strSql + " order by " + formColumn.getDataSourceSql();
                    }
                    try {
                        listData = jdbcTemplate.queryForList(strSql);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }
        } else if (formColumn.getListType() == 1) {//多表数据 json字符串数据信息存储
            // For list type 1 the column's own form value is a JSON array of row maps; a null,
            // empty or unparsable value leaves listData null.
            if(formData != null && formData.containsKey(columnName)){
                String value = formData.get(columnName) == null ? "" : formData.get(columnName).toString();
                if (!value.equals("")) {
                    try {
                        listData = JSONUtil.string2Obj(value,
                            new TypeReference<List<Map<String, Object>>>() {
                            });
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }
                }
            }

        }

        // Nothing is drawn only when there is no data and no default rows; an empty list still
        // goes on and may be padded.
        if (listData == null
            && (formColumn.getListDefaultRows() == null || formColumn.getListDefaultRows() == 0)) {
            return;
        }

        // The table comes from paseControlHtml; if it is absent, nothing is added.
        Element tableElement = document.getElementById("subtable|" + columnName);
        if(tableElement == null){
            return;
        }

        Map<String, Object> hiddenParams = null;
        if (StringUtils.isNotEmpty(formColumn.getListHiddenParams())) {
            try {
                hiddenParams = JSONUtil.string2Obj(formColumn.getListHiddenParams(),
                    new TypeReference<Map<String, Object>>() {
                    });
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }

        // Rows go into the first tbody when one exists, else straight into the table.
        Elements elements = tableElement.getElementsByTag("tbody");
        if(elements.size() > 0){
            tableElement = elements.get(0);
        }

        List<Map<String, Object>> subItems = null;
        try {
            subItems = JSONUtil.string2Obj(formColumn.getListSubItemsJson(),
                new TypeReference<List<Map<String, Object>>>() {
                });
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        // With no field config the message replaces the current content of the tbody or table.
        if (subItems == null || subItems.size() == 0) {
            tableElement.html("<tr><td>当前子列表未定义字段，请检查表单配置信息！</td></tr>");
            return;
        }

        // The key column name is looked up only for list type 0, the only type whose rows get the
        // hidden id input.
        String relationKeyName = "";
        if (formColumn.getListType() == 0) {//单表数据
            relationKeyName = tableService.selectKeyName(tableName);
        }
        // Records are numbered from 1, then blank rows fill up to defaultRows: 2 records with 5
        // default rows give filled rows 1–2 and default rows 3–5, while 6 records add no padding.
        int defaultRows = formColumn.getListDefaultRows() == null ? 0 : formColumn.getListDefaultRows();
        int listDataSize = listData != null ? listData.size() : 0;
        ///数据行部分
        for (int i = 0; i < listDataSize; i++) {
            Map<String, Object> rowData = listData.get(i);
            Element tr = generalDataRow(subItems,hiddenParams, relationKeyName, i + 1, rowData,expressionParser);
            tableElement.appendChild(tr);
        }
        //生成默认样式的tr
        if (defaultRows > listDataSize) {
            for (int i = listDataSize; i < defaultRows; i++) {
                Element tr = generalDataRow(subItems,hiddenParams, relationKeyName, i + 1, null, expressionParser);
                tableElement.appendChild(tr);
            }
        }
    }
}
