/*
 * Renders a radio-button form column by replacing the contents of the span named "span_<column>"
 * with generated radio inputs. The option list comes from one of three data sources: the span's
 * own child elements, keyword parameters read through KeywordParamService, or a SQL query run with
 * JdbcTemplate. Each option is produced by getValueControl, which marks the current or default
 * value as checked and escapes its text. addBRHtml inserts a line break after every itemCount
 * options. Around the radios it may add a keep-value checkbox, a hidden display-name input and
 * page scripts, and it hides the whole control when the column is hidden.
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

public class ColumnRadio extends ColumnBaseControl {

	public ColumnRadio(Form form, FormColumn formcolumn, Document doc, Map<String, Object> formData,Map<String, Object> keepColumnData,UserTask userTask) {
		super(form,formcolumn, doc, formData,keepColumnData,userTask);
	}

	/**
	 * Intentionally empty; all markup for this control is produced in parseFormData.
	 */
	@Override
	public void paseControlHtml() {
	}

	@Override
	public void parseFormData(ExpressionParser expressionParser,Long keyId) {
		// The services are looked up by bean name from the Spring context because this control is
		// constructed directly and not injected.
		KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
		JdbcTemplate jdbcTemplate = (JdbcTemplate) SpringContextUtil.getBean("jdbcTemplate");
		Form form = getForm();
		Document doc =getDoc();
		FormColumn formColumn = getFormColumn();
		Map<String, Object> formData = getFormData();
		Map<String, Object> keepFormColumnData = getKeepFormColumnData();
		
		Elements elements = doc.select("span[name=span_" + formColumn.getColumnName() + "]");
		if (elements.size() == 0) return;
		Element element = elements.get(0);
		// The span's style is captured before it is forced to display:block, so the original style
		// is copied onto every radio input instead of the span.
		String oldStyle = element.attr("style");
		element.attr("style", "display:block");
		String oldClass = element.attr("class");
		String oldDataOptions = element.attr("dataoptions");

		String columnName = formColumn.getColumnName();

		StringBuffer option = new StringBuffer();
		String defaultValue = "";
		try {
			defaultValue = formData.get(formColumn.getColumnName()).toString();
		} catch (Exception e) {
		}
		// A keyId of 0 means a new record, so kept data from a previous entry replaces the value
		// from the form data.
		if(keyId ==0) {  //添加时 如果存在 保留的数据
			if(form.getEnableKeepColumnData()!=null) {
				if(form.getEnableKeepColumnData()) {
					if(keepFormColumnData!=null) {
						if(keepFormColumnData.get(columnName)!=null) {    //保留数据
							defaultValue = keepFormColumnData.get(columnName).toString();
						}
					}
				}
			}
		}
		
		Integer count = 0;
		boolean isLast = false;

		String defaultName = "";

		// The field permission's "editable" entry, when present, overrides the column's own
		// editable flag in both directions.
		String enableVar = "";
		if (formColumn.getEnableEditable() == null || formColumn.getEnableEditable().intValue() == 0)
			enableVar = "disabled";
		
		Map<String, Object> fieldRightMap = getFieldRight();
		String fieldRightEditable = fieldRightMap.get("editable")==null?"":fieldRightMap.get("editable").toString();
		if(!StringUtils.isBlank(fieldRightEditable)) {//检查表字段权限是否可编辑
			if("true".equals(fieldRightEditable)) {
				enableVar = "";
			}else
				enableVar = "disabled";
		}
		
		switch (formColumn.getDataSourceType()) {
		case 0: // 自定义
			count = 0;
			Elements radioElements = element.children();
			// Custom options are the span's children with "text" and "value" attributes. A child
			// missing either is skipped but still counted, so it still affects line breaks and
			// last-item detection.
			for (Element radioElement : radioElements) {
				count++;
				String optionText = radioElement.attr("text");
				String optionValue = radioElement.attr("value");
				String optionDataOptions = radioElement.attr("data-options");
				
				if (count == radioElements.size()) {
					isLast = true;
				}
				
				if (StringUtils.isNotEmpty(optionText) && StringUtils.isNotEmpty(optionValue)) {
					option.append(
							getValueControl(formColumn,defaultValue,optionText,optionValue,oldStyle,oldClass,oldDataOptions,optionDataOptions,isLast,enableVar));
				}

				option = addBRHtml(formColumn, option, count);
				if (optionValue.equals(defaultValue)) {
					defaultName = optionText;
				}
			}
			break;
		case 1: // 关键字
			QueryWrapper<KeywordParam> wrapper = new QueryWrapper<KeywordParam>();
			// Options come from the column's keyword in ascending sort_num order.
			wrapper.eq("keyword_id", formColumn.getDataSourceKeywordId()).orderByAsc("sort_num");
			List<KeywordParam> keywordParentList = keywordParamService.list(wrapper);
			count = 0;
			for (KeywordParam keywordParent : keywordParentList) {
				count++;
				String text = keywordParent.getParamName();
				String value = keywordParent.getParamValue();

				if (count == keywordParentList.size()) {
					isLast = true;
				}
				
				option.append(getValueControl(formColumn,defaultValue,text,value,oldStyle,oldClass,oldDataOptions,"",isLast,enableVar));

				option = addBRHtml(formColumn, option, count);
				if (value.equals(defaultValue)) {
					defaultName = text;
				}
			}
			break;
		case 2:// SQL
			// The stored SQL is HTML-unescaped first. "${key}" placeholders are filled from the
			// form data after each value passes through ColumnCheckBox.escapeSqlValue.
			String ssql = StringEscapeUtils.unescapeHtml3(formColumn.getDataSourceSql());

			if (ssql.contains("${")) {// 如果是表达式
				ExpressionParser parser = new ExpressionParser();
				if (formData != null) {
					for (String key : formData.keySet()) {
						String value = "";
						if (formData.get(key) != null)
							value = formData.get(key).toString();
						parser.put(key, ColumnCheckBox.escapeSqlValue(value));
					}
				}
				ssql = parser.parsing(ssql);
			}

			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			// A failing query is logged and leaves the list empty, so the control renders with no
			// options.
			try {
				result = jdbcTemplate.queryForList(ssql);
			} catch (Exception ex) {
				logger.error(ex.getMessage(),ex);
			}
			count = 0;
			for (Map<String, Object> keywordParent : result) {
				count++;
				// Each result row must provide "keyName" as the label and "keyValue" as the value.
				String text = keywordParent.get("keyName").toString();
				String value = keywordParent.get("keyValue").toString();

				if (count == result.size()) {
					isLast = true;
				}
				
				option.append(getValueControl(formColumn,defaultValue,text,value,oldStyle,oldClass,oldDataOptions,"",isLast,enableVar));

				option = addBRHtml(formColumn, option, count);
				if (value.equals(defaultValue)) {
					defaultName = text;
				}
			}
			break;
		}
		
		//保留数据
		if(form.getEnableKeepColumnData()!=null) {
			if(form.getEnableKeepColumnData()) {
				// The keep-value checkbox and its label go in a right-floated div placed after the
				// span, outside the content that html() replaces below.
				Element divCheckBox = doc.createElement("div");
				divCheckBox.attr("style", "float:right;");
				Element elementChoose = doc.createElement("input");
				elementChoose.attr("id", "keepColumnDataCheck_"+columnName);
				elementChoose.attr("name", "keepColumnDataCheck_"+columnName);
				elementChoose.attr("value", "1");
				if(keepFormColumnData!=null) {
					if(keepFormColumnData.get(columnName)!=null) {
						elementChoose.attr("checked", "true");
					}
				}
				elementChoose.attr("class", "easyui-checkbox");
				Element span_text = doc.createElement("span");
				span_text.html("保留");
				divCheckBox.appendChild(elementChoose);
				divCheckBox.appendChild(span_text);
				element.after(divCheckBox);
			}
		}
		
		element.html(option.toString());
		// When display names are saved, an existing name input is filled on page load by a script.
		// Otherwise a hidden input holding the label of the current value is created. The
		// setSelectNameField script it also adds is the onChange handler that getValueControl
		// wires to each radio, copying the chosen radio's text into the name field.
		if (Integer.valueOf(1).equals(formColumn.getSaveSelectType())) {
			String selectNameField = formColumn.getSaveSelectNameField();
			if (!StringUtils.isEmpty(selectNameField)) {
				Elements elements2 = doc.select("input[id=" + selectNameField + "]");
				Elements elementsBody = doc.select("body");
				if (elements2.size() == 0) { // 没有就新增个
					Element elementChoose = doc.createElement("input");
					elementChoose.attr("id", selectNameField);
					elementChoose.attr("name", selectNameField);
					elementChoose.attr("value", defaultName);
					elementChoose.attr("type", "hidden");
					element.after(elementChoose);
				} else {
					elementsBody.get(0).append("<script>$(function(){formColumnControlAddValue('" + selectNameField + "','" + StringEscapeUtils.escapeEcmaScript(defaultName)
							+ "',false)})</script>");
				}
				elementsBody.get(0)
						.append("<script>function setSelectNameField(checked){var text = $(this).attr('text');formColumnControlAddValue('"
								+ selectNameField + "',text,false)}</script>");
			}
		}

		if (formColumn.getEnableHidden() != null) {
			if (formColumn.getEnableHidden().intValue() == 1) {
				// The rendered span is copied into a display:none wrapper that replaces it.
				Element divElement = doc.createElement("span");
				divElement.attr("style", "display:none");
				divElement = divElement.append(element.outerHtml());
				element.replaceWith(divElement);
			}
		}

	}
	
	/**
	 * Appends a break after every itemCount-th option, for example after options 3 and 6 when
	 * itemCount is 3. A null item count (unboxing) or zero (division) throws inside the try, so no
	 * breaks are added.
	 */
	private StringBuffer addBRHtml(FormColumn formColumn, StringBuffer option, Integer count) {
		Integer itemCount = 5;
		try {
			itemCount = formColumn.getItemCount();
			if (count % itemCount == 0) { // 是否加上换行
				option.append("<br/>");
			}
		} catch (Exception ex) {
		}
		return option;
	}
	
	/**
	 * Builds one radio input followed by its label text. The data-options combine the onChange
	 * hook, the span's old options and the option's own options, joined by ";". For example
	 * "onChange:setSelectNameField", "a:1" and "" give "onChange:setSelectNameField;a:1".
	 */
	private StringBuffer getValueControl(FormColumn formColumn,String defaultValue,String text,String value,String oldStyle,String oldClass,
			String oldDataOptions,String optionDataOptions,boolean isLast,String enableVar) {
		StringBuffer option = new StringBuffer();
		
		String dataOptions = "";
		if (Integer.valueOf(1).equals(formColumn.getSaveSelectType())) {
			String selectNameField = formColumn.getSaveSelectNameField();
			if (!StringUtils.isEmpty(selectNameField)) {
				dataOptions = "onChange:setSelectNameField";
			}
		}
		
		String oldStyleStr = "";
		if(StringUtils.isNotEmpty(oldStyle))
			oldStyleStr = "style='"+oldStyle+"'";
		String className = "easyui-radiobutton";
		if(StringUtils.isNotEmpty(oldClass))
			className+=" "+oldClass;
		if(StringUtils.isNotEmpty(dataOptions)&&StringUtils.isNotEmpty(oldDataOptions)) {
			dataOptions += ";"+oldDataOptions;
		}else if(StringUtils.isEmpty(dataOptions)&&StringUtils.isNotEmpty(oldDataOptions)) {
			dataOptions =oldDataOptions;
		}
		if(StringUtils.isNotEmpty(dataOptions)&&StringUtils.isNotEmpty(optionDataOptions)) {
			dataOptions += ";"+optionDataOptions;
		}else if(StringUtils.isEmpty(dataOptions)&&StringUtils.isNotEmpty(optionDataOptions)) {
			dataOptions =optionDataOptions;
		}
		String dataOptionsStr = "";
		if(StringUtils.isNotEmpty(dataOptions)) {
			dataOptionsStr = "data-options='"+dataOptions+"'";
		}
		String valueAttr = escapeHtmlAttr(value), textAttr = escapeHtmlAttr(text);
		// A radio is checked when its value equals the current value. If there is no current
		// value, it is checked when its value equals the column's configured default.
		if (value.equals(defaultValue)) {
			option.append("<input value='" + valueAttr + "' type='radio' "+oldStyleStr+" class='"+className+"'" + enableVar + " name='"
					+ formColumn.getColumnName() + "' "+dataOptionsStr+" text='" + textAttr + "' checked>" + textAttr);
		} else if ("".equals(defaultValue) && formColumn.getDefaultValue() != null && formColumn.getDefaultValue().equals(value)) { //没有值时按默认值选中
			option.append("<input value='" + valueAttr + "' type='radio' "+oldStyleStr+" class='"+className+"'" + enableVar + " name='"
					+ formColumn.getColumnName() + "' "+dataOptionsStr+" text='" + textAttr + "' checked>" + textAttr);
		} else {
			option.append("<input value='" + valueAttr + "' type='radio' "+oldStyleStr+" class='"+className+"'" + enableVar + " name='"
					+ formColumn.getColumnName() + "' "+dataOptionsStr+" text='" + textAttr + "'>" + textAttr);
		}
		// Every option except the last is followed by a non-breaking space.
		if (!isLast) {
			option.append("&nbsp;");
		}
		return option;
	}

	private static String escapeHtmlAttr(String value) {
		// escapeHtml4 leaves apostrophes as they are, and the attributes are single-quoted, so
		// apostrophes are replaced by "&#39;" to keep the attribute closed correctly.
		return value == null ? null : StringEscapeUtils.escapeHtml4(value).replace("'", "&#39;");
	}

}
