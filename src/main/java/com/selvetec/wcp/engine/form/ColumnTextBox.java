/*
 * Turns a form column's input into an EasyUI textbox, numberbox or selector textbox with a pick
 * button, and later writes the column's value into it. paseControlHtml edits the first input with
 * the column's id in place. It builds a data-options string from the editable, required and
 * validation settings and picks the class from the data source and data type. It then sizes the
 * input, may add a keep-data checkbox and may wrap the input in a hidden span. parseFormData
 * chooses the value, fills an optional hidden name field and applies the output format. It then
 * sets the value attribute and passes the input to updateFieldRight. Both methods read the
 * document, form, column and data maps held by ColumnBaseControl.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ColumnTextBox extends ColumnBaseControl {

    /**
     * 构造函数
     *
     * @param form              表单配置对象
     * @param formcolumn        表单字段配置对象
     * @param document          文档对象
     * @param formData          表单数据对象
     * @param keepFormColumnData 表单字段数据保留
     * @param tableColumnList   表字段列表
     * @param userTask          当前用户关联的任务
     */
    public ColumnTextBox(Form form, FormColumn formcolumn, Document document,
                         Map<String, Object> formData, Map<String, Object> keepFormColumnData,
                         List<TableColumn> tableColumnList, UserTask userTask) {
        super(form, formcolumn, document, formData, keepFormColumnData, tableColumnList, userTask);
    }

    @Override
    public void paseControlHtml() {
        Form form = this.getForm();
        Document document = this.getDoc();
        FormColumn formColumn = this.getFormColumn();
        List<TableColumn> tableColumnList = this.getTableColumnList();
        Map<String, Object> keepFormColumnData = this.getKeepFormColumnData();

        String columnName = formColumn.getColumnName();
        // Unlike the textarea control, the input is matched by id, and only the first match is
        // changed.
        Elements textBoxElements = document.select("input[id=" + columnName + "]");
        if (textBoxElements.size() == 0) {
            return;
        }

        Element textBoxElement = textBoxElements.get(0);
        //原始属性
        String oldStyle = textBoxElement.attr("style");
        String oldClass = textBoxElement.attr("class");
        String oldDataOptions = textBoxElement.attr("data-options");

        String editable = "false";
        String required = "false";

        if (formColumn.getEnableEditable() != null && formColumn.getEnableEditable() == 1) {
            editable = "true";
        }
        if (formColumn.getEnableRequired() == 1) {
            required = "true";
        }

        // maxLength is the data size of the first same-named table column when that size is
        // positive; it is applied below only when that column's type is "varchar".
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

        // Every rule appended to validType ends with a comma. With unique on, verify format
        // "email, ,mobile", and a varchar column "tel" of size 20, the list becomes
        // 'formUnique[\'tel\']','email[\'tel\']','mobile[\'tel\']','length[0,20]'. Blank entries
        // are skipped after trimming.
        StringBuilder dataOptions = new StringBuilder();
        dataOptions.append("editable:" + editable + ",required:" + required);
        dataOptions.append(",validType:[");
        if (formColumn.getEnableUnique() != null && formColumn.getEnableUnique() == 1) {
            dataOptions.append("'formUnique[\\'" + formColumn.getColumnName() + "\\']',");
        }
        if (!StringUtils.isEmpty(formColumn.getVerifyFormat())) {
            String verifyFormat = formColumn.getVerifyFormat();
            String[] verifyFormatArray = verifyFormat.split(",");
            for (int i = 0; i < verifyFormatArray.length; i++) {
                if (!"".equals(verifyFormatArray[i].trim())) {
                    dataOptions.append("'" + verifyFormatArray[i].trim() + "[\\'" + formColumn.getColumnName() + "\\']',");
                }
            }
        }

        if (formTableColumn != null && formTableColumn.getDataType().equals("varchar") && maxLength > 0) {
            dataOptions.append("'length[0," + maxLength + "]'");
        }
        // The trailing comma is dropped only when a unique or verify rule came last; with no rules
        // the last character is "[", which yields validType:[].
        if (dataOptions.charAt(dataOptions.length() - 1) == ',') {
            dataOptions.deleteCharAt(dataOptions.length() - 1);
        }
        dataOptions.append("]");

        String iptClass = "";
        String outputFormat = "";
        // A data source type of 0 means direct entry: data types 0 and 1 get a textbox, 2 gets a
        // numberbox, and any other type leaves the class empty.
        if (formColumn.getDataSourceType() != null && formColumn.getDataSourceType() == 0) {
            switch (formColumn.getDataType()) {
                case 0:
                case 1:
                    iptClass = "easyui-textbox";
                    break;
                case 2:
                    iptClass = "easyui-numberbox";
                    Object object = formColumn.getOutputFormat();
                    if (object != null) {
                        // The format is upper-cased here, so "cf2" also matches. C adds a comma
                        // group separator. The digit after F sets the precision, so "CF3" gives
                        // groupSeparator:',',precision:3. When no digit follows the F, the
                        // substring or parse throws and precision stays 2.
                        outputFormat = object.toString().toUpperCase();
                    }
                    if (outputFormat.indexOf("C") > -1) {
                        dataOptions.append(",groupSeparator:','");
                    }
                    Integer startIndex = outputFormat.indexOf("F");
                    if (startIndex > -1) {
                        Integer precision = 2;
                        try {
                            precision = Integer.parseInt(outputFormat.substring(startIndex + 1, startIndex + 2));
                        } catch (Exception ex) {
                        }
                        dataOptions.append(",precision:" + precision);
                    }
                    break;
                default:
                    break;
            }
            textBoxElement.attr("class", iptClass);
        } else {
            // Any other data source type, including null, produces a selector textbox whose button
            // opens selectMultiKeyWords. Column "dept", keyword id 5, multiselect on, name field
            // "deptName" and join off give selectMultiKeyWords('dept','5',true,'deptName',false).
            String saveSelectNameField = "";
            boolean multiSelect = false;
            boolean joinParentText = false;
            // When the name of the selection is saved as well, a hidden input for it is added
            // after the textbox unless the document already has an input with that id.
            if (formColumn.getSaveSelectType() != null && formColumn.getSaveSelectType() == 1) {
                saveSelectNameField = formColumn.getSaveSelectNameField();
                if (!StringUtils.isEmpty(saveSelectNameField)) {
                    Elements nameElements = document.select("input[id=" + saveSelectNameField + "]");
                    if (nameElements.size() == 0) {
                        Element nameElement = document.createElement("input");
                        nameElement.attr("id", saveSelectNameField);
                        nameElement.attr("name", saveSelectNameField);
                        nameElement.attr("type", "hidden");
                        textBoxElement.after(nameElement);
                    }

                }
            }
            if (formColumn.getEnableMultiselect() != null && formColumn.getEnableMultiselect() == 1) {
                multiSelect = true;
            }
            if (formColumn.getEnableJoinParent() != null && formColumn.getEnableJoinParent() == 1) {
                joinParentText = true;
            }
            dataOptions.append(",buttonText:'选',prompt:'请选择...',onClickButton:function(){selectMultiKeyWords('" + columnName + "','" + formColumn.getDataSourceKeywordId() + "'," +
                    multiSelect + ",'" + saveSelectNameField + "'," + joinParentText + ");}");
            textBoxElement.attr("data-options", dataOptions.toString());
            textBoxElement.attr("class", "easyui-textbox");
        }
        textBoxElement.attr("data-options", dataOptions.toString());

        // Height stays at 28px, since the column's control height is never read here; width starts
        // at 200px.
        String height = "28";
        String width = "200px";

        // A null control width throws here; the trace is printed and the 200px default is kept.
        try {
            if (formColumn.getControlWidth().indexOf("%") > -1) {
                width = formColumn.getControlWidth();
            } else if (!"".equals(formColumn.getControlWidth())) {
                width = formColumn.getControlWidth() + "px";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() &&
                (formColumn.getEnableHidden() == null || formColumn.getEnableHidden() == 0)) {
            // Percentage widths above 83% are capped.
            if (width.indexOf("%") > -1 && NumberUtils.toDouble(width.replace("%", "").trim()) > 83) {
                width = "83%";
            }
            Element spanText = document.createElement("span");
            spanText.html("保留");
            textBoxElement.after(spanText);

            Element keepColumnDataCheckBox = document.createElement("input");
            keepColumnDataCheckBox.attr("id", "keepColumnDataCheck_" + columnName);
            keepColumnDataCheckBox.attr("name", "keepColumnDataCheck_" + columnName);
            keepColumnDataCheckBox.attr("value", "1");
            if (keepFormColumnData != null && keepFormColumnData.get(columnName) != null) {
                keepColumnDataCheckBox.attr("checked", "true");
            }
            keepColumnDataCheckBox.attr("class", "easyui-checkbox");
            textBoxElement.after(keepColumnDataCheckBox);
        }

        textBoxElement.attr("textAlign", formColumn.getAlignType());
        textBoxElement.attr("style", "height:" + height + "px;width:" + width);
        // A disabled input would not be submitted with the form, so the attribute is always
        // removed.
        textBoxElement.removeAttr("disabled");

        // The original style, class and data-options are merged after this control's own values
        // are set.
        textBoxElement = StringUtil.addHtmlContent(textBoxElement, oldStyle, oldClass, oldDataOptions);

        // A hidden column is wrapped by copying the input's HTML into a display:none span that
        // replaces it. Later lookups by id find that copy, and the local variable still points at
        // the detached original.
        if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1) {
            Element spanElement = document.createElement("span");
            spanElement.attr("style", "display:none");
            spanElement = spanElement.append(textBoxElement.outerHtml());
            textBoxElement.replaceWith(spanElement);
        }
    }

    @Override
    public void parseFormData(ExpressionParser expressionParser, Long keyId) {
        Form form = this.getForm();
        Map<String, Object> keepFormColumnData = this.getKeepFormColumnData();

        Document document = this.getDoc();
        FormColumn formColumn = this.getFormColumn();
        String columnName = formColumn.getColumnName();

        Map<String, Object> formData = this.getFormData();

        String formDataValue = "";
        String saveSelectNameField = "";
        String selectNameFieldValue = "";

        // The name field and its value are handled only when the data source type is 1, the save
        // type is 1 and a name field is set; otherwise saveSelectNameField stays empty.
        Boolean enableMultSelect = false;
        if (formColumn.getDataSourceType() != null && formColumn.getDataSourceType() == 1) {
            enableMultSelect = true;
        }
        Boolean enableSaveNameAndValue = false;
        if (formColumn.getSaveSelectType() != null && formColumn.getSaveSelectType() == 1) {
            enableSaveNameAndValue = true;
        }
        if (enableMultSelect && enableSaveNameAndValue && formColumn.getSaveSelectNameField() != null && !"".equals(formColumn.getSaveSelectNameField())) {
            saveSelectNameField = formColumn.getSaveSelectNameField().toString();
        }

        if (formData.get(columnName) != null) {
            formDataValue = formData.get(columnName).toString();
        }

        // Value order matches the textarea control: stored form data, then on new records the
        // default with ${ expressions resolved, then kept data when keeping is on.
        if (StringUtils.isEmpty(formDataValue) && keyId == 0) {
            formDataValue = formColumn.getDefaultValue();
            if (formDataValue != null && formDataValue.contains("${")) {
                formDataValue = expressionParser.parsing(formDataValue);
            }
            if (formDataValue == null) {
                formDataValue = "";
            }
        }
        if (keyId == 0 && form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() && keepFormColumnData != null) {
            if (keepFormColumnData.get(columnName) != null) {
                formDataValue = keepFormColumnData.get(columnName).toString();
            }
            // On a new record, kept data can also supply the selected name for the hidden name
            // field.
            if (enableMultSelect && keepFormColumnData.get(saveSelectNameField) != null) {
                selectNameFieldValue = keepFormColumnData.get(saveSelectNameField).toString();
            }
        }

        // On an existing record (keyId not 0), the selected name comes from form data instead.
        if (keyId != 0 && enableMultSelect && formData.get(saveSelectNameField) != null) {
            selectNameFieldValue = formData.get(saveSelectNameField).toString();
        }

        if (enableMultSelect && enableSaveNameAndValue && !"".equals(saveSelectNameField)) {
            Elements hiddenElements = document.select("input[id=" + saveSelectNameField + "]");
            // The name is written only when exactly one input has that id and it is of type
            // hidden, as created in paseControlHtml.
            if (hiddenElements.size() == 1 && "hidden".equals(hiddenElements.get(0).attr("type"))) {
                hiddenElements.get(0).attr("value", selectNameFieldValue);
            }
        }

        // Letters are matched as written, so a lower-case format leaves the value unformatted. For
        // numbers, "CF2" builds "#,###.00", so "1234.5" becomes "1,234.50"; an F digit gives that
        // many decimals, and an F without a digit gives two. Dates are parsed and re-formatted with the same pattern. Any parse
        // failure leaves the value unchanged.
        if (StringUtils.isNotEmpty(formDataValue) && StringUtils.isNotEmpty(formColumn.getOutputFormat())) {
            // Only data type 2 with C or F in the format, and data type 1 treated as a date, are
            // reformatted; other types pass through untouched.
            String outputFormat = formColumn.getOutputFormat();
            try {
                if (formColumn.getDataType() == 2) {
                    if (outputFormat.indexOf("C") > -1 || outputFormat.indexOf("F") > -1) {
                        DecimalFormat df = null;
                        String formatStr = StringUtil.numberPattern(outputFormat);
                        df = new DecimalFormat(formatStr);
                        Number number = df.parse(formDataValue);
                        formDataValue = df.format(number);
                    }
                } else if (formColumn.getDataType() == 1) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(outputFormat);
                    Date date = simpleDateFormat.parse(formDataValue);
                    formDataValue = simpleDateFormat.format(date);
                }
            } catch (Exception ex) {

            }
        }

        // The value is written only when exactly one input has the column id. A column not saved
        // to the database loses its name so the browser does not submit it.
        Elements textBoxElements = document.select("input[id=" + columnName + "]");
        if (textBoxElements.size() == 1) {
            Element textBoxElement = textBoxElements.get(0);
            textBoxElement.attr("value", formDataValue);
            if (formColumn.getEnableSaveDatabase() == 0) {
                textBoxElement.removeAttr("name");
            }
            updateFieldRight(textBoxElement, formColumn);
        }
    }
}
