/*
 * Spring MVC controller behind the generic business-record editing page and its related endpoints.
 * The edit entry point settles the module, table, form and record ids in several passes: view,
 * starting a new flow, the user's pending task, a finished or in-progress process, then the form
 * itself. Each pass only overrides values its helper returns as non-null. It then checks row-level
 * access, loads or pre-fills data, and filters buttons and sub-tabs through permissions and
 * Nashorn expressions before handing rendered HTML to the view. Saving runs optional reflective
 * before and after hooks around insert or update, can start a flow, and syncs attachments. Other
 * endpoints serve the resource picker, run configured operations, store uploads and check value
 * uniqueness; the logged-in user always comes from the Shiro session attribute "user".
 */
package com.selvetec.wcp.web.controller.general;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.AuthorizeUtil;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.EhCacheUtil;
import com.selvetec.wcp.common.HardCodeUtil;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.FormColumnData;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;
import com.selvetec.wcp.data.entity.management.FlowHistoryTask;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;
import com.selvetec.wcp.data.entity.management.FlowRuntimeTask;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.DataSourceConfig;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.flow.HistoryService;
import com.selvetec.wcp.engine.flow.ProcessEngine;
import com.selvetec.wcp.engine.flow.RepositoryService;
import com.selvetec.wcp.engine.flow.RuntimeService;
import com.selvetec.wcp.engine.flow.TaskService;
import com.selvetec.wcp.engine.flow.model.FlowNode;
import com.selvetec.wcp.engine.flow.model.OperationInfo;
import com.selvetec.wcp.engine.flow.model.UserTask;
import com.selvetec.wcp.engine.form.FormParseHandler;
import com.selvetec.wcp.engine.form.IFormData;
import com.selvetec.wcp.engine.view.IView;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.FormColumnDataService;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.FormSubtabService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.service.management.FlowHistoryTaskService;
import com.selvetec.wcp.service.management.FlowRuntimeIdentityLinkService;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.service.management.PermissionDataSettingService;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.FormDataDto;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;
import com.selvetec.wcp.web.model.flow.RollBackTaskDto;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * 表单数据控制器
 */
@Controller
@RequestMapping("/general")
public class FormDataController {

    @Autowired
    private FormService formService;
	@Autowired
	private FormColumnService formColumnService;
    @Autowired
    private ModuleService moduleService;
    @Autowired
    private TableService tableService;
    @Autowired
    private TableColumnService tableColumnService;
	@Autowired
	private SubtabService subtabService;
    @Autowired
    private FormSubtabService formSubtabService;
    @Autowired
    private FormColumnDataService formColumnDataService;
    @Autowired
    private OperationService operationService;
    @Autowired
    private ViewService viewService;
    @Autowired
    private ViewColumnService viewColumnService;
    
    @Autowired
    private IView iView;
    /**
     * Central record access used throughout: reads rows by primary key or where clause, inserts,
     * updates, resource queries and file-permission SQL fragments.
     */
    @Autowired
    private IFormData iFormData;

    /**
     * Used directly for raw SQL (authorization counts, operation SQL, uniqueness checks) and also
     * handed to every Nashorn script context as the variable jdbcTemplate.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    @Autowired
    private BusinessLogUtil businessLogUtil;

    @Autowired
    private PermissionDataSettingService permissionDataSettingService;
    @Autowired
    public AttachService attachService;
    
    @Autowired
    public FlowDefinitionService flowDefinitionService;

    @Autowired
    public ProcessEngine processEngine;
    @Autowired
    public RuntimeService runtimeService;
    @Autowired
    public TaskService taskService;
    @Autowired
    public HistoryService historyService;
    @Autowired
    public RepositoryService repositoryService;
    @Autowired
    public FlowHistoryTaskService flowHistoryTaskService;
    @Autowired
    public GroupUserService groupUserService;
    @Autowired
    public FlowRuntimeIdentityLinkService flowRuntimeIdentityLinkService;
    

    /**
     * Holds the temporary first-step flow task created for records whose process has not been
     * saved yet, keyed by its negative task id.
     */
    @Autowired
    private EhCacheUtil ehCacheUtil;
    
    private static final Logger logger = LoggerFactory.getLogger(FormDataController.class);
    
