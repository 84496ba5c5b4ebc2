/*
 * Renders a formula column as a read-only easyui text box. paseControlHtml converts the input
 * whose id matches the column name, clears any disabled attribute, marks it non-editable and wraps
 * it in a hidden span when the column is hidden. parseFormData writes the stored value into it, or
 * a fixed placeholder text when none is stored.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.ExpressionParser;

import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ColumnFormula extends ColumnBaseControl {
	public ColumnFormula(Form form, FormColumn formColumn, Document doc, Map<String, Object> formData) {
		super(form, formColumn, doc, formData);
	}

	@Override
	public void paseControlHtml() {
		Document doc = getDoc();
		FormColumn formColumn = getFormColumn();

		String columnName = formColumn.getColumnName();
		Elements ctlElements = doc.select("input[id =" + columnName + "]");
		if (ctlElements.size() == 0) {
			return;
		}
		Element textBoxElement = ctlElements.get(0);

		// 保留原有样式
		String oldStyle = textBoxElement.attr("style");
		String oldClass = textBoxElement.attr("class");
		String oldDataOptions = textBoxElement.attr("data-options");
		// 转换格式
		textBoxElement.attr("class", "easyui-textbox");
		// The box is made read-only through data-options editable:false rather than through the
		// disabled attribute.
		textBoxElement.removeAttr("disabled");

		String data_options = "editable:false";
		textBoxElement.attr("data-options", data_options);

		// The original style, class and data options are handed to addHtmlContent after the new
		// class and options are set.
		textBoxElement = StringUtil.addHtmlContent(textBoxElement, oldStyle, oldClass, oldDataOptions);

		// 保存隐藏
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1) {
			Element spanElement = doc.createElement("span");
			spanElement.attr("style", "display:none");
			spanElement = spanElement.append(textBoxElement.outerHtml());
			textBoxElement.replaceWith(spanElement);
		}
	}

	@Override
	public void parseFormData(ExpressionParser expressionParser, Long keyId) {
		Document doc = getDoc();
		FormColumn formColumn = getFormColumn();
		Map<String, Object> formData = getFormData();
		String columnName = formColumn.getColumnName();

		Elements ctlElements = doc.select("input[id =" + columnName + "]");
		if (ctlElements.size() == 0) {
			return;
		}
		Element textBoxElement = ctlElements.get(0);

		String formDataValue = "";
		try {
			// A missing or null entry throws on toString and is swallowed, which leaves the value
			// empty and leads to the placeholder.
			formDataValue = formData.get(columnName).toString();
		} catch (Exception e) {
		}

		// An empty or missing value shows the fixed placeholder text in place of a value.
		if ("".equals(formDataValue) == false) {
			textBoxElement.attr("value", formDataValue);
		} else {
			textBoxElement.attr("value", "公式自动计算！");
		}
	}
}
