/*
 * Builds an EasyUI combobox for a select column and fills its options from the column's configured
 * source. paseControlHtml reshapes the first select named after the column, optionally adding a
 * hidden input for the chosen text and a keep checkbox. parseFormData finds the same select,
 * resolves the current value from form data or kept values, and replaces its children with options
 * built by getValueControl. A stored value that no source supplies is still added as an option.
 */
package com.selvetec.wcp.engine.form;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.service.management.KeywordParamService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.jdbc.core.JdbcTemplate;

public class ColumnSelect extends ColumnBaseControl
{
	public ColumnSelect(Form form, FormColumn formcolumn, Document doc, Map<String, Object> formData,  Map<String, Object> keepFormColumnData, UserTask task)
	{
		super(form, formcolumn, doc, formData, keepFormColumnData, task);
	}
	
	@Override
	public void paseControlHtml()
	{
		Form form = this.getForm();
		Document doc = this.getDoc();
		FormColumn formColumn = this.getFormColumn();
		String controlName = formColumn.getColumnName();
		Map<String, Object> keepFormColumnData = this.getKeepFormColumnData();
		
		Elements eles = doc.select("select[name=" + controlName + "]");
		if(eles.size() == 0) return;

		Element selElement = eles.get(0);
		// The original style, class and data-options are read before being overwritten, so they
		// can be passed to StringUtil.addHtmlContent at the end.
		String divStyle = selElement.attr("style");
		String divClass = selElement.attr("class");
		String divDataOptions = selElement.attr("data-options");
				
		String required = "false";
		if (formColumn.getEnableRequired() == 1)
			required = "true";

		if(formColumn.getEnableEditable() == null || formColumn.getEnableEditable() == 0)
			selElement.attr("readonly", "readonly");
		selElement.attr("class", "easyui-combobox");
		selElement.attr("id", controlName);
		// 赋值并生成
		String dataOptions = "required:" + required + ",panelHeight:'auto',panelMaxHeight:300,editable:false";
		// With save type 1 and a name field, selecting or unselecting passes rec.text and the
		// editable flag to the page functions. A hidden input with that id is added after the
		// select only if none exists, so repeated runs add no duplicates.
		if (formColumn.getSaveSelectType() != null && formColumn.getSaveSelectType() == 1)
		{
			String saveName = formColumn.getSaveSelectNameField();
			if(!StringUtils.isEmpty(saveName))
			{
				// 选中或取消选中时同步显示文本到名称字段
				dataOptions += ",onSelect: function(rec){formColumnControlAddValue('" + saveName + "'," + "rec.text," + formColumn.getEnableEditable() + ")}"
						+ ",onUnselect:function(rec){formColumnControlDeleteValue('" + saveName + "'," + "rec.text," + formColumn.getEnableEditable() + ")}";
				eles = doc.select("input[id=" + saveName + "]");
				if (eles.size() == 0) 
				{
					Element textElement = doc.createElement("input");
					textElement.attr("id", saveName);
					textElement.attr("name", saveName);
					textElement.attr("type", "hidden");
					selElement.after(textElement);
				}
			}
		}
		selElement.attr("data-options", dataOptions);

		// Value 1 sets multiple and multiline; 0 keeps single selection, which parseFormData pairs
		// with a blank first option.
		if (formColumn.getEnableMultiselect() == 1)//1=多选
		{
			selElement.attr("multiple", "true");
			selElement.attr("multiline", "true");
		}
		if (formColumn.getEnableEditable() == null || formColumn.getEnableEditable() == 0)				//是否可编辑
			selElement.attr("disabled", "true");
		
		//默认宽高
		String columnHeight = "28", columnWidth = "200px";
		// A % width is kept, any other non-empty width gets px, and a null width leaves 200px; the
		// height stays 28.
		try 
		{
			//添加宽高
			if(formColumn.getControlWidth().indexOf("%") > -1)
				columnWidth = formColumn.getControlWidth();
			else if(!"".equals(formColumn.getControlWidth()))
				columnWidth = formColumn.getControlWidth() + "px";
		}
		catch (Exception ex) 
		{
		}
		//增加保留文本框和输入框
		if(form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() == true)
		{
			//百分比宽度时为保留框留出位置
			if(columnWidth.indexOf("%") > -1)
			{
				// A percent width above 83 is cut to 84% to leave room for the keep checkbox and
				// label, so 100% becomes 84% while 80% is unchanged; non-numeric text is left
				// alone.
				String widthPercent = columnWidth.replace("%", "").trim();
				if(widthPercent.matches("\\d+(\\.\\d+)?") && Double.parseDouble(widthPercent) > 83)
					columnWidth = "84%";
			}
			//保留字段
			Element spanEle = doc.createElement("span");
			spanEle.html("保留");
			// Each after() inserts directly behind the select, so adding the label first and the
			// checkbox second gives the order select, checkbox, label.
			selElement.after(spanEle);
			//增加保留按钮
			Element checkBoxEle = doc.createElement("input");
			checkBoxEle.attr("id", "keepColumnDataCheck_" + controlName);
			checkBoxEle.attr("name", "keepColumnDataCheck_" + controlName);
			checkBoxEle.attr("value", "1");
			//复选框赋值
			if(keepFormColumnData != null && keepFormColumnData.get(controlName) != null)
				checkBoxEle.attr("checked", "true");
			checkBoxEle.attr("class", "easyui-checkbox");
			selElement.after(checkBoxEle);
		}

		// When the original style already names a height, only the width is written; otherwise the
		// 28px height is added.
		if(divStyle.indexOf("height") > -1)
			selElement.attr("style", "width:" + columnWidth);
		else
			selElement.attr("style", "height:" + columnHeight + "px;width:" + columnWidth);
		//防止输入框样式丢失
		selElement = StringUtil.addHtmlContent(selElement, divStyle, divClass, divDataOptions);
		//若控件为隐藏状态
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1)
		{
			Element divEle = doc.createElement("span");
			divEle.attr("style", "display:none");
			divEle = divEle.append(selElement.outerHtml());
			selElement.replaceWith(divEle);
		}
	}

	@Override
	public void parseFormData(ExpressionParser parser, Long formKeyId)
	{
		Form form = this.getForm();
		Map<String, Object> keepFormColumnData = this.getKeepFormColumnData();
		KeywordParamService keywordParamService = (KeywordParamService) SpringContextUtil.getBean("keywordParamServiceImpl");
		JdbcTemplate  jdbcTemplate = (JdbcTemplate)SpringContextUtil.getBean("jdbcTemplate");
		Document doc = this.getDoc();
		FormColumn formColumn = this.getFormColumn();
		String controlName = formColumn.getColumnName();
		String saveNameField = formColumn.getSaveSelectNameField();
		Map<String, Object> formData = this.getFormData();

		Elements eles = doc.select("select[name=" + controlName + "]");
		if(eles.size() == 0) return;
		Element selElement = eles.get(0);

		String inputValue = "", textinputValue = "" ;
		try
		{
			// The value is assigned before the name field is read, so a missing name entry keeps
			// the value and leaves the display text empty.
			inputValue = formData.get(controlName).toString().trim();
			if (saveNameField != "")
				textinputValue = formData.get(saveNameField).toString().trim();
		}
		catch (Exception ex)
		{
		}
		
		// For a new record (formKeyId 0) on a form with keeping enabled, a kept value for this
		// column replaces the form data.
		if (formKeyId == 0L && form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData() == true 
				&& keepFormColumnData != null && keepFormColumnData.get(controlName) != null )
			inputValue = keepFormColumnData.get(controlName).toString();// 把选中赋值进去
		
		StringBuffer option = new StringBuffer();
		if (formColumn.getEnableMultiselect() == 0)//1=多选
			option.append("<option value=''></option>");

		boolean isValueExistInFormColumnSetting = false;
		switch (formColumn.getDataSourceType())
		{
		case 0:
			// Source type 0 reuses the template's own option children and takes each label from
			// the child's text attribute.
			Elements elements = selElement.children();
			for (Element ele : elements)
			{
				String value = "";
				String name = ele.attr("text");
				value = ele.attr("value");
				option.append(getValueControl(formColumn, inputValue, name, value));
				if(value.equals(inputValue))
					isValueExistInFormColumnSetting = true;
			}
			break;
		case 1:// 来自字典项
			// Source type 1 lists the dictionary entries for the configured keyword in sort_num
			// order.
			QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<KeywordParam>();
			queryWrapper.eq("keyword_id", formColumn.getDataSourceKeywordId()).orderByAsc("sort_num");

			List<KeywordParam> kps1 = keywordParamService.list(queryWrapper);
			for(KeywordParam kp1 : kps1)
			{
				String value = "";
				String name = kp1.getParamName();
				value = kp1.getParamValue();
				option.append(getValueControl(formColumn, inputValue, name, value));
				if(value.equals(inputValue))
					isValueExistInFormColumnSetting = true;
			}
			break;
		case 2:// SQL信息项

			//若存在特殊转意字符
			String ssql = StringEscapeUtils.unescapeHtml3(formColumn.getDataSourceSql());
			if (ssql.contains("${"))
			{
				ExpressionParser keyParser = new ExpressionParser();
				if (formData != null)
				{
					for (String key : formData.keySet())
					{
						String keyValue = "";
						if (formData.get(key) != null)
							keyValue = formData.get(key).toString();
						keyParser.put(key, ColumnCheckBox.escapeSqlValue(keyValue));
					}
				}
				ssql = keyParser.parsing(ssql);
			}
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			try 
			{
				// A failing query is logged and yields no options; each returned row must carry
				// keyName and keyValue columns.
				list = jdbcTemplate.queryForList(ssql);
			}
			catch(Exception ex)
			{
				logger.error(ex.getMessage(), ex);
			}
			for (Map<String, Object> data : list)
			{
				String value = "";
				String name = data.get("keyName").toString();
				value = data.get("keyValue").toString();
				option.append(getValueControl(formColumn, inputValue, name, value));
				if(value.equals(inputValue))
					isValueExistInFormColumnSetting = true;
			}
		default:
			break;
		}
		//不存在原数值则推入
		if(!isValueExistInFormColumnSetting && StringUtils.isNotEmpty(inputValue))
		{
			//若为空为其附值
			if("".equals(textinputValue))
				textinputValue = inputValue;
			option.append(getValueControl(formColumn, inputValue, textinputValue, inputValue));
		}
		
		// html() discards the template children, which source type 0 has already read.
		selElement.html(option.toString());

		//更新控件属性
		this.updateFieldRight(selElement, formColumn);
	}
	
	/**
	 * 获取选取的值对应下拉框
	 * @param formColumn
	 * @param inputValue
	 * @param name
	 * @param value
	 * @return 下拉选项HTML
	 */
	private StringBuffer getValueControl(FormColumn formColumn, String inputValue, String name, String value)
	{
		// Builds one option with value and label escaped and marks it selected from the current
		// value or, when that is empty, from the column default.
		StringBuffer option = new StringBuffer();
		String defaultValue = formColumn.getDefaultValue();
		String optionValue = escapeOption(value), optionName = escapeOption(name);
		if(formColumn.getEnableMultiselect() == 0)
		{
			if (value.equals(inputValue)) 
				option.append("<option value='" + optionValue + "' selected>" + optionName + "</option>");//当前值选中
			else if("".equals(inputValue) && (defaultValue != null && defaultValue.equals(value))) 
				//选中默认值 为待提交时。
				option.append("<option value='" + optionValue + "' selected>" + optionName + "</option>");//默认值选中
			else
				option.append("<option value='" + optionValue + "' >" + optionName + "</option>");
		}
		else
		{
			// Multiselect matching wraps both sides in commas so that a does not match ab. [a, b]
			// becomes ,a,b, and a,b becomes ,a,b, both containing ,a, while ["a", "b"] matches
			// through the ,"a", form.
			String valueTemp = "," + value + ",";
			String valueTempKeep = ",\"" + value + "\",";
			
			if(inputValue.indexOf("[") > -1)
				inputValue = inputValue.replace("[", ",").replace("]", ",").replace(", ", ",");
			else if(!"".equals(inputValue) && inputValue.indexOf("[") == -1)
				inputValue = "," + inputValue + ",";
			
			defaultValue = "," + defaultValue + ",";
			//当前值选中
			if (inputValue.indexOf(valueTemp) > -1 || inputValue.indexOf(valueTempKeep) > -1)
				option.append("<option value='" + optionValue + "' selected>" + optionName + "</option>");
			//选中默认值 为待提交时。
			else if("".equals(inputValue) && (defaultValue.indexOf(valueTemp) > -1))
				option.append("<option value='" + optionValue + "' selected>" + optionName + "</option>");
			else if(!name.startsWith("[") && !name.endsWith("]"))
				option.append("<option value='" + optionValue + "' >" + optionName + "</option>");
		}
		return option;
	}

	private String escapeOption(String text)
	{
		// Single quotes also become &#39; because option values are written inside single quotes;
		// null passes through.
		return text == null ? null : StringEscapeUtils.escapeHtml4(text).replace("'", "&#39;");
	}
}
