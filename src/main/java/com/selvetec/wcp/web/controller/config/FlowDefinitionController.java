/*
 * Serves the flow-definition configuration pages and their JSON endpoints: view handlers open the
 * list, edit, designer and node-edit pages, while POST handlers page, save, delete and switch the
 * state of flow definitions and manage per-form field-right configurations. Saving a flow writes
 * it through FlowDefinitionService, reloads the stored row, then undeploys, deploys or refreshes
 * deploy info through the process engine's deployment manager, and can add permission nodes.
 * Permission nodes follow one chain: the module's permission, a "<module permission>.FLOW" node
 * under it, then per-flow or ".MANAGE" nodes under that node. Creator fields come from the User
 * held under the Shiro session attribute "user". Field-right rows are built by merging a form's
 * columns with stored items, and unsaved rows carry negative ids that saveFlowFieldsRight turns
 * into inserts.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.core.type.TypeReference;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightConfig;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.flow.ProcessEngineContext;
import com.selvetec.wcp.service.config.FlowCategoryService;
import com.selvetec.wcp.service.config.FlowDefinitionService;
import com.selvetec.wcp.service.config.FlowFieldsRightConfigService;
import com.selvetec.wcp.service.config.FlowFieldsRightItemService;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/config/flowDefinition")
public class FlowDefinitionController {
    @Autowired
    private FlowDefinitionService flowDefinitionService;
    @Autowired
    private FlowFieldsRightConfigService flowFieldsRightConfigService;
    @Autowired
    private FlowFieldsRightItemService flowFieldsRightItemService;
    @Autowired
    private FormColumnService formColumnService;
    @Autowired
    private ModuleService moduleService;
    @Autowired
    private PermissionService permissionService;
    @Autowired
    private FlowCategoryService flowCategoryService;

    private static final Logger logger = LoggerFactory.getLogger(FlowDefinitionController.class);

    /**主页
     */
    @RequestMapping(value = {"", "index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/index");
        return mav;
    }

    @RequestMapping(value = "endEdit")
    public ModelAndView endEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/endEdit");
        return mav;
    }

    @RequestMapping(value = "fieldRightSet")
    public ModelAndView fieldRightSet(Long formId,Long configId,HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/fieldRightSet");
        FlowFieldsRightConfig config=null;
        // A null configId means a new, unsaved config bound to the given form; otherwise the
        // stored config is loaded by id.
        if(configId!=null){
            config=flowFieldsRightConfigService.getById(configId);
        }else {
            config=new FlowFieldsRightConfig();
            config.setFormId(formId);
        }
        mav.addObject("config",config);
        return mav;
    }
    /**
     * Returns the form's stored configs with three built-in entries first, config ids 0, 1 and 2,
     * named none, all editable and all read-only, so stored configs start at index 3.
     */
    @RequestMapping(value = "/getFlowFieldsRightConfigList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object getFlowFieldsRightConfigList(Long formId) {
        QueryWrapper<FlowFieldsRightConfig> query = new QueryWrapper<>();
        query.eq("form_id", formId);
        List<FlowFieldsRightConfig> list=flowFieldsRightConfigService.list(query);
        FlowFieldsRightConfig config=new FlowFieldsRightConfig();
        config.setFormId(formId);
        config.setConfigId(0L);
        config.setConfigName("无");
        // Each insert at an explicit index shifts the stored entries right, so stored [A, B] ends
        // as [none, all editable, all read-only, A, B]; the three adds must keep this order.
        list.add(0,config);
        FlowFieldsRightConfig config1=new FlowFieldsRightConfig();
        config1.setFormId(formId);
        config1.setConfigId(1L);
        config1.setConfigName("全编辑");
        list.add(1,config1);
        FlowFieldsRightConfig config2=new FlowFieldsRightConfig();
        config2.setFormId(formId);
        config2.setConfigId(2L);
        config2.setConfigName("全只读");
        list.add(2,config2);
        return list;
    }

    /**
     * Builds one row per form column, in column order. Stored items whose field name matches no
     * column are left out of the result.
     */
    @RequestMapping(value = "/getFlowFieldsRightItems", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object getFlowFieldsRightItems(Long formId,Long configId) {
        // The columns decide which rows appear; stored items only supply the values for matching
        // columns.
        List<FormColumn> formColumnList=formColumnService.getFormColumnListByFormId(formId);
        List<FlowFieldsRightItem> list=new ArrayList<>();
        if(configId!=null) {
            QueryWrapper<FlowFieldsRightItem> query = new QueryWrapper<>();
            query.eq("config_id", configId);
            List<FlowFieldsRightItem> flowFieldsRightItemList = flowFieldsRightItemService.list(query);
            List<FlowFieldsRightItem> existFlowFieldsRightItemList;
            for (FormColumn column : formColumnList) {
                FlowFieldsRightItem item = new FlowFieldsRightItem();
                // A stored item is matched to a column by exact, case-sensitive equality of its
                // field name with the column name.
                existFlowFieldsRightItemList= flowFieldsRightItemList.stream().filter(s -> s.getFieldName().equals(column.getColumnName())).collect(Collectors.toList());
                // Only exactly one match is reused; zero matches or duplicate stored items for the
                // same field both fall back to a fresh default row.
                if(existFlowFieldsRightItemList.size()==1){
                    list.add(existFlowFieldsRightItemList.get(0));
                }else {
                    // The placeholder id is -1 minus the number of rows already added, so it is
                    // unique within this response but not consecutive. With columns a, b, c and
                    // only b stored, a gets -1, b keeps its stored id and c gets -3.
                    item.setItemId(-1L - list.size());
                    item.setFieldName(column.getColumnName());
                    item.setFieldDisplayName(column.getDisplayName());
                    item.setFieldEdit(false);
                    item.setFieldRequired(false);
                    item.setFieldHidden(false);
                    list.add(item);
                }
            }
        }else {
            // Without a config every row is a new placeholder, numbered -1, -2, -3 and so on in
            // column order.
            Long id=0L;
            for (FormColumn column : formColumnList) {
                FlowFieldsRightItem item = new FlowFieldsRightItem();
                id=id-1L;
                item.setItemId(id);
                item.setFieldName(column.getColumnName());
                item.setFieldDisplayName(column.getDisplayName());
                item.setFieldEdit(false);
                item.setFieldRequired(false);
                list.add(item);
            }
        }
        // The total is the row count, since this list is not paged.
        DataTableVO<FlowFieldsRightItem> dto = new DataTableVO<>();
        dto.setTotal(list.size());
        dto.setRows(list);
        return dto;
    }
    /**
     * Takes the config and its items as JSON text, saves the config, then saves every item under
     * that config's id.
     */
    @RequestMapping(value = "/saveFlowFieldsRight", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveFlowFieldsRight(String configStr,String itemsStr) {
        FlowFieldsRightConfig config= JSONUtil.string2Obj(configStr, FlowFieldsRightConfig.class);
        List<FlowFieldsRightItem> items=JSONUtil.string2Obj(itemsStr, new TypeReference<List<FlowFieldsRightItem>>(){});
        // A null result from either parse rejects the request with a parameter error before
        // anything is written.
        if(config==null||items==null) return new AjaxResponse(new ErrorInfo("参数错误，保存失败！"),false);
        try {
            // The config is saved first because the items need its id; on insert this relies on
            // saveOrUpdate writing the generated id back into config.
            if(flowFieldsRightConfigService.saveOrUpdate(config)){
                for (FlowFieldsRightItem item:items) {
                    // Negative ids are the placeholders from getFlowFieldsRightItems; clearing
                    // them makes saveOrUpdate insert a new row instead of updating by a made-up
                    // id.
                    if(item.getItemId()!=null&&item.getItemId()<0){
                        item.setItemId(null);
                    }
                    // Every item is bound to this config, whatever config id the client sent.
                    item.setConfigId(config.getConfigId());
                    flowFieldsRightItemService.saveOrUpdate(item);
                }

            }
            return new AjaxResponse(config);
        }catch (Exception ex){
            return new AjaxResponse(new ErrorInfo(ex.getMessage()),false);
        }
    }

    @RequestMapping(value = "gatewayEdit")
    public ModelAndView gatewayEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/gatewayEdit");
        return mav;
    }

    @RequestMapping(value = "lineEdit")
    public ModelAndView lineEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/lineEdit");
        return mav;
    }
    @RequestMapping(value = "startEdit")
    public ModelAndView startEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/startEdit");
        return mav;
    }
    @RequestMapping(value = "subProcessEdit")
    public ModelAndView subProcessEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/subProcessEdit");
        return mav;
    }
    @RequestMapping(value = "relationShipSelect")
    public ModelAndView relationShipSelect(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/relationShipSelect");
        return mav;
    }

    @RequestMapping(value = "formulaEdit")
    public ModelAndView formulaEdit(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/formulaEdit");
        return mav;
    }
    /**
     * The three ids are passed to the view unchanged; none of them is checked or loaded here.
     */
    @RequestMapping(value = "userTaskEdit")
    public ModelAndView userTaskEdit(Long flowId,Long moduleId, Long formId,HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("config/flowDefinition/nodeEdit/userTaskEdit");
        mav.addObject("flowId",flowId);
        mav.addObject("moduleId",moduleId);
        mav.addObject("formId",formId);
        return mav;
    }

    /**
     * 取流程定义列表
     */
    @RequestMapping(value = "/getFlowDefinitionList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object getFlowDefinitionList(Long moduleId, PagedSortedAndFilteredInputDto pageInput) {
        // Builds the paged list for one module's grid: page number and size come from the grid
        // input, and an optional search text filters flow_name with a LIKE match.
        Page<FlowDefinition> page = new Page<FlowDefinition>(pageInput.getPage(), pageInput.getRows());
        //查询
        QueryWrapper<FlowDefinition> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        String searchText = pageInput.getSearchText();
        if (searchText != null && !"".equals(searchText)) {
            query.like("flow_name", searchText);
        }

        String sort = pageInput.getSort();
        String order = pageInput.getOrder();

        if (sort != null && !"".equals(sort)) {
            // The grid sends a property name; camel2Underline maps it to the column name used in
            // ORDER BY.
            sort = StringUtil.camel2Underline(sort);
        }
        //排序，列名只允许字母、数字和下划线，防注入
        if (sort != null && sort.matches("\\w+")) {
            // Ascending unless order is exactly "desc"; order must be non-null whenever a valid
            // sort name is sent.
            query.orderBy(true, !order.equals("desc"), sort);
        } else {
            // With no sort, or one rejected by the pattern, rows fall back to ascending flow_id.
            query.orderByAsc("flow_id");
        }
        // The paged query returns both the page's rows and the total row count the grid needs for
        // its pager.
        IPage<FlowDefinition> flowDefinitionIPage = flowDefinitionService.page(page, query);
        // 输出EasyUI的格式
        DataTableVO<FlowDefinition> dto = new DataTableVO<FlowDefinition>();
        dto.setTotal(flowDefinitionIPage.getTotal());
        dto.setRows(flowDefinitionIPage.getRecords());
        return dto;
    }

    /**
     * 编辑流程主页
     */
    @RequestMapping(value = "/editFlow")
    @RequiresUser
    public ModelAndView editFlow(Long moduleId, Long flowDefinitionId, HttpServletRequest request, HttpServletResponse response) {
        ModelAndView mav = new ModelAndView("config/flowDefinition/editFlow");
        FlowDefinition flowDefinition;
        // Only a positive id loads an existing definition; null, zero or a negative id opens a
        // blank one.
        if (flowDefinitionId != null && flowDefinitionId > 0) {
            flowDefinition = flowDefinitionService.getById(flowDefinitionId);
        } else { //新增页面走这里
            flowDefinition = new FlowDefinition();
            flowDefinition.setEnablePermission(false);
            // State 1 is the value the listing methods below filter on, while saveFlow treats
            // state 0 as a withdrawal.
            flowDefinition.setFlowState(1);
            flowDefinition.setModuleId(moduleId);
        }
        mav.addObject("flowDefinition", flowDefinition);

        return mav;
    }

    /**
     * Finds or creates the module's ".FLOW" permission node and returns its name and id for use as
     * the parent of flow permissions.
     */
    @RequestMapping(value = "generatePermission")
    @ResponseBody
    public Object generatePermission(Long moduleId) {
        Module module = moduleService.getByIdModule(moduleId);
        Map<String, Object> map = new HashMap<String, Object>();

        String permissionName = module.getPermissionName();
        //先检查FLOW节点，然后再看模块级别有没有节点，再没有就是用根节点
        Permission permission = permissionService.getPermissionByName(permissionName + ".FLOW", moduleId);
        // An existing ".FLOW" node is returned as is and nothing is created.
        if (permission != null) {
            map.put("permissionName", module.getPermissionName() + ".FLOW");
            map.put("parentId", permission.getPermissionId());

        }
        else {
            //检查模块级别有没有此节点
            Permission modulePermission = permissionService.getPermissionByName(permissionName, moduleId);
            if(modulePermission==null){
                modulePermission = permissionService.getPermissionByName(permissionName, 0L);
                if(modulePermission==null) return new AjaxResponse(new ErrorInfo("模块权限没有生成，请检查相应的设置！"),false);
            }

            //先生成流程节点，然后再生成流程管理节点
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            // The creator id and name come from the User stored in the Shiro session under "user".
            User user = (User) session.getAttribute("user");
            // With module permission name X this creates X.FLOW under the module permission and
            // then X.FLOW.MANAGE under X.FLOW.
            Permission per = new Permission();
            per.setPermissionName(permissionName + ".FLOW");
            per.setParentId(modulePermission.getPermissionId());
            per.setDisplayName("流程");
            per.setPermissionType("FLOW");
            per.setCreateUserId(user.getUserId());
            per.setCreateTime(new Date());
            per.setCreateUserName(user.getTrueName());
            per.setModuleId(moduleId);
            per.setSortNum(1);
            // The saved permission returned here supplies the id that becomes the parent of the
            // MANAGE node and is sent back to the caller.
            Permission pera = permissionService.savePermission(per);


            // MANAGE sorts after the children already under the new FLOW node: it gets their
            // current maximum sort number plus one.
            int sortNum = permissionService.selectMaxSortNum(pera.getPermissionId());
            Permission flowManagePermission = new Permission();
            flowManagePermission.setParentId(pera.getPermissionId());
            flowManagePermission.setPermissionName(pera.getPermissionName() + ".MANAGE");
            flowManagePermission.setDisplayName("流程管理");
            flowManagePermission.setPermissionType("DEFAULT");
            flowManagePermission.setSortNum(sortNum + 1);
            flowManagePermission.setCreateTime(new Date());
            flowManagePermission.setCreateUserId(user.getUserId());
            flowManagePermission.setCreateUserName(user.getTrueName());
            flowManagePermission.setModuleId(moduleId);
            permissionService.savePermission(flowManagePermission);

            // The response names the new FLOW node, not the MANAGE node under it.
            map.put("permissionName", pera.getPermissionName());
            map.put("parentId", pera.getPermissionId());

        }
        return new AjaxResponse(map);
    }

    /**
     * 流程定义主页
     */
    @RequestMapping(value = "/designFlow")
    @RequiresUser
    public ModelAndView designFlow(Long flowDefinitionId, HttpServletRequest request, HttpServletResponse response) throws UserFriendlyException{
        ModelAndView mav = new ModelAndView("config/flowDefinition/designFlow");
        // A null or non-positive id and an id with no stored row both end in the same user-facing
        // "flow definition does not exist" error.
        if (flowDefinitionId != null && flowDefinitionId > 0) {
            FlowDefinition flowDefinition = flowDefinitionService.getById(flowDefinitionId);
            if(flowDefinition==null) throw new UserFriendlyException("流程定义不存在","找不到相应的流程定义，请确认该流程是否已删除！");
            // Null or empty definition JSON is replaced with "{}" so the designer page receives an
            // empty JSON object instead of empty text.
            if(flowDefinition.getDefinitionJson()==null||"".equals(flowDefinition.getDefinitionJson())){
                flowDefinition.setDefinitionJson("{}");
            }
            mav.addObject("flowDefinition", flowDefinition);
            return mav;
        }else {
            throw new UserFriendlyException("流程定义不存在","找不到相应的流程定义，请确认该流程是否已删除！");
        }
    }

    /**
     * 保存流程定义
     */
    @RequestMapping(value = "/saveFlow", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object saveFlow(@RequestBody FlowDefinition input) {
        // Saves a definition, syncs its deployment with the process engine and, when asked,
        // creates its permission nodes.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // A null flowId marks a new definition and sets the creator fields; an edit only sets the
        // modify time.
        if (input.getFlowId() == null) { //新增
            input.setCreateTime(new Date());
            input.setCreateUserId(user.getUserId());
            input.setCreateUserName(user.getTrueName());
        } else {        //编辑
            input.setModifyTime(new Date());
        }
        try {
            // For a new definition this relies on saveOrUpdate filling input's flowId, since the
            // reload below reads it.
            boolean ret = flowDefinitionService.saveOrUpdate(input);
            if (ret) {
                //发布
                FlowDefinition flow= flowDefinitionService.getById(input.getFlowId());
                // State 0 withdraws the deployment, whatever definition JSON was sent.
                if(flow.getFlowState()==0){ //撤销发布

                    ProcessEngineContext.getInstance().getDeploymentManager().unDeploy(input.getFlowId());
                }else if(input.getDefinitionJson()!=null&&!input.getDefinitionJson().equals("")){
                    //只有设计流程图才发布
                    ProcessEngineContext.getInstance().getDeploymentManager().deploy(flow);
                }else {
                    ProcessEngineContext.getInstance().getDeploymentManager().updateDeployInfo(flow);
                }

                //如果要设置功能权限,生成权限数据,至多生成两层
                if( flow.getEnablePermission()!=null&&flow.getEnablePermission()&& flow.getPermissionName()!=null&&!"".equals(flow.getPermissionName())){
                    Permission permission=permissionService.getPermissionByName(flow.getPermissionName(),flow.getModuleId());
                    if(permission==null){

                        //检查模块下是否已存在FLOW权限，如果不存在，就先添加它做为父权限，如果存在就直接添加
                        Module module=moduleService.getByIdModule(flow.getModuleId());
                        String parentPermissionName =module.getPermissionName()+".FLOW";
                        // Same parent chain as generatePermission, except that a newly created
                        // ".FLOW" node here gets no MANAGE child.
                        Permission parentPermission= permissionService.getPermissionByName(parentPermissionName,flow.getModuleId());
                        if (parentPermission == null) { //生成模块对应的名为FLOW的权限

                            //parent节点为模块的权限节点
                            Permission modulePermission= permissionService.getPermissionByName(module.getPermissionName(),flow.getModuleId());
                            if(modulePermission==null){
                                modulePermission = permissionService.getPermissionByName(module.getPermissionName(), 0L);
                                // By this point the flow is already saved and its deployment
                                // updated, so this error reports only that the permission step
                                // could not finish.
                                if(modulePermission==null) return new AjaxResponse(new ErrorInfo("模块权限没有生成，请检查相应的设置！"),false);
                            }
                            parentPermission = new Permission();
                            parentPermission.setPermissionName(module.getPermissionName() + ".FLOW");
                            parentPermission.setParentId(modulePermission.getPermissionId());
                            parentPermission.setDisplayName("流程");
                            parentPermission.setPermissionType("FLOW");
                            parentPermission.setCreateUserId(user.getUserId());
                            parentPermission.setCreateTime(new Date());
                            parentPermission.setCreateUserName(user.getTrueName());
                            parentPermission.setModuleId(flow.getModuleId());
                            parentPermission.setSortNum(1);
                            permissionService.savePermission(parentPermission);
                        }
                        //再生成流程级的
                        int sortNum = permissionService.selectMaxSortNum(parentPermission.getPermissionId());
                        permission = new Permission();
                        permission.setPermissionName(flow.getPermissionName());
                        permission.setParentId(parentPermission.getPermissionId());
                        // The permission's display name is the flow's name.
                        permission.setDisplayName(flow.getFlowName());
                        permission.setPermissionType("FLOW");
                        permission.setCreateUserId(user.getUserId());
                        permission.setCreateTime(new Date());
                        permission.setCreateUserName(user.getTrueName());
                        permission.setModuleId(flow.getModuleId());
                        permission.setSortNum(sortNum + 1);
                        permissionService.savePermission(permission);
                    }
                }

                // The response carries the input with its id filled in, not the reloaded row.
                return new AjaxResponse(input);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 删除流程定义
     */
    @RequestMapping(value = "/deleteFlow", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object deleteFlow(@RequestBody ArrayList<Long> idList) {

        try {
            // Removes every listed id in one call; a false result is reported as a failed delete.
            // Deployments are not touched here.
            boolean ret = flowDefinitionService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            //错误日志
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 切换流程状态
     */
    @RequestMapping(value = "/updateFlowState", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object updateFlowState(Long flowId, int flowState) {
        // Writes flow_state for one flow_id directly; unlike saveFlow, it makes no deployment
        // call.
        UpdateWrapper<FlowDefinition> updateWrapper = new UpdateWrapper<FlowDefinition>();
        updateWrapper.set("flow_state", flowState);
        updateWrapper.eq("flow_id", flowId);
        try {
            // False when no row matched the flow id.
            boolean ret = flowDefinitionService.update(updateWrapper);
            if (ret) {
                return new AjaxResponse("保存成功");
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }

        } catch (Exception e) {
            //错误日志
            logger.error(e.getMessage(),e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    @RequestMapping(value="/getFlowDefinition")
    @ResponseBody
    @RequiresUser
    public Object getFlowDefinition() {
        // Lists the state-1 definitions of every module, oldest first.
        QueryWrapper<FlowDefinition> queryWrapper = new QueryWrapper<FlowDefinition>();
        queryWrapper.eq("flow_state",1); //取可用状态的流程
        queryWrapper.orderByAsc("create_time");
        List<FlowDefinition> flowDefinitionsList = flowDefinitionService.list(queryWrapper);
        return  flowDefinitionsList;
    }

    /**
     * 以树形结构列出部署数据
     */
    @RequestMapping(value =  "/listFlowDefinitionByTree")
    @ResponseBody
    @RequiresUser
    public Object listFlowDefinitionByTree() {
        // moduleId is read from the current request's raw parameters, taken from the request bound
        // to this thread, rather than from a method parameter.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();

        List<TreeVO> list = new ArrayList<TreeVO>();
        QueryWrapper<FlowDefinition> queryWrapper = new QueryWrapper<FlowDefinition>();
        // A missing or empty moduleId leaves out the module filter, so all modules' state-1 flows
        // are listed.
        if (!"".equals(StringUtil.nullToEmpty(request.getParameter("moduleId")))) {
            queryWrapper.eq("module_id", request.getParameter("moduleId"));
        }
        queryWrapper.eq("flow_state",1);
        queryWrapper.orderByAsc("create_time");
        List<FlowDefinition> flowDefinitionsList = flowDefinitionService.list(queryWrapper);
        // 主动创建树
        for (FlowDefinition flowDefinition : flowDefinitionsList){
            // Each flow becomes one top-level, open node with no children, so the tree is a flat
            // list; the flow's module id rides along in the node attributes.
            TreeVO vo = new TreeVO();
            vo.setId(flowDefinition.getFlowId());
            vo.setText(flowDefinition.getFlowName());
            Map<String,Object> attributes=new HashMap<>();
            attributes.put("moduleId",flowDefinition.getModuleId());
            vo.setAttributes(attributes);
            vo.setIconCls("fa fa-address-book");
            vo.setState("open");
            list.add(vo);
            }

        return list;
    }
}