	/**
	 * 业务数据编辑页面
	 * @param moduleId
	 * @param tableId
	 * @param formId
	 * @param keyId
	 * @param viewId
	 * @param subtabId
	 * @param relationTableId
	 * @param relationKeyId
	 * @param flowDefinitionId
	 * @param processInstanceId
	 * @param taskId
	 * @param fromPageType
	 * @param openUrlType
	 * @param viewIdentify
	 * @param formStyle
	 * @param hideBar
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/editFormData")
	@RequiresUser
	public ModelAndView editFormData(Long moduleId, Long tableId, Long formId, Long keyId, Long viewId, Long subtabId,
			Long relationTableId, Long relationKeyId, Long flowDefinitionId,Long processInstanceId, 
			Long taskId,String fromPageType, Integer openUrlType,String viewIdentify, Integer formStyle,Integer hideBar,
			Long historyTaskId,Long copyKeyId,Integer showAttachPreview, HttpServletRequest request) throws Exception {
		//默认返回视图
		String frontViewName = "general/editFormData";
		// Each of the many id parameters may be replaced as the flow helpers resolve them, so
		// later code must read the local variables, not assume the request values. Values go into
		// the model only through addMavItemFromMap or explicit addObject calls. Attributes such as
		// task or isActive may therefore be set more than once, and the last write wins.
		ModelAndView mav = new ModelAndView();
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		// The session user drives flow creation, task claiming, operation and sub-tab scripts and
		// the kept-column lookup; a missing session attribute would surface as a
		// NullPointerException in those helpers.
		User user = (User)session.getAttribute("user");
		Form form = null;
		Long taskFormId = null;		
		View view = null;
		//获取视图信息
		if(viewId != null && viewId > 0) {
			view = viewService.getViewById(viewId);
			tableId = view.getMainTableId();
			moduleId = view.getModuleId();
		}
		UserTask userTask = null;
		FlowRuntimeTask task = null; 
		boolean isEnd = false;
		boolean isActive = true;
		// A new record (no key) with a flow definition and no task starts a process right away.
		// getCreateTaskInfo returns the definition's module, form and table and a temporary first
		// task, and only its non-null entries replace the current values.
		if((keyId == null || keyId == 0 ) && flowDefinitionId != null && flowDefinitionId > 0 && (taskId == null || taskId == 0)) {
			 Map<String,Object> createTaskInfoMap = getCreateTaskInfo(flowDefinitionId,keyId,request, user);
			 moduleId = createTaskInfoMap.get("moduleId")!=null ? (Long)createTaskInfoMap.get("moduleId"):moduleId;
			 tableId = createTaskInfoMap.get("tableId")!=null ? (Long)createTaskInfoMap.get("tableId"):tableId;
			 formId = createTaskInfoMap.get("formId")!=null ? (Long)createTaskInfoMap.get("formId"):formId;
			 userTask = createTaskInfoMap.get("userTask")!=null ? (UserTask)createTaskInfoMap.get("userTask"):userTask;
			 task = createTaskInfoMap.get("task")!=null ? (FlowRuntimeTask)createTaskInfoMap.get("task"):task;
			 mav.addObject("flowDefinitionId", flowDefinitionId);
			 addMavItemFromMap(mav, createTaskInfoMap, "task");
			 addMavItemFromMap(mav, createTaskInfoMap, "processInstanceId");
			 mav.addObject("isEnd", false);
			 mav.addObject("isActive", true);
	    }

		// The form is loaded early only so the module check below can read its enableHideFlowInfo
		// flag; it may be swapped later for a task-specific form.
		if(formId != null){
			form = formService.getFormById(formId);
		}
		RollBackTaskDto rollRegainFirstTask = null;
		RollBackTaskDto rollRegainLatestTask = null;
		boolean loadFlowInfo = false;
		// Flow data is loaded when the module has flow enabled and the form does not hide flow
		// info. Without a module id, any process instance or task id in the request is enough.
		if(moduleId != null) {
			Module module = moduleService.getByIdModule(moduleId);
			if(module != null && module.getEnableFlow() != null && module.getEnableFlow() && form != null && (form.getEnableHideFlowInfo() == null || !form.getEnableHideFlowInfo())){
				loadFlowInfo = true;
			}
		}
		else {
			if(processInstanceId != null || taskId != null) {
				loadFlowInfo = true;
			}
		}
		//如果是待办任务
		if(((taskId!=null && taskId>0) || (keyId!=null && keyId>0)) && loadFlowInfo) {
			// getMyTaskInfo may also auto-claim an unassigned task for the user. When the task id
			// is not a live task it returns only the process instance id, leaving task null so the
			// history branch below takes over.
			if(taskId!=null) {
				Map<String,Object> myTaskInfoMap = getMyTaskInfo(moduleId,tableId,keyId,taskId, user);
				moduleId = myTaskInfoMap.get("moduleId")!=null ? (Long)myTaskInfoMap.get("moduleId"):moduleId;
				 tableId = myTaskInfoMap.get("tableId")!=null ? (Long)myTaskInfoMap.get("tableId"):tableId;
				 keyId = myTaskInfoMap.get("keyId")!=null ? (Long)myTaskInfoMap.get("keyId"):keyId;			
				 processInstanceId = myTaskInfoMap.get("processInstanceId")!=null ? (Long)myTaskInfoMap.get("processInstanceId"):processInstanceId;
				 flowDefinitionId = myTaskInfoMap.get("flowDefinitionId")!=null ? (Long)myTaskInfoMap.get("flowDefinitionId"):flowDefinitionId;
				 task = myTaskInfoMap.get("task")!=null ? (FlowRuntimeTask)myTaskInfoMap.get("task"):task;
				 taskFormId = myTaskInfoMap.get("taskFormId")!=null ? (Long)myTaskInfoMap.get("taskFormId"):taskFormId;			 
				 userTask = myTaskInfoMap.get("userTask")!=null ? (UserTask)myTaskInfoMap.get("userTask"):userTask;
				 addMavItemFromMap(mav, myTaskInfoMap, "task");
				 addMavItemFromMap(mav, myTaskInfoMap, "processInstanceId");
				 mav.addObject("isEnd", false);
				 isActive = myTaskInfoMap.get("isActive")!=null? (Boolean)myTaskInfoMap.get("isActive"):true;
				 mav.addObject("isActive", isActive);
			}
			//如果任务不存在或已处理,按查阅处理
			if(task == null ) {
				 Map<String,Object> endTaskInfoMap = getEndTaskInfo(task, moduleId, tableId, keyId, processInstanceId, historyTaskId, taskFormId, user);
				 processInstanceId = endTaskInfoMap.get("processInstanceId")!=null ? (Long)endTaskInfoMap.get("processInstanceId"):processInstanceId;
				 // A non-null process instance means a history process exists. All its values,
				 // including rollback candidates and isEnd, are copied over and published to the
				 // page.
				 if(processInstanceId != null) {
                    task = endTaskInfoMap.get("task")!=null ? (FlowRuntimeTask) endTaskInfoMap.get("task"):task;
                    flowDefinitionId = endTaskInfoMap.get("flowDefinitionId")!=null ? (Long) endTaskInfoMap.get("flowDefinitionId"):flowDefinitionId;
                    moduleId = endTaskInfoMap.get("moduleId")!=null ? (Long) endTaskInfoMap.get("moduleId"):moduleId;
                    tableId = endTaskInfoMap.get("tableId")!=null ? (Long) endTaskInfoMap.get("tableId"):tableId;
                    rollRegainFirstTask = endTaskInfoMap.get("rollRegainFirstTask")!=null ? (RollBackTaskDto) endTaskInfoMap.get("rollRegainFirstTask") : rollRegainFirstTask;
                    rollRegainLatestTask = endTaskInfoMap.get("rollRegainLatestTask")!=null ? (RollBackTaskDto) endTaskInfoMap.get("rollRegainLatestTask") : rollRegainLatestTask;
					taskFormId = endTaskInfoMap.get("taskFormId")!=null ? (Long) endTaskInfoMap.get("taskFormId"):taskFormId;
                    userTask = endTaskInfoMap.get("userTask")!=null ? (UserTask) endTaskInfoMap.get("userTask"):userTask;
                    isEnd = endTaskInfoMap.get("isEnd")==null ?false:(Boolean) endTaskInfoMap.get("isEnd");
                    isActive = endTaskInfoMap.get("isActive")!=null? (Boolean)endTaskInfoMap.get("isActive"):true;
                    addMavItemFromMap(mav, endTaskInfoMap, "processInstanceId");
                    addMavItemFromMap(mav, endTaskInfoMap, "isEnd");
                    addMavItemFromMap(mav, endTaskInfoMap, "showContinue");
                    addMavItemFromMap(mav, endTaskInfoMap, "task");
                    addMavItemFromMap(mav, endTaskInfoMap, "rollRegainTaskId");
                    addMavItemFromMap(mav, endTaskInfoMap, "rollRegainFirstTask");
                    addMavItemFromMap(mav, endTaskInfoMap, "rollRegainLatestTask");
                    addMavItemFromMap(mav, endTaskInfoMap, "taskList");
                    mav.addObject("isActive", isActive);
				 }
				 else {
					 // No process exists for this record yet but a definition id is known, so a
					 // fresh temporary first task is created as for a new record. The key passed
					 // is 0 rather than the record's keyId.
					 if(flowDefinitionId != null) {
						 //未启动流程时创建流程任务
						 Map<String,Object> createTaskInfoMap = getCreateTaskInfo(flowDefinitionId,0L, request, user);
						 moduleId = createTaskInfoMap.get("moduleId")!=null ? (Long)createTaskInfoMap.get("moduleId"):moduleId;
						 tableId = createTaskInfoMap.get("tableId")!=null ? (Long)createTaskInfoMap.get("tableId"):tableId;
						 formId = createTaskInfoMap.get("formId")!=null ? (Long)createTaskInfoMap.get("formId"):formId;
						 userTask = createTaskInfoMap.get("userTask")!=null ? (UserTask)createTaskInfoMap.get("userTask"):userTask;
						 task = createTaskInfoMap.get("task")!=null ? (FlowRuntimeTask)createTaskInfoMap.get("task"):task;
						 mav.addObject("flowDefinitionId", flowDefinitionId);
						 addMavItemFromMap(mav, createTaskInfoMap, "task");
						 addMavItemFromMap(mav, createTaskInfoMap, "processInstanceId");
						 mav.addObject("isEnd", false);
						 isActive = true;
						 mav.addObject("isActive", isActive);
					 }
				 }
				
			}
		}
		// The opinion field is published only when the node enables it with the value 1 and names
		// a field. Otherwise an empty string is set so the page always receives the attribute.
		if(userTask != null) {
			if(userTask.getEnableOpinionFromField() == 1 && StringUtils.isNotEmpty(userTask.getOpinionFieldId())) {
				mav.addObject("opinionFieldId", userTask.getOpinionFieldId());
			}
			else {
				mav.addObject("opinionFieldId", "");
			}
			
			if(StringUtils.isNotEmpty(userTask.getNextStepDependIdFromField())) {
				mav.addObject("nextStepDependIdFromField", userTask.getNextStepDependIdFromField());
			}
			else {
				mav.addObject("nextStepDependIdFromField", "");
			}			
		}
		 // Button rights are computed even without flow data. With no userTask the result is
		 // empty, except that a new record (keyId exactly 0) always gets btnComplate.
		 Map<String,Object> rightAndOtherNameMap = getFlowButtonRightAndOtherName(task, userTask, rollRegainFirstTask, rollRegainLatestTask, keyId, user);
		 mav.addObject("btnOperationRights", rightAndOtherNameMap.get("btnOperationRights"));
		 mav.addObject("otherNameMaps", rightAndOtherNameMap.get("otherNameMaps"));
		// The flow-manage right is the module permission with ".FLOW.MANAGE" appended; for a
		// module permission "ORDER" the checked name is "ORDER.FLOW.MANAGE". moduleId must be
		// resolved here or getByIdModule's result is dereferenced.
		if(loadFlowInfo) {
			Module module = moduleService.getByIdModule(moduleId);
			String permissionName = module.getPermissionName() + ".FLOW.MANAGE";
			mav.addObject("flowManageRight",currentUser.isPermitted(permissionName));
		}
		// A form configured on the current task node overrides the requested form. The already
		// loaded form is discarded so the next steps reload it by the task form id.
		if(taskFormId != null) {
			if(form!= null && taskFormId != formId) {
				form = null;
			}
			formId = taskFormId;		
		}
		// Without any form id the module's main form is used.
		if(form == null && formId == null && moduleId != null && moduleId> 0) {
			formId = moduleService.getByIdModule(moduleId).getMainFormId();
		}
		// Whenever the form is (re)loaded here, tableId and moduleId are reset to the form's own
		// main table and module.
		if(form == null && formId != null && formId > 0 ) {
			form = formService.getFormById(formId) ;
			tableId = form.getMainTableId();
			moduleId = form.getModuleId();
		}
		if(form != null){
			// readKeyId is the row actually read: the edited key, or for copy-add the source key.
			// keyId is normalised from null to 0 because later code unboxes it.
			Long readKeyId = 0L;
			keyId = keyId==null?0:keyId;
			Map<String,Object> formData = new HashMap<>();
			Map<String,Object> relationFormData = null;
			List<Operation> operations = null;
			// A view identifier re-resolves the view within the form's module and replaces any
			// view found from viewId.
			if(viewIdentify != null && !"".equals(viewIdentify)) {
				view = viewService.getViewByModuleIdAndIdentify(form.getModuleId(), viewIdentify);
			}
			// The view's table only applies when tableId is still null. In every other case the
			// form's main table and module win, so data is always read against the form's table.
			if(tableId == null && view != null) {
				tableId = view.getMainTableId();
				moduleId = view.getModuleId();
			}else {
				tableId = form.getMainTableId();
				moduleId = form.getModuleId();
			}
			List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(form.getFormId());
			// keyId takes precedence over copyKeyId. When only copyKeyId is set, the source row is
			// read but keyId stays 0, so the page saves a new record.
			if((keyId !=null && keyId > 0) ||( copyKeyId != null && copyKeyId > 0)){
				readKeyId = keyId!=null && keyId > 0 ?  keyId : copyKeyId;
				// Row-level access uses the same check as saving. On refusal, a module-specific
				// failure view gets the module id, the row id and type 0; without one a
				// user-facing exception is thrown.
				if(!isDataItemAuthorize(readKeyId, moduleId, tableId)) {
					Module module = moduleService.getByIdModule(form.getModuleId());
					if(module.getCustomValidationFailView() != null && !"".equals(module.getCustomValidationFailView())) {
						ModelAndView customMav = new ModelAndView(module.getCustomValidationFailView());
						customMav.addObject("moduleId", module.getModuleId());
						customMav.addObject("keyId", readKeyId);
						customMav.addObject("type", 0);
						return customMav;
					}else {
						throw new UserFriendlyException("错误提示", "对不起，您无权限浏览此数据！");
					}
				}
					
				formData = iFormData.getDataByPrimaryKey(form, readKeyId);
				//如果表单是复制新增,把流水号、创建日期、创建人、创建部门、修改日期置空
				if((keyId == null || keyId <= 0) && copyKeyId != null && copyKeyId > 0) {
					for(FormColumn formColumn : formColumnList) {
	    		  		if(formColumn.getControlType() != null && "serial".equals(formColumn.getControlType())) {
	    		  			String columnName = formColumn.getColumnName();
	    		  			if(formData.containsKey(columnName)) {
	    		  				formData.put(columnName, "");
	    		  			}
	    		  		}
	    		  	}
					
					List<String> sysFields = new ArrayList<>();
					sysFields.add("create_user_id");
					sysFields.add("create_user_name");
					sysFields.add("create_dept_id");
					sysFields.add("create_dept_name");
					sysFields.add("create_time");
					sysFields.add("modify_time");
					for(String fieldName: sysFields) {
						if(formData.containsKey(fieldName)) {
	    		  			formData.put(fieldName, "");
	    		  		}
						if(formData.containsKey(fieldName.toUpperCase())) {
	    		  			formData.put(fieldName.toUpperCase(), "");
	    		  		}
					}					
				}
			}
			
			// A new record opened from a related parent record loads that parent row. With a
			// sub-tab it looks for an existing child row whose relation columns match the parent,
			// and if one is found the page edits it instead of creating a new one.
			if((keyId == null || keyId == 0 ) && (copyKeyId == null || copyKeyId <= 0) && relationKeyId != null && relationTableId != null && relationKeyId > 0){
				relationFormData = iFormData.getDataByPrimaryKey(relationTableId, relationKeyId);
				if(subtabId !=null) {
					keyId = getKeyId(formId, subtabId, relationFormData);
					formData = iFormData.getDataByPrimaryKey(form, keyId);
				}
			}
			// Only a still-new record is pre-filled from the parent's resource-column mappings and
			// from the formParams request parameter.
			if(keyId.longValue() == 0) {
				formData = dealRelationFormData(relationFormData, formData, formColumnList, relationTableId, request);
			}
			//表单自定义方法处理
			formData = dealFormCustomExpression(form, request, keyId, view, formData, formColumnList, user);
			//表单保留数据
			Map<String,Object> keepFormColumnData = getKeepFormColumnData(form, user);
			// Operations are filtered per user. Save rights exist only if an operation named
			// exactly "SysSave" survives filtering.
			operations = getOperationList(keyId,form, formData, view, request);
			boolean isSavePower = false;
			for(Operation operation : operations) { 
				if(operation.getOperationName().equals("SysSave")) {
					isSavePower = true;
					break;
				}						
			}
			//如果有流程,已办和已办结行,没有保存权限
			if(loadFlowInfo && (isEnd || task==null || !isActive ))
				isSavePower = false;
			// On flow records the save right is dropped when the process has ended, there is no
			// task, or it is inactive. Keep-column data is then switched off on the form object
			// unless the user may save.
			if(form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData()) {
				form.setEnableKeepColumnData(isSavePower);
			}
			// FormParseHandler turns the column definitions, data, kept values, physical table
			// columns and current node into the edit HTML; the node can influence rendering, for
			// example of editable fields.
			List<TableColumn> tableColumnList = tableColumnService.getColumnListByTableId(form.getMainTableId());
			String editFormDataHtml = FormParseHandler.parseForm(form, formColumnList, keyId, formData, keepFormColumnData, tableColumnList, userTask);
			// Sub-tabs are filtered by permission and display expressions and get their URLs and
			// filter clauses filled from the record.
			List<Subtab> subtabList = getSubtabList(keyId,form, formData, view, request);
		    // Only viewing an existing record is logged. The log title is the table's keyword
		    // expression resolved against the record's values, and stays null when no keyword is
		    // set.
		    if(keyId > 0) {
		    	Table table = tableService.getTableById(form.getMainTableId());
		    	String documentTitle = null;
		    	if(!"".equals(StringUtil.nullToEmpty(table.getKeyword()))){
		    		ExpressionParser expressionParser = new ExpressionParser();
		    		expressionParser.putMap(formData, true);
		    		documentTitle = expressionParser.parsing(table.getKeyword());
		    	}	    	
		    	businessLogUtil.Info(form.getModuleId(),form.getModuleName(), keyId,OperateType.查看.toString(), "浏览业务数据",documentTitle ,null);
		    }  
		    
		    // A form may replace the default page template, but only when frontViewType is 1 and a
		    // view name is present.
		    if(form.getFrontViewType()!=null && form.getFrontViewType() == 1 && !StringUtils.isEmpty(form.getFrontViewName())){
		    	frontViewName = form.getFrontViewName();
			}
		    mav.setViewName(frontViewName);  
		    
		    // The full approval history is attached whenever a process instance is known,
		    // including for ended processes.
		    if(processInstanceId != null) {
		    	List<FlowHistoryTask> list = historyService.getFlowHistoryTaskByProcessInstanceId(processInstanceId);
		    	mav.addObject("historyList", list);		
		    }
		    // A requested formStyle overrides the style on the loaded form object before it is put
		    // into the model.
		    if(formStyle != null ) {
		    	form.setFormStyle(formStyle);
		    }
		    Module module = moduleService.getByIdModule(form.getModuleId());
		  //查找出控件类型为时间日期,时间格式为年月的表单数据项
		    List<FormColumn> yyyyMMDateFormColumnList = formColumnList.stream()
		    		.filter(s->(s.getControlType()!=null && s.getControlType().equals("datetime")&& s.getDateType()!=null && s.getDateType().equals("yyyy-MM")))
		    		.collect(Collectors.toList());

		    //查找出控件类型为文件的表单数据项
		    List<FormColumn> uploadFormColumnList = formColumnList.stream()
		    		.filter(s->(s.getControlType()!=null && s.getControlType().equals("upload")))
		    		.collect(Collectors.toList());
		    
		    // The year-month date columns and upload columns filtered above give the page the
		    // controls that need special client-side setup. hideBar and showAttachPreview default
		    // to 0 when absent.
		    mav.addObject("hideBar", hideBar==null? 0:hideBar );
		    mav.addObject("editFormDataHtml",  editFormDataHtml);
		    mav.addObject("yyyyMMDateFormColumnList",  yyyyMMDateFormColumnList);
		    mav.addObject("uploadFormColumnList",  uploadFormColumnList);
		    mav.addObject("subtabList", subtabList);
		    mav.addObject("form", form);
		    mav.addObject("module", module);
		    mav.addObject("keyId", keyId);
		    mav.addObject("view", view);
		    mav.addObject("operations", operations);
		    mav.addObject("isSavePower", isSavePower);
		    mav.addObject("flowDefinitionId", flowDefinitionId);		
		    // The HTTP session id is passed to the page, for example for requests made by plugins
		    // that do not carry the browser cookie.
		    mav.addObject("sessionId", request.getSession().getId());
		    mav.addObject("relationKeyId", relationKeyId);
		    mav.addObject("relationTableId", relationTableId);
		    if(relationTableId != null && relationTableId != 0) {
		    	mav.addObject("relationTable", tableService.getTableById(relationTableId));
		    }      
		    mav.addObject("openUrlType", openUrlType);
		    mav.addObject("fromPageType", fromPageType);
		    // Missing system configuration values are replaced by empty strings so the template
		    // never receives null plugin or preview URLs.
		    mav.addObject("securityClassificationList", HardCodeUtil.getSecurityList());
		    mav.addObject("officePlugin", SystemConfig.getInstance().getOfficePlugin()==null? "": SystemConfig.getInstance().getOfficePlugin());
		    mav.addObject("xdocUrl", SystemConfig.getInstance().getXdocUrl()==null? "": SystemConfig.getInstance().getXdocUrl());
			mav.addObject("kkFileViewUrl", SystemConfig.getInstance().getKkFileViewUrl()==null? "": SystemConfig.getInstance().getKkFileViewUrl());
		    mav.addObject("pdfPlugin", SystemConfig.getInstance().getPdfPlugin()==null? "": SystemConfig.getInstance().getPdfPlugin());
		    mav.addObject("showAttachPreview", showAttachPreview==null? 0: showAttachPreview );
		    mav.addObject("nodeTip", userTask==null? null: userTask.getNodeTip());
		}else{
			// Reached when no form could be resolved from the form id, the task form, the module's
			// main form or the flow definition.
			throw new UserFriendlyException("表单不存在","请确认参数是否正确！");
		}
		
		return mav;
	}

    /**
     * Builds the context for a record whose flow starts now. It checks the definition's create
     * permission, starts a process instance and picks the first node after the start element as a
     * temporary, unsaved task assigned to the current user. An unknown definition id yields an
     * empty map, and the caller keeps its own values.
     */
    private Map<String,Object> getCreateTaskInfo(Long flowDefinitionId, Long keyId, HttpServletRequest request, User user) throws UserFriendlyException{
    	Map<String,Object> resultMap = new HashMap<>();
    	FlowDefinition flowDefinition = flowDefinitionService.getById(flowDefinitionId);
    	// The create-permission check applies only when the definition enables it; a failing check
    	// aborts the whole page with a user-facing exception.
    	if(flowDefinition != null && flowDefinition.getEnablePermission() != null && flowDefinition.getEnablePermission()) {
    		String permissionName = flowDefinition.getPermissionName();
        	Subject currentUser = SecurityUtils.getSubject();
    		if(!currentUser.isPermitted(permissionName)){
    			throw new UserFriendlyException("权限不足", "当前用户没有创建该流程的权限!");
    		}
    	}
    	
    	FlowRuntimeTask task = new FlowRuntimeTask();
    	if(flowDefinition != null) {
    		resultMap.put("formId", flowDefinition.getFormId());
    		resultMap.put("moduleId", flowDefinition.getModuleId());

    		// The definition's form supplies the main table id, and the same table id is used to
    		// start the process.
    		Form form = formService.getFormById(flowDefinition.getFormId());
    		resultMap.put("tableId", form.getMainTableId());
    		
            String businessViewUrl = "general/editFormData";    			            
            // A process instance is started here for the given key, which may be null or 0 for a
            // record that has not been saved. The page URL recorded for the business item is the
            // generic edit page.
            FlowRuntimeExecution processInstance = runtimeService.startProcessInstanceById(flowDefinitionId,flowDefinition.getModuleId(), form.getMainTableId(), keyId,user.getUserId(),user.getTrueName(), businessViewUrl,null);    		    		 
    		// Only the first child execution is used. The first node following its current element
    		// is taken and cast to UserTask, so a definition whose next node is not a user task
    		// would fail here.
    		FlowRuntimeExecution execution = processInstance.getExecutions().get(0);			    		
    		List<FlowNode> flowNodeList = taskService.getNextFlowNodeList(execution, (FlowNode) execution.getCurrentFlowElement());
			if (flowNodeList != null && flowNodeList.size()>0) {
				UserTask firstFlowNode = (UserTask) flowNodeList.get(0);
				execution.setCurrentFlowElement(firstFlowNode);
				task.setExecution(execution);
				task.setTaskDefinitionId(firstFlowNode.getId());
				task.setTaskName(firstFlowNode.getName());
				task.setCreateTime(new Date());
				task.setProcessInstance(processInstance);
				task.setAssigneeUserId(user.getUserId());
				task.setAssigneeUserName(user.getTrueName());
				// A form set on the first node replaces the definition's form for this page.
				if(firstFlowNode.getDefaultFormId() != null && firstFlowNode.getDefaultFormId() != 0L) {
					resultMap.put("formId", firstFlowNode.getDefaultFormId());
				}
				// The task id is the negated generated id, so it is negative and cannot match a
				// stored task. The task is cached under "tempFlowTask" by that id with a lifetime
				// argument of 30 * 60 * 10 = 18000 so later steps can find it.
				task.setTaskId(-IdGenerater.getId());
				ehCacheUtil.setLocalCache("tempFlowTask", task.getTaskId().toString(), task, 30 * 60 * 10);
				resultMap.put("task", task);
				resultMap.put("processInstanceId", task.getProcessInstanceId());
				resultMap.put("userTask", firstFlowNode);
			}
    	}
    	return resultMap;
    }
    
