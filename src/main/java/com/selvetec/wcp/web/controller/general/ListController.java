/*
 * Serves the generic list pages built from a configured view record. It resolves the view, checks
 * Shiro permissions, and collects the view's columns, filter fields, buttons and tabs into a
 * Spring ModelAndView; the filter form itself is rendered here as an HTML string. Row data,
 * deletes and custom buttons arrive as separate AJAX requests: getBusinessDatas and
 * deleteBusinessDatas delegate to the IView engine, and doViewFunction dispatches on the
 * operation's affair type to a reflected plugin method, a Nashorn script or an SQL statement.
 * Buttons and tabs share one visibility rule: a permission name first, then an optional script
 * that must return true.
 */
package com.selvetec.wcp.web.controller.general;

import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.DataSourceConfig;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.view.IView;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.controller.config.ViewController;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 通用列表
 */
@Controller
@RequestMapping("/general")
public class ListController {

    @Autowired
    private ViewService viewService;

    @Autowired
    private ViewColumnService viewColumnService;

    @Autowired
    private ViewConditionColumnService viewConditionColumnService;

    @Autowired
    private OperationService operationService;

    @Autowired
    private ModuleService moduleService;

    @Autowired
    private FormService formService;

    /**
     * Engine behind the data paths here: filter option lists, paged business rows and deletes all
     * go through it with the view's module and main table.
     */
    @Autowired
    private IView iView;

    /**
     * Bound into every Nashorn context as the script variable jdbcTemplate, and used directly by
     * doSQLFunction to run configured statements.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private SubtabService subtabService;

    @Autowired
    private TableColumnService tableColumnService;

    @Autowired
    private FlowDefinitionService flowDefinitionService;

    /**
     * Used by doViewFunction to write one business log entry per affected id, and only after a
     * successful operation.
     */
    @Autowired
    private BusinessLogUtil businessLogUtil;

    private static final Logger logger = LoggerFactory.getLogger(ViewController.class);

