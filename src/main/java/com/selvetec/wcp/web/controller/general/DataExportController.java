/*
 * Serves the data-export dialog and the export request for a configured view. exportIndex checks
 * the export operation's permission and renders the dialog with the paging, relation and subtab
 * values it was opened with. exportExcel repeats that check and also requires the operation's
 * module to match the view's module. It then queries the main rows through IView, optionally
 * queries each chosen subtab's rows against the main query's SQL, and picks the column set from
 * columnType. Last, it writes an Excel or XML download and records a business log entry.
 */
package com.selvetec.wcp.web.controller.general;

import com.alibaba.fastjson.JSON;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.excel.PoiUtil;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.vo.config.ViewSubtabVO;
import com.selvetec.wcp.engine.view.IView;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.config.ViewSubtabService;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.subject.Subject;
import org.json.JSONObject;
import org.json.XML;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 数据导出
 *
 */
@Controller
@RequestMapping("/general")
public class DataExportController {
	@Autowired
	private ViewService viewService;

	@Autowired
	private ViewColumnService viewColumnService;

	@Autowired
	private OperationService operationService;

	/**
	 * Runs the view queries: the filtered main data in exportExcel and each exported subtab's
	 * rows.
	 */
	@Autowired
	private IView iView;

	@Autowired
	private BusinessLogUtil businessLogUtil;

	@Autowired
	private TableColumnService tableColumnService;

	@Autowired
	private ModuleService moduleService;

	@Autowired
	private ViewSubtabService viewSubtabService;
	
	@Autowired
	private SubtabService subtabService;

	/**
	 * Used only to log exceptions caught during export.
	 */
	private final static Logger logger = LoggerFactory.getLogger(DataExportController.class);

	@RequestMapping(value = "/exportIndex")
	public ModelAndView exportIndex(Long operationId, Long viewId, Integer pageSize, Integer pageNum, Long subtabId,
			Long relationTableId, Long relationKeyId) throws UserFriendlyException {
		if (operationId == null) {
			throw new UserFriendlyException("参数错误！");
		}
		Operation operation = operationService.getOperationById(operationId);
		if (operation == null) {
			throw new UserFriendlyException("操作不存在，请确认参数是否正确！");
		}
		// A permission is checked only when the operation enables it and names a non-empty
		// permission; otherwise any caller may open the dialog.
		if (operation.getEnablePermission() != null && operation.getEnablePermission()) {
			String permissionName = operation.getPermissionName();
			if (permissionName != null && !permissionName.equals("")) {
				Subject currentUser = SecurityUtils.getSubject();
				if (!currentUser.isPermitted(permissionName)) {
					throw new UnauthorizedException();
				}
			}
		}

		View view = viewService.getViewById(viewId);
		if (view == null) {
			throw new UserFriendlyException("视图不存在，请确认参数是否正确！");
		}
		// Subtab links of the view are handed to the page so the user can choose which subtabs to
		// export; their ids come back as exportSubtabIds.
		List<ViewSubtabVO> viewSubtabList = viewSubtabService.selectWithSubtab(viewId);

		ModelAndView mav = new ModelAndView("general/exportExcel");
		// Fixed at "0" here, so the dialog always opens with exportType 0.
		String exportType="0";
		mav.addObject("tableName", view.getMainTableName());
		mav.addObject("viewId", viewId);
		mav.addObject("pageSize", pageSize);
		mav.addObject("pageNum", pageNum);
		mav.addObject("exportType", exportType);
		mav.addObject("subtabId", subtabId);
		mav.addObject("relationTableId", relationTableId);
		mav.addObject("relationKeyId", relationKeyId);
		mav.addObject("viewSubtabList", viewSubtabList);
		return mav;
	}

