/*
 * Spring MVC controller under /config/view that backs the list-view configuration screens for a
 * module. It lists and pages view records, builds the edit, copy and design pages with default
 * values, and saves views, stamping each write with the logged-in User taken from the Shiro
 * session attribute "user". It can also create a VIEW-type Permission row for a view. Copying a
 * view also copies its operation, column, condition-column and subtab rows onto the new view id.
 * Further endpoints attach, reorder and remove operations and subtabs, check identifier uniqueness
 * within a module, and create or reuse a module's ".View" permission node. generatePermission
 * returns a permissionName and parentId pair of the same shape that the save endpoints accept as
 * parameters.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.ViewOperationVO;
import com.selvetec.wcp.data.vo.config.ViewSubtabVO;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.service.config.ViewOperationService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.config.ViewSubtabService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/config/view")
public class ViewController {

    /**
     * Two lookups are used on this service: getViewById for reads, and the generic getById where
     * the returned object is then modified and saved as a new row.
     */
    @Autowired
    private ViewService viewService;
    @Autowired
    private ViewColumnService viewColumnService;
    @Autowired
    private ViewConditionColumnService viewConditionColumnService;
    @Autowired
    private ModuleService moduleService;
    @Autowired
    private ViewOperationService viewOperationService;
    @Autowired
    private SubtabService subtabService;
    @Autowired
    private ViewSubtabService viewSubtabService;
    @Autowired
    private FormService formService;
    @Autowired
    private PermissionService permissionService;
    /**
     * Used only inside the catch blocks, which log the full exception and then return its message
     * to the client in a failed AjaxResponse.
     */
    private static final Logger logger = LoggerFactory.getLogger(ViewController.class);

    //获取视图列表
    @RequestMapping(value = "/getViewList")
    @ResponseBody
    @RequiresUser
    public Object getViewList(Long moduleId, PagedSortedAndFilteredInputDto pageInput) {

        // Builds a single wrapper for both the full and the paged query; with a null moduleId no
        // module filter is added, so views of every module are listed.
        QueryWrapper<View> query = new QueryWrapper<>();
        if (moduleId != null) {
            query.eq("module_id", moduleId);
        }

        // Blank or null search text adds no condition; otherwise the LIKE clauses are wrapped in
        // nested() so the OR stays inside parentheses and cannot widen the module filter.
        String searchText = pageInput.getSearchText();
        if (searchText != null && !searchText.isEmpty()) {
            query.nested(i -> i.like("view_name", searchText).or().like("view_name", searchText));
        }
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        //前端支持驼峰排序,后端要转为下划线排排序,(驼峰转下划线)
        //排序字段只允许字母、数字和下划线
        if (sort != null && !sort.isEmpty() && sort.matches("\\w+")) {
            // Turns a front-end property name into its column name, e.g. "sortNum" into
            // "sort_num", because the column is placed into ORDER BY by name.
            sort = StringUtil.camel2Underline(sort);
            // The middle argument is isAsc, and the comparison is exact and case-sensitive: "desc"
            // sorts descending, while any other value such as "asc" or "DESC" sorts ascending.
            query.orderBy(true, !order.equals("desc"), sort);
        } else {
            // Used when no sort field is sent or it fails the pattern, so the default listing
            // follows the configured sort numbers.
            query.orderByAsc("sort_num");
        }

        DataTableVO<View> dto = new DataTableVO<>();
        // A zero page or zero rows means the client asked for everything; the total is then simply
        // the list length, e.g. 7 views give total 7 and 7 rows.
        if (pageInput.getPage() == 0 || pageInput.getRows() == 0) { //不传参、查询所有
            List<View> viewList = viewService.list(query);
            dto.setTotal(viewList.size());
            dto.setRows(viewList);
        } else { //分页
            // MyBatis-Plus pages are 1-based: page 2 with rows 10 returns records 11 to 20, while
            // getTotal reports the count of all matching rows, not just this page.
            Page<View> page = new Page<>(pageInput.getPage(), pageInput.getRows());
            IPage<View> viewIPage = viewService.page(page, query);
            dto.setTotal(viewIPage.getTotal());
            dto.setRows(viewIPage.getRecords());
        }
        return dto;
    }

    //根据模块ID获取视图列表
    @RequestMapping(value = "/getViewListByModuleId")
    @ResponseBody
    @RequiresUser
    public List<View> getViewListByModuleId(Long moduleId) {
        // A null moduleId yields this empty list rather than null, so the caller can always
        // iterate the result.
        List<View> viewList = new ArrayList<View>();
        if (moduleId != null) {
            QueryWrapper<View> query = new QueryWrapper<>();
            query.eq("module_id", moduleId);
            viewList = viewService.list(query);
            return viewList;
        }
        return viewList;
    }

    //根据视图ID获取操作列表
    @RequestMapping(value = "/getViewOperationByViewId")
    @ResponseBody
    @RequiresUser
    public List<ViewOperationVO> getViewOperationByViewId(Long viewId) {

        // The joined operation rows are produced by the service; the view id is passed through
        // unchecked, so its handling of null is left to the service.
        List<ViewOperationVO> viewOperationList = viewOperationService.selectWithOperation(viewId);
        return viewOperationList;
    }

    //根据视图ID获取页签列表
    @RequestMapping(value = "/getSubtabByViewId")
    @ResponseBody
    @RequiresUser
    public Object getViewSubtabByViewId(Long viewId) {

        // Like the operation lookup, this returns the subtab rows joined with their subtab details
        // for the given view id.
        List<ViewSubtabVO> viewSubtabList = viewSubtabService.selectWithSubtab(viewId);
        return viewSubtabList;
    }

    //根据视图ID获取视图
    @RequestMapping(value = "/getViewById")
    @ResponseBody
    @RequiresUser
    public Object getViewById(Long viewId) {

        // Returns the bare View entity, not an AjaxResponse wrapper, so the client receives the
        // object itself.
        View view = viewService.getViewById(viewId);
        return view;
    }

    //编辑视图
    @RequestMapping(value = "/editView")
    @RequiresUser
    public ModelAndView editView(Long viewId, Long moduleId) throws Exception {

        // A positive viewId opens the stored view for editing; a null or non-positive id prepares
        // an unsaved view pre-filled for the given module.
        ModelAndView mav = new ModelAndView("config/view/editView");
        View view = new View();
        if (viewId != null && viewId > 0) {
            view = viewService.getViewById(viewId);
        } else {
            QueryWrapper<View> query = new QueryWrapper<>();
            // Sorting by sort_num descending puts the highest number first, so element 0 gives the
            // current maximum.
            query.eq("module_id", moduleId).orderByDesc("sort_num");
            List<View> viewList = viewService.list(query);
            Integer sortNum = 1;
            if (viewList.size() > 0) {
                // Existing sort numbers 1, 2 and 5 give a new view sort number 6; an empty module
                // starts at 1.
                sortNum = viewList.get(0).getSortNum() + 1;
            }

            // If the module is not found, the view still gets the list defaults below but no
            // module id, table or form settings.
            Module module = moduleService.getByIdModule(moduleId);
            if (module != null) {
                view.setModuleId(moduleId);
                view.setMainTableName(module.getMainTableName());
                view.setMainTableId(module.getMainTableId());
                view.setIdField(module.getMainTableKeyName());

                QueryWrapper<Form> formQuery = new QueryWrapper<>();
                formQuery.eq("module_id", moduleId);
                formQuery.orderByAsc("sort_num");
                // The false argument lets getOne return the first row instead of throwing when the
                // module has several forms, so the form with the lowest sort_num becomes the
                // default form to open.
                Form form = formService.getOne(formQuery, false);
                if (form != null) {
                    view.setOpenFormId(form.getFormId());
                    view.setOpenFormName(form.getFormName());
                }
            }

            // Default list settings for a new view; pageList and pageSize are stored as strings,
            // and pageSize "10" is one of the offered sizes.
            view.setListStyleType(0);
            view.setEnablePagination(true);
            view.setEnableDefineConfig(false);
            view.setPaginationType("bottom");
            view.setPageList("10,20,50,100");
            view.setPageSize("10");
            view.setSortNum(sortNum);
            view.setFrontViewType(0);
        }
        mav.addObject("view", view);
        return mav;
    }

    //编辑复制视图
    @RequestMapping(value = "/editCopyView")
    @RequiresUser
    public Object editCopyView(Long viewId) {

        // Prepares the copy page; the actual copy happens in saveCopyView, which receives the
        // source viewId back together with the new name, identifier and permission settings.
        ModelAndView mav = new ModelAndView("config/view/editCopyView");
        View view = new View();
        if (viewId != null && viewId > 0) {
            view = viewService.getById(viewId); //下面要修改它，不取缓存中共用的对象
        }
        // The identifier and permission name are emptied so the user must enter new ones before
        // the copy is saved.
        view.setViewName(view.getViewName() + "(复制新增)");
        view.setViewIdentify("");
        view.setPermissionName("");
        mav.addObject("view", view);
        return mav;
    }

    //编辑（设计）视图
    @RequestMapping(value = "/designView")
    @RequiresUser
    public ModelAndView designView(Long viewId, Long moduleId) throws Exception {

        ModelAndView mav = new ModelAndView("config/view/designView");
        View view = new View();
        // The session user is read here just as in the save handlers, although the page is built
        // only from the view and module data.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        if (viewId != null && viewId > 0) { //编辑视图
            // For an existing view, the matching permission is looked up by the view's permission
            // name within its module.
            view = viewService.getViewById(viewId);
            //根据权限名称、模块ID获取权限id和父级id
            Permission permission = permissionService.getPermissionByName(view.getPermissionName(), view.getModuleId());
            // When a permission exists, its id and parent id go into the model; saveDesignView
            // only creates a new permission when no permissionId comes back.
            if (permission != null) {
                mav.addObject("permissionId", permission.getPermissionId());
                mav.addObject("parentId", permission.getParentId());
            }
        } else { //新增视图
            QueryWrapper<View> query = new QueryWrapper();
            query.eq("module_id", moduleId).orderByDesc("sort_num");
            List<View> viewList = viewService.list(query);
            Integer sortNum = 1;
            // Same maximum-plus-one numbering as editView.
            if (viewList.size() > 0) { //模块下已有视图时，排序号取最大值加1
                sortNum = viewList.get(0).getSortNum() + 1;
            }
            // Keeping the id null makes saveDesignView treat the submitted view as a new one.
            view.setViewId(null);
            //模块存在时，初始化其他属性
            Module module = moduleService.getByIdModule(moduleId);
            if (module != null) {
                view.setMainTableId(module.getMainTableId());
                view.setMainTableName(module.getMainTableName());
                view.setIdField(module.getMainTableKeyName());
                // A new design view selects every column from the module's main table by default.
                view.setSqlSelect("*");
                view.setSqlFrom(module.getMainTableName());
            }
            // The new design view defaults differ slightly from those used when saveView inserts a
            // view, e.g. openUrlType is 2 here and 1 there.
            view.setRowClickEventType(1);
            view.setOpenUrlType(2);
            view.setOpenUrlWidth(800);
            view.setOpenUrlHeight(600);
            view.setSortNum(sortNum);
            view.setModuleId(moduleId);
            view.setEnableCustomStyle(false);
            view.setEnableCustomType(false);
            view.setEnableCustomProperty(false);
            view.setEnablePagination(true);
            view.setEnableDefineConfig(false);
            view.setPaginationType("bottom");
            view.setPageList("10,20,50,100");
            view.setPageSize("10");
            view.setEnablePermission(false);
        }
        mav.addObject("view", view);
        return mav;
    }

    //保存视图
    @RequestMapping(value = "/saveView", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存视图信息")
    public Object saveView(@RequestBody View input, Long parentId) {

        // The session user is read before branching because both the insert and the update path
        // stamp its id and true name on the view.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // A null viewId means insert; the table, SQL and display fields below overwrite whatever
        // the client sent for these properties.
        if (input.getViewId() == null) { //新增视图时设置默认值
            input.setCreateTime(new Date());
            input.setLastModifyTime(new Date());
            input.setLastModifyUserId(user.getUserId());
            input.setLastModifyUserName(user.getTrueName());

            Module module = moduleService.getByIdModule(input.getModuleId());
            if (module != null) {
                input.setModuleId(module.getModuleId());
                input.setMainTableId(module.getMainTableId());
                input.setMainTableName(module.getMainTableName());
                input.setIdField(module.getMainTableKeyName());
                input.setSqlSelect("*");
                input.setSqlFrom(module.getMainTableName());
                // For modules with soft delete turned on, the new view's WHERE clause filters to
                // rows whose delete_state is 0; the null check keeps a missing flag from throwing
                // on unboxing.
                if(module.getEnableSoftDelete()!=null && module.getEnableSoftDelete()){
                    input.setSqlWhere("delete_state=0");
                }
            }
            // The sort number is computed on the server, so a sortNum sent by the client for a new
            // view is replaced.
            QueryWrapper<View> query = new QueryWrapper<>();
            query.eq("module_id", input.getModuleId()).orderByDesc("sort_num");
            List<View> viewList = viewService.list(query);
            Integer sortNum = 1;
            if (viewList.size() > 0) {
                sortNum = viewList.get(0).getSortNum() + 1;
            }
            input.setSortNum(sortNum);
            // These defaults overwrite the client values; because enablePermission is set to false
            // here, saveView only creates a permission when it updates an existing view.
            input.setRowClickEventType(1);
            input.setOpenUrlType(1);
            input.setOpenUrlWidth(800);
            input.setOpenUrlHeight(600);
            input.setEnableCustomStyle(false);
            input.setEnableCustomType(false);
            input.setEnableCustomProperty(false);
            input.setEnablePermission(false);
        } else {
            // The update path keeps all client-sent fields and the stored create time, changing
            // only the modification stamp.
            input.setLastModifyTime(new Date());
            input.setLastModifyUserId(user.getUserId());
            input.setLastModifyUserName(user.getTrueName());
        }

        try {
            // A false result is reported as a save failure; an exception is logged and its message
            // returned instead.
            boolean ret = viewService.saveOrUpdateView(input);
            if (ret) {
                //保存权限
                Permission permission = new Permission();
                // A permission is added only when the view has permissions enabled, a parent id of
                // 0 or more was given (-1 or null skips it), and a non-empty permission name is
                // set. The view name becomes its display name.
                if (Boolean.TRUE.equals(input.getEnablePermission()) && parentId != null && parentId > -1 && input.getPermissionName() != null && !"".equals(input.getPermissionName())) {
                    permission.setParentId(parentId);
                    permission.setPermissionName(input.getPermissionName());
                    permission.setDisplayName(input.getViewName());
                    permission.setSortNum(input.getSortNum());
                    permission.setPermissionType("VIEW");
                    permission.setCreateTime(new Date());
                    permission.setCreateUserId(user.getUserId());
                    permission.setCreateUserName(user.getTrueName());
                    permission.setModuleId(input.getModuleId());
                    permissionService.savePermission(permission);
                }

                // The response returns the saved input, including the server-set defaults and
                // stamps.
                return new AjaxResponse(input);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //保存复制视图
    @RequestMapping(value = "/saveCopyView", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存复制视图信息")
    public Object saveCopyView(@RequestBody View input) {
        // Here the incoming viewId identifies the source view to copy; the new name, identifier
        // and permission settings come from the same body.
        Long oldViewId = input.getViewId();

        View view = viewService.getById(oldViewId); //下面要修改它，不取缓存中共用的对象

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // A missing source view falls through to the error response at the end of the method.
        if (view != null) {
            QueryWrapper<View> query = new QueryWrapper<>();
            query.eq("module_id", view.getModuleId())
                    .orderByDesc("sort_num");
            List<View> viewList = viewService.list(query);
            // The module query includes the source view itself, so the list has at least one row
            // and the copy gets the module's highest sort number plus one.
            Integer sortNum = viewList.get(0).getSortNum() + 1;
            // Clearing the id makes the save insert a new row; every field not overwritten below,
            // such as table, SQL and paging settings, is carried over from the source.
            view.setViewId(null);
            view.setViewName(input.getViewName());//复制后的视图名称显示为输入的视图名称
            view.setViewIdentify(input.getViewIdentify());//复制后的视图标识显示为输入的视图标识
            view.setEnablePermission(input.getEnablePermission()); //复制后的启用权限显示为输入的启用权限
            view.setPermissionName(input.getPermissionName());
            view.setSortNum(sortNum);
            view.setCreateTime(new Date());
            view.setLastModifyUserId(user.getUserId());
            view.setLastModifyUserName(user.getTrueName());

            try {
                // No permission row is created for the copy; only the view and its child rows are
                // written.
                boolean ret = viewService.saveOrUpdateView(view);
                if (ret) {
                    //复制视图操作表
                    QueryWrapper<ViewOperation> qViewOperation = new QueryWrapper();
                    qViewOperation.eq("view_id", oldViewId).orderByDesc("sort_num");
                    List<ViewOperation> vol = viewOperationService.list(qViewOperation);
                    // Every copied operation row is saved as a new row because its id was cleared,
                    // and it keeps the source row's sort number.
                    for (ViewOperation vo :
                            vol) {
                        vo.setId(null);
                        vo.setViewId(view.getViewId());
                        vo.setCreateTime(new Date());
                        vo.setLastModifyUserId(user.getUserId());
                        vo.setLastModifyUserName(user.getTrueName());
                        viewOperationService.saveOrUpdate(vo);
                    }
                    //复制视图字段表
                    List<ViewColumn> vcl = viewColumnService.getViewColumnListByViewId(oldViewId);
                    // Column rows are copied the same way, through the column service's own save
                    // method, with columnId cleared.
                    for (ViewColumn vc :
                            vcl) {
                        vc.setColumnId(null);
                        vc.setViewId(view.getViewId());
                        vc.setCreateTime(new Date());
                        vc.setLastModifyUserId(user.getUserId());
                        vc.setLastModifyUserName(user.getTrueName());
                        viewColumnService.saveOrUpdateViewColumn(vc);
                    }
                    //复制视图查询条件字段表
                    List<ViewConditionColumn> vclCondition = viewConditionColumnService.getViewConditionColumnListByViewId(oldViewId);
                    // Condition columns also clear columnId, so each one is inserted as a new row
                    // on the copy.
                    for (ViewConditionColumn vcc :
                            vclCondition) {
                        vcc.setColumnId(null);
                        vcc.setViewId(view.getViewId());
                        vcc.setCreateTime(new Date());
                        vcc.setLastModifyUserId(user.getUserId());
                        vcc.setLastModifyUserName(user.getTrueName());
                        viewConditionColumnService.saveOrUpdateViewConditionColumn(vcc);
                    }

                    //复制视图页签表
                    QueryWrapper<ViewSubtab> qViewSubtab = new QueryWrapper();
                    // Subtab rows are read by the old view id like the operation rows.
                    qViewSubtab.eq("view_id", oldViewId).orderByDesc("sort_num");
                    List<ViewSubtab> vsl = viewSubtabService.list(qViewSubtab);
                    // Each subtab row is saved as a new row on the new view, keeping its subtab id
                    // and sort number.
                    for (ViewSubtab vs :
                            vsl) {
                        vs.setId(null);
                        vs.setViewId(view.getViewId());
                        vs.setCreateTime(new Date());
                        vs.setLastModifyUserId(user.getUserId());
                        vs.setLastModifyUserName(user.getTrueName());
                        viewSubtabService.saveOrUpdate(vs);
                    }

                    // The response carries the new view, whose id the client can use to open the
                    // copy.
                    return new AjaxResponse(view);
                } else {
                    return new AjaxResponse(new ErrorInfo("复制失败！"), false);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
            }
        }
        return new AjaxResponse(new ErrorInfo("复制失败:不存在当前视图！"), false);
    }

    //保存（设计）视图
    @RequestMapping(value = "/saveDesignView", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存视图设计信息")
    public Object saveDesignView(@RequestBody View input, Long permissionId, Long parentId) {

        // Both branches stamp the modifying user; only a new view also gets a create time.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        if (input.getViewId() == null) { //新增视图时设置创建时间
            input.setCreateTime(new Date());
            input.setLastModifyTime(new Date());
            input.setLastModifyUserId(user.getUserId());
            input.setLastModifyUserName(user.getTrueName());

        } else {
            input.setLastModifyTime(new Date());
            input.setLastModifyUserId(user.getUserId());
            input.setLastModifyUserName(user.getTrueName());
        }

        try {
            // The view is saved first; the permission below is only added after a successful save.
            boolean ret = viewService.saveOrUpdateView(input);

            //新增权限
            if (ret && permissionId == null && input.getPermissionName() != null && !"".equals(input.getPermissionName())) {
                // The new permission takes the highest sort number under the given parent plus
                // one, e.g. siblings up to 4 give 5.
                int sortNum = permissionService.selectMaxSortNum(parentId);
                Permission permission = new Permission();
                permission.setParentId(parentId);
                permission.setPermissionName(input.getPermissionName());
                permission.setDisplayName(input.getViewName());
                permission.setSortNum(sortNum + 1);
                permission.setPermissionType("VIEW");
                permission.setModuleId(input.getModuleId());
                permission.setCreateTime(new Date());
                permission.setCreateUserId(user.getUserId());
                permission.setCreateUserName(user.getTrueName());
                permissionService.savePermission(permission);
            }

            // The result of the view save alone decides the response; the permission step does not
            // change it.
            if (ret)
                return new AjaxResponse(input);
            else
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //保存排序号
    @RequestMapping(value = "/saveSortNum", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存视图排序")
    public Object saveSortNum(@RequestBody ArrayList<String> id_SortNum_List) {

        // Each entry has the form "viewId_sortNum", e.g. "12_3" sets view 12 to sort number 3.
        try {
            for (String id_SortNum : id_SortNum_List) {
                // An entry without an underscore or with non-numeric parts throws; the catch stops
                // the loop and returns the exception message.
                Long viewId = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                View view = viewService.getViewById(viewId);
                view.setSortNum(sortNum);
                viewService.saveOrUpdateView(view);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    //保存视图操作
    @RequestMapping(value = "/saveViewOperation", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存视图操作")
    public Object saveViewOperation(Long viewId, @RequestBody ArrayList<Long> operationIdList) {
        // viewId comes from the request parameters and the operation ids from the JSON body; each
        // id is handled separately.
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (Long operationId : operationIdList) {

                QueryWrapper<ViewOperation> query = new QueryWrapper<>();
                query.eq("view_id", viewId).eq("operation_id", operationId);
                // An operation already linked to this view is skipped silently. A duplicate id
                // within the same body is also skipped, because the first copy is saved before the
                // second is checked.
                if (viewOperationService.list(query).size() == 0) { //如果操作类型已保存，则不能重复保存
                    QueryWrapper<ViewOperation> q = new QueryWrapper<>();
                    // The maximum is read again for each added operation, so existing maximum 4
                    // with two new ids gives them 5 and 6.
                    q.eq("view_id", viewId).orderByDesc("sort_num");
                    List<ViewOperation> vol = viewOperationService.list(q);
                    Integer sortNum = 1;
                    // If the top row's sort number is null, unboxing throws; this inner catch
                    // keeps the new row at sort number 1 instead of failing the request.
                    try {
                        if (vol.size() > 0) {
                            sortNum = vol.get(0).getSortNum() + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // No id is set, so saveOrUpdate inserts a new link row.
                    ViewOperation vo = new ViewOperation();
                    vo.setViewId(viewId);
                    vo.setOperationId(operationId);
                    vo.setLastModifyTime(new Date());
                    vo.setCreateTime(new Date());
                    vo.setLastModifyUserName(user.getTrueName());
                    vo.setLastModifyUserId(user.getUserId());
                    vo.setSortNum(sortNum);
                    viewOperationService.saveOrUpdate(vo);
                }
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //保存视图页签
    @RequestMapping(value = "/saveViewSubtab", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存视图页签")
    public Object saveViewSubtab(Long viewId, @RequestBody ArrayList<Long> subtabIdList) {
        // Same flow as saveViewOperation, keyed on subtab_id instead of operation_id.
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (Long subtabId : subtabIdList) {
                //如果页签信息已保存，则不能重复保存
                QueryWrapper<ViewSubtab> query = new QueryWrapper<>();
                query.eq("view_id", viewId).eq("subtab_id", subtabId);
                // Existing links for this view and subtab are skipped, so sending an id again does
                // not create a second row.
                if (viewSubtabService.list(query).size() == 0) {
                    QueryWrapper<ViewSubtab> q = new QueryWrapper<>();
                    q.eq("view_id", viewId).orderByDesc("sort_num");
                    List<ViewSubtab> viewSubtabList = viewSubtabService.list(q);
                    Integer sortNum = 1;
                    if (viewSubtabList.size() > 0) {
                        // There is no inner catch here, so a null sort number on the top row
                        // throws to the outer handler and ends the request with an error.
                        sortNum = viewSubtabList.get(0).getSortNum() + 1;
                    }

                    // New link rows get the next sort number, mirroring the operation links.
                    ViewSubtab vs = new ViewSubtab();
                    vs.setViewId(viewId);
                    vs.setSubtabId(subtabId);
                    vs.setLastModifyTime(new Date());
                    vs.setCreateTime(new Date());
                    vs.setLastModifyUserName(user.getTrueName());
                    vs.setLastModifyUserId(user.getUserId());
                    vs.setSortNum(sortNum);
                    viewSubtabService.saveOrUpdate(vs);
                }
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //保存视图操作排序号
    @RequestMapping(value = "/saveOperationSortNum", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存视图操作排序")
    public Object saveOperationSortNum(@RequestBody ArrayList<String> id_SortNum_List) {

        // The ids here are ViewOperation row ids, not operation ids, in the same "id_sortNum"
        // format as saveSortNum.
        try {
            for (String id_SortNum : id_SortNum_List) {
                Long id = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                ViewOperation viewOperation = viewOperationService.getById(id);
                viewOperation.setSortNum(sortNum);
                // Each row is loaded, given its new number and written back one at a time.
                viewOperationService.saveOrUpdate(viewOperation);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //保存页签排序号
    @RequestMapping(value = "/saveSubtabSortNum", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.修改, action = "保存页签排序")
    public Object saveSubtabSortNum(@RequestBody ArrayList<String> id_SortNum_List) {

        // The ids are ViewSubtab row ids, again in "id_sortNum" form.
        try {
            for (String id_SortNum : id_SortNum_List) {
                Long id = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                ViewSubtab viewSubtab = viewSubtabService.getById(id);
                viewSubtab.setSortNum(sortNum);
                // Each ViewSubtab row is updated individually with its new number.
                viewSubtabService.saveOrUpdate(viewSubtab);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    //删除视图
    @RequestMapping(value = "/deleteView", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.删除, action = "删除视图")
    public Object deleteView(@RequestBody ArrayList<Long> idList) {
        // Removal goes through the view service's own method; a false result is reported as a
        // failure.
        try {
            boolean ret = viewService.removeViewByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //删除视图操作
    @RequestMapping(value = "/deleteViewOperation", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.删除, action = "删除视图操作")
    public Object deleteViewOperation(@RequestBody ArrayList<Long> idList) {
        try {
            // Deletes ViewOperation link rows by their own ids; the linked operations themselves
            // are not part of this call.
            boolean ret = viewOperationService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //删除视图页签
    @RequestMapping(value = "/deleteViewSubtab", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "视图管理", operateType = OperateType.删除, action = "删除视图页签操作")
    public Object deleteViewSubtab(@RequestBody ArrayList<Long> idList) {
        try {
            // Deletes ViewSubtab link rows by their own ids, leaving the subtabs themselves
            // untouched.
            boolean ret = viewSubtabService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    //检查视图标识
    @RequestMapping(value = "viewIdentifyCount")
    @ResponseBody
    @RequiresUser
    public Object viewIdentifyCount(Long viewId, String viewIdentify, Long moduleId) {
        // Checks identifier uniqueness within one module; when editing, the view's own row is
        // excluded so it may keep its identifier.
        QueryWrapper<View> queryWrapper = new QueryWrapper();
        if (viewId == null) {
            queryWrapper.eq("view_identify", viewIdentify).eq("module_id", moduleId);
        } else {
            queryWrapper.ne("view_id", viewId).eq("view_identify", viewIdentify).eq("module_id", moduleId);
        }
        // Example: view 5 holds identify "list" in module 2. With viewId 5 the count is 0, so the
        // result is true; with viewId null the count is 1, so the result is false.
        int count = viewService.count(queryWrapper);
        boolean falg = true;
        if (count > 0) {
            falg = false;
        }
        // Returns a bare boolean, true meaning the identifier is free, not an AjaxResponse.
        return falg;
    }

    //生成权限
    @RequestMapping(value = "generatePermission")
    @ResponseBody
    @RequiresUser
    public Object generatePermission(Long moduleId) {
        //根据模块ID，获取模块
        Module module = moduleService.getByIdModule(moduleId);
        //获取模块的权限名称
        String permissionName = module.getPermissionName();
        //获取模块下的视图权限
        Permission permission = permissionService.getPermissionByName(permissionName + ".View",moduleId);
        // Both branches fill the same two keys, permissionName and parentId, with parentId holding
        // the id of the module's ".View" permission.
        Map<String, Object> map = new HashMap<>();
        // An existing "<module permission>.View" node is reused, e.g. module permission "Order"
        // looks up "Order.View".
        if (permission != null) { //视图权限已存在，直接返回
            map.put("permissionName", module.getPermissionName() + ".View");
            map.put("parentId", permission.getPermissionId());

        } else {
            //视图权限不存在，则在模块权限下新增视图权限
            Permission modulePermission = permissionService.getPermissionByName(permissionName,moduleId);
            // If the module permission is not found under this module id, the same name is tried
            // with module id 0 before giving up with an error.
            if (modulePermission == null) {
                modulePermission = permissionService.getPermissionByName(permissionName,0L);
                if (modulePermission == null)
                    return new AjaxResponse(new ErrorInfo("模块权限没有生成，请检查相应的设置！"), false);
            }

            // The user is only needed when a new permission row has to be created.
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            Permission per = new Permission();
            per.setPermissionName(permissionName + ".View");
            per.setParentId(modulePermission.getPermissionId());
            per.setDisplayName("视图");
            per.setPermissionType("VIEW");
            per.setCreateUserId(user.getUserId());
            per.setCreateTime(new Date());
            per.setCreateUserName(user.getTrueName());
            // The new ".View" node gets the fixed sort number 2 under the module permission.
            per.setSortNum(2);
            per.setModuleId(moduleId);
            // The saved Permission returned by the service supplies the id sent back as parentId.
            Permission pera = permissionService.savePermission(per);
            map.put("permissionName", pera.getPermissionName());
            map.put("parentId", pera.getPermissionId());
        }
        // Unlike viewIdentifyCount, the result is wrapped in an AjaxResponse.
        return new AjaxResponse(map);
    }
}
