/*
 * Renders a serial-number column as an EasyUI textbox and fills it with the stored number or a
 * placeholder. paseControlHtml picks a manual-generate or number-pickup button by coding type and
 * builds the validType list from the uniqueness flag and verify formats. Unlike the other column
 * types, both methods find the input by id, not by name.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

//流水号：(编号读取、编号获取)
public class ColumnSerial extends ColumnBaseControl
{
	public ColumnSerial(Form form, FormColumn formcolumn, Document doc, Map<String, Object> formData, UserTask task)
	{
		super(form, formcolumn, doc, formData, task);
	}
	
	@Override
	public void paseControlHtml()
	{
		Document doc = this.getDoc();
		FormColumn formColumn = this.getFormColumn();
		String controlName = formColumn.getColumnName();

		Elements eles = doc.select("input[id=" + controlName + "]");
		if (eles.size() == 0) return;
		Element tbElement = eles.get(0);
		// Style, class and data-options are captured before the class is replaced and are passed
		// to StringUtil.addHtmlContent afterwards.
		String divStyle = tbElement.attr("style");
		String divClass = tbElement.attr("class");
		String divDataOptions = tbElement.attr("data-options");
		tbElement.attr("class", "easyui-textbox");

		String required = "false";
		if (formColumn.getEnableRequired() == 1)
			required = "true";

		String columnDisplay = "inline";
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1)
			columnDisplay = "none";

		StringBuilder selectjs = new StringBuilder("");
		// Type 1 adds a button calling getCode with the column name and coding id, and type 2 one
		// calling getCodePopup. Any other type adds no button, so the options begin with
		// validType.
		if (formColumn.getCodingGetType() == 1) {
			selectjs.append("editable:false,required:" + required + ",buttonText:'生成编码',prompt:'手动生成编码!',onClickButton:function(){getCode('" + controlName + "','" + formColumn.getCodingId() + "');}");
		} else if (formColumn.getCodingGetType() == 2) {
			// 取号方式的默认宽度
			if (divStyle != null && !"".equals(divStyle) && divStyle.indexOf("width") < 0)
				divStyle = divStyle + ";width:300px";
			if (divStyle == null || "".equals(divStyle))
				divStyle = divStyle + ";width:300px";
			selectjs.append("editable:false,required:" + required + ",buttonText:'取号',prompt:'取号生成编码!',onClickButton:function(){getCodePopup('" + controlName + "','" + formColumn.getCodingId() + "');}");
		}
		
		// 表单唯一
		if ("".equals(selectjs.toString()))
			selectjs.append("validType:[");
		else
			selectjs.append(",validType:[");
		if (formColumn.getEnableUnique() != null && formColumn.getEnableUnique() == 1)
			selectjs.append("'formUnique[\\'" + formColumn.getColumnName() + "\\']',");
		// 编号规则验证方法

		if (!StringUtils.isEmpty(formColumn.getVerifyFormat()))
		{
			String types = formColumn.getVerifyFormat();
			String[] type = types.split(",");
			for (int i = 0; i < type.length; i++)
			{
				if (!"".equals(type[i].trim()))
					selectjs.append("'" + type[i].trim() + "[\\'" + formColumn.getColumnName() + "\\']',");
			}
		}
		if (selectjs.charAt(selectjs.length() - 1) == ',')
			selectjs.deleteCharAt(selectjs.length() - 1);
		selectjs.append("]");
		
		tbElement.attr("data-options", selectjs.toString());
		//防止输入框样式丢失
		tbElement = StringUtil.addHtmlContent(tbElement, divStyle, divClass, divDataOptions);
		// 若控件为隐藏状态
		if (formColumn.getEnableHidden() != null && formColumn.getEnableHidden() == 1)
		{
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
		Elements eles = doc.select("input[id=" + controlName + "]");
		if (eles.size() == 0) return;
		
		Element tbElement = eles.get(0);

		String inputValue = "";
		// A null map or a missing key throws in toString and leaves the value empty.
		try
		{
			inputValue = formData.get(controlName).toString();
		}
		catch (Exception ex)
		{
		}

		// Without a stored number, types other than 0 have the disabled attribute removed from the
		// input.
		if (!"".equals(inputValue))
			tbElement.attr("value", inputValue);
		else
		{
			//编码生成方式为0时保存后自动生成
			if (formColumn.getCodingGetType() == 0) 
				tbElement.attr("value", "保存后自动生成!");
			else
				tbElement.removeAttr("disabled");
		}
		//更新控件属性
		this.updateFieldRight(tbElement, formColumn);
	}
}
