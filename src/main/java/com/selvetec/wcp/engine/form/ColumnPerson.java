/*
 * Turns a person-picker text input in a form template into an EasyUI textbox whose button opens a
 * selection dialog, then fills it with the current value. paseControlHtml finds the input whose id
 * equals the column name and rewrites its attributes. It may add a hidden display-name input and a
 * keep-value checkbox beside it, and it wraps the result in a hidden span when the column is
 * hidden. parseFormData then resolves the value from the form data, the column default or kept
 * data, and writes it with the saved display name into the same document, so both methods work on
 * the same jsoup Document.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.util.StringUtils;

public class ColumnPerson extends ColumnBaseControl {
	
	public ColumnPerson(Form form,FormColumn formcolumn, Document doc, Map<String, Object> formData,Map<String, Object> keepColumnData,UserTask userTask) {
		super(form,formcolumn, doc, formData,keepColumnData,userTask);
	}
	

	@Override
	public void paseControlHtml() {
		Form form = getForm();
		Map<String, Object> keepFormColumnData = getKeepFormColumnData();
		Document doc = getDoc();
		FormColumn formColumn = getFormColumn();
		String columnName = formColumn.getColumnName();
		
		// Both methods act only on the first input whose id equals the column name; with no such
		// input they return without changing the document.
		Elements elements = doc.select("input[id=" + columnName + "]");
		if (elements.size() == 0)
			return;
		Element element = elements.get(0);

		String oldStyle = element.attr("style");
		String oldClass = element.attr("class");
		String oldDataOptions = element.attr("data-options");

		String isMultiple = formColumn.getEnableMultiselect().intValue() == 1 ? "true" : "false";
		String isRoleName="false";
		if(formColumn.getEnableReturnIdType()!=null) {
			isRoleName = formColumn.getEnableReturnIdType().intValue()==1?"true":"false";
		}
		String required = "false";
		// A null editable flag counts as not editable, so the box is read-only unless the flag is
		// exactly 1.
		if (formColumn.getEnableEditable() == null || formColumn.getEnableEditable().intValue() == 0) {
			element.attr("readonly", "readonly");
		}

		if (formColumn.getEnableRequired().intValue() == 1) {
			required = "true";
		}

		String display = "inline";
		if (formColumn.getEnableHidden() != null) {
			if (formColumn.getEnableHidden().intValue() == 1) {
				display = "none";
			}
		}
		
		Boolean isSaveSelectType = false ;
		if(formColumn.getSaveSelectType()!=null) {
			if(formColumn.getSaveSelectType().intValue()==1) {
				isSaveSelectType = true;
			}
		}
		String selectNameField ="";
		// When display names are saved, a hidden input named by saveSelectNameField is added right
		// after the box if none exists, so parseFormData later has an input to fill with the
		// display name.
		if(isSaveSelectType) {
			selectNameField = formColumn.getSaveSelectNameField();
			if(!StringUtils.isEmpty(selectNameField)) {
			Elements elements2 = doc.select("input[id=" + selectNameField + "]");
				
				if(elements2.size() == 0) {
					Element elementChoose = doc.createElement("input");
					elementChoose.attr("id", selectNameField);
					elementChoose.attr("name", selectNameField);
					elementChoose.attr("type", "hidden");
					element.after(elementChoose);
				}
			}
		}
		// Builds the EasyUI options string; for example required 1, column "applicant", no name
		// field, single select, user type 1, range type 2 and no ranges give
		// "required:true,buttonText:'选',prompt:'请选择...',onClickButton:function(){selectTargetObject('applicant','',false,false,1,2,null,);}"
		// after the trailing comma is trimmed.
		String dataOptions = "required:" + required;
		if(formColumn.getSaveSelectType()!=null) {
			if(formColumn.getSaveSelectType().intValue()==1) { //保存显示名称时文本框不可编辑
				dataOptions += ",editable:false";
			}
		}
		
		String rangeName = formColumn.getPickRangeName()==null?"":formColumn.getPickRangeName();
		String rangeId = formColumn.getPickRangeId()==null?"":formColumn.getPickRangeId();
		String rangeColumn = formColumn.getPickRangeColumn()==null?"":formColumn.getPickRangeColumn();
		
		
		dataOptions += ",buttonText:'选',prompt:'请选择...'";
		
		dataOptions += ",onClickButton:function(){selectTargetObject('" + columnName + "','"+selectNameField+"',"+isMultiple+","+isRoleName+"," + formColumn.getUserSelectType() + "," + formColumn.getPickRangeType()+",";
		
		// Only the range-id argument is written here, and only when there is no range name; when a
		// range name is set, neither branch matches and the block below writes the argument.
		if(("".equals(rangeId)&&StringUtils.isEmpty(rangeName)))
			dataOptions+="null,";
		else if (StringUtils.isEmpty(rangeName))
			dataOptions += "'"+rangeId + "',";
		if (!StringUtils.isEmpty(rangeName)) {
			String rangeId2="";
			// Only comma-separated parts containing "${" are evaluated. For a name
			// "${a},dept,${b}" with id "r1", the argument becomes "r1,<value of a>,<value of b>",
			// and the plain part "dept" is dropped.
			if(rangeName.contains("${")){
				ExpressionParser expressionParser = new ExpressionParser();
				String []arrRangeName = rangeName.split(",");
				for(String rangeNameStr:arrRangeName){
					if(rangeNameStr.contains("${")){
						rangeId2+=expressionParser.parsing(rangeNameStr)+",";
					}
				}
				if(!"".equals(rangeId2))
					rangeId2 = rangeId2.substring(0, rangeId2.length() - 1);
			}
			if(!"".equals(rangeId)&&!"".equals(rangeId2))
				rangeId+=","+rangeId2;
			if("".equals(rangeId))
				rangeId=rangeId2;
			if (!StringUtils.isEmpty(rangeId))
				dataOptions += "'"+rangeId + "',";
			else
				dataOptions+="null,";
		}

		// An empty range column adds nothing, so the call ends at the range-id argument once the
		// trailing comma is trimmed.
		if("".equals(rangeColumn))
			dataOptions+=rangeColumn;
		else
			dataOptions += "'"+rangeColumn + "',";

		dataOptions = StringUtil.trimEnd(dataOptions); //去最后1个","号
		dataOptions+=");}";

		element.attr("data-options", dataOptions);

		// A width containing "%" is used as given, and any other non-empty value gets "px" ("300"
		// becomes "300px"). A null width throws inside the try and keeps the default 200px.
		String height = "28";
		String width = "200px";
		try {
			if(formColumn.getControlWidth().indexOf("%")>-1) {
				width = formColumn.getControlWidth();
			}else {
			if (!"".equals(formColumn.getControlWidth()))
				width = formColumn.getControlWidth() + "px";
			}
		} catch (Exception e) {
		}
		
		//保留数据
		if(form.getEnableKeepColumnData()!=null) {
			if(form.getEnableKeepColumnData()) {
				if(formColumn.getControlWidth()!=null && formColumn.getControlWidth().indexOf("%")>-1) {
					try {
						// For example "90%" is clamped to "83%" while "50%" is kept; a percentage
						// that cannot be parsed leaves the width as it is.
						if(Double.parseDouble(width.substring(0, width.indexOf("%")).trim())>83)
							width = "83%";    //width不能太大，否则容易把保留数据控件挤出去
					} catch (NumberFormatException e) {
					}
				}
				// Both nodes go in with after(), so the later checkbox lands directly after the
				// box and the "保留" label follows it. A hidden name input added earlier ends up
				// after both.
				Element span_text = doc.createElement("span");
				span_text.html("保留");
				
				element.after(span_text);
				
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
				element.after(elementChoose);
			}
		}

		element.attr("style", "height:" + height + "px;width:" + width);
		
		element.attr("class", "easyui-textbox");
		element.removeAttr("disabled");
		// The original style, class and data-options read before the rewrite are passed on so
		// StringUtil.addHtmlContent can combine them with the new values.
		element = StringUtil.addHtmlContent(element,oldStyle,oldClass,oldDataOptions);

		if (formColumn.getEnableHidden() != null) {
			if (formColumn.getEnableHidden().intValue() == 1) {
				// The hidden wrapper gets a copy of the box's outer HTML and then replaces the
				// box, so later lookups by id find the copy inside the span.
				Element divElement = doc.createElement("span");
				divElement.attr("style", "display:none");
				divElement = divElement.append(element.outerHtml());
				element.replaceWith(divElement);
			}
		}
	}

	@Override
	public void parseFormData(ExpressionParser expressionParser,Long keyId) {
		Form form = getForm();
		Document doc=getDoc();
		FormColumn formColumn=getFormColumn();
		Map<String, Object> formData=getFormData();
		String columnName = formColumn.getColumnName();
		Map<String, Object> keepFormColumnData = getKeepFormColumnData();
		
		Elements elements = doc.select("input[id=" + columnName + "]");
		if (elements.size() == 0)
			return;
		Element element = elements.get(0);
		String defaultValue = "";
		String selectNameField = "";
		String selectNameFieldValue = ""; //保存的显示名字内容
		
		Boolean isSaveSelectType = false ;
		if(formColumn.getSaveSelectType()!=null) {
			if(formColumn.getSaveSelectType().intValue()==1) {
				isSaveSelectType = true;
			}
		}
		if(isSaveSelectType) {
			if(formColumn.getSaveSelectNameField()!=null&&!"".equals(formColumn.getSaveSelectNameField())) {
				selectNameField = formColumn.getSaveSelectNameField().toString();
			}
		}
		
		// A missing key or null value throws here and is swallowed, leaving an empty value that
		// falls back to the column default, which is evaluated when it contains "${".
		try {
			defaultValue = formData.get(columnName).toString();
		} catch (Exception e) {
		}
		if (defaultValue == null || defaultValue.equals("")) {
			defaultValue = formColumn.getDefaultValue();
			if (defaultValue != null) {
				if (defaultValue.contains("${")) {// 如果是表达式
					defaultValue = expressionParser.parsing(defaultValue);
				}
			}
		}
		
		// A keyId of 0 means a new record, and only then does kept data from an earlier entry
		// override the value and the display name.
		if(keyId ==0) {  //添加时 如果存在 保留的数据
			if(form.getEnableKeepColumnData()!=null) {
				if(form.getEnableKeepColumnData()) {
					if(keepFormColumnData!=null) {
						if(keepFormColumnData.get(columnName)!=null) {    //保留数据
							defaultValue = keepFormColumnData.get(columnName).toString();
						}
						if(keepFormColumnData.get(selectNameField)!=null) { //保留的显示名称
							selectNameFieldValue = keepFormColumnData.get(selectNameField).toString();
						}
					}
				}
			}
		}
		// On an existing record the display name comes from the saved form data under the
		// name-field column.
		if(keyId !=0) { //编辑时 取得保存的显示名称
			if(formData.get(selectNameField)!=null)
				selectNameFieldValue = formData.get(selectNameField).toString();
		}
		if(isSaveSelectType) { //重新填充显示名称
			Elements elementsSelectNameField = doc.select("input[id=" + selectNameField + "]");
			// The display name is written only when exactly one input with that id exists and it
			// is the hidden one.
			if (elementsSelectNameField.size() == 1) {
				if("hidden".equals(elementsSelectNameField.get(0).attr("type"))) {
					elementsSelectNameField.get(0).attr("value", selectNameFieldValue);
				}
			}
		}
		
		if(defaultValue!=null)
			element.attr("value", defaultValue);
		updateFieldRight(element,formColumn);
	}

}