    /**
     * Looks up a pending task by id. On a hit it returns the task, its node, the node's form and
     * any missing module, table or key from the process instance, and may auto-claim the task. On
     * a miss it falls back to history and returns only the process instance id; if history has no
     * such task either, it throws.
     */
    private Map<String,Object> getMyTaskInfo(Long moduleId,Long tableId,Long keyId,Long taskId, User user) throws UserFriendlyException{
    	
    	Map<String,Object> resultMap = new HashMap<>();
    	//如果是待办任务
    	if(taskId != null) {
    		FlowRuntimeTask task = taskService.getTaskById(taskId);
    		if(task != null) {
    			resultMap.put("task", task);
        		resultMap.put("processInstanceId", task.getProcessInstanceId());
        		resultMap.put("flowDefinitionId", task.getFlowDefinitionId());
        		// The execution's current element is taken as the node for this task; its form id
        		// becomes taskFormId and later overrides the page form.
        		UserTask userTask = (UserTask)task.getExecution().getCurrentFlowElement();
        		if(userTask != null) {
        			resultMap.put("userTask", userTask);
        			resultMap.put("taskFormId", userTask.getFormId());
        		}
            	
            	// Missing ids are filled from the process instance. isActive is only set in this
            	// branch, so when module, table and key were all supplied the caller falls back to
            	// treating the task as active.
            	if(keyId == null || moduleId == null || tableId == null) {
            		FlowRuntimeExecution flowRuntimeExecution = task.getProcessInstance();
            		if(flowRuntimeExecution != null) {
            			if(keyId == null) {
            				resultMap.put("keyId", flowRuntimeExecution.getKeyId());
            			}
                    
            			if(moduleId == null) {
            				resultMap.put("moduleId", flowRuntimeExecution.getModuleId());
            			}
                    
            			if(tableId == null) {
            				resultMap.put("tableId", flowRuntimeExecution.getTableId());
                        }
            			
            			resultMap.put("isActive", flowRuntimeExecution.isActive());
            		}
            	}
            	//自动签收
                if(task.getAssigneeUserId() == null) {
                	QueryWrapper<FlowRuntimeIdentityLink> queryWrapper = new QueryWrapper<>();
                	queryWrapper.eq("task_id", task.getTaskId());
                	FlowRuntimeIdentityLink flowRuntimeIdentityLink = flowRuntimeIdentityLinkService.getOne(queryWrapper, false);
                	if(flowRuntimeIdentityLink != null) {
                		if(user.getRoleIds().contains(flowRuntimeIdentityLink.getGroupId()) || user.getGroupIds().contains(flowRuntimeIdentityLink.getGroupId())) {
                			setClaimUser(taskId);
                		}
                	}
                }
        	}
        	else {
        		// A task id that is not live is looked up in history so the page can still open
        		// the process read-only; an unknown id raises a user-facing error.
        		FlowHistoryTask historyTask = historyService.getHistoryTaskById(taskId);
        		if(historyTask == null)
        			throw new UserFriendlyException("找不到任务", "任务不存在或已完成！");
        		resultMap.put("processInstanceId", historyTask.getProcessInstanceId());
        	}   
    	}	
    	return resultMap;
    }
    
