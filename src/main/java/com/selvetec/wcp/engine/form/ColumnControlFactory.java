/*
 * Chooses the control renderer for a form column from its control type string. Each recognised
 * type gets its own subclass, built with only the arguments it needs: only text and textarea
 * receive the table column list. Keep-column data goes only to select, radios, checkboxs, text,
 * textarea, person and datetime. An unrecognised type returns null, so callers have to handle a
 * null result.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

public class ColumnControlFactory {
	public static ColumnBaseControl CreateInstance(Form form, FormColumn formColumn, Document doc,
			Map<String, Object> formData, Map<String, Object> keepFormColumnData,
			List<TableColumn> listTableColumn, UserTask userTask) {
		ColumnBaseControl columnControl = null;
		// Matching is exact and case-sensitive, and a null control type makes the string switch
		// throw NullPointerException.
		switch (formColumn.getControlType()) {
		case "select":// 下拉框
			columnControl = new ColumnSelect(form, formColumn, doc, formData, keepFormColumnData, userTask);
			break;
		case "radios":// 单选框
			columnControl = new ColumnRadio(form, formColumn, doc, formData, keepFormColumnData, userTask);
			break;
		case "checkboxs":// 多选框
			columnControl = new ColumnCheckBox(form, formColumn, doc, formData, keepFormColumnData, userTask);
			break;
		case "text":// 文本框
			columnControl = new ColumnTextBox(form, formColumn, doc, formData, keepFormColumnData, listTableColumn,
					userTask);
			break;
		case "textarea": // 多行文本
			columnControl = new ColumnTextArea(form, formColumn, doc, formData, keepFormColumnData, listTableColumn);
			break;
		case "person":// 选择人员
			columnControl = new ColumnPerson(form, formColumn, doc, formData, keepFormColumnData, userTask);
			break;
		case "serial":// 流水号
			columnControl = new ColumnSerial(form, formColumn, doc, formData, userTask);
			break;
		case "formula":// 计算项
			columnControl = new ColumnFormula(form, formColumn, doc, formData);
			break;
		case "upload":// 附件上传
			columnControl = new ColumnUpload(form, formColumn, doc, formData);
			break;
		case "datetime":// 日期时间
			columnControl = new ColumnDatetime(form, formColumn, doc, formData, keepFormColumnData, userTask);
			break;
		case "resource":// 资源
			columnControl = new ColumnResource(form, formColumn, doc, formData, userTask);
			break;
		case "listctrl":// 控件列表
			columnControl = new ColumnListCtrl(form, formColumn, doc, formData);
			break;
		// Unknown types leave columnControl null.
		default:
			break;
		}
		return columnControl;
	}
}
