/*
 * Renders a checkbox-group form column into a jsoup document. parseFormData finds the column's
 * span placeholder, builds one easyui checkbox input per option and writes them into the span. The
 * options come from the span's own child spans, from keyword parameters or from a SQL query,
 * chosen by the column's data source type. The stored value is normalised to a comma-delimited
 * list, and each entry becomes an appended page script that checks the matching box. Optional
 * extras are a keep-data checkbox, a hidden input with a change script for saving selected names,
 * and a hidden wrapper; paseControlHtml does nothing.
 */
package com.selvetec.wcp.engine.form;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.service.management.KeywordParamService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.jdbc.core.JdbcTemplate;

public class ColumnCheckBox extends ColumnBaseControl {
	public ColumnCheckBox(Form form, FormColumn formColumn, Document doc, Map<String, Object> formData,
			Map<String, Object> keepFormColumnData, UserTask userTask) {
		super(form, formColumn, doc, formData, keepFormColumnData, userTask);
	}

	@Override
	public void paseControlHtml() {
	}

	/**
	 * Builds the checkbox group for one column; the keyword service and JdbcTemplate are looked up
	 * from the Spring context on every call.
	 */
	@Override
	public void parseFormData(ExpressionParser expressionParser, Long keyId) {
		// 服务类初始化
		KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil
				.getBean("keywordParamServiceImpl");
		JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");
		Form form = getForm();
		Document doc = getDoc();
		FormColumn formColumn = getFormColumn();
		Map<String, Object> formData = getFormData();
		Map<String, Object> keepFormColumnData = getKeepFormColumnData();
		String columnName = formColumn.getColumnName();

		// 获取控件
		Elements ctlElements;
		// Only the first span named span_<column> is used; without one the method returns and
		// leaves the document untouched.
		ctlElements = doc.select("span[name=span_" + columnName + "]");
		if (ctlElements.size() == 0) {
			return;
		}
		Element ctlElement = ctlElements.get(0);

		// 保留原有样式
		String oldStyle = ctlElement.attr("style");
		// The placeholder's class is carried onto every generated checkbox.
		String oldClass = ctlElement.attr("class");

		// 获取表单数据
		String formDataValue = "";
		if (formData.get(columnName) != null) {
			// List-like values become comma-delimited text: "[a, b]" turns into ",a, b," once
			// brackets become commas, then ",a,b," once spaces are removed.
			formDataValue = formData.get(columnName).toString().replace("[", ",").replace("]", ",").replace(" ", "");
		}
		// A single value with no comma is wrapped, so "a" becomes ",a,"; a value that already
		// holds a comma is left as it is.
		if ("".equals(formDataValue) == false && formDataValue.indexOf(",") == -1) {
			formDataValue = "," + formDataValue + ",";
		}

		// 获取保留数据
		if (keyId == 0) {
			// Only when keyId is 0 and keeping is enabled on the form does kept data replace the
			// form value. It is taken as-is, not normalised, and the split near the end handles
			// both forms.
			if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() && (keepFormColumnData != null
					&& keepFormColumnData.get(columnName) != null)) {
				formDataValue = keepFormColumnData.get(columnName).toString();
			}
		}

		String editableClass = "";
		// Checkboxes start disabled unless the column's editable flag is set and non-zero.
		if (formColumn.getEnableEditable() == null || formColumn.getEnableEditable() == 0) {
			editableClass = "disabled";
		}

		Map<String, Object> oFieldRight = getFieldRight();
		String editable = oFieldRight.get("editable") == null ? "" : oFieldRight.get("editable").toString();

