/*
 * Renders a date or time form column from its input element. paseControlHtml turns the input into
 * an easyui date, time or datetime control and sets its editable and required options, its size,
 * the optional keep checkbox and the hidden wrapper. parseFormData fills the value from form data,
 * from kept data or from the column default. Both methods look the input up by an id equal to the
 * column name and do nothing when it is absent.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ColumnDatetime extends ColumnBaseControl {
	public ColumnDatetime(Form form, FormColumn formColumn, Document doc, Map<String, Object> formData,
			Map<String, Object> keepFormColumnData, UserTask userTask) {
		super(form, formColumn, doc, formData, keepFormColumnData, userTask);
	}

	@Override
	public void paseControlHtml() {
		Form form = getForm();
		Document doc = getDoc();
		FormColumn formColumn = getFormColumn();
		String columnName = formColumn.getColumnName();
		Map<String, Object> keepFormColumnData = getKeepFormColumnData();
		Elements ctlElements = doc.select("input[id=" + columnName + "]");
		if (ctlElements.size() == 0) {
			return;
		}
		Element textBoxElement = ctlElements.get(0);

		String oldStyle = textBoxElement.attr("style");
		String oldClass = textBoxElement.attr("class");
		String oldDataOptions = textBoxElement.attr("data-options");

		// "yyyy-MM" and any unlisted format fall back to the date box, the same as "yyyy-MM-dd";
		// only the time and full date-time formats get other widgets.
		switch (formColumn.getDateType()) {
		case "yyyy-MM-dd":
			textBoxElement.attr("class", "easyui-datebox");
			break;
		case "yyyy-MM":
			textBoxElement.attr("class", "easyui-datebox");
			break;
		case "hh:mm:ss":
			textBoxElement.attr("class", "easyui-timespinner");
			break;
		case "yyyy-MM-dd hh:mm:ss":
			textBoxElement.attr("class", "easyui-datetimebox");
			break;
		default:
			textBoxElement.attr("class", "easyui-datebox");
			break;
		}

		String required = "false";
		if (formColumn.getEnableRequired() == 1) {
			required = "true";
		}

		String display = "inline";
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1) {
			display = "none";
		}

		// A null editable flag makes the control read-only, as does any value other than 1.
		String editable = "false";
		if (formColumn.getEnableEditable() != null && formColumn.getEnableEditable() == 1) {
			editable = "true";
		}

		if (formColumn.getEnableRequired() == 1) {
			required = "true";
		}

		// For an editable, required column this gives "editable:true,required:true".
		String data_options = "editable:" + editable + ",required:" + required;
		textBoxElement.attr("data-options", data_options);

		String height = "28";
		String width = "200px";
		// A percentage width is used as given and a plain number gets px, so "300" becomes
		// "300px". An empty width keeps 200px, and a null width throws inside the try and also
		// keeps 200px.
		try {
			if (formColumn.getControlWidth().indexOf("%") > -1) {
				width = formColumn.getControlWidth();
			} else if ("".equals(formColumn.getControlWidth()) == false) {
				width = formColumn.getControlWidth() + "px";
			}
		} catch (Exception ex) {
		}

		// 保留列数据
		if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData()) {
			// width:83%
			if (formColumn.getControlWidth() != null && formColumn.getControlWidth().indexOf("%") > -1
					&& NumberUtils.toDouble(width.replace("%", "").trim()) > 83) {
				// With keeping enabled, a percentage width above 83 is capped, so "90%" becomes
				// "83%", and a null width also becomes 83%; pixel widths are left alone.
				width = "83%";
			} else if (formColumn.getControlWidth() == null) {
				width = "83%";
			}

			// 设置保留选择是否选中
			Element spanText = doc.createElement("span");
			spanText.html("保留");
			// The label and the checkbox are each inserted directly after the input, so the
			// checkbox, added second, sits between them: input, checkbox, label.
			textBoxElement.after(spanText);

			Element keepColumnDataCheckBox = doc.createElement("input");
			keepColumnDataCheckBox.attr("id", "keepColumnDataCheck_" + columnName);
			keepColumnDataCheckBox.attr("name", "keepColumnDataCheck_" + columnName);
			keepColumnDataCheckBox.attr("value", "1");
			if (keepFormColumnData != null && keepFormColumnData.get(columnName) != null) {
				keepColumnDataCheckBox.attr("checked", "true");
			}
			keepColumnDataCheckBox.attr("class", "easyui-checkbox");
			textBoxElement.after(keepColumnDataCheckBox);
		}

		// The style is rebuilt from the fixed 28px height and the computed width; the original
		// style, class and options go to addHtmlContent next.
		textBoxElement.attr("style", "height:" + height + "px;width:" + width);

		textBoxElement = StringUtil.addHtmlContent(textBoxElement, oldStyle, oldClass, oldDataOptions);

		// 保存隐藏
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1) {
			// Hiding wraps a copy of the finished input, so it has to run after all the attributes
			// above are set.
			Element spanElement = doc.createElement("span");
			spanElement.attr("style", "display:none");
			spanElement = spanElement.append(textBoxElement.outerHtml());
			textBoxElement.replaceWith(spanElement);
		}
	}

	/**
	 * The value comes from form data, is replaced by kept data when keyId is 0 and keeping is
	 * enabled, and falls back to the column default when still empty.
	 */
	@Override
	public void parseFormData(ExpressionParser expressionParser, Long keyId) {
		Document doc = getDoc();
		Form form = getForm();
		FormColumn formColumn = getFormColumn();
		Map<String, Object> formData = getFormData();
		Map<String, Object> keepFormColumnData = getKeepFormColumnData();

		String columnName = formColumn.getColumnName();
		Elements ctlElements = doc.select("input[id=" + columnName + "]");
		if (ctlElements.size() == 0) {
			return;
		}
		Element textBoxElement = ctlElements.get(0);

		String formDataValue = "";
		try {
			// A missing entry makes toString throw on null; the exception is swallowed and the
			// value stays empty.
			formDataValue = formData.get(columnName).toString();
		} catch (Exception e) {
		}

		// 获取保留数据
		if (keyId == 0) {
			if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() && (keepFormColumnData != null
					&& keepFormColumnData.get(columnName) != null)) {
				formDataValue = keepFormColumnData.get(columnName).toString();
			}
		}

		// 获取默认值
		if (formDataValue == null || formDataValue.equals("")) {
			// A default containing ${ is evaluated with the parser passed in, and a null default
			// leaves the value attribute unset.
			formDataValue = formColumn.getDefaultValue();
			if (formDataValue != null) {
				if (formDataValue.contains("${")) {
					ExpressionParser parser = expressionParser;
					formDataValue = parser.parsing(formDataValue);
				}
			}
		}
		if (formDataValue != null) {
			textBoxElement.attr("value", formDataValue);
		}

		// Field rights are applied last, after the value is set.
		updateFieldRight(textBoxElement, formColumn);
	}
}
