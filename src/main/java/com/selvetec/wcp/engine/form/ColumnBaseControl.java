/*
 * Shared base for form field controls. It holds the form, field, parsed design HTML, field data
 * and optional flow node that each control works on. Subclasses first rewrite their element in the
 * document, then fill in its value. The base also turns the current user task's field permissions
 * into a small map of string flags, and applies those flags to a jsoup element: readonly and
 * disabled attributes, the readonly and required entries of its data-options string, and a hidden
 * wrapper.
 */
package com.selvetec.wcp.engine.form;

import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.model.UserTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单字段控件的基类: 控件先改写设计HTML中自己的元素(paseControlHtml), 再填入字段值(parseFormData)
 */
public abstract class ColumnBaseControl {

	protected static final Logger logger = LoggerFactory.getLogger(ColumnBaseControl.class);

	/** 流程字段权限: 全编辑 */
	private static final long FIELD_RIGHT_ALL_EDIT = 1L;
	/** 流程字段权限: 全只读 */
	private static final long FIELD_RIGHT_ALL_READONLY = 2L;

	/** 表单配置对象 */
	protected Form form;
	/** 表单字段配置对象 */
	protected FormColumn formColumn;
	/** 表单设计HTML的文档对象 */
	protected Document document;
	/** 表单数据 */
	protected Map<String, Object> formData;
	/** 当前用户保留的字段数据 */
	protected Map<String, Object> keepFormColumnData;
	/** 主表字段列表 */
	protected List<TableColumn> tableColumnList;
	/** 当前流程节点, 没有流程时为null */
	protected UserTask userTask;

	/**
	 * The shorter constructors all delegate to the full one, leaving any argument they do not take
	 * as null. So subclasses must allow null keep data, column list and user task.
	 */
	public ColumnBaseControl(Form form, FormColumn formColumn, Document document, Map<String, Object> formData) {
		this(form, formColumn, document, formData, null, null, null);
	}

	public ColumnBaseControl(Form form, FormColumn formColumn, Document document, Map<String, Object> formData,
			UserTask userTask) {
		this(form, formColumn, document, formData, null, null, userTask);
	}

	public ColumnBaseControl(Form form, FormColumn formColumn, Document document, Map<String, Object> formData,
			Map<String, Object> keepFormColumnData, UserTask userTask) {
		this(form, formColumn, document, formData, keepFormColumnData, null, userTask);
	}

	public ColumnBaseControl(Form form, FormColumn formColumn, Document document, Map<String, Object> formData,
			Map<String, Object> keepFormColumnData, List<TableColumn> tableColumnList, UserTask userTask) {
		this.form = form;
		this.formColumn = formColumn;
		this.document = document;
		this.formData = formData;
		this.keepFormColumnData = keepFormColumnData;
		this.tableColumnList = tableColumnList;
		this.userTask = userTask;
	}

	/**
	 * 改写设计HTML中的控件元素
	 */
	public abstract void paseControlHtml();

	/**
	 * 填入字段值
	 *
	 * @param expressionParser 默认值表达式解析器
	 * @param keyId            主键值, 新增时为0
	 */
	public abstract void parseFormData(ExpressionParser expressionParser, Long keyId);

	public Form getForm() {
		return form;
	}

	public FormColumn getFormColumn() {
		return formColumn;
	}

	public Document getDoc() {
		return document;
	}

	public Map<String, Object> getFormData() {
		return formData;
	}

	public Map<String, Object> getKeepFormColumnData() {
		return keepFormColumnData;
	}

	public List<TableColumn> getTableColumnList() {
		return tableColumnList;
	}

