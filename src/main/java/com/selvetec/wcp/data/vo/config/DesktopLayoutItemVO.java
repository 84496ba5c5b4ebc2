/*
 * Describes one part placed in a desktop layout by id and name. It looks up that part through a
 * Spring bean, and it renders the part's view as a script block that builds a jQuery datagrid. The
 * view, its columns and the part's settings are read from service beans fetched by name on every
 * call. escapeJs quotes most values placed inside JavaScript string literals.
 */
package com.selvetec.wcp.data.vo.config;

import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.data.entity.config.DesktopPart;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.service.config.DesktopPartService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewService;

import java.util.List;

import org.springframework.util.StringUtils;

public class DesktopLayoutItemVO {

	private String partId;

	private String partName;

	public String getPartId() {
		return partId;
	}

	public void setPartId(String partId) {
		this.partId = partId;
	}

	public String getPartName() {
		return partName;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	/**
	 * Returns null when partId is null or empty. A non-numeric partId makes Long.valueOf throw
	 * NumberFormatException.
	 */
	public DesktopPart getDesktopPart() {
		DesktopPartService desktopPartService = (DesktopPartService) SpringContextUtil.getBean("desktopPartServiceImpl");
		if (this.partId != null && !this.partId.equals("")) {
			DesktopPart desktopPart = desktopPartService.getPartById(Long.valueOf(this.partId));
			return desktopPart;
		}
		return null;
	}

	/**
	 * Returns script text that waits 100 ms after page ready and then turns element dg_<partId>
	 * into a grid loading general/getBusinessDatas for the part's view. When the view is gone, it
	 * returns a fixed HTML notice instead.
	 */
	public String generateDataGrid(DesktopPart desktopPart) {
		ViewService viewService = (ViewService) SpringContextUtil.getBean("viewServiceImpl");
		ViewColumnService viewColumnService = (ViewColumnService) SpringContextUtil.getBean("viewColumnServiceImpl");

		View view = viewService.getViewById(desktopPart.getViewId());
		if (view != null) {
			boolean pagination = false;
			String page = "";
			// A nonzero topNum fetches one fixed page with no pager; for example, topNum 5 appends
			// "&page=1&rows=5". A topNum of 0 turns pagination on.
			if (desktopPart.getTopNum() != 0) {
				page = "&page=1&rows=" + desktopPart.getTopNum();
			} else {
				pagination = true;
			}
			String openType = "";
			// openType becomes the comma-separated argument list passed to rowClickEvent: form id,
			// open type, width, height, part id and view name. Width and height are sent only when
			// the open type is "0"; otherwise both are '0'.
			if ("0".equals(desktopPart.getOpenType())) {
				openType = "'" + escapeJs(view.getOpenFormId()) + "','" + escapeJs(desktopPart.getOpenType()) + "','" + escapeJs(desktopPart.getOpenWidth()) + "','" + escapeJs(desktopPart.getOpenHeight()) + "','" + escapeJs(partId) + "','" + escapeJs(view.getViewName()) + "'";
			} else {
				openType = "'" + escapeJs(view.getOpenFormId()) + "','" + escapeJs(desktopPart.getOpenType()) + "','0','0','" + escapeJs(partId) + "','" + escapeJs(view.getViewName()) + "'";
			}
			StringBuffer str = new StringBuffer();
			StringBuffer frozen = new StringBuffer();
			StringBuffer columns = new StringBuffer();
			List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(desktopPart.getViewId());
			// Frozen columns go to the frozen list and the rest to columns, with the same
			// per-column fields. continue stops a frozen column from also being added to columns.
			for (ViewColumn viewColumn : viewColumnList) {
				if (viewColumn.getEnableFrozen()) {
					frozen.append("{field :'" + escapeJs(viewColumn.getFieldName()) + "', ");
					frozen.append("title :'" + escapeJs(viewColumn.getColumnTitle()) + "', ");
					frozen.append("width :" + viewColumn.getDisplayWidth() + ", ");
					frozen.append("halign :'" + escapeJs(viewColumn.getTitlePosition()) + "', ");
					frozen.append("align :'" + escapeJs(viewColumn.getColumnPosition()) + "', ");
					// Custom style and formatter JavaScript are appended raw after the sortable
					// flag, separated by commas. They therefore have to be valid object-literal
					// property text.
					String sortableStr = viewColumn.getEnableOrder().toString();
					if (viewColumn.getEnableCustomStyle()) {
						sortableStr = sortableStr + "," + viewColumn.getCustomStyleJs();
					}
					if (viewColumn.getEnableCustomFormatter()) {
						sortableStr = sortableStr + "," + viewColumn.getCustomFormatterJs();
					}
					frozen.append("sortable : " + sortableStr + "},\n");
					continue;
				}
				columns.append("{field :'" + escapeJs(viewColumn.getFieldName()) + "', ");
				columns.append("title :'" + escapeJs(viewColumn.getColumnTitle()) + "', ");
				columns.append("width :" + viewColumn.getDisplayWidth() + ", ");
				columns.append("halign :'" + escapeJs(viewColumn.getTitlePosition()) + "', ");
				columns.append("align :'" + escapeJs(viewColumn.getColumnPosition()) + "', ");
				String sortableStr = viewColumn.getEnableOrder().toString();
				if (viewColumn.getEnableCustomStyle()) {
					sortableStr = sortableStr + "," + viewColumn.getCustomStyleJs();
				}
				if (viewColumn.getEnableCustomFormatter()) {
					sortableStr = sortableStr + "," + viewColumn.getCustomFormatterJs();
				}
				columns.append("sortable : " + sortableStr + "},\n");
			}

			// drop the trailing ",\n" after the last column
			if (columns.length() >= 2) {
				String columnsTemp = columns.toString().substring(0, columns.toString().length() - 2);
				columns = new StringBuffer(columnsTemp);
			}

			str.append("<script>\n");
			str.append("$(function() {\n");
			str.append("setTimeout(function() {\n");

			str.append("$('#dg_" + escapeJs(this.partId) + "').datagrid({\n");
			str.append("url : 'general/getBusinessDatas?viewId=" + desktopPart.getViewId() + page + "',\n");
			str.append("fitColumns : true,\n");
			str.append("striped : true,\n");
			if (!StringUtils.isEmpty(view.getIdField())) {
				str.append("idField : '" + view.getIdField() + "',\n");
			}
			str.append("rownumbers : true,\n");
			str.append("pagination : " + pagination + ",\n");
			str.append("pagePosition: '" + escapeJs(view.getPaginationType()) + "',\n");
			str.append("checkOnSelect : false,\n");
			str.append("selectOnCheck: false,\n");
			str.append("singleSelect : true,\n");
			// An empty frozen list renders as [] and a non-empty one as [[...]].
			str.append("frozenColumns : [" + (frozen.length() > 0 ? "[" + frozen + "]" : "") + "],\n");
			str.append("columns :[[ " + columns + "]],\n");
			if (view.getEnableCustomStyle()) {
				str.append(view.getCustomStyleJs() + ",\n");
			}
			// Type 1 fires on a single click and also passes the row's idField value. Type 2 fires
			// on a double click without it. Any other value adds no row handler.
			if (view.getRowClickEventType() == 1) {
				str.append("onClickRow:function(rowIndex,rowData){\n ");
				str.append("  rowClickEvent(rowIndex, rowData,rowData." + view.getIdField() + "," + openType + ");\n},\n ");
			}
			if (view.getRowClickEventType() == 2) {
				str.append("onDblClickRow: function (rowIndex, rowData) {\n  rowClickEvent(rowIndex, rowData, " + openType + ");\n},\n ");
			}
			if (view.getEnableCustomProperty()) {
				str.append(view.getCustomPropertyJs() + ",\n");
			}
			str.append("});\n");

			// The pager is configured only in the paginated case, using the view's page size and
			// page list.
			if (desktopPart.getTopNum() == 0) {
				str.append(" var p = $('#dg_" + escapeJs(this.partId) + "').datagrid('getPager'); \n");
				str.append(" var pageSize=" + view.getPageSize() + "; \n");
				str.append(" $(p).pagination({\n");
				str.append("pageSize: pageSize,\n  pageList: [" + view.getPageList() + "],\n   beforePageText: '第',\n" + "   afterPageText: '页    共 {pages} 页',\n  displayMsg: '当前显示 {from} - {to} 条记录   共 {total} 条记录'" + " \n});\n  ");
			}
			str.append("}, 100)");
			str.append("})\n");
			str.append("</script>\n");
			return str.toString();
		} else {
			return "<div class='spacing d-list'><ul><li><p>该栏目中的视图已不存在，请重新修改布局！</p></li></ul></div>";
		}
	}

	private static String escapeJs(Object value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '&': sb.append("\\u0026"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