	/* *
	 * 导出excel
	 * @param viewId 视图id
	 * @param ids    业务数据id，多个id之间用“,”分隔(为空时，查询所有数据)
	 * @param pageInput （当前也上下文中）分页与排序参数
	 * @param inputObj 用于过滤的参数值
	 * @param subtabId 子表id
	 * @param relationTableId 视图主表id
	 * @param relationKeyId 主表记录id
	 * @param classificationTreeIds 已选分类
	 * @param classificationTreeTexts 已选分类名字
	 * @param combinationConditions 选中的组合过滤器Id集合
	 * @param columnType 导出列选项
	 * @param fileType 导出文件类型0-excel,1-xml
	 * @param selectedColumnIds 自选导出列,columnType=2时有值
	 * @param exportSubtabIds 导出子表标签ids
	 * @param operationId 导出操作id
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/exportExcel")
	@ResponseBody
	public Object exportExcel(Long viewId, String ids, PagedSortedAndFilteredInputDto pageInput, String inputObj,
			Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds,
			String classificationTreeTexts, String combinationConditions, String advancedConditions, String columnType,
			Integer fileType, String selectedColumnIds, String exportSubtabIds, Long operationId, HttpServletRequest request,
			HttpServletResponse response) {
		//检查权限：与导出页相同的操作权限，且操作属于视图的模块
		Operation operation = operationId == null ? null : operationService.getOperationById(operationId);
		// A null operationId skips the lookup, so a missing id and an unknown id both give the
		// same error response.
		View view = viewService.getViewById(viewId);
		if (operation == null || view == null) {
			return new AjaxResponse(new ErrorInfo("操作不存在，请确认参数是否正确！"), false);
		}
		// An operation id from another module cannot be used to export this view, even if the
		// caller holds that operation's permission.
		if (!operation.getModuleId().equals(view.getModuleId())) {
			throw new UnauthorizedException();
		}
		if (operation.getEnablePermission() != null && operation.getEnablePermission()) {
			String permissionName = operation.getPermissionName();
			if (permissionName != null && !permissionName.equals("")) {
				if (!SecurityUtils.getSubject().isPermitted(permissionName)) {
					throw new UnauthorizedException();
				}
			}
		}
		try {
			// Same filters, paging, classification, combination and advanced conditions as the
			// list page, so the export matches what the user sees; ids narrows it to the chosen
			// records.
			DataTableVO<Map<String, Object>> queryData = iView.getBusinessDatas(viewId, pageInput, inputObj, subtabId,
					relationTableId, relationKeyId, classificationTreeIds, classificationTreeTexts,
					combinationConditions,ids, advancedConditions);
			// The total is narrowed to int before it is passed to PoiUtil.
			Integer totalRowCount = (int) queryData.getTotal();
			String[] columnTitle = null;
			String[] fieldName = null;
			List<Map<String, Object>> subtabDataList = new ArrayList<Map<String, Object>>();
			// 子表数据
			if (exportSubtabIds != null && StringUtils.isNotEmpty(exportSubtabIds)) {
				// Each comma-separated id is parsed with Long.parseLong; a non-numeric entry
				// throws and falls into the catch below, so nothing is exported.
				String[] subtabIds = exportSubtabIds.split(",");
				for (String idStr : subtabIds) {
					Long exportSubtabId = Long.parseLong(idStr);
					Subtab subtab = subtabService.getSubtabById(exportSubtabId);
					// 只处理子表类型与关联类型均为0的情况，其它情况不生成excel
					if (subtab != null && subtab.getSubtabType().equals("0") && subtab.getRelationType().equals("0")) {
						View targetView = null;
						// A subtab view id of -1 means the target view is found by module: the
						// view in the target module with the same viewIdentify as the main view.
						if (subtab.getViewId().equals(-1L)) {
							targetView = viewService.getViewByModuleIdAndIdentify(subtab.getTargetModuleId(),
									view.getViewIdentify());
						} else {
							targetView = viewService.getViewById(subtab.getViewId());
						}
						// 目标视图不存在，则不输出子表
						if (targetView != null) {
							// Both column settings must be single names; a comma in either
							// (multi-field relation) skips the subtab without an error.
							String targetField=subtab.getTargetColumns();
							String relationField=subtab.getRelationColumns();
							// 当前只考虑单字段对应的情况，其它情况暂时不生成excel
							if(!targetField.contains(",") && !relationField.contains(",")) {
								Map<String, Object> subtabDataInfo = new HashMap<>();
								subtabDataList.add(subtabDataInfo);
								// Subtab sheets always use every column of the target view's main
								// table, whatever columnType says.
								List<TableColumn> columnList = tableColumnService.getColumnListByTableId(targetView.getMainTableId());
								String[] subtabColumnTitle = new String[columnList.size()];
								String[] subtabFieldName = new String[columnList.size()];
								for (int i = 0; i < columnList.size(); i++) {
									TableColumn column = columnList.get(i);
									subtabColumnTitle[i] = column.getDisplayName();
									subtabFieldName[i] = column.getColumnName();
								}

								subtabDataInfo.put("subtabName", subtab.getSubtabName());
								subtabDataInfo.put("columnTitle", subtabColumnTitle);
								subtabDataInfo.put("fieldName", subtabFieldName);
								// 构造子表查询sql，格式：子表对应字段 in(select 主表关联字段 from(主表sql...)tb)
								String querySql = targetField + " in (select " + relationField + " from ("
										+ queryData.getQuerySql() + ") tb)";
								// A fresh input carries no filters of its own; page and rows are
								// set to 0 in place of the caller's paging, and the custom
								// condition is passed through EncryptUtil's Base64Encode.
								PagedSortedAndFilteredInputDto inputDto = new PagedSortedAndFilteredInputDto();
								inputDto.setPage(0);
								inputDto.setRows(0);
								inputDto.setCustomSql(EncryptUtil.getInstance().Base64Encode(querySql));
				
								DataTableVO<Map<String, Object>> dataVO = iView.getBusinessDatas(targetView.getViewId(),
										inputDto, null, null, null, null, null, null, null, null);
								subtabDataInfo.put("dataList", dataVO.getRows());
							}
						}
					}
				}

			}
			// 所有列
			if ("0".equals(columnType)) {
				// Column type "0" exports the view's configured columns, with view titles and
				// field names in view order.
				List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
				columnTitle = new String[viewColumnList.size()];
				fieldName = new String[viewColumnList.size()];
				for (int i = 0; i < viewColumnList.size(); i++) {
					ViewColumn viewColumn = viewColumnList.get(i);
					columnTitle[i] = viewColumn.getColumnTitle();
					fieldName[i] = viewColumn.getFieldName();
				}
			} else if ("1".equals(columnType)) {
				// 视图主表列
				List<TableColumn> columnList = tableColumnService.getColumnListByTableId(view.getMainTableId());
				columnTitle = new String[columnList.size()];
				fieldName = new String[columnList.size()];
				for (int i = 0; i < columnList.size(); i++) {
					TableColumn column = columnList.get(i);
					columnTitle[i] = column.getDisplayName();
					fieldName[i] = column.getColumnName();
				}
			} else if ("2".equals(columnType)) {
				// 自选导出列
				if (StringUtils.isNotBlank(selectedColumnIds)) {
					// Each entry is looked up as a TableColumn id; an id with no column leaves
					// null title and field at that index, so the array length still equals the
					// number of ids sent.
					String[] columnIdArray = selectedColumnIds.split(",");
					columnTitle = new String[columnIdArray.length];
					fieldName = new String[columnIdArray.length];

					for (int i = 0; i < columnIdArray.length; i++) {
						TableColumn tableColumn = tableColumnService.getById(columnIdArray[i]);
						if (tableColumn != null) {
							columnTitle[i] = tableColumn.getDisplayName();
							fieldName[i] = tableColumn.getColumnName();
						}
					}
				}
			} else {
				// Unknown column types return this plain message instead of an AjaxResponse, and
				// no log entry is written.
				return "columnType非法，导出失败！";
			}

			// 获取导出文件名
			String fileName = view.getViewName() + "_" + DateUtils.getDateStr(new Date());

			if (fileType == 0) {
				// Main rows, the column arrays and the subtab sheet list built above all go to
				// PoiUtil in one call.
				PoiUtil.exportExcelToWebsite(totalRowCount, fileName, columnTitle, fieldName, queryData.getRows(),
						subtabDataList, "export");
			}

			if (fileType == 1) {
				// XML export ignores the column selection and subtab data and serialises the full
				// main row maps.
				String xmlDoc = getXmlDoc(queryData.getRows());
				InputStream stream = new ByteArrayInputStream(xmlDoc.getBytes("UTF-8"));
				OutputStream os = null;
				response.setContentType("application/download");
				// The XML file is named with a generated id; the UTF-8 bytes are reinterpreted as
				// ISO8859-1 so the header carries them byte for byte.
				response.addHeader("Content-Disposition",
						"attachment; filename=" + new String((IdGenerater.getId() + ".xml").getBytes("utf-8"), "ISO8859-1"));
				// For a ByteArrayInputStream, available() equals the remaining byte count, so this
				// is the full XML length.
				response.setContentLength(stream.available());
				os = response.getOutputStream();
				int iBytesRead = 0;
				byte[] buffer = new byte[1024];
				// The XML is copied in 1024-byte chunks until read returns -1.
				while ((iBytesRead = stream.read(buffer, 0, 1024)) != -1) {
					os.write(buffer, 0, iBytesRead);
				}
				os.close();
				response.flushBuffer();
			}
			// A log entry is written only after a successful export of either file type; the
			// request parameters are stored with it.
			Module module = moduleService.getByIdModule(view.getModuleId());
			businessLogUtil.Info(module.getModuleId(), module.getModuleName(), 0l, OperateType.导出.toString(), "导出业务数据", "",
					request.getParameterMap());
		} catch (Exception e) {
			// Any failure in querying, building or writing the file is logged and turned into an
			// error AjaxResponse.
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
		return "导出成功";
	}

	/**
	 * data数据转xml
	 * 
	 * @param data
	 * @return
	 */
	public String getXmlDoc(List<Map<String, Object>> data) {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF8'?>");
		// 加入内容
		if (data != null) {
			String jsonText = JSON.toJSONString(data);
			jsonText = "{\"root\":{\"data\":" + jsonText + "}}";
			JSONObject json = new JSONObject(jsonText);
			String xml = XML.toString(json);
			String trim = xml.trim();
			sb.append(trim);
		}

		return sb.toString();
	}
	
}
