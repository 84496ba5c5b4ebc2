/*
 * Turns a form's designed HTML into the edit page's HTML. It parses the markup with jsoup, then
 * walks the form columns. For each column it gets a control from ColumnControlFactory, which
 * rewrites that column's part of the shared Document and fills in its value. The result is the
 * body of the changed Document.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单解析: 把表单设计的HTML按字段配置生成编辑页面的HTML, 并填入表单数据
 */
public class FormParseHandler {

	private static final Logger logger = LoggerFactory.getLogger(FormParseHandler.class);

	/**
	 * 解析表单
	 *
	 * @param form               表单配置对象(formContentHtml为设计的HTML)
	 * @param formColumnList     表单字段列表
	 * @param keyId              主键值, 新增时为0
	 * @param formData           表单数据
	 * @param keepFormColumnData 当前用户保留的字段数据
	 * @param tableColumnList    主表字段列表
	 * @param userTask           当前流程节点, 决定字段权限, 没有流程时为null
	 * @return 编辑页面的表单HTML
	 */
	public static String parseForm(Form form, List<FormColumn> formColumnList, Long keyId, Map<String, Object> formData,
			Map<String, Object> keepFormColumnData, List<TableColumn> tableColumnList, UserTask userTask) {
		// A form with no designed HTML is parsed as an empty string, so every control works on an
		// empty document rather than failing.
		Document doc = Jsoup.parse(form.getFormContentHtml() == null ? "" : form.getFormContentHtml());
		// The controls and the expression parser both receive this map, so a missing map becomes
		// an empty one.
		if (formData == null) {
			formData = new HashMap<String, Object>();
		}
		// A null key is treated as 0, the value the controls get for a record that has not been
		// saved yet.
		Long formKeyId = keyId == null ? 0L : keyId;
		// 默认值表达式可引用当前用户、当前日期和表单数据
		ExpressionParser expressionParser = new ExpressionParser();
		expressionParser.putMap(formData, true);

		for (FormColumn formColumn : formColumnList) {
			if (formColumn.getControlType() == null) {
				continue;
			}
			// All controls receive the same doc and formData, so their changes build up in one
			// Document.
			ColumnBaseControl columnControl = ColumnControlFactory.CreateInstance(form, formColumn, doc, formData,
					keepFormColumnData, tableColumnList, userTask);
			// Columns the factory returns no control for are left as they are in the HTML.
			if (columnControl == null) {
				continue;
			}
			// 一个字段出错不影响其它字段
			try {
				// The control's HTML is rewritten before its data is filled in, since
				// parseFormData works on that rewritten markup.
				columnControl.paseControlHtml();
				columnControl.parseFormData(expressionParser, formKeyId);
			} catch (Exception ex) {
				logger.error("解析表单字段[" + formColumn.getColumnName() + "]出错: " + ex.getMessage(), ex);
			}
		}
		// Only the body's inner HTML is returned, so the html and head wrappers that jsoup adds
		// while parsing are dropped.
		return doc.body().html();
	}
}
