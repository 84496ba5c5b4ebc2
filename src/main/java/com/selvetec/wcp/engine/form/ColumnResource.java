/*
 * Turns a resource-picker column into an EasyUI textbox whose button opens a selection window,
 * then fills it with the saved or default value. paseControlHtml rewrites the first input named
 * after the column. parseFormData looks that input up again by name, so it still finds it after
 * the hidden branch has replaced it with a reparsed copy inside a span.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ColumnResource extends ColumnBaseControl
{
	public ColumnResource(Form form, FormColumn formcolumn, Document doc, Map<String, Object> formData, UserTask task)
	{
		super(form, formcolumn, doc, formData, task);
	}
	
	@Override
	public void paseControlHtml()
	{
		Document doc = this.getDoc();
		FormColumn formColumn = this.getFormColumn();
		String controlName = formColumn.getColumnName();

		// Only the first matching input is used; a template without one is left untouched.
		Elements eles = doc.select("input[name=" + controlName + "]");
		if(eles.size() == 0) return;

		Element tbElement = eles.get(0);
		String isMultiLine = "false";
		tbElement.attr("id", controlName);
		tbElement.attr("class", "easyui-textbox");

		String change = "false";
		if (formColumn.getEnableEditable() != null && formColumn.getEnableEditable() == 1)
			change = "true";

		String required = "false";
		if (formColumn.getEnableRequired() == 1)
			required = "true";

		String columnDisplay = "inline";
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1)
			columnDisplay = "none";

		if (formColumn.getEnableMultiselect() != null && formColumn.getEnableMultiselect() == 1)
			isMultiLine = "true";

		String filterSql = "";
		if (formColumn.getFilterSql() != null && !"".equals(formColumn.getFilterSql()))
			filterSql = formColumn.getFilterSql();

		// The window defaults to 800 by 570 pixels unless the template input carries openWidth or
		// openHeight, which are passed through as written.
		String openWindowWidth = "800px";
		String openWindowHeight = "570px";
		if (!StringUtils.isEmpty(tbElement.attr("openWidth")))
			openWindowWidth = tbElement.attr("openWidth");
		if (!StringUtils.isEmpty(tbElement.attr("openHeight")))
			openWindowHeight = tbElement.attr("openHeight");

		// The filter SQL goes in double quotes while the other handler arguments use single
		// quotes; a missing return function name becomes an empty string.
		String selectjs = "multiline:" + isMultiLine + ",editable:" + change + ",required:" + required + ",buttonText:'选'"
		+ ",prompt:'请选择...',onClickButton:function(){selectResource('"
		+ controlName + "','"+( formColumn.getReturnFunctionName()==null ? "":formColumn.getReturnFunctionName() )+"'," + '"' + filterSql + '"' + ",'" + openWindowWidth  + "','" + openWindowHeight + "');}";

		tbElement.attr("data-options", selectjs);

		String textWidth = "200px", textHeight = "28";
		// A width containing % is kept and any other non-empty width gets px, so 150 becomes
		// 150px. A null width throws before the height is read, and the catch keeps both defaults:
		// height:28px;width:200px.
		try 
		{
			//计算宽高
			if(formColumn.getControlWidth().indexOf("%") > -1)
				textWidth = formColumn.getControlWidth();
			else if(!"".equals(formColumn.getControlWidth()))
				textWidth = formColumn.getControlWidth() + "px";
			if (formColumn.getControlHeight() != null && !"".equals(formColumn.getControlHeight()))
				textHeight = formColumn.getControlHeight().toString();
		}
		catch (Exception ex) 
		{
		}
		
		tbElement.attr("style", "height:" + textHeight + "px;width:" + textWidth);
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1)
		{
			// The span holds a copy built from outerHtml that replaces the original, so later code
			// must select the input again rather than reuse tbElement.
			Element divEle = doc.createElement("span");
			divEle.attr("style", "display:none");
			divEle = divEle.append(tbElement.outerHtml());
			tbElement.replaceWith(divEle);
		}
	}

	@Override
	public void parseFormData(ExpressionParser parser, Long formKeyId)
	{
		Document doc = this.getDoc();
		FormColumn formColumn = this.getFormColumn();
		Map<String, Object> formData = this.getFormData();

		String controlName = formColumn.getColumnName();
		Elements eles = doc.select("input[name=" + controlName + "]");
		if(eles.size() == 0) return;
		Element tbElement = eles.get(0);

		// A null map, a missing key or a null value throws in toString, and the catch leaves the
		// value empty so the default is used.
		String inputValue = "";
		try 
		{
			inputValue = formData.get(controlName).toString();
		} 
		catch (Exception ex) 
		{
		}

		// 值为空时解析默认值
		if (inputValue == null || inputValue.equals(""))
		{
			inputValue = formColumn.getDefaultValue();
			// Only defaults containing ${ go through the parser; a null default leaves the value
			// attribute unset.
			if (inputValue != null && inputValue.contains("${"))
				inputValue = parser.parsing(inputValue);
		}
		if (inputValue != null)// 默认值为空时不设置内容
			tbElement.attr("value", inputValue);

		//更新控件属性
		this.updateFieldRight(tbElement, formColumn);
	}
}