	/**
	 * 当前流程节点对本字段的权限: editable、required、hidden("true"/"false"), 没有设置的项不在其中.
	 * 节点字段权限1为全编辑, 2为全只读, 其它取该字段的权限项(启用权限为false的项不生效)
	 */
	public Map<String, Object> getFieldRight() {
		// The map values are the strings "true" and "false", not Booleans. An empty map means no
		// flow control applies, and updateFieldRight then leaves the element untouched.
		Map<String, Object> fieldRight = new HashMap<String, Object>();
		if (userTask == null || userTask.getFormFieldRightId() == null) {
			return fieldRight;
		}
		long fieldRightId = userTask.getFormFieldRightId();
		// IDs 1 and 2 set only editable; required and hidden stay absent. Any other ID falls
		// through to the per-field items.
		if (fieldRightId == FIELD_RIGHT_ALL_EDIT) {
			fieldRight.put("editable", "true");
		} else if (fieldRightId == FIELD_RIGHT_ALL_READONLY) {
			fieldRight.put("editable", "false");
		} else if (userTask.getFlowFieldsRightItem() != null) {
			for (FlowFieldsRightItem item : userTask.getFlowFieldsRightItem()) {
				// The first item whose field name matches is used and the rest are ignored. An
				// item whose enable flag is null still counts as enabled; only an explicit false
				// disables it.
				if (formColumn.getColumnName().equals(item.getFieldName()) && !Boolean.FALSE.equals(item.getEnableSetRight())) {
					// Null flags read as false. For example, an item with fieldEdit null,
					// fieldRequired true and fieldHidden null gives editable "false", required
					// "true" and hidden "false".
					fieldRight.put("editable", String.valueOf(Boolean.TRUE.equals(item.getFieldEdit())));
					fieldRight.put("required", String.valueOf(Boolean.TRUE.equals(item.getFieldRequired())));
					fieldRight.put("hidden", String.valueOf(Boolean.TRUE.equals(item.getFieldHidden())));
					break;
				}
			}
		}
		return fieldRight;
	}

	/**
	 * 按流程字段权限改写控件元素: 只读、必填、隐藏
	 */
	public void updateFieldRight(Element element, FormColumn formColumn) {
		Map<String, Object> fieldRight = getFieldRight();
		if (element == null || fieldRight.isEmpty()) {
			return;
		}
		// jsoup returns an empty string for a missing attribute, so setDataOption always gets
		// non-null text.
		String dataOptions = element.attr("data-options");
		Object editable = fieldRight.get("editable");
		// Editable removes both readonly and disabled, while read-only adds only the readonly
		// attribute. A disabled element stays disabled when it is made read-only.
		if ("true".equals(editable)) {
			element.removeAttr("readonly");
			element.removeAttr("disabled");
			dataOptions = setDataOption(dataOptions, "readonly", "false");
		} else if ("false".equals(editable)) {
			element.attr("readonly", "readonly");
			dataOptions = setDataOption(dataOptions, "readonly", "true");
		}
		Object required = fieldRight.get("required");
		// Required is written only when the field's own permission item matched, because the
		// all-edit and all-read-only cases never put it in the map.
		if (required != null) {
			dataOptions = setDataOption(dataOptions, "required", required.toString());
		}
		// The attribute is written back even when no option changed, so an element without
		// data-options ends up with an empty one.
		element.attr("data-options", dataOptions);
		// The element is wrapped in a hidden span instead of removed, so it stays in the document.
		// The parent check is there because wrapping needs the element to sit in the tree.
		if ("true".equals(fieldRight.get("hidden")) && element.parent() != null) {
			element.wrap("<span style=\"display:none\"></span>");
		}
	}

	/**
	 * 设置easyui的data-options中的一项, 已有则替换
	 */
	private static String setDataOption(String dataOptions, String key, String value) {
		// The word boundary prevents partial matches. For example, key "readonly" does not match
		// inside "isreadonly:true". Only literal true or false values are recognised.
		String pattern = "\\b" + key + "\\s*:\\s*(true|false)";
		// If the key is present with a true or false value, every occurrence is replaced. For
		// example, "readonly : true,width:100" with value "false" becomes
		// "readonly:false,width:100".
		if (dataOptions.matches("(?s).*" + pattern + ".*")) {
			return dataOptions.replaceAll(pattern, key + ":" + value);
		}
		// When the key is absent, it is appended after a comma, or stands alone if the string is
		// blank. For example, "" becomes "required:true", and "width:100" becomes
		// "width:100,required:true".
		return "".equals(dataOptions.trim()) ? key + ":" + value : dataOptions + "," + key + ":" + value;
	}
}