    /**
     * Resolves the read-only or in-progress view of a record whose current user has no live task.
     * The process is found by instance id, or else by module, table and key. The result tells
     * whether the process ended, whether this user has a task after all, and which tasks could be
     * rolled back. It returns an empty map when task is non-null or no history process is found.
     */
    private Map<String,Object> getEndTaskInfo(FlowRuntimeTask task,Long moduleId,Long tableId,Long keyId,Long processInstanceId,Long historyTaskId,Long taskFormId, User user) {
    	Map<String,Object> resultMap = new HashMap<>();
       	if(task == null) { 
			 //如果任务不存在或已处理,按查阅处理
			 FlowHistoryProcess historyProcess = null;
			 // With an instance id, missing module and table ids come from the history process.
			 // This path expects the history process to exist, since it is dereferenced right
			 // away.
			 if(processInstanceId!=null) {
				 historyProcess = historyService.getHistoryProcessByProcessInstanceId(processInstanceId);
				 if(moduleId == null) {
					 resultMap.put("moduleId", historyProcess.getModuleId());
				 }
				if(tableId == null ) {
					resultMap.put("tableId", historyProcess.getTableId());
				}
			 }else{
				 // Without an instance id the process is searched by business key, which needs
				 // module, table and key together; otherwise no process is found and an empty map
				 // results.
				 if(moduleId!=null && tableId!=null && keyId!=null) {
					 historyProcess = historyService.getHistoryProcessByBusinessInfo(moduleId, tableId, keyId);
				 }					 
			 }
			 if(historyProcess != null) {				 
				 resultMap.put("processInstanceId", historyProcess.getProcessInstanceId());
				 resultMap.put("flowDefinitionId", historyProcess.getFlowDefinitionId());
				 //已办结
				 if(historyProcess.getEndTime() != null) {
					 resultMap.put("isEnd", true);
					 boolean showContinue = dealReadTaskAndShowContinue(historyTaskId);
					 resultMap.put("showContinue", showContinue);
					 resultMap.put("isActive", true);
				 }else {
					 resultMap.put("isEnd", false);
					 FlowRuntimeExecution flowRuntimeExecution = runtimeService.getProcessInstanceById(historyProcess.getProcessInstanceId());
					 if(flowRuntimeExecution != null) {
						 resultMap.put("isActive", flowRuntimeExecution.isActive());
					 }
					 //如果流程没结束并且当前人有正在进行的任务,按待办处理
					List<FlowRuntimeTask> myTaskList = taskService.findTasksByProcessInstanceIdAndUserId(user.getUserId(), historyProcess.getProcessInstanceId());
					if(myTaskList!=null && myTaskList.size()>0) {
						task = myTaskList.get(0);
						resultMap.put("task", task);
						UserTask userTask = (UserTask)task.getExecution().getCurrentFlowElement();
						resultMap.put("userTask", userTask);
						if(userTask != null) {
							taskFormId = userTask.getFormId();
		        			resultMap.put("taskFormId", taskFormId);
		        		}
					}else{
						//如果历史任务已阅，显示继续审批按钮
						boolean showContinue = dealReadTaskAndShowContinue(historyTaskId);
						resultMap.put("showContinue", showContinue);
						//流程当前的任务
						List<FlowRuntimeTask> taskList = taskService.getTaskByProcessInstanceId(historyProcess.getProcessInstanceId());
						if(taskList.size()>0) {
							resultMap.put("userTask", (UserTask) taskList.get(0).getExecution().getCurrentFlowElement());
							//首步撤回任务
							List<RollBackTaskDto> rollBackTaskList = taskService.getRollBackTaskList(taskList.get(0).getTaskId(), true);
							if(rollBackTaskList.size() > 0) {
								resultMap.put("rollRegainFirstTask", rollBackTaskList.get(0));
							}
							//最近完成的任务
							List<RollBackTaskDto> latestFinishedTaskList = taskService.getLatestFinishedTaskList(taskList.get(0).getTaskId());
							if(latestFinishedTaskList.size()>0) {
								resultMap.put("rollRegainLatestTask", latestFinishedTaskList.get(0));
							}
							resultMap.put("rollRegainTaskId", taskList.get(0).getTaskId());
						}
						resultMap.put("taskList", taskList);
					}
					
				 }
				 
				 // When no node supplied a form, the deployed process definition's form is used,
				 // if it is set and non-zero.
				 if(taskFormId == null) {
					resultMap.put("flowDefinitionId", historyProcess.getFlowDefinitionId());
					//任务未指定表单时取流程定义的表单ID
					com.selvetec.wcp.engine.flow.model.Process process = processEngine.getDeploymentManager().findDeployedProcessDefinitionById(historyProcess.getFlowDefinitionId());
					if(process.getFormId() !=null && process.getFormId() != 0L) {
						resultMap.put("taskFormId", process.getFormId());
					}
				 }
			 }
		 }
    	return resultMap;
    }
    
    /**
     * Copies a helper result into the model only when the key is present and non-null, so an
     * earlier model value is not overwritten by a missing one.
     */
    private void addMavItemFromMap(ModelAndView mav, Map<String,Object> map, String keyStr) {
    	if(map != null && map.get(keyStr) != null) {
    		mav.addObject(keyStr, map.get(keyStr));
    	}
    }
    
    /**
     * Stamps claim time and the current user as claimer on the history task with the given id and
     * saves it. getMyTaskInfo passes the runtime task id here.
     */
    private void setClaimUser(Long historyTaskId) {	
    	Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");
    	//签收
		if(historyTaskId != null) {
			FlowHistoryTask flowHistoryTask = flowHistoryTaskService.getHistoryTaskById(historyTaskId);
			flowHistoryTask.setClaimTime(new Date());
			flowHistoryTask.setClaimUserName(user.getTrueName());
			flowHistoryTask.setClaimUserId(user.getUserId());
			flowHistoryTaskService.saveOrUpdate(flowHistoryTask);
		}
    }
    
    /**
     * Marks a circulated history task as read by the current user: it fills claim user, claim and
     * end time, a read record type, action name and a "-" comment. Changes are saved only when the
     * task matches this user and its circulate state is still 0. The return value says whether the
     * continue button should appear.
     */
    private boolean dealReadTaskAndShowContinue(Long historyTaskId) {
    	Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");
		boolean showContinue = false;
    	if(historyTaskId != null) {
			 FlowHistoryTask flowHistoryTask = flowHistoryTaskService.getHistoryTaskById(historyTaskId);			 
			 if(flowHistoryTask != null) {
				 flowHistoryTask.setClaimUserId(user.getUserId());
				 flowHistoryTask.setClaimTime(new Date());
				 flowHistoryTask.setEndTime(new Date());
				 flowHistoryTask.setRecordType("已阅任务");
				 flowHistoryTask.setActionName("阅毕");
				 flowHistoryTask.setApprovalComment("-");
				 // Assignee type 0 means a direct user: the assignee id must equal the current
				 // user id. A type above 0 stores a group or role id, matched against the user's
				 // group ids and role ids below.
				 if((flowHistoryTask.getAssigneeType().intValue()==0 && flowHistoryTask.getAssigneeUserId().longValue() == user.getUserId().longValue())) {
					  showContinue = true;
					  if(flowHistoryTask.getCirculateState().intValue() == 0) {
						 flowHistoryTask.setCirculateState(1);
						 flowHistoryTask.setClaimUserName(user.getTrueName());
						 flowHistoryTaskService.saveOrUpdate(flowHistoryTask);
					  }
				 }
				 if((flowHistoryTask.getAssigneeType().intValue()>0 && (user.getGroupIds().contains(flowHistoryTask.getAssigneeUserId()) || user.getRoleIds().contains(flowHistoryTask.getAssigneeUserId())))) {
					  showContinue = true;
					  if(flowHistoryTask.getCirculateState() == 0) {
						 flowHistoryTask.setCirculateState(1);
						 flowHistoryTask.setClaimUserName(user.getTrueName());
						 flowHistoryTaskService.saveOrUpdate(flowHistoryTask);
					  }
				 }
			 }
		}
    	return showContinue;
	}
   
    
    /**
     * Builds the comma-terminated list of flow buttons the user may see, plus a map from button id
     * to the label configured on the node. For example, a new record whose node allows rollback by
     * operators yields "btnComplate,btnRollBack," when a task exists.
     */
    private Map<String,Object> getFlowButtonRightAndOtherName(FlowRuntimeTask task,UserTask userTask,
    		RollBackTaskDto rollRegainFirstTask,RollBackTaskDto rollRegainLatestTask,Long keyId,User user){
    	List<OperationInfo> operationInfoList = null;
    	Map<String,Object> resultMap = new HashMap<>();
    	String btnOperationRights="";
    	Map<String,Object> otherNameMaps = new HashMap<>();
    	
    	// A brand-new record (key exactly 0) always gets the submit button with its default label.
    	// If the node also grants btnComplate, the id appears twice and the node's label replaces
    	// the default in the map.
    	if(keyId != null && keyId == 0L) {
    		btnOperationRights=btnOperationRights+"btnComplate,";
    		otherNameMaps.put("btnComplate", "提交");
    	}
    	
    	if(userTask != null) {
    		operationInfoList  = userTask.getOperationData();

    		// Only ids handled by this switch are recognised; any other operation id configured on
    		// the node is ignored.
    		for (OperationInfo operationInfo : operationInfoList) {
 		       String operationId = operationInfo.getOperationId();
 		       switch (operationId){
 		            case "btnSetFlowCustom":
 		              // Operator buttons such as custom next step, submit, rollback and end
 		              // process need the operator flag on the node and a resolved task, which may
 		              // be the temporary one for new records.
 		              if(operationInfo.isOperator() && task != null){
                         btnOperationRights=btnOperationRights+"btnSetFlowCustom,";
                         otherNameMaps.put("btnSetFlowCustom", operationInfo.getOperationOtherName());
 		              }
 		              break;
 		            case "btnComplate":
 		              if(operationInfo.isOperator() && task != null){
                         btnOperationRights=btnOperationRights+"btnComplate,";
                         otherNameMaps.put("btnComplate", operationInfo.getOperationOtherName());
 		              }
 		              break;
 		            case "btnRollBackFirstStep": 
 		              if(operationInfo.isOperator() && task != null){
                         btnOperationRights=btnOperationRights+"btnRollBackFirstStep,";
                         otherNameMaps.put("btnRollBackFirstStep", operationInfo.getOperationOtherName());
 		              }
 		              break;
 		            case "btnRollBack": 
 		              if(operationInfo.isOperator() && task != null){
                         btnOperationRights=btnOperationRights+"btnRollBack,";
                         otherNameMaps.put("btnRollBack", operationInfo.getOperationOtherName());
 		              }
 		              break;
 		            case "btnRollRegainFirstStep":
 		              // Retrieving back to the first step is for the creator and only when a
 		              // candidate exists whose user-id string contains the current user's id as
 		              // text.
 		              if(operationInfo.isCreator() && rollRegainFirstTask != null){
 		            	 if(rollRegainFirstTask.getUserIds().indexOf(user.getUserId().toString())>-1) {
 		                    btnOperationRights=btnOperationRights+"btnRollRegainFirstStep,";
                            otherNameMaps.put("btnRollRegainFirstStep", operationInfo.getOperationOtherName());
 		            	 }
 		              }
 		              break;
 		            case "btnRollRegain":
 		              // Regaining the latest finished task needs the dealt flag and a latest-task
 		              // candidate whose user-id string contains the current user id.
 		              if(operationInfo.isDealed() && rollRegainLatestTask != null){
 		            	 if(rollRegainLatestTask.getUserIds().indexOf(user.getUserId().toString())>-1) {
 		                    btnOperationRights=btnOperationRights+"btnRollRegain,";
                            otherNameMaps.put("btnRollRegain", operationInfo.getOperationOtherName());
 		            	 }
 		              }
 		              break;
 		            case "btnEndProcess":
	 		            if(operationInfo.isOperator() && task != null){
	                        btnOperationRights=btnOperationRights+"btnEndProcess,";
	                        otherNameMaps.put("btnEndProcess", operationInfo.getOperationOtherName());
	 		            }
	 		            break;
 		            case "btnAddDealUser":
 		              if(operationInfo.isOperator() && task != null){
 		            	  // Adding handlers is offered only on node types 2 or 3 with
 		            	  // isAllowAddUserInMultiDeal set to 1.
 		            	  if(((userTask.getNodeType()==2 || userTask.getNodeType()==3) && userTask.getIsAllowAddUserInMultiDeal() == 1)){
 		            		 btnOperationRights=btnOperationRights+"btnAddDealUser,";
 		            		 otherNameMaps.put("btnAddDealUser", operationInfo.getOperationOtherName());
 		            	  }
 		              }
 		              break;
 		      }
 	       }       			
    	}
		resultMap.put("btnOperationRights",btnOperationRights);
		resultMap.put("otherNameMaps",otherNameMaps);
    	return  resultMap;
    }
    
    /**
     * Pre-fills a new record. Resource columns on this form that point at the related table copy
     * the related row's values by position, so target "name,code" with local "cust_name,cust_code"
     * sets cust_name and cust_code. A missing source value or a shorter local list is skipped
     * silently by the empty catch.
     */
    private Map<String,Object> dealRelationFormData(Map<String,Object> relationFormData,Map<String,Object> formData,List<FormColumn> formColumnList,Long relationTableId,HttpServletRequest request) throws UnsupportedEncodingException{
    	if(relationFormData != null) {
			//查找主表相关的资源列
			List<FormColumn> formColumnResourceList = formColumnList.stream()
						.filter(s->("resource".equals(s.getControlType()) && s.getTargetTableId().longValue() == relationTableId.longValue()))
						.collect(Collectors.toList());
			for(FormColumn formColumnResource : formColumnResourceList) {
				String targetColumnNames = formColumnResource.getTargetColumnNames();
				String localColumnNames = formColumnResource.getLocalColumnNames();
				if(!StringUtils.isEmpty(targetColumnNames)) {
					String[] targetColumnNamesArray = targetColumnNames.split(",");
					String[] localColumnNamesArray = localColumnNames.split(",");
					for(Integer i=0;i<targetColumnNamesArray.length;i++) {
						try {
							String formDataValue = relationFormData.get(targetColumnNamesArray[i]).toString();
							formData.put(localColumnNamesArray[i], formDataValue);	
						}catch(Exception ex) {
							
						}
					}
				}
			}		
		}
    	//增加URL传参自动记录到表单字段  如：url参数name|value
    	String formParams = request.getParameter("formParams");
    	if(formParams !=null && !"".equals("formParams")) {
    		// formParams is URL-decoded as UTF-8 and split on commas, then each piece on "|".
    		// "status|1,type|A" sets status=1 and type=A; pieces without exactly one "|" are
    		// ignored, and the values override anything copied from the related row.
    		String[] params = URLDecoder.decode(formParams, "utf-8").split(",");
    		for(String param : params) {
    	      String[] partArr = param.split("\\|");
    	      if(partArr.length == 2) {
    	    	  formData.put(partArr[0], partArr[1]);
    	      }
    		}
    	}
    	return formData;
    }
    