    /**
     * 加载列表
     * @param viewId
     * @param subtabId
     * @param relationModuleId
     * @param relationTableId
     * @param relationKeyId
     * @param fromPageType
     * @param moduleId
     * @param viewIdentify
     * @param formParams
     * @param customSql
     * @param classificationTreeIds
     * @param classificationTreeTexts
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping("/list")
    @RequiresUser
    public ModelAndView list(Long viewId,
                             Long subtabId,
                             Long relationModuleId,
                             Long relationTableId,
                             Long relationKeyId,
                             String fromPageType,
                             Long moduleId,
                             String viewIdentify,
                             String formParams,
                             String customSql,
                             String classificationTreeIds,
                             String classificationTreeTexts,
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception {
        // Taken once and reused for the view-level permission check below; getOperationList and
        // getSubtabList fetch the subject again themselves.
        Subject currentUser = SecurityUtils.getSubject();
        // Default page template; a view with front view type 1 and a non-empty front view name
        // replaces it.
        String frontViewName="general/list";
        ModelAndView mav=new ModelAndView();
        // Passed through to the page unchanged under the name isNeedToUpper.
        Boolean isNeedToUpper= DataSourceConfig.checkFieldNameIsNeedUpper();

        View view = null;
        List<ViewColumn> viewColumns = null;
        List<ViewConditionColumn> viewConditionColumns = null;
        List<ViewConditionColumn> viewConditionColumnsDept = new ArrayList<>();
        List<ViewConditionColumn> viewConditionColumnsDate = new ArrayList<>();
        List<Operation> operations = null;
        Module module = null;
        List<Subtab> subtabs = null;
        // View lookup order: a positive viewId wins; otherwise identify plus moduleId; otherwise
        // identify alone, accepted only when exactly one view matches. For example, viewId 0 with
        // an identify shared by two views leaves view null, and the request ends in the "view does
        // not exist" exception at the bottom.
        if(viewId!=null && viewId>0){
            view= viewService.getViewById(viewId);
        } else if(!StringUtils.isEmpty(viewIdentify) && moduleId != null){
            view = viewService.getViewByModuleIdAndIdentify(moduleId, viewIdentify);
        } else if(!StringUtils.isEmpty(viewIdentify)){
            List<View> listView = viewService.getViewByIdentify(viewIdentify);
            if(listView != null && listView.size() == 1){
                view = listView.get(0);
            }
        }

        boolean isShowFlowInForm = false;
        if(view!=null){
            // Overwrites the argument so that the column, condition and operation queries below
            // use the resolved id, even when the view was found by its identify.
            viewId = view.getViewId();
            if(view.getFrontViewType()!=null && view.getFrontViewType() == 1 && !StringUtils.isEmpty(view.getFrontViewName())){
                frontViewName=view.getFrontViewName();
            }
            //是否启用权限
            if(view.getEnablePermission()!=null && view.getEnablePermission()){
                //权限认证
                String permissionName=view.getPermissionName();
                // An enabled permission with a null or empty name is treated as no restriction;
                // only a named permission the subject lacks raises UnauthorizedException.
                if(permissionName!=null && !permissionName.equals("") && !currentUser.isPermitted(permissionName)){
                    throw  new  UnauthorizedException();
                }
            }
            //如果没有启用XX配置，则在此处设置默认配置
            if(view.getEnableDefineConfig() == null || !view.getEnableDefineConfig()){
                // Views without their own configuration get the system page-size list and default
                // page size; the size is stored as a String on the view.
                SystemConfig config=SystemConfig.getInstance();
                view.setPageList(config.getPageSizeList());
                view.setPageSize(config.getDefaultPageSize()+"");
            }
            //获取视图列字段列表
            viewColumns=viewColumnService.getViewColumnListByViewId(viewId);
            viewConditionColumns=viewConditionColumnService.getViewConditionColumnListByViewId(viewId);
            // Sorts condition columns into two extra lists for the page: data source type 1 goes
            // to the department list, and date columns (type 2) with format yyyy-MM go to the date
            // list. A single column can land in both lists.
            for (ViewConditionColumn viewConditionColumn:viewConditionColumns) {
                if(viewConditionColumn.getDataSourceType()!=null && viewConditionColumn.getDataSourceType() == 1){
                    viewConditionColumnsDept.add(viewConditionColumn);
                }
                if(viewConditionColumn.getColumnType()==2 && viewConditionColumn.getDateFormat()!=null && "yyyy-MM".equals(viewConditionColumn.getDateFormat())){
                    viewConditionColumnsDate.add(viewConditionColumn);
                }
            }
            //视图按钮列表
            operations=getOperationList(view, request);
            //视图页签列表
            subtabs=getSubtabList(view, request);
            //模块
            module = moduleService.getByIdModule(view.getModuleId());
            // The flow definition list is added to the model only for flow-enabled modules;
            // otherwise the attribute is absent rather than empty.
            if(module.getEnableFlow()!=null && module.getEnableFlow()){
                //可用流程列表
                List<FlowDefinition> flowDefinitionList = flowDefinitionService.getEnableFlowListByModuleId(module.getModuleId());
                mav.addObject("flowDefinitionList", flowDefinitionList);

                //非定制化页面
                if(view.getEnableCustomType() == null || !view.getEnableCustomType()) {
                    //是否显示流程
                    if (view.getOpenFormId() != null) {
                        Form form = formService.getFormById(view.getOpenFormId());
                        //表单存在且未启用隐藏流程选项
                        if (form != null && (form.getEnableHideFlowInfo() == null || !form.getEnableHideFlowInfo())) {
                            // Reached only when the module enables flow, the view is not a custom
                            // type, it names an open form, and that form exists and does not hide
                            // flow info; every other case leaves the flag false.
                            isShowFlowInForm = true;
                        }
                    }
                }
            }

            String datagridType = "datagrid";
            // List style 4 switches the page widget from datagrid to treegrid; any other value, or
            // null, keeps datagrid.
            if(view.getListStyleType() != null && view.getListStyleType() == 4){
                datagridType = "treegrid";
            }

            //处理提示字段
            if(view.getEnableTooltip() != null && view.getEnableTooltip() && StringUtils.isNotEmpty(view.getTooltipContent())){
                // Splits on CRLF only and wraps each piece in a paragraph: "a\r\nb" becomes
                // "<p>a</p><p>b</p>", while text separated by a bare \n stays in one paragraph.
                // The view object is changed in place before it goes into the model.
                String[] strArr = view.getTooltipContent().split("\\r\\n");
                String htmlStr = "";
                for(String str : strArr){
                    htmlStr += "<p>" + str + "</p>";
                }
                view.setTooltipContent(htmlStr);
            }

            //加载视图
            mav.setViewName(frontViewName);
            mav.addObject("module",module);
            mav.addObject("view",view);
            mav.addObject("viewColumns",viewColumns);
            mav.addObject("viewConditionColumns",viewConditionColumns);
            mav.addObject("operations",operations);
            mav.addObject("viewConditionColumnsDept",viewConditionColumnsDept);
            mav.addObject("viewConditionColumnsDate",viewConditionColumnsDate);
            // The filter form is built on the server and passed to the page as ready HTML; with no
            // condition columns it is an empty string.
            mav.addObject("viewConditionColumnHtml",getViewConditionColumnHtml(view, viewConditionColumns)); // 获取筛选条件html
            mav.addObject("isNeedToUpper", isNeedToUpper);
            mav.addObject("subtabId", subtabId);
            mav.addObject("relationModuleId", relationModuleId);
            mav.addObject("relationTableId", relationTableId);
            mav.addObject("relationKeyId", relationKeyId);
            mav.addObject("fromPageType", fromPageType);
            mav.addObject("subtabs", subtabs);
            mav.addObject("datagridType", datagridType);
            mav.addObject("isShowFlowInForm", isShowFlowInForm);
            // Decoded as UTF-8 only when present; a null leaves the formParams attribute out of
            // the model.
            if(formParams != null){
                mav.addObject("formParams", URLDecoder.decode(formParams, "utf-8"));
            }
            mav.addObject("customSql", customSql);
            mav.addObject("classificationTreeIds", classificationTreeIds);
            mav.addObject("classificationTreeTexts", classificationTreeTexts);
            mav.addObject("sessionId", request.getSession().getId());
            return mav;
        }
        else{
            // Reached whenever none of the lookup routes above produced a view.
            throw new UserFriendlyException("视图不存在","请确认参数是否正确！");
        }
    }

    /**
     * 组合查询视图
     * @param viewId
     * @param operationId
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping("/combinationQuery")
    @RequiresUser
    public ModelAndView combinationQuery(Long viewId, Long operationId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Permission is keyed on the operation, so the id is mandatory even though the page only
        // lists the view's columns.
        if(operationId==null){
            throw new UserFriendlyException("参数错误！");
        }
        Operation operation= operationService.getOperationById(operationId);
        if(operation==null){
            throw new UserFriendlyException("操作不存在，请确认参数是否正确！");
        }
        //加载权限
        if(operation.getEnablePermission()!=null && operation.getEnablePermission()){
            String permissionName=operation.getPermissionName();
            if(permissionName!=null && !permissionName.equals("")){
                Subject currentUser = SecurityUtils.getSubject();
                if(!currentUser.isPermitted(permissionName)){
                    throw new UnauthorizedException();
                }
            }
        }

        // The page receives only the main table's column list; the operation is used for
        // authorization alone.
        ModelAndView mav=new ModelAndView("general/combinationQuery");

        View view = viewService.getViewById(viewId);
        // Columns come from the view's main table, not from its configured view columns, so any
        // column of that table can be queried.
        List<TableColumn> columnList = tableColumnService.getColumnListByTableId(view.getMainTableId());

        mav.addObject("columnList",columnList);
        return mav;
    }

    /**
     * 高级查询视图
     * @param viewId
     * @param operationId
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping("/advancedQuery")
    @RequiresUser
    public ModelAndView advancedQuery(Long viewId, Long operationId, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same flow as combinationQuery; only the template name differs.
        if(operationId==null){
            throw new UserFriendlyException("参数错误！");
        }
        Operation operation= operationService.getOperationById(operationId);
        if(operation==null){
            throw new UserFriendlyException("操作不存在，请确认参数是否正确！");
        }
        //加载权限
        if(operation.getEnablePermission()!=null && operation.getEnablePermission()){
            String permissionName=operation.getPermissionName();
            if(permissionName!=null && !permissionName.equals("")){
                Subject currentUser = SecurityUtils.getSubject();
                if(!currentUser.isPermitted(permissionName)){
                    throw new UnauthorizedException();
                }
            }
        }

        // Renders the advanced query template with the same main-table column list.
        ModelAndView mav=new ModelAndView("general/advancedQuery");

        View view = viewService.getViewById(viewId);
        List<TableColumn> columnList = tableColumnService.getColumnListByTableId(view.getMainTableId());

        mav.addObject("columnList",columnList);
        return mav;
    }


    /**
     * 获取操作按钮列表
     * @param view
     * @param request
     * @return
     */
    public List<Operation> getOperationList(View view, HttpServletRequest request){
        // Returns the view's operations in service order, filtered to those the current user may
        // see; link URLs on the returned objects may be rewritten.
        List<Operation> operationList=new ArrayList<>();
        Subject currentUser= SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The session must hold the logged-in User under the key "user"; the object is handed to
        // scripts as-is.
        User user = (User) session.getAttribute("user");
        List<Operation> allOperationList=operationService.getOperationListByViewId(view.getViewId());

        // One engine serves every button of this call. Each script is defined as its own function
        // fun_<operationId> in the same context, so the definitions build up during the loop. The
        // call assumes a Nashorn engine is present on the runtime.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        //将JdbcTemplate注入到运行时的上下文，传递给脚本
        ScriptContext scriptContext = new SimpleScriptContext();
        // Scripts reach these four objects by the names jdbcTemplate, request, user and view.
        scriptContext.setAttribute("jdbcTemplate",jdbcTemplate, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE); //将request传递给脚本
        scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE); //将user传递给脚本
        scriptContext.setAttribute("view", view, ScriptContext.ENGINE_SCOPE); //将view传递给脚本
        engine.setContext(scriptContext);
        Invocable invocable = (Invocable) engine;