		// A non-blank editable field right overrides the column flag: exactly "true" enables the
		// boxes, and any other text disables them.
		if (!StringUtils.isBlank(editable)) {
			if ("true".equals(editable)) {
				editableClass = "";
			} else {
				editableClass = "disabled";
			}
		}
		StringBuffer option = new StringBuffer();
		Elements spans;
		String text;
		String value;
		Integer count = 0;
		// Each branch appends one input per option, plus a break after every itemCount options.
		// Any other source type yields no options, so the span ends up empty.
		switch (formColumn.getDataSourceType()) {
		case 0:// 手工输入
			count = 0;
			// Manual options are read from the placeholder's own child spans, whose text and value
			// attributes hold the label and the value; the html call further down replaces these
			// children.
			spans = ctlElement.children();
			for (Element span : spans) {
				count++;
				text = span.attr("text");
				value = span.attr("value");
				option.append(getValueControl(formColumn, formDataValue, text, value, oldClass, editableClass));
				option = addBRHtml(formColumn, option, count);
			}
			break;
		case 1:// 从关键字获取数据
			QueryWrapper<KeywordParam> kwKeywordParamWrapper = new QueryWrapper<KeywordParam>();
			// Keyword options are the parameters of the configured keyword, in ascending sort_num
			// order.
			kwKeywordParamWrapper.eq("keyword_id", formColumn.getDataSourceKeywordId()).orderByAsc("sort_num");
			List<KeywordParam> listKeywordParam = keywordParamService.list(kwKeywordParamWrapper);
			count = 0;
			for (KeywordParam kp : listKeywordParam) {
				count++;
				text = kp.getParamName();
				value = kp.getParamValue();
				option.append(getValueControl(formColumn, formDataValue, text, value, oldClass, editableClass));
				option = addBRHtml(formColumn, option, count);
			}
			break;
		case 2:// 从SQL获取数据
			// The stored SQL is HTML-unescaped before use. ${...} placeholders are filled from
			// every form field, with null fields given as empty text and each value passed through
			// escapeSqlValue.
			String ssql = StringEscapeUtils.unescapeHtml3(formColumn.getDataSourceSql());
			if (ssql.contains("${") == true) {
				ExpressionParser parser = new ExpressionParser();
				if (formData != null) {
					for (String key : formData.keySet()) {
						String tempvalue = "";
						if (formData.get(key) != null) {
							tempvalue = formData.get(key).toString();
						}
						parser.put(key, escapeSqlValue(tempvalue));
					}
				}
				ssql = parser.parsing(ssql);
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			// A failing query is logged and leaves the list empty, so the group renders with no
			// options rather than aborting the form.
			try {
				list = jdbcTemplate.queryForList(ssql);
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}

			count = 0;
			for (Map<String, Object> map : list) {
				count++;
				// Each row must carry keyName and keyValue columns, which become the label and the
				// value.
				String keyname = map.get("keyName").toString();
				String keyvalue = map.get("keyValue").toString();
				option.append(getValueControl(formColumn, formDataValue, keyname, keyvalue, oldClass, editableClass));
				option = addBRHtml(formColumn, option, count);
			}
			break;
		}

		// The keep option is a right-floated div holding a checkbox and a label, placed right
		// after the span; the checkbox is pre-checked when kept data exists for this column.
		if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData()) {
			// 设置保留选择是否选中
			Element divCheckBox = doc.createElement("div");
			divCheckBox.attr("style", "float:right;");

			Element keepColumnDataCheckBox = doc.createElement("input");
			keepColumnDataCheckBox.attr("id", "keepColumnDataCheck_" + columnName);
			keepColumnDataCheckBox.attr("name", "keepColumnDataCheck_" + columnName);
			keepColumnDataCheckBox.attr("value", "1");
			if (keepFormColumnData != null && keepFormColumnData.get(columnName) != null) {
				keepColumnDataCheckBox.attr("checked", "true");
			}
			keepColumnDataCheckBox.attr("class", "easyui-checkbox");

			Element spanText = doc.createElement("span");
			spanText.html("保留");
			divCheckBox.appendChild(keepColumnDataCheckBox);
			divCheckBox.appendChild(spanText);

			ctlElement.after(divCheckBox);
		}