    /**
     * Runs the form's custom script once per page load in a fresh Nashorn engine. The script sees
     * jdbcTemplate, request, user, keyId, form, view, formData and formColumnList and is expected
     * to change formData in place, since the same map object is returned. A script error is logged
     * and the data is returned as it stands.
     */
    private Map<String,Object> dealFormCustomExpression(Form form,HttpServletRequest request,Long keyId,View view,Map<String,Object> formData,List<FormColumn> formColumnList, User user){
    	String customExpression = form.getCustomExpression();
    	
    	if(customExpression!=null && !StringUtils.isEmpty(customExpression.trim())) {
    		ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
			ScriptContext scriptContext = new SimpleScriptContext();
    		//向脚本引擎的上下文对象中添加属性
			scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("keyId", keyId, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("form", form, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("view", view, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("formData", formData, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("formColumnList", formColumnList, ScriptContext.ENGINE_SCOPE);
			engine.setContext(scriptContext);
			try {
				engine.eval(customExpression.trim());
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
    	}
    	return formData;
    }
    
    /**
     * Returns the user's saved default values for this form as a map, parsed from stored JSON. The
     * map is empty when the form does not enable kept data or nothing is stored. getOne without a
     * flag expects at most one row per user and form.
     */
    private Map<String,Object> getKeepFormColumnData(Form form,User user){
    	Map<String,Object> keepFormColumnData = new HashMap<>();
    	if(form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData()) {
    		QueryWrapper<FormColumnData> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("create_user_id", user.getUserId()).eq("form_id", form.getFormId());
            FormColumnData formColumnData =	formColumnDataService.getOne(queryWrapper);
            if(formColumnData!=null && formColumnData.getColumnDataJson() != null){
            	keepFormColumnData = (Map<String,Object>)JSONObject.parse(formColumnData.getColumnDataJson());
            }
    	}
    	
    	return keepFormColumnData;
    }
    
    /**
     * Decides whether the current user may access one row. When the module enables neither data
     * authorization nor data secrecy, access is granted outright. Otherwise the code counts rows
     * matching the key plus permission and security conditions and grants access if the count is
     * above 0. A denial can still be overturned by the module's custom reflective check.
     */
    private boolean isDataItemAuthorize(Long keyId, Long moduleId,Long tableId){
		boolean authorizeResult = false;
		Module module = moduleService.getByIdModule(moduleId);
		Table table = tableService.getTableById(tableId);
		if((module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize()) || (module.getEnableDataSecret() != null && module.getEnableDataSecret())){
		    Subject currentUser = SecurityUtils.getSubject();
			Session session = currentUser.getSession();
			User user = (User)session.getAttribute("user");
	        String dataAuthorizeSql = "";
	        StringBuilder sbrSql=new StringBuilder();
	        // Base query counting the row by primary key. Table name, key column and id are
	        // concatenated into the text, and the conditions below are appended to it.
	        sbrSql.append("select count(1) from " + table.getTableName() + " where " + table.getPrimaryKey() + "=" + keyId);
		    if(module.getEnableDataItemAuthorize() != null && module.getEnableDataItemAuthorize()){
		    	//数据权限SQL语句
		    	List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(), user.getUserId(), 0);
		        //拼接数据SQL语句
		        String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
		        if(!"".equals(conditionSql)){
		        	dataAuthorizeSql = conditionSql;
		        }else{
		        	// When no permission condition applies, " and 1<>1" is appended so the count
		        	// is 0 unless file permission or the custom check grants access.
		        	dataAuthorizeSql =" and 1<>1";
		        }

		        if(module.getEnableFilePermission() != null && module.getEnableFilePermission()) {
		        		if(!dataAuthorizeSql.equals("")) {
		        			dataAuthorizeSql = dataAuthorizeSql.substring(5) + " or ";
		        		}else {
		        			dataAuthorizeSql = " and";
		        		}

		        		dataAuthorizeSql = dataAuthorizeSql + iFormData.getFilePermissionSqlStr(moduleId, tableId, keyId, user, 0);
		        }
		    }   
		    // A clause not already starting with " and " is wrapped in parentheses behind " and ",
		    // so the OR cannot escape the key condition.
		    if(!dataAuthorizeSql.equals("")) {
		    	if(!dataAuthorizeSql.startsWith(" and ")) {
		        	dataAuthorizeSql = " and ("+dataAuthorizeSql+")";
		        }
		    	sbrSql.append(dataAuthorizeSql);
		    }  
		    
		    // With data secrecy, rows must have no security code or one not above the user's
		    // level; a user without a level counts as 0. The SQL is built per database dialect,
		    // with MySQL using || as the OR operator.
		    if(module.getEnableDataSecret()!=null && module.getEnableDataSecret()){
		    	int userSecurityLevel = 0;
	        	if(user.getSecurityLevel()!=null) 
	        		userSecurityLevel = user.getSecurityLevel();
	        	DbType dbType = DataSourceConfig.getDbType();
	        	String db = dbType.getDb();
	        	if(db.equalsIgnoreCase("mysql")) {
                    sbrSql.append(" and (security_code is null || security_code<=" + userSecurityLevel+")");
	        	}else {
	        		sbrSql.append(" and (security_code is null or security_code<=" + userSecurityLevel+")");
	        	}
	            
	        }
		    Integer total = jdbcTemplate.queryForObject(sbrSql.toString(), Integer.class);
		    if(total>0){
		    	authorizeResult = true;
		    }
		}else{
			 authorizeResult = true;
		}
		// The custom check is named "package.Class.method", split at the last dot. The class is
		// created through its no-argument constructor and the method is called with (moduleId,
		// keyId, 0). A non-null result is cast to boolean; any exception is logged and leaves the
		// denial in place.
		if(!authorizeResult && StringUtils.isNotEmpty(module.getCustomDataItemAuthorize())) {
	        try {
	        	String name = module.getCustomDataItemAuthorize();
	        	if(name!=null && !"".equals(name)){
	        		String className = "",methodName = "";
	    			className = name.substring(0, name.lastIndexOf("."));
	    			methodName = name.substring(name.lastIndexOf(".") + 1);	        		
	        		Class<?> cls = Class.forName(className);
	            	Object obj = cls.newInstance();
	            	Method setFunc = cls.getMethod(methodName, Long.class, Long.class, Integer.class);
	            	Object ret = setFunc.invoke(obj, module.getModuleId(),keyId, 0);
	            	if(ret != null){
	            		authorizeResult = (boolean) ret;
		            }
	        	}		
	        } catch (Exception ex) {

	        	logger.error(ex.getMessage(),ex);
	        }
		}        
		return authorizeResult;
	}
    
    /**
     * Returns the form's operations the current user may see. Each must pass its Shiro permission
     * when enabled and its custom JavaScript expression when enabled. Page URLs of type "0" have
     * their ${...} placeholders resolved from the record. Surviving Operation objects are modified
     * and returned in their original order.
     */
    private List<Operation> getOperationList(Long keyId,Form form,Map<String,Object> formData,View view, HttpServletRequest request){
    	List<Operation> operationList = new ArrayList<Operation>();       
    	//获取当前登陆信息
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");

		List<Operation> allOperationList = operationService.getOperationListByFormId(form.getFormId());
		//处理按钮
		
		//分析自定义权限表达式，表达式返回true时显示按钮，否则隐藏
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
		ScriptContext scriptContext = new SimpleScriptContext();

		scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);
		scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE);
		scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("form", form, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("formData", formData, ScriptContext.ENGINE_SCOPE);
		scriptContext.setAttribute("view", view, ScriptContext.ENGINE_SCOPE);
		
		engine.setContext(scriptContext);
		Invocable invocable = (Invocable) engine;
		
		// Placeholders in operation URLs can use any record field plus keyId, moduleId, tableId
		// and tableName; keyId must be non-null because of the toString call.
		ExpressionParser expressionParser = new ExpressionParser();
		expressionParser.putMap(formData, true);
		expressionParser.put("keyId", keyId.toString());
		expressionParser.put("moduleId", form.getModuleId().toString());
		expressionParser.put("tableId", form.getMainTableId().toString());
		expressionParser.put("tableName", form.getMainTableName());
		for(Operation operation : allOperationList) {
			if((operation.getEnablePermission() != null && operation.getEnablePermission())) {
				String permissionName = operation.getPermissionName();
			    if (permissionName != null && !permissionName.equals("")) {
			    	if(!currentUser.isPermitted(permissionName)){
			    		continue;
			    	}
			    }
			}
			// The expression is a function body: "return formData.status=='1';" becomes "function
			// fun_12(){return formData.status=='1';}" for operation 12. A null or false result, a
			// non-Boolean result or a script error hides the button.
			if(operation.getEnableCustomPermission() != null && operation.getEnableCustomPermission()) {
				String verificationExpression = operation.getVerificationExpression();					
		        if (verificationExpression != null && !verificationExpression.equals("")) {
		        	try{
		        		engine.eval("function fun_" + operation.getOperationId() + "(){" + verificationExpression + "}");
		            	Boolean ret = (Boolean)invocable.invokeFunction("fun_" + operation.getOperationId());
						if (ret==null || !ret) {
		                    continue;
						}
		        	}catch (Exception ex) {
						continue;
					}
		        }
			}
			if(operation.getOperationType() != null && operation.getOperationType().equals("0")) {
				if(StringUtils.isNotEmpty(operation.getPageUrl()) && operation.getPageUrl().contains("${")){
					 String pageUrl = expressionParser.parsing(operation.getPageUrl());
					 operation.setPageUrl(pageUrl);
				}
			}
			operationList.add(operation);
		}
		return operationList;
    }
    
	/**
	 * 获取主外键关联的主表数据
	 * @param formId
	 * @param subtabId
	 * @param formData
	 * @return
	 */
	private Long getKeyId(Long formId,Long subtabId,Map<String,Object> formData){
		// Finds an existing row of the form's main table whose target columns equal the parent's
		// relation column values, and returns its primary key or 0. The sub-tab supplies the
		// paired column lists, which must have the same length or no condition is built.
		Subtab subtab = subtabService.getSubtabById(subtabId);
		Form form = formService.getFormById(formId);
		Table table = tableService.getTableById(form.getMainTableId());
		
		String relationColumns = subtab.getRelationColumns();
		String targetColumns = subtab.getTargetColumns();
		StringBuffer sqlWhere = new StringBuffer();
		
		if(!StringUtils.isEmpty(relationColumns) && !StringUtils.isEmpty(targetColumns)) {
			String[] localModuleFields = subtab.getRelationColumns().split(",");
			String[] targetModuleFields = subtab.getTargetColumns().split(",");
			if(localModuleFields.length == targetModuleFields.length){
				for (Integer i = 0; i < localModuleFields.length; i++) {
					String localValue = "";
					try {
						localValue = formData.get(localModuleFields[i].toString()).toString();
					} catch (Exception ex) {
						
					}
					// Empty values are left out of the condition. Quotes are doubled, and
					// backslashes are doubled for MySQL, before the value is inlined. The value
					// O'Brien in column name becomes name='O''Brien', and pairs are joined with "
					// and ".
					if(!StringUtils.isEmpty(localValue)){
						if(DataSourceConfig.getDbType().getDb().equalsIgnoreCase("mysql")) {
							localValue = localValue.replace("\\", "\\\\");
						}
						localValue = localValue.replace("'", "''");
						if(i == localModuleFields.length - 1){
							sqlWhere.append(targetModuleFields[i].toString() + "='" + localValue + "'");
						}else{
							sqlWhere.append(targetModuleFields[i].toString() + "='" + localValue + "' and ");
						}
					}
				}
			}
		}
		List<Map<String, Object>> formDataList =  iFormData.getDataBySqlWhere(form.getMainTableName(), sqlWhere.toString());
		if(formDataList.size()>0){
			try {
				// Only the first matching row is used. A missing or non-numeric key value makes
				// the method return 0, and the page stays in add mode.
				return Long.parseLong(formDataList.get(0).get(table.getPrimaryKey()).toString());
			} catch (Exception ex) {
				return  0L;
			}
		}else{
			return  0L;
		}
	}
	
	/**
	 * 获取分栏列表方法
	 * @param keyId
	 * @param form
	 * @param formData
	 * @param view
	 * @return
	 */
    private List<Subtab> getSubtabList(Long keyId,Form form,Object formData,View view,HttpServletRequest request) throws UnsupportedEncodingException{
		// Returns the sub-tabs linked to the form in sort_num order. Each is filtered by
		// permission and display expression, has ${...} URLs resolved for type "3", and gets a
		// URL-encoded filter built from the record's relation values. The Subtab objects come
		// fresh from the service and are modified before being returned.
		Map<String,Object>  data = (Map<String,Object>) formData ;
    	//获取表单和分栏关系数据
    	QueryWrapper<FormSubtab> queryWrapperSubtab = new QueryWrapper<>();
        queryWrapperSubtab.eq("form_id", form.getFormId()).orderByAsc("sort_num");
        List<FormSubtab> formSubtabList =	formSubtabService.list(queryWrapperSubtab);
        List<Subtab> newSubtabList = new ArrayList<>();
		Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User)session.getAttribute("user");
        //分析显示表达式，表达式返回true时显示分栏，否则隐藏
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
		ScriptContext scriptContext = new SimpleScriptContext();

		scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("form", form, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("formData", formData, ScriptContext.ENGINE_SCOPE);	
		scriptContext.setAttribute("view", view, ScriptContext.ENGINE_SCOPE);
		engine.setContext(scriptContext);
		Invocable invocable = (Invocable) engine;
		ExpressionParser expressionParser = new ExpressionParser();
		expressionParser.putMap(data, true);
		expressionParser.put("keyId",keyId.toString());
		expressionParser.put("moduleId",form.getModuleId().toString());
		expressionParser.put("tableId",form.getMainTableId().toString());
		expressionParser.put("tableName",form.getMainTableName());
		// Every request parameter is also offered as a placeholder, so sub-tab URLs can reuse
		// values passed to the edit page.
		Enumeration<String> paramNames = request.getParameterNames();
		while(paramNames.hasMoreElements()) 
		{
		  String name = paramNames.nextElement();
		  String value = request.getParameter(name);
		  expressionParser.put(name,value);
		}
		for (FormSubtab formSubtab : formSubtabList) { 
			Subtab subtab = subtabService.getById(formSubtab.getSubtabId());
			if (subtab.getEnablePermission() != null && subtab.getEnablePermission()) {
				String permissionName = subtab.getPermissionName();
				if (permissionName != null && !permissionName.equals("")) {
				   if(!currentUser.isPermitted(permissionName)){
	            	   continue;
				   }
				}
			}
			if(subtab.getEnableExpression() != null && subtab.getEnableExpression()){
				String displayExpression = subtab.getDisplayExpression();
				if(displayExpression!=null && !displayExpression.equals("") ){
					try{
						// Display expressions are wrapped as functions named after the sub-tab id
						// and called like operation expressions. A false, null or failing result
						// hides the tab, and a failure is also logged.
						engine.eval("function fun_" + subtab.getSubtabId() + "(){" + displayExpression + "}");
						Boolean ret = (Boolean)invocable.invokeFunction("fun_" + subtab.getSubtabId());
						if(ret==null || !ret){
				    	   continue;
				       }
					}catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						continue;
					}
	            }
			}
			if(subtab.getSubtabType().equals("3") && StringUtils.isNotEmpty(subtab.getUrl()) && subtab.getUrl().contains("${")){
				 String url = subtab.getUrl();
				 url = expressionParser.parsing(url);
				 subtab.setUrl(url);
			}
			String relationColumns = subtab.getRelationColumns();
			String targetColumns = subtab.getTargetColumns();
			// Relation values build an equality filter that is URL-encoded piece by piece for
			// passing in a URL. Pair "order_id" with value 7 becomes "order_id%3D%277%27", and
			// pairs are joined by the encoded "+and+". The filter is only set when both lists have
			// the same length.
			if(!StringUtils.isEmpty(relationColumns) && !StringUtils.isEmpty(targetColumns)) {
				String[] localModuleFields = subtab.getRelationColumns().split(",");
				String[] targetModuleFields = subtab.getTargetColumns().split(",");
				StringBuffer sqlWhere = new StringBuffer();
				if(localModuleFields.length == targetModuleFields.length){
					for (Integer i = 0; i < localModuleFields.length; i++) {
						String localValue = "";
						try {
							localValue = data.get(localModuleFields[i].toString()).toString();
						} catch (Exception ex) {
							
						}
						if(!StringUtils.isEmpty(localValue)){
							if(i == localModuleFields.length - 1){
								sqlWhere.append(URLEncoder.encode(targetModuleFields[i].toString() + "='" + localValue + "'","UTF-8"));
							}else{
								sqlWhere.append(URLEncoder.encode(targetModuleFields[i].toString() + "='" + localValue + "' and ","UTF-8"));
							}
						}
					}
					subtab.setSqlWhere(sqlWhere.toString());
				}
			}			
	        newSubtabList.add(subtab);			
		} 
		return newSubtabList;
	}
	
    /**
     *根据表单字段选择资源
     * @param formId
     * @param columnName
     * @return
     */
	@RequestMapping("/selectResource")
    @RequiresUser
	public ModelAndView selectResource(Long formId, String columnName, String viewIdentify, String customSql, Map<String, Object> formData) throws Exception{
		// Prepares the resource picker for one form column. It works out which columns to show and
		// return, their titles, and which local field each returned value fills. The column must
		// exist on the form, because the first name match is taken without a check.
		ModelAndView mav = new ModelAndView("general/selectResource"); 
		Form form = formService.getFormById(formId);
		Long targetViewId = 0L;
		// Databases that store field names in upper case get upper-cased return column names so
		// they match the keys of returned rows.
		Boolean isNeedToUpper = DataSourceConfig.checkFieldNameIsNeedUpper();
		List<ViewColumn> targetViewColumnList = null;
		if(formId != null && formId > 0) {
			List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(form.getFormId());	
			FormColumn resourceColumn = formColumnList.stream().filter(s->s.getColumnName().equals(columnName)).collect(Collectors.toList()).get(0);
			String columnNames = "";
			String columnTitles = "";
			Map<String, String> columnMaps = new HashMap<>();
			// contentFrom 0 means the column lists its own target columns and titles. Any other
			// value takes them from a view, and the view id -1 means the view is chosen by the
			// caller's view identifier within the target module.
			if(resourceColumn.getContentFrom() == 0) {
				columnNames = resourceColumn.getTargetColumnNames();
				columnTitles = resourceColumn.getTargetColumnTitles();
			} else {
				targetViewId = resourceColumn.getTargetViewId();
				// 支持按表单不同类别展示不同视图数据资源
				if(resourceColumn.getTargetViewId() == -1 && !StringUtils.isEmpty(viewIdentify)) {
					View targetView = viewService.getViewByModuleIdAndIdentify(resourceColumn.getTargetModuleId(), viewIdentify);
					if(targetView != null) {
						targetViewId = targetView.getViewId();
					}
				}
				// 从视图字段中取出返回字段
				targetViewColumnList = viewColumnService.getViewColumnListByViewId(targetViewId);
				// View columns are joined with trailing commas and the last comma is cut off;
				// fields a and b give "a,b". An empty view column list leaves no comma, and
				// substring then throws.
				for(ViewColumn viewColumn : targetViewColumnList) {
					columnNames = columnNames + viewColumn.getFieldName() + ",";
					columnTitles = columnTitles + viewColumn.getColumnTitle() + ",";
				}
				columnNames = columnNames.substring(0,columnNames.lastIndexOf(","));
				columnTitles = columnTitles.substring(0,columnTitles.lastIndexOf(","));
				if(isNeedToUpper) {
					columnNames = columnNames.toUpperCase();
				}
			}

			//主表字段名和关联表字段名对应关系
			String[] localColumnArray = resourceColumn.getLocalColumnNames().split(",");
			String[] targetColumnArray = resourceColumn.getTargetColumnNames().split(",");
			
			for(Integer i=0; i < localColumnArray.length; i++) {
				String localColumnName = localColumnArray[i];
				String targetColumnName = targetColumnArray[i];					
				if(isNeedToUpper) {
					targetColumnName = targetColumnName.toUpperCase();
				}
				columnMaps.put(localColumnName, targetColumnName);
			}
			mav.addObject("isNeedToUpper", isNeedToUpper);
			mav.addObject("customSql", customSql);
			mav.addObject("columnNames", columnNames);
			mav.addObject("columnTitles", columnTitles);
			mav.addObject("columnMaps", columnMaps);
			mav.addObject("formColumnList", formColumnList);
			mav.addObject("resourceColumn", resourceColumn);
			mav.addObject("targetViewId", targetViewId);
			mav.addObject("targetViewColumnList", targetViewColumnList);
			mav.addObject("form", form);
		}	

		return mav;
	}

    /**
     * 获取资源列表
     * @param formColumnId
     * @param pageInput
     * @return
     * @throws NoSuchMethodException
     * @throws ScriptException
     */
    @RequestMapping(value = "/getResourceList",produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser 
    public Object getResourceList(Long formColumnId, Long targetViewId, PagedSortedAndFilteredInputDto pageInput) throws NoSuchMethodException, ScriptException{
    	// The column's contentFrom selects the source as in the picker: its own resource query for
    	// 0, otherwise the paged business data of the given view.
    	FormColumn formColumn = formColumnService.getById(formColumnId);
    	DataTableVO<Map<String,Object>> dto = null;
    	if(formColumn.getContentFrom() == 0) {
    		dto = iFormData.selectResource(formColumn, pageInput);
    	} else {
    		dto = iView.getBusinessDatas(targetViewId, pageInput, null, null, null, null, null, null, null, null);
    	}
    	
    	return dto;
    }
    
    @RequestMapping(value = "/saveFormData",produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser 
    public Object saveFormData(Long operationId,Long formId, Long keyId, Long viewId, Long flowDefinitionId,@RequestBody FormDataDto formDataDto) throws Exception{
    	// Saves one record for one operation. Order matters: permission check, optional before
    	// hook, access check, update or insert (with optional flow start), attachment additions
    	// and deletions, then after hook and full-text reset. Any exception, including a refused
    	// permission, is caught by the outer handler and returned as a failure response with its
    	// message.
    	Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");
		if(operationId == null)
		   return new AjaxResponse(new ErrorInfo("参数错误！"),false);
		Map<String,Object> formData = formDataDto.getFormData();
		if(formData == null)
		   return new AjaxResponse(new ErrorInfo("表单数据有误！"),false);
		try {
			Operation operation = operationService.getOperationById(operationId);
			if(operation == null){
			   return new AjaxResponse(new ErrorInfo("操作不存在，请确认参数是否正确！"),false);
			}
			// A refused permission throws UnauthorizedException, which the outer catch turns into
			// a failure response.
			if (operation.getEnablePermission() != null && operation.getEnablePermission()) {
			    String permissionName = operation.getPermissionName();
	            if (permissionName != null && !permissionName.equals("")) {
		    		if(!currentUser.isPermitted(permissionName)){
		    			throw new UnauthorizedException();
		    		}
	            }
			}
	        // The before hook is named "package.Class.method" and must accept (Long formId, Long
	        // keyId, Map formData). It can change formData before saving and can cancel by
	        // returning an AjaxResponse with success false. An exception also cancels and reports
	        // the hook failure.
	        String name = "",className = "",methodName = "";
	        name = operation.getOperationFrontMethod();
	        if(name !=null && !StringUtils.isEmpty(name)){
	           try {
	        	   name = operation.getOperationFrontMethod();
	        	   className = name.substring(0, name.lastIndexOf("."));
	       		   methodName = name.substring(name.lastIndexOf(".") + 1);
	        	   Class<?> clsBefore = Class.forName(className);
	               Object objBefore = clsBefore.newInstance();
	               //执行方法
	               Method setFuncBefore = clsBefore.getMethod(methodName, Long.class, Long.class, Map.class);
	               Object result = setFuncBefore.invoke(objBefore, formId, keyId, formData);
	               if(result !=null && "AjaxResponse".equals(result.getClass().getSimpleName())){
	            	   AjaxResponse ajaxResponse = (AjaxResponse)result;
	            	   if(!ajaxResponse.success){
	            		   return ajaxResponse;
	            	   }
	               }
	           } catch (Exception ex) {
		           logger.error(ex.getMessage(),ex);
	               return new AjaxResponse(new ErrorInfo("保存失败，操作前事件执行异常：" + ex.getMessage()), false);
	           }
	        }	        
		    Form form = formService.getFormById(formId);
		    boolean ret = false;
		    // One timestamp is shared by all system date fields written in this save.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateNow = formatter.format(new Date());
			Map<String,Object> result = null;
			Module module = moduleService.getByIdModule(form.getModuleId());
		    Map<String,Object> oldFormData = null;
		    // Updates need row-level access just like viewing; new records skip this check. keyId
		    // must be supplied, since it is unboxed for the comparison with 0.
		    if(keyId != 0 && !isDataItemAuthorize(keyId, form.getModuleId(), form.getMainTableId())) {
		    	return new AjaxResponse(new ErrorInfo("对不起，您无权限修改此数据！"), false);
		    }
	        if(keyId != 0){ 
	        	//修改
	        	if(DataSourceConfig.checkFieldNameIsNeedUpper()) {
		   	        formData.put("MODIFY_TIME",dateNow);
	        	}
		        formData.put("modify_time",dateNow);
	        	// The old row is read before the update only when an after hook needs it or a
	        	// detailed change log is kept.
	        	if((module.getGetOldDataForAfterSave() != null && module.getGetOldDataForAfterSave()) || (module.getSaveModifyDetailLog() != null && module.getSaveModifyDetailLog()))
	        		oldFormData = iFormData.getDataByPrimaryKey(form.getMainTableId(), keyId);
                result = iFormData.update(form, formData, keyId);
                ret = Boolean.parseBoolean(result.get("updateResult").toString());
                if(ret){
                   //记录日志
                    String documentTitle = "";
                   // The detailed log starts from the table keyword, resolved when it contains "{"
                   // and used literally otherwise. It then adds one line per changed field, naming
                   // the display name with its old and new values and joined by the system line
                   // separator. modify_time is skipped, as are fields missing from either map.
                   if(module.getSaveModifyDetailLog() != null && module.getSaveModifyDetailLog() && oldFormData !=null && !oldFormData.isEmpty()) {
                	  Table table = tableService.getTableById(form.getMainTableId());
                	  List<TableColumn> tableColumnList = null;
                	  if(table != null) {
                		  String keyword = table.getKeyword();
                		  if(StringUtils.isNotEmpty(keyword)) {
                			  if(keyword.contains("{")) {
                				  ExpressionParser parser = new ExpressionParser();
                				  parser.putMap(formData, false);
                          	      documentTitle = parser.parsing(keyword);
                			  }
                			  else {
                				  documentTitle = keyword;
                			  }
                		  }                		  
                		  //获取表字段
                		  tableColumnList =tableColumnService.getColumnListByTableId(table.getTableId());
                	  }
                	  for(TableColumn tableColumn : tableColumnList){
                		  String fieldName = tableColumn.getColumnName();
                		  String fieldType = tableColumn.getDataType();
                		  if(!fieldName.toLowerCase().equals("modify_time")) {
	                		  if(oldFormData.containsKey(fieldName) && formData.containsKey(fieldName)) {
	                			   String oldValue = oldFormData.get(fieldName)==null ? "" : oldFormData.get(fieldName).toString();
	                			   String newValue = formData.get(fieldName)==null? "" : formData.get(fieldName).toString();
	                			   // Datetime columns whose old text contains the submitted text
	                			   // are treated as unchanged, because stored values can carry
	                			   // more precision than the form sends.
	                			   if(fieldType.equals("datetime") && oldValue.contains(newValue)) continue;
	                			   if(oldValue.equals(newValue)) continue;
	                			   if(documentTitle.length() > 0)
	                				   documentTitle = documentTitle + System.getProperty("line.separator");
	                			   documentTitle = documentTitle + "字段[" + tableColumn.getDisplayName()+"]从["+oldValue+"]改为["+newValue+"]";	                			   
	                		   }
                		  }
                     }
                   }  
                   businessLogUtil.Info(form.getModuleId(),form.getModuleName(), keyId,OperateType.修改.toString(), "保存业务数据", documentTitle, formData);
	           }
	        }else{
	        	//新增                  	
	        	if(viewId != null) {
	        		View view = viewService.getViewById(viewId);
	        		if(view != null && view.getDefaultFormParams() != null && !"".contentEquals(view.getDefaultFormParams())) {
	        			String[] formParams = view.getDefaultFormParams().split(";");
	        			for(String param : formParams) {
	        		      String[] paramParts = param.split("\\|");
	        		      if(paramParts.length == 2 && !formData.containsKey(paramParts[0])) {
	        		    	  formData.put(paramParts[0], paramParts[1]);
	        		      }
		        		}
	        		}
	        	}
	        	if(DataSourceConfig.checkFieldNameIsNeedUpper()) {
	        	  formData.put("CREATE_USER_ID",user.getUserId());
		          formData.put("CREATE_USER_NAME",user.getTrueName());
		          formData.put("CREATE_DEPT_ID",user.getDeptId());
		          formData.put("CREATE_DEPT_NAME",user.getDeptName());
		          formData.put("CREATE_TIME",dateNow);
		          formData.put("MODIFY_TIME",dateNow);
	        	}
	          formData.put("create_user_id",user.getUserId());
	          formData.put("create_user_name",user.getTrueName());
	          formData.put("create_dept_id",user.getDeptId());
	          formData.put("create_dept_name",user.getDeptName());
	          formData.put("create_time",dateNow);
	          formData.put("modify_time",dateNow);
	          // The insert result must contain keyId; from here on keyId refers to the new row and
	          // is used for the flow start and attachments.
	          result = iFormData.insert(form, formData);
	          keyId = Long.parseLong(result.get("keyId").toString());
	          
	          //如果设置了流程定义ID,在新增时按流程进行启动操作	            
	          if((module.getEnableFlow() != null && module.getEnableFlow()) && flowDefinitionId != null && flowDefinitionId!=0) {  
	        	  Long moduleId = form.getModuleId();
	              Long tableId = form.getMainTableId();           
	              String businessViewUrl = "general/editFormData?keyId=" + keyId;
				  FlowRuntimeExecution processInstance = runtimeService.startProcessInstanceById(flowDefinitionId,moduleId, tableId, keyId,user.getUserId(),user.getTrueName(), businessViewUrl,formData);
				  result.put("processInstanceId", processInstance.getExecutionId());
				  FlowRuntimeExecution execution = processInstance.getExecutions().get(0);
				  List<FlowRuntimeTask> tasks = execution.getTasks();
				  if(tasks!=null && tasks.size() >0) {
					  result.put("taskId", tasks.get(0).getTaskId());
				  }
				  Map<String, Object> formDataTemp = new HashMap<>();
				  formDataTemp.put("process_instance_id", processInstance.getProcessInstanceId());
				  formDataTemp.put("PROCESS_INSTANCE_ID", processInstance.getProcessInstanceId());
				  iFormData.update(form.getMainTableId(), formDataTemp, keyId);
			   }
	           //记录日志
	           businessLogUtil.Info(form.getModuleId(),form.getModuleName(), keyId,OperateType.新增.toString(), "新增业务数据","", formData);
	           ret = true;
	        }

	        //保存附件数据信息(新增及修改)
		    if(formDataDto.getAddAttachList() != null){                
	            ArrayList<Attach> attachList =formDataDto.getAddAttachList();
		        for (int i=0;i<attachList.size();i++) {
		        	Attach attach = attachList.get(i);
		            if(keyId != null && (attach.getKeyId() == null || attach.getKeyId() <=0)){
			          attach.setKeyId(keyId);
		            }
		            
		            //使编辑页面的文件先保存成功后设置一下新增主键
		            if(attach.getAttachId() != null && attach.getAttachId() <= 0)
		            	attach.setAttachId(null);
	                //补充附件数据的moduleId
	                if(attach.getModuleId() == null || attach.getModuleId() == 0) {
	                	attach.setModuleId(form.getModuleId());
	                }
	                //补充附件数据的tableId
	                if(attach.getTableId() == null || attach.getTableId() == 0) {
	                	attach.setTableId(form.getMainTableId());
	                }
	                //根据密级类型补充密级级别
	            	attach.setSecurityCode(HardCodeUtil.getSecurityCodeBySecurityClassification(attach.getSecurityClassification()));
	            	
		            boolean isNew = attach.getAttachId() == null ? true:false;	            	
	                
	            	// With module attachment sorting and the form's list style 1, sort order
	            	// follows the submitted list position: the first attachment gets 1.
	            	if((module.getEnableAttachSort()!=null && module.getEnableAttachSort()) && (form.getAttachListStyle()!=null && form.getAttachListStyle()==1)) {
	            		attach.setSortNum(i+1);
	            	}
					
		            // Only newly inserted attachments are logged and post-processed. Processing
		            // runs when the module enables encryption, MD5, conversion rules or
		            // thumbnails, or the file is a .tif.
		            if(attachService.saveOrUpdate(attach)) {
			            if(isNew) {
				            Module attachModule = moduleService.getByIdModule(attach.getModuleId());
							//记录日志
				            businessLogUtil.Info(attach.getModuleId(),attachModule.getModuleName(), attach.getKeyId(),OperateType.新增.toString(), "新增附件", attach.getPhysicalName(), null);
				            
				          //判读是否要加密、生成Md5、转换、生成缩略图
        					if((attachModule.getEnableAttachEncrypted()!=null && attachModule.getEnableAttachEncrypted()) ||
        							(attachModule.getEnableGetAttachMd5Code()!=null && attachModule.getEnableGetAttachMd5Code()) ||
        							(!StringUtils.isEmpty(attachModule.getAttachConversionRules())) ||
        							(attach.getExtension().toLowerCase().equals(".tif")) ||
        							(attachModule.getEnableAttachThumbnail()!=null && attachModule.getEnableAttachThumbnail())){
        						attachService.dealAttach(attachModule, attach, user);
        			       } 
		            	}
		          }
		       }                
		    }
	        //删除附件(物理删除)
	        if(formDataDto.getDeleteAttachList() != null){
	        	ArrayList<Attach> attachList = formDataDto.getDeleteAttachList();
	            for (Attach attach : attachList ) {
	               //查询附件信息
	               attach = attachService.getById(attach.getAttachId());
	               if(attach != null && attach.getKeyId() != null && attach.getKeyId() > 0 && !isDataItemAuthorize(attach.getKeyId(), attach.getModuleId(), attach.getTableId())) {
	            	   continue;
	               }
	               if(attach != null){	            	   
	            	   Module attachModule = moduleService.getByIdModule(attach.getModuleId());
	            	   if(attachService.deleteByAttach(attachModule,attach)){	            	            	  
	            		 //记录日志
	            	     businessLogUtil.Info(attach.getModuleId(),attachModule.getModuleName(),attach.getKeyId(), OperateType.删除.toString(), "删除附件", attach.getPhysicalName(),null);
	                   }
	               } 
	            }
	        }
            
			// The after hook uses the same signature as the before hook. The old row is added to
			// formData under "oldFormData" when it was read. A failure here reports that the data
			// was saved but the hook failed, so the record stays saved.
			if(ret){
				//执行操作事件方法(后事件)
				name = operation.getOperationAfterMethod();
				if(name !=null && !StringUtils.isEmpty(name)){
			           try {
			               //获取类名和方法名
				           className = name.substring(0, name.lastIndexOf("."));
			        	   methodName = name.substring(name.lastIndexOf(".") + 1);
			        	   Class<?> clsAffter = Class.forName(className);
			               Object objAffter = clsAffter.newInstance();
			               //执行方法
			               Method setFuncAffter = clsAffter.getMethod(methodName, Long.class, Long.class, Map.class);
			               if(oldFormData != null) {
			            	   formData.put("oldFormData", oldFormData);
			               }
			               
			               setFuncAffter.invoke(objAffter, formId, keyId, formData);
			           } catch (Exception ex) {
			        	   logger.error(ex.getMessage(),ex);
			               return new AjaxResponse(new ErrorInfo("保存成功，但操作后事件执行异常：" + ex.getMessage()), false);
			           }
				}
				
				//重置全文检索状态
				if(module.getEnableCatalogFulltext() !=null && module.getEnableCatalogFulltext()) {
					try {
						Map<String, Object> formDataTemp = new HashMap<>();
						formDataTemp.put("fulltext_state", 0);
						formDataTemp.put("FULLTEXT_STATE", 0);
						iFormData.update(form.getMainTableId(), formDataTemp, keyId);
					}
					catch(Exception ex) {
						logger.error(ex.getMessage(),ex);
					}
				}				
				// The caller receives the raw insert or update result map, with keyId and flow ids
				// after an insert, rather than a wrapped response.
				if(result !=null) {
					return result;
				}else {
				  return new AjaxResponse(ret);
				}
				
			}else{
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}

		}catch (Exception e) {
			logger.error("保存表单数据异常",e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}   	
    }
    
    /**
     * 上传表单文件
     * @param file
     * @param request
     * @param response
     * @return
     * @throws IOException 
     */
    @RequestMapping(value = "/uploadFormDataFile")
    @ResponseBody
    @RequiresUser
    public Object uploadFormDataFile(@RequestParam("file") CommonsMultipartFile file, HttpServletRequest request, HttpServletResponse response) throws IOException{
    	// Stores one uploaded file under the web application's upload/formDataFile folder with a
    	// generated name and returns its URL relative to the context path.
    	String fileName = file.getOriginalFilename();
    	String returnUrl = request.getContextPath() +"/upload/formDataFile/" ;
    	String path = request.getSession().getServletContext().getRealPath("upload/formDataFile");
    	// The extension keeps the leading dot; a name without a dot has an empty extension and the
    	// stored file has none.
    	int dotIndex = fileName.lastIndexOf(".");
    	String fileExt = dotIndex >= 0 ? fileName.substring(dotIndex, fileName.length()) : "";
    	// Any extension starting with ".jsp" is refused without case sensitivity, so ".JSPX" is
    	// refused as well.
    	if(fileExt.trim().toLowerCase().startsWith(".jsp")) {
    		return new AjaxResponse(new ErrorInfo("不允许上传该类型的文件！"), false);
    	}
    	// The original name is replaced by a generated id plus extension, so "report.pdf" is
    	// stored as "<id>.pdf" and names from different users cannot clash.
    	fileName =  IdGenerater.getId() + fileExt;
    	File fileFolder = new File(path); 
        if(!fileFolder.exists() && !fileFolder.isDirectory()) { 
        	fileFolder.mkdirs();
        }
        File targetFile = new File(fileFolder,fileName);
	    try {
	    	file.transferTo(targetFile);
	    	String url = returnUrl + fileName;
	    	Map<String,String> map = new HashMap<>();
	    	map.put("fileName", url);
	    	return new AjaxResponse(map);
	    	
	    }catch(Exception e) {
	    	return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
	    }
    	
	}
    
    /**
     * 执行表单业务操作
     * @param formId
     * @param operationId
     * @param keyId
     * @param formData
     * @return
     */
    @RequestMapping(value = "/doFormFunction",produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object doFormFunction(Long formId, Long operationId, Long keyId, @RequestBody Map<String,Object> formData){
    	// Runs a configured form operation after its optional Shiro permission check. The affair
    	// type picks reflection ("0"), a Nashorn script ("1") or SQL ("2"). An unknown type leaves
    	// the response null. The action is logged whenever the operation was found, even if it
    	// failed.
    	AjaxResponse ajaxResponse =null;
    	try {
    		if(formId != null && formId > 0){
    			Operation operation = operationService.getOperationById(operationId);
    			if (operation.getEnablePermission() != null && operation.getEnablePermission()) {
    				String permissionName = operation.getPermissionName();
    	            if (permissionName != null && !permissionName.equals("")) {
    	            	Subject currentUser = SecurityUtils.getSubject();	
		    			if(!currentUser.isPermitted(permissionName)){
		    				throw new UnauthorizedException();
		    			}
    	            }
    			}
    			
    			//判断操作方式 0：反射 1：脚本 2：sql
    			switch(operation.getAffairType()){
                    case "0":
                    	ajaxResponse = doPluginFunction(operation, formId, keyId, formData);
                	    break;
                    case "1":
                    	ajaxResponse = doNashornFunction(operation, formId, keyId, formData);
                	    break;
                    case "2":
                    	ajaxResponse = doSQLFunction(operation, formId, keyId, formData);
                        break;
    			}
    			businessLogUtil.Info(operation.getModuleId(), operation.getModuleName(), keyId, OperateType.执行.toString(), "执行" + operation.getDisplayName() + "操作", "", formData);
    		}else{
    			ajaxResponse =  new AjaxResponse(new ErrorInfo("表单不存在，操作失败！"), false);
    		}
    	} catch (Exception e) {
    		logger.error(e.getMessage(),e);
    		ajaxResponse = new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    	return ajaxResponse;
    }
	
    /**
     * Calls "package.Class.method" through a new instance with (formId, keyId, formData). An
     * AjaxResponse result is passed through; any other result counts as success, and any exception
     * becomes a failure message.
     */
    private AjaxResponse doPluginFunction(Operation operation,Long formId, Long keyId, Map<String,Object> formData) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException {
        AjaxResponse ajaxResponse =null;
        String name = "",className = "",methodName = "";
		try{
			name = operation.getMethodName();
		    className = name.substring(0, name.lastIndexOf("."));
		    methodName = name.substring(name.lastIndexOf(".") + 1);
		    Class<?> cls = Class.forName(className);
	        Object obj = cls.newInstance();
	        //执行方法
	        Method setFunc = cls.getMethod(methodName, Long.class, Long.class, Map.class);
	        Object ret = setFunc.invoke(obj,formId,keyId, formData);
	        if(ret != null && "AjaxResponse".equals(ret.getClass().getSimpleName())){
		    	ajaxResponse = (AjaxResponse)ret;
			}
	        if(ajaxResponse == null){
				ajaxResponse = new AjaxResponse(true);
			}
		} catch (Exception ex) {
		    ajaxResponse = new AjaxResponse(new ErrorInfo("操作执行异常：" + ex.getMessage()), false);
		}
		return ajaxResponse;
    }
    
    /**
     * Wraps the operation's script as the body of a function named fun and calls it with
     * jdbcTemplate, formId, keyId and formData bound. The return value is ignored, so only an
     * exception makes the result a failure.
     */
    private AjaxResponse doNashornFunction(Operation operation,Long formId, Long keyId, Map<String,Object> formData) throws NoSuchMethodException, ScriptException {
    	AjaxResponse ajaxResponse =null;
		try{
			ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
			ScriptContext scriptContext = new SimpleScriptContext();

			scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("formId", formId, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("keyId", keyId, ScriptContext.ENGINE_SCOPE);
			scriptContext.setAttribute("formData", formData, ScriptContext.ENGINE_SCOPE);
			engine.setContext(scriptContext);
			engine.eval("function fun(){" + operation.getNashornExpression() + "}");
			Invocable invocable = (Invocable) engine;
			invocable.invokeFunction("fun");
	        ajaxResponse = new AjaxResponse(true);
		} catch (Exception ex){
		    ajaxResponse = new AjaxResponse(new ErrorInfo("操作执行异常：" + ex.getMessage()), false);
		}
		return ajaxResponse;
    }
    
    /**
     * Resolves ${keyId} in the operation's SQL, runs it, and returns the record re-read by key so
     * the page can refresh. Only keyId is offered as a placeholder, and a null keyId fails at
     * toString and is reported as a failed operation.
     */
    private AjaxResponse doSQLFunction(Operation operation,Long formId, Long keyId, Map<String,Object> formData) {
    	AjaxResponse ajaxResponse =null;
    	try{
    		ExpressionParser parser = new ExpressionParser();
			parser.put("keyId", keyId.toString());
		    if(operation.getSqlStatement() !=null){
			   String strSql = parser.parsing(operation.getSqlStatement());
	           jdbcTemplate.execute(strSql);
		    }
		    Form form = formService.getFormById(formId);
			formData = iFormData.getDataByPrimaryKey(form.getMainTableId(), keyId);
		    ajaxResponse = new AjaxResponse(formData);
		} catch (Exception ex){
			logger.error(ex.getMessage(),ex);
		    ajaxResponse = new AjaxResponse(new ErrorInfo("操作执行异常：" + ex.getMessage()), false);
		}
		return ajaxResponse;
    }
	
    /**
     * Returns false if another row already holds the value in the column, true otherwise. For a
     * new record (keyId 0) all rows count; otherwise the row with this key is excluded. Table and
     * column names are first confirmed against database metadata, and the value is bound as a
     * parameter.
     */
    @RequestMapping("/formUnique")
    @ResponseBody
    @RequiresUser
    public Object formUnique(Long keyId, String tableName, String columnName, String tableKeyName, String value) throws Exception{
    	int count = 0;
    	boolean falg=true;
    	String[] checkColumns = keyId==0 ? new String[] { columnName } : new String[] { columnName, tableKeyName };
    	if(!hasColumns(tableName, checkColumns)) {
    		throw new IllegalArgumentException("表或字段不存在！");
    	}
    	StringBuffer sb = new StringBuffer();
    	if(keyId==0){
    		sb.append(" select count(*) count from "+tableName+" where "+columnName+" = ?");
    		Map<String, Object> map = jdbcTemplate.queryForMap(sb.toString(), value);
    		count = Integer.parseInt(String.valueOf(map.get("count")));
    	}else{
    		sb.append(" select count(*) count from "+tableName+" where "+tableKeyName+" != "+keyId+" and "+columnName+" = ?");
    		Map<String, Object> map = jdbcTemplate.queryForMap(sb.toString(), value);
    		count = Integer.parseInt(String.valueOf(map.get("count")));
    	}
    	logger.info("*************:"+sb.toString());
    	if(count>0){
    		return false;
    	}
    	return falg;
    }

    /**
     * Checks through JDBC metadata that the table exists with all given columns. It tries the name
     * as given, upper-cased and lower-cased; the first spelling that returns any columns decides,
     * and names are compared without case. For "Orders" stored as ORDERS the second attempt finds
     * the columns. An empty table name or a null column name gives false.
     */
    private boolean hasColumns(String tableName, String... columnNames) {
    	if(StringUtils.isEmpty(tableName)) {
    		return false;
    	}
    	Boolean found = jdbcTemplate.execute((ConnectionCallback<Boolean>) con -> {
    		DatabaseMetaData meta = con.getMetaData();
    		for(String name : new String[] { tableName, tableName.toUpperCase(), tableName.toLowerCase() }) {
    			Set<String> columns = new HashSet<>();
    			try (ResultSet rs = meta.getColumns(con.getCatalog(), null, name, null)) {
    				while(rs.next()) {
    					if(tableName.equalsIgnoreCase(rs.getString("TABLE_NAME")) && rs.getString("COLUMN_NAME") != null) {
    						columns.add(rs.getString("COLUMN_NAME").toLowerCase());
    					}
    				}
    			}
    			if(!columns.isEmpty()) {
    				for(String columnName : columnNames) {
    					if(columnName == null || !columns.contains(columnName.toLowerCase())) {
    						return false;
    					}
    				}
    				return true;
    			}
    		}
    		return false;
    	});
    	return found != null && found;
    }
    

}