        // Placeholders available to link URLs: moduleId, tableId and tableName. The view's module
        // id and main table id are dereferenced here, so both must be set.
        ExpressionParser expressionParser = new ExpressionParser();
        expressionParser.put("moduleId", view.getModuleId().toString());
        expressionParser.put("tableId", view.getMainTableId().toString());
        expressionParser.put("tableName", view.getMainTableName());

        for (Operation operation: allOperationList ) {
            //是否启用权限
            if(operation.getEnablePermission()!=null && operation.getEnablePermission()) {
                //权限认证
                String permissionName = operation.getPermissionName();
                // Buttons the subject is not permitted to use are dropped silently rather than
                // rejected.
                if (permissionName != null && !permissionName.equals("") && !currentUser.isPermitted(permissionName)) {
                    continue;//忽略该按钮
                }
            }

            //是否启用自定义权限
            if(operation.getEnableCustomPermission() != null && operation.getEnableCustomPermission()){
                String verificationExpression = operation.getVerificationExpression();
                if(verificationExpression != null && !verificationExpression.equals("")){
                    try {
                        //把脚本内容封装到一个无参的函数中
                        engine.eval("function fun_" + operation.getOperationId() + "(){" + verificationExpression + "}");

                        // The result is cast to Boolean. A null or false result hides the button,
                        // and a non-Boolean value fails the cast and falls to the catch below.
                        Boolean ret = (Boolean) invocable.invokeFunction("fun_" + operation.getOperationId());
                        if(ret == null || !ret){
                            continue;//返回false时隐藏该按钮
                        }
                    } catch (Exception e) {
                        // Any script error hides the button and is logged, so a broken expression
                        // never blocks the page.
                        logger.error("执行验证按钮权限表达式异常", e);
                        continue;
                    }
                }
            }

            //链接页操作 url参数解析
            if(operation.getOperationType() != null && operation.getOperationType().equals("0") && StringUtils.isNotEmpty(operation.getPageUrl()) && operation.getPageUrl().contains("${")) {
                String pageUrl = expressionParser.parsing(operation.getPageUrl());
                operation.setPageUrl(pageUrl);
            }

            operationList.add(operation);
        }
        return operationList;
    }

    /**
     * 获取页签列表
     * @param view
     * @param request
     * @return
     */
    public List<Subtab> getSubtabList(View view, HttpServletRequest request){
        // Works like getOperationList. The differences are that request parameters also feed the
        // URL placeholders and that each tab is tested with its display expression.
        List<Subtab> subtabList=new ArrayList<>();
        Subject currentUser= SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        List<Subtab> allSubtabList=subtabService.getSubtabListByViewId(view.getViewId());

        // One engine per call; each tab's script is defined as fun_<subtabId> in the shared
        // context and needs a Nashorn engine on the runtime.
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
        //将JdbcTemplate注入到运行时的上下文，传递给脚本
        ScriptContext scriptContext = new SimpleScriptContext();
        scriptContext.setAttribute("jdbcTemplate",jdbcTemplate, ScriptContext.ENGINE_SCOPE);
        scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE); //将request传递给脚本
        scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE); //将user传递给脚本
        scriptContext.setAttribute("view", view, ScriptContext.ENGINE_SCOPE); //将view传递给脚本
        engine.setContext(scriptContext);
        Invocable invocable = (Invocable) engine;

        ExpressionParser expressionParser = new ExpressionParser();
        expressionParser.put("moduleId", view.getModuleId().toString());
        expressionParser.put("tableId", view.getMainTableId().toString());
        expressionParser.put("tableName", view.getMainTableName());
        //循环赋值request参数
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()){
            String name = paramNames.nextElement();
            String value = request.getParameter(name);
            expressionParser.put(name, value);
        }
        for (Subtab subtab: allSubtabList ) {
            //是否启用权限
            if(subtab.getEnablePermission()!=null && subtab.getEnablePermission()) {
                //权限认证
                String permissionName = subtab.getPermissionName();
                // Tabs the subject may not see are skipped, not reported.
                if (permissionName != null && !permissionName.equals("") && !currentUser.isPermitted(permissionName)) {
                    continue;//忽略该页签
                }
            }

            //是否启用页签自定义权限（启用显示标识）
            if(subtab.getEnableExpression() != null && subtab.getEnableExpression()){
                String verificationExpression = subtab.getDisplayExpression();
                if(verificationExpression != null && !verificationExpression.equals("")){
                    try {
                        //把脚本内容封装到一个无参的函数中
                        engine.eval("function fun_" + subtab.getSubtabId() + "(){" + verificationExpression + "}");

                        Boolean ret = (Boolean) invocable.invokeFunction("fun_" + subtab.getSubtabId());
                        // A false or null result hides the tab; a non-Boolean result fails the
                        // cast and is handled like an error.
                        if(ret == null || !ret){
                            continue;//返回false时隐藏该页签
                        }
                    } catch (Exception e) {
                        // Script failures are logged and the tab is hidden.
                        logger.error("执行验证页签权限表达式异常", e);
                        continue;
                    }
                }
            }

            //内嵌外部url参数解析
            if(subtab.getSubtabType().equals("3") && StringUtils.isNotEmpty(subtab.getUrl()) && subtab.getUrl().contains("${")) {
                String url = subtab.getUrl();
                url = expressionParser.parsing(url);
                subtab.setUrl(url);
            }

            subtabList.add(subtab);
        }

        return subtabList;
    }


    /**
     * 获取条件字段html
     * @param view
     * @param viewConditionColumns
     * @return
     */
    public String getViewConditionColumnHtml(View view,List<ViewConditionColumn> viewConditionColumns){
        // Returns an empty string when there are no condition columns. Otherwise the form holds
        // one form-group per column, followed by a search button that calls
        // doSearchByConditionColumn on the page.
        StringBuffer conditionColumnHtml=new StringBuffer();
        if(viewConditionColumns.size()>0){
            conditionColumnHtml.append("<form id=\"formConditionColumn\" method=\"post\"><div>");
            StringBuffer conditionColumnHtmlTemp=new StringBuffer();
            // oldRowNum 0 means no column has been emitted yet, so the first column never opens an
            // extra div.
            int oldRowNum=0;
            int newRowNum=0;
            for (ViewConditionColumn viewConditionColumn:viewConditionColumns) {
                Long columnId=viewConditionColumn.getColumnId();
                newRowNum=viewConditionColumn.getRowNum();
                // A null default becomes "", which later means no option is preselected and a
                // blank select option is added.
                String defaultValue= StringUtil.nullToEmpty(viewConditionColumn.getDefaultValue());
                if(defaultValue.contains("${")){
                    //解析默认值表达式
                    ExpressionParser parser = new ExpressionParser();
                    defaultValue = parser.parsing(defaultValue);
                }
                String checkedString="";
                //行号变化时另起一行
                if(newRowNum!=oldRowNum && oldRowNum!=0){
                    conditionColumnHtmlTemp.append("<div>");
                }

                // The column title is inserted into the HTML exactly as stored.
                conditionColumnHtmlTemp.append("<div class=\"form-group\"><label class=\"control-label\">"+viewConditionColumn.getColumnTitle()+"：</label>  <div class=\"control-inline\">");
                List<Map<String, Object>> conditionColumnDataList=null;
                // The display mode picks the widget: 0 text or date input, 1 radio list, 2
                // checkbox list, 3 combobox or department picker, 4 keyword chooser. Any other
                // mode produces only the label.
                switch (viewConditionColumn.getDisplayMode()) {
                    case 0: //输入框
                        String dateFormat = viewConditionColumn.getDateFormat();
                        Integer columnType = viewConditionColumn.getColumnType();
                        Integer searchMode = viewConditionColumn.getSearchMode();
                        String className = "easyui-textbox";
                        String dataOptions = "";
                        // Only date columns (type 2) with formats yyyy, yyyy-MM-dd or yyyy-MM-dd
                        // HH:mm:ss get date widgets; yyyy needs yearFormatter and yearParser to
                        // exist on the page. Every other combination stays a plain textbox.
                        if(columnType == 2 && "yyyy".equals(dateFormat)){
                            className = "easyui-datebox";
                            dataOptions = "formatter:yearFormatter,parser:yearParser";
                        }else if(columnType == 2 && "yyyy-MM-dd".equals(dateFormat)){
                            className = "easyui-datebox";
                            dataOptions = "";
                        }else if(columnType == 2 && "yyyy-MM-dd HH:mm:ss".equals(dateFormat)){
                            className = "easyui-datetimebox";
                            dataOptions = "";
                        }
                        // Search mode 4 renders a range pair named <columnId>_start and
                        // <columnId>_end; column 7 gives 7_start and 7_end. The default value is
                        // not applied to text inputs.
                        if(searchMode == 4){
                            conditionColumnHtmlTemp.append("<input class=\""+className+"\"  id=\""+columnId+"_start\" name=\""+columnId+"_start\" data-options=\""+dataOptions+"\" style=\"width:"+viewConditionColumn.getDisplayWidth()+"px\"/>至");
                            conditionColumnHtmlTemp.append("<input class=\""+className+"\"  id=\""+columnId+"_end\" name=\""+columnId+"_end\" data-options=\""+dataOptions+"\" style=\"width:"+viewConditionColumn.getDisplayWidth()+"px\"/>");
                        }else{
                            conditionColumnHtmlTemp.append("<input class=\""+className+"\"  id=\""+columnId+"\" name=\""+columnId+"\" data-options=\""+dataOptions+"\" style=\"width:"+viewConditionColumn.getDisplayWidth()+"px\"/>");
                        }
                        break;
                    case 1: //单选按钮列表
                        // Options are loaded only when the data source type is set and is not 1;
                        // otherwise conditionColumnDataList stays null and no radios appear.
                        if(viewConditionColumn.getDataSourceType() != null && viewConditionColumn.getDataSourceType() != 1){
                            conditionColumnDataList=iView.getConditionColumnDatas(view,viewConditionColumn);
                        }
                        if(conditionColumnDataList != null){
                            for (Map<String, Object> conditionColumnData:conditionColumnDataList) {
                                // Each option row must carry keyValue; keyName is optional and
                                // falls back to the key value for the visible label.
                                String keyValue=conditionColumnData.get("keyValue").toString();
                                String keyName = keyValue;
                                if(conditionColumnData.containsKey("keyName")){
                                    keyName=conditionColumnData.get("keyName").toString();
                                }
                                checkedString="";
                                // Only the option whose value equals the whole default string is
                                // checked.
                                if(keyValue.equals(defaultValue)){
                                    checkedString="checked";
                                }
                                conditionColumnHtmlTemp.append("<input class=\"easyui-radiobutton\"  id=\""+columnId+"\" name=\""+columnId+"\" value=\""+keyValue+"\" "+checkedString+">"+keyName+"&nbsp;");
                            }}
                        break;
                    case 2: //多选按钮列表
                        // Same loading rule as the radio list, so department sources (type 1)
                        // render no checkboxes here.
                        if(viewConditionColumn.getDataSourceType() != null && viewConditionColumn.getDataSourceType() != 1){
                            conditionColumnDataList=iView.getConditionColumnDatas(view,viewConditionColumn);
                        }
                        if(conditionColumnDataList != null){
                            for (Map<String, Object> conditionColumnData:conditionColumnDataList) {
                                String keyValue=conditionColumnData.get("keyValue").toString();
                                String keyName = keyValue;
                                if(conditionColumnData.containsKey("keyName")){
                                    keyName=conditionColumnData.get("keyName").toString();
                                }
                                checkedString="";
                                // Because the default is compared as one string, at most one
                                // checkbox starts checked, even when several defaults are meant.
                                if(keyValue.equals(defaultValue)){
                                    checkedString="checked";
                                }
                                conditionColumnHtmlTemp.append("<input type=\"checkbox\" class=\"easyui-checkbox\"  id=\""+columnId+"\" name=\""+columnId+"\" value=\""+keyValue+"\"  "+checkedString+"/>"+keyName+"&nbsp;");
                            }}
                        break;
                    case 3: //下拉框列表
                        // A department source renders a visible textbox <columnId>Dept for the
                        // picker plus a hidden input with the plain column id for the submitted
                        // value.
                        if(viewConditionColumn.getDataSourceType() == 1){
                            //部门选择
                            conditionColumnHtmlTemp.append("<input class=\"easyui-textbox\"  id=\""+columnId+"Dept\" name=\""+columnId+"Dept\" style=\"width:"+viewConditionColumn.getDisplayWidth()+"px\"/>");
                            conditionColumnHtmlTemp.append("<input class=\"easyui-textbox\" type=\"hidden\" id=\""+columnId+"\" name=\""+columnId+"\"/>");
                        }else{
                            conditionColumnHtmlTemp.append("<select  id=\""+columnId+"\" name=\""+columnId+"\" class=\"easyui-combobox\" data-options=\"panelHeight:'auto'\" editable=\"false\" style=\"width:"+viewConditionColumn.getDisplayWidth()+"px\">");
                            // Without a default, a blank option is selected first so the filter
                            // starts unset.
                            if(StringUtils.isEmpty(defaultValue)){
                                conditionColumnHtmlTemp.append("<option value=\"\" selected></option>");
                            }
                            // Here options are always loaded, regardless of data source type, and
                            // the loop relies on the engine returning a list.
                            conditionColumnDataList=iView.getConditionColumnDatas(view,viewConditionColumn);
                            for (Map<String, Object> conditionColumnData:conditionColumnDataList) {
                                String keyValue=conditionColumnData.get("keyValue").toString();
                                String keyName = keyValue;
                                if(conditionColumnData.containsKey("keyName")){
                                    keyName=conditionColumnData.get("keyName").toString();
                                }
                                checkedString="";
                                if(keyValue.equals(defaultValue)){
                                    checkedString="selected";
                                }
                                conditionColumnHtmlTemp.append("<option value=\""+keyValue+"\" "+checkedString+">"+keyName+"</option>");
                            }
                            conditionColumnHtmlTemp.append("</select>");
                        }
                        break;
                    case 4: //选择框（多选关键字表添加）
                        // The chooser button calls selectMultiKeyWords with the column id, the
                        // keyword source id and the enable-join-parent flag; the button's text and
                        // prompt are written in Chinese.
                        conditionColumnHtmlTemp.append("<input class=\"easyui-textbox\"  id=\""+columnId+"\" name=\""+columnId+"\" style=\"width:"+viewConditionColumn.getDisplayWidth()+"px\" data-options=\"buttonText:'选择',prompt:'请选择...',onClickButton:function(){selectMultiKeyWords('"+columnId+"','"+viewConditionColumn.getDataSourceKeywordId()+"',"+viewConditionColumn.getEnableJoinParent()+");}\"/>");
                        break;
                }
                // Closes the control-inline and form-group divs opened for this column.
                conditionColumnHtmlTemp.append("</div></div>");
                //更新为旧的行号
                oldRowNum=newRowNum;
            }
            // The form closes here; the search button below sits outside it but inside the outer
            // div opened at the start.
            conditionColumnHtmlTemp.append("</form>");
            conditionColumnHtml.append(conditionColumnHtmlTemp);
            conditionColumnHtml.append("<div class=\"form-group\"><a id=\"searchSelect\" class=\"pt-btn pt-btn-info\" onclick=\"doSearchByConditionColumn()\">查询</a></div></div>");
        }
        return conditionColumnHtml.toString();
    }

    /**
     * 获取业务数据集合
     * @param viewId
     * @param pageInput
     * @param inputObj
     * @param subtabId
     * @param relationTableId
     * @param relationKeyId
     * @param classificationTreeIds
     * @param classificationTreeTexts
     * @param combinationConditions
     * @param customSql
     * @param advancedConditions
     * @return
     * @throws NoSuchMethodException
     * @throws ScriptException
     */
    @RequestMapping("/getBusinessDatas")
    @ResponseBody
    @RequiresUser
    public Object getBusinessDatas(Long viewId, PagedSortedAndFilteredInputDto pageInput, String inputObj,
                                   Long subtabId, Long relationTableId, Long relationKeyId, String classificationTreeIds,
                                   String classificationTreeTexts, String combinationConditions, String customSql,
                                   String advancedConditions) throws NoSuchMethodException, ScriptException, UserFriendlyException {
        //检查搜索框内容是否非法
        if(StringUtils.isNotEmpty(pageInput.getSearchText())){
            // Whole-word match on the lower-cased search text: "Tom and Jerry" is rejected because
            // of "and", while "android" or "order" pass because \b needs word boundaries on both
            // sides.
            String pattern = "\\b(exec|insert|delete|update|join|union|master|truncate|and|or|on)\\b";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(pageInput.getSearchText().toLowerCase());
            if (m.find()) {
                throw new UserFriendlyException("关键字非法！");
            }
        }

        // A non-empty customSql reaches the engine only through pageInput; the separate custom SQL
        // argument in the call below is always "".
        if(!"".equals(StringUtil.nullToEmpty(customSql))){
            if(pageInput == null){
                pageInput = new PagedSortedAndFilteredInputDto();
            }
            pageInput.setCustomSql(customSql);
        }
        // HTML-escaped quotes in inputObj are turned back into real quotes before the engine
        // receives it; a null inputObj is passed as null.
        DataTableVO<Map<String, Object>> queryData= iView.getBusinessDatas(viewId, pageInput,inputObj == null ? null : inputObj.replaceAll("&quot;","\""), subtabId, relationTableId, relationKeyId, classificationTreeIds, classificationTreeTexts, combinationConditions, "", advancedConditions);
        return queryData;
    }

    /**
     * 按给定标志编译正则并返回匹配器
     * @param regex
     * @param flags
     * @param input
     * @return
     */
    private static Matcher regexMatcher(String regex, int flags, String input){
        // Compiles the pattern again on every call and returns a matcher over the input.
        return Pattern.compile(regex, flags).matcher(input);
    }

    /**
     * 删除业务数据列表
     * @param operationId
     * @param viewId
     * @param idList
     * @return
     */
    @RequestMapping(value = "/deleteBusinessDatas", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object deleteBusinessDatas(Long operationId,Long viewId, @RequestBody ArrayList<Long> idList) {
        try {
            // Errors are returned as AjaxResponse objects instead of being thrown; the outer catch
            // also turns the UnauthorizedException below into an error response.
            if (operationId == null) {
                return new AjaxResponse(new ErrorInfo("参数错误！"), false);
            }

            if(viewId !=null  && viewId>0)
            {
                Operation operation= operationService.getOperationById(operationId);
                boolean inView = false;
                // The operation must be one of the view's own operations. For example, operation 5
                // sent with a view whose list lacks 5 is refused, just as an unknown id is.
                for (Operation viewOperation : operationService.getOperationListByViewId(viewId)) {
                    if (operationId.equals(viewOperation.getOperationId())) { inView = true; }
                }
                if(operation == null || !inView){
                    return new AjaxResponse(new ErrorInfo("操作不存在，请确认参数是否正确！"), false);
                }
                //是否启用权限
                if(operation.getEnablePermission()!=null && operation.getEnablePermission()) {
                    //权限认证
                    String permissionName = operation.getPermissionName();
                    // As elsewhere, an enabled permission without a name places no restriction.
                    if (permissionName != null && !permissionName.equals("")) {
                        Subject currentUser = SecurityUtils.getSubject();
                        if (!currentUser.isPermitted(permissionName)) {
                            throw new UnauthorizedException();
                        }
                    }
                }

                //执行方法
                String name ="";
                String className ="";
                String methodName ="";

                //前方法
                name = operation.getOperationFrontMethod();
                if(name !=null && !"".equals(name)){
                    try {
                        name = operation.getOperationFrontMethod();
                        className = name.substring(0, name.lastIndexOf("."));
                        methodName = name.substring(name.lastIndexOf(".") + 1);
                        //加载类
                        Class<?> clsBefore =  Class.forName(className);
                        //实例化类变量
                        Object objBefore = clsBefore.newInstance();
                        //invoke反射加载类方法
                        Method setFuncBefore = clsBefore.getMethod(methodName, Long.class, ArrayList.class);
                        Object result = setFuncBefore.invoke(objBefore, viewId, idList);
                        // The result is recognized by simple class name. Only an AjaxResponse with
                        // success false cancels the delete and is returned to the caller; any
                        // other return value lets the delete go on.
                        if(result != null && result.getClass().getSimpleName().equals("AjaxResponse")){
                            AjaxResponse ajaxResponse = (AjaxResponse) result;
                            if(!ajaxResponse.success){
                                return ajaxResponse;
                            }
                        }
                    }catch (Exception ex){
                        // Any failure in the before hook stops the request before any rows are
                        // deleted.
                        return new AjaxResponse(new ErrorInfo("删除失败，操作前事件执行异常：" + ex.getMessage()), false);
                    }
                }

                //执行删除操作
                View view= viewService.getViewById(viewId);
                // Rows are deleted by id from the view's main table, scoped by its module.
                iView.deleteBusinessDatas(view.getModuleId(),view.getMainTableId(),idList);

                //后方法
                name = operation.getOperationAfterMethod();
                if(name !=null && !"".equals(name)){
                    try {
                            className = name.substring(0, name.lastIndexOf("."));
                            methodName = name.substring(name.lastIndexOf(".") + 1);
                            //加载类
                            Class<?> clsAffter =  Class.forName(className);
                            //实例化类变量
                            Object objAffter = clsAffter.newInstance();
                            //invoke反射加载类方法
                            Method setFuncAffter = clsAffter.getMethod(methodName, Long.class, ArrayList.class);
                            setFuncAffter.invoke(objAffter, viewId, idList);
                    }catch (Exception ex){
                        // Rows are already deleted at this point, yet the response reports failure
                        // with a message saying so.
                        return new AjaxResponse(new ErrorInfo("删除成功，但操作后事件执行异常：" + ex.getMessage()), false);
                    }
                }

                return new AjaxResponse(true);
            }
            else{
                return new AjaxResponse(new ErrorInfo("视图不存在，删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    /**
     * 操作业务数据列表
     * @param viewId
     * @param operationId
     * @param relationTableId
     * @param relationKeyId
     * @param param
     * @param idList
     * @return
     */
    @RequestMapping(value = "/doViewFunction", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object doViewFunction(Long viewId, Long operationId, Long relationTableId, Long relationKeyId, String param, @RequestBody ArrayList<Long> idList) {
        AjaxResponse ajaxResponse = null;
        try {
            if (viewId != null && viewId > 0) {
                // Unlike deleteBusinessDatas, this does not check that the operation belongs to
                // the view.
                Operation operation= operationService.getOperationById(operationId);
                //是否启用权限
                if(operation.getEnablePermission()!=null && operation.getEnablePermission()) {
                    //权限认证
                    String permissionName = operation.getPermissionName();
                    if (permissionName != null && !permissionName.equals("")) {
                        Subject currentUser = SecurityUtils.getSubject();
                        if (!currentUser.isPermitted(permissionName)) {
                            throw new UnauthorizedException();
                        }
                    }
                }

                //根据事务类型执行不同的方法
                switch (operation.getAffairType()){
                    // For plugin operations, a non-empty param selects the overload that passes
                    // param as a String argument; an empty or null param uses the plain one.
                    case "0": //插件方法执行
                        if("".equals(StringUtil.nullToEmpty(param))){
                            ajaxResponse = doPluginFunction(operation, viewId, relationTableId, relationKeyId, idList);
                            break;
                        }else{
                            ajaxResponse = doPluginFunction(operation, viewId, param, relationTableId, relationKeyId, idList);
                            break;
                        }
                    // Affair type "1" runs the stored Nashorn expression and "2" runs the stored
                    // SQL statement, both against the submitted ids.
                    case "1": //Nashorn表达式执行
                        ajaxResponse = doNashornFunction(operation, viewId, relationTableId, relationKeyId, idList);
                        break;
                    case "2": //SQL语句执行
                        ajaxResponse = doSQLFunction(operation, viewId, relationTableId, relationKeyId, idList);
                        break;
                }
                // On success, one log entry per submitted id records that the operation was
                // executed; nothing is logged for failures.
                if(ajaxResponse.getSuccess()) {
                    for (Long id : idList) {
                        businessLogUtil.Info(operation.getModuleId(), operation.getModuleName(), id, OperateType.执行.toString(), "执行" + operation.getDisplayName() + "操作", "", null);
                    }
                }
            } else {
                ajaxResponse = new AjaxResponse(new ErrorInfo("视图不存在，操作失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any exception, including a failed permission check, becomes an unsuccessful response
            // carrying its message.
            ajaxResponse = new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
        return ajaxResponse;
    }

    /**
     * 插件方法执行
     * @param operation
     * @param viewId
     * @param relationTableId
     * @param relationKeyId
     * @param idList
     * @return
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    private AjaxResponse doPluginFunction(Operation operation, Long viewId, Long relationTableId, Long relationKeyId, ArrayList<Long> idList)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{
        // Resolves the operation's method name as package.Class.method and calls it on a new
        // instance. Exceptions are caught inside, so callers get a response rather than the
        // declared exceptions.
        AjaxResponse ajaxResponse = null;
        //执行方法
        String name ="";
        String className ="";
        String methodName ="";
        try {
            name = operation.getMethodName();
            className = name.substring(0, name.lastIndexOf("."));
            methodName = name.substring(name.lastIndexOf(".") + 1);
            Class<?> cls =  Class.forName(className);
            Object obj = cls.newInstance();
            Object ret = null;
            // Tries the (Long viewId, ArrayList ids) signature first and falls back to one with
            // relationTableId and relationKeyId appended; only a missing first method triggers the
            // fallback.
            try{
                Method setFunc = cls.getMethod(methodName, Long.class, ArrayList.class);
                ret = setFunc.invoke(obj, viewId, idList);
            }catch (NoSuchMethodException ex){
                try{
                    Method setFunc = cls.getMethod(methodName, Long.class, ArrayList.class, Long.class, Long.class);
                    ret = setFunc.invoke(obj, viewId, idList, relationTableId, relationKeyId);
                }catch (Exception e){
                    // Failure of the fallback lookup or call is reported straight away.
                    return new AjaxResponse(new ErrorInfo("操作执行异常：" + e.getMessage()), false);
                }
            }
            // A returned AjaxResponse is passed through as is; null or any other return value
            // counts as success.
            if(ret != null && ret.getClass().getSimpleName().equals("AjaxResponse")){
                ajaxResponse = (AjaxResponse) ret;
            }
            if(ajaxResponse == null){
                ajaxResponse = new AjaxResponse(true);
            }
        }catch (Exception ex){
            // Covers bad names, missing classes, failed construction and exceptions thrown by the
            // first signature.
            ajaxResponse = new AjaxResponse(new ErrorInfo("操作执行异常：" + ex.getMessage()), false);
        }
        return ajaxResponse;
    }

    /**
     * 插件方法执行【带传入参数】
     * @param operation
     * @param viewId
     * @param param
     * @param relationTableId
     * @param relationKeyId
     * @param idList
     * @return
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws SecurityException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     */
    private AjaxResponse doPluginFunction(Operation operation, Long viewId, String param, Long relationTableId, Long relationKeyId, ArrayList<Long> idList)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchMethodException, SecurityException, IllegalArgumentException, InvocationTargetException{
        // Same resolution and fallback as the other overload, with the String param inserted after
        // viewId.
        AjaxResponse ajaxResponse = null;
        //执行方法
        String name ="";
        String className ="";
        String methodName ="";
        try {
            name = operation.getMethodName();
            className = name.substring(0, name.lastIndexOf("."));
            methodName = name.substring(name.lastIndexOf(".") + 1);
            Class<?> cls =  Class.forName(className);
            Object obj = cls.newInstance();
            Object ret = null;
            try{
                // First signature: (Long viewId, String param, ArrayList ids); the fallback
                // appends the two relation ids.
                Method setFunc = cls.getMethod(methodName, Long.class, String.class, ArrayList.class);
                ret = setFunc.invoke(obj, viewId, param, idList);
            }catch (NoSuchMethodException ex){
                try{
                    Method setFunc = cls.getMethod(methodName, Long.class, String.class, ArrayList.class, Long.class, Long.class);
                    ret = setFunc.invoke(obj, viewId, param, idList, relationTableId, relationKeyId);
                }catch (Exception e){
                    return new AjaxResponse(new ErrorInfo("操作执行异常：" + e.getMessage()), false);
                }
            }
            // Only an AjaxResponse result is taken as the answer; anything else becomes success.
            if(ret != null && ret.getClass().getSimpleName().equals("AjaxResponse")){
                ajaxResponse = (AjaxResponse) ret;
            }
            if(ajaxResponse == null){
                ajaxResponse = new AjaxResponse(true);
            }
        }catch (Exception ex){
            ajaxResponse = new AjaxResponse(new ErrorInfo("操作执行异常：" + ex.getMessage()), false);
        }
        return ajaxResponse;
    }

    /**
     * Nashorn表达式执行
     * @param operation
     * @param viewId
     * @param relationTableId
     * @param relationKeyId
     * @param idList
     * @return
     * @throws NoSuchMethodException
     * @throws ScriptException
     */
    private AjaxResponse doNashornFunction(Operation operation, Long viewId, Long relationTableId, Long relationKeyId, ArrayList<Long> idList)
            throws NoSuchMethodException, ScriptException{
        AjaxResponse ajaxResponse = null;
        try {
            // A fresh engine per call, so scripts from other operations are not visible here.
            ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
            //将JdbcTemplate注入到运行时的上下文，传递给脚本
            ScriptContext scriptContext = new SimpleScriptContext();
            // Scripts see jdbcTemplate always, and relationTableId and relationKeyId only when the
            // request supplied them; the view id is not bound.
            scriptContext.setAttribute("jdbcTemplate",jdbcTemplate, ScriptContext.ENGINE_SCOPE);
            if(relationTableId != null){
                scriptContext.setAttribute("relationTableId", relationTableId, ScriptContext.ENGINE_SCOPE); //将relationTableId传递给脚本
            }
            if(relationKeyId != null){
                scriptContext.setAttribute("relationKeyId", relationKeyId, ScriptContext.ENGINE_SCOPE); //将relationKeyId传递给脚本
            }
            engine.setContext(scriptContext);


            //把脚本内容封装到一个以idList为参数的函数中
            engine.eval("function fun(idList){" + operation.getNashornExpression() + "}");

            Invocable invocable = (Invocable) engine;

            //以参数idList的形式调用上面定义的函数
            invocable.invokeFunction("fun", idList);

            // The script's return value is ignored; the operation succeeds whenever no exception
            // is thrown.
            ajaxResponse = new AjaxResponse(true);
        }catch (Exception ex){
            ajaxResponse = new AjaxResponse(new ErrorInfo("表达式执行异常："+ ex.getMessage()), false);
        }
        return ajaxResponse;
    }

    /**
     * SQL语句执行
     * @param operation
     * @param viewId
     * @param relationTableId
     * @param relationKeyId
     * @param idList
     * @return
     */
    private AjaxResponse doSQLFunction(Operation operation, Long viewId, Long relationTableId, Long relationKeyId, ArrayList<Long> idList){
        AjaxResponse ajaxResponse = null;
        try {
            // Ids are joined with commas, so [3, 5, 8] becomes "3,5,8" and an empty list becomes
            // "".
            String idListStr = StringUtils.join(idList, ",");
            //解析SQL参数表达式
            ExpressionParser parser = new ExpressionParser();
            // Placeholders for the statement: idList always, relationTableId and relationKeyId
            // when supplied, tableName when the view resolves.
            parser.put("idList", idListStr);
            if(relationTableId != null){
                parser.put("relationTableId", relationTableId.toString());
            }
            if(relationKeyId != null){
                parser.put("relationKeyId", relationKeyId.toString());
            }
            // tableName is registered only for a non-zero view id whose view exists and has a
            // non-empty main table name.
            if(viewId != null && viewId != 0L){
                View view = viewService.getViewById(viewId);
                if(view != null && !"".equals(StringUtil.nullToEmpty(view.getMainTableName()))){
                    parser.put("tableName", view.getMainTableName());
                }
            }
            if(operation.getSqlStatement() != null){
                String strSql = parser.parsing(operation.getSqlStatement());
                // The resolved text runs as one statement with no result handling; success does
                // not depend on how many rows it touched.
                jdbcTemplate.execute(strSql);
                ajaxResponse = new AjaxResponse(true);
            }else{
                ajaxResponse = new AjaxResponse(new ErrorInfo("SQL语句为空！"), false);
            }
        }catch (Exception ex){
            // Failures are logged, then returned with the database message attached.
            logger.error(ex.getMessage(), ex);
            ajaxResponse = new AjaxResponse(new ErrorInfo("SQL语句执行异常："+ ex.getMessage()), false);
        }
        return ajaxResponse;
    }
}