		// 保存选中的名称
		if (formColumn.getSaveSelectType() != null && formColumn.getSaveSelectType() == 1) {
			String saveSelectNameField = formColumn.getSaveSelectNameField();
			if (StringUtils.isEmpty(saveSelectNameField) == false) {
				Elements nameElements = doc.select("input[id=" + saveSelectNameField + "]");
				if (nameElements.size() == 0) {
					Element nameElement = doc.createElement("input");
					nameElement.attr("id", saveSelectNameField);
					nameElement.attr("name", saveSelectNameField);
					nameElement.attr("type", "hidden");
					// This input and the keep div are both inserted as siblings after the span, so
					// the later html call on the span does not remove them; this one, inserted
					// last, sits directly after the span.
					ctlElement.after(nameElement);
				}

				Elements bodys = doc.select("body");
				bodys.get(0)
						.append("<script>$('input[name=" + columnName + "]').checkbox({"
								+ "onChange:function(checked){" + "formColumnControlAddValueForCheckBox('" + columnName
								+ "','" + saveSelectNameField + "')" + "}});</script>");
			}
		}

		// Replaces the span's content, including the manual-source child spans, with the generated
		// inputs.
		ctlElement.html(option.toString());

		// 设置值
		String[] filedValues = formDataValue.replace("[", "").replace("]", "").replace("\"", "").split(",");
		Elements bodys = doc.select("body");
		Element body = bodys.get(0);
		for (String filedValue : filedValues) {
			if (StringUtils.isEmpty(filedValue) == false) {
				// Checking happens in the browser on page ready; the value is ECMAScript-escaped
				// because it sits inside a JavaScript string literal.
				body.append("<script>$(function(){ $(\"input[checkboxName='" + columnName + "'][value='"
						+ StringEscapeUtils.escapeEcmaScript(filedValue) + "']\").checkbox('check');});</script>");
			}
		}

		// 保存隐藏
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1) {
			// Hiding wraps a copy of the span's outer HTML, so it has to run after the options are
			// written or the hidden copy would lack them.
			Element spanElement = doc.createElement("span");
			spanElement.attr("style", "display:none");
			spanElement = spanElement.append(ctlElement.outerHtml());
			ctlElement.replaceWith(spanElement);
		}
	}

	/**
	 * SQL字符串值转义
	 */
	static String escapeSqlValue(String value) {
		// Doubles backslashes and single quotes for substitution inside quoted SQL literals, e.g.
		// O'Neil becomes O''Neil and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 换行处理
	 */
	private StringBuffer addBRHtml(FormColumn formColumn, StringBuffer option, Integer count) {
		// Breaks are added only for sort mode "1"; with itemCount 4, a break follows the 4th, 8th
		// and each later multiple. A null or zero itemCount throws inside the try and is
		// swallowed, so no break is added; the initial 5 is never used in the modulo.
		if ("1".equals(formColumn.getSortMode())) {
			// 设置一行显示个数
			Integer itemCount = 5;
			try {
				itemCount = formColumn.getItemCount();
				if ((count % itemCount) == 0) {
					option.append("<br/>");
				}
			} catch (Exception ex) {
			}
		}

		return option;
	}

	/**
	 * 组装checkbox
	 */
	private StringBuffer getValueControl(FormColumn formColumn, String formDataValue, String text, String value,
			String oldClass, String editableClass) {
		StringBuffer option = new StringBuffer();
		// Value and label are attribute-escaped because they sit in single-quoted attributes, and
		// the label also follows the input as its visible text. editableClass is written as a bare
		// attribute, so "disabled" disables the input.
		option.append("<input value='" + escapeHtmlAttr(value) + "'  class='easyui-checkbox " + oldClass + "' "
				+ editableClass + " text='" + escapeHtmlAttr(text) + "' name='" + formColumn.getColumnName() + "'>"
				+ escapeHtmlAttr(text));
		return option;
	}

	/**
	 * HTML属性值转义
	 */
	private static String escapeHtmlAttr(String value) {
		if (value == null) {
			return null;
		}
		// escapeHtml4 leaves apostrophes unchanged, so they are replaced with &#39; to keep
		// single-quoted attributes intact; a null value passes through as null.
		return StringEscapeUtils.escapeHtml4(value).replace("'", "&#39;");
	}
}
