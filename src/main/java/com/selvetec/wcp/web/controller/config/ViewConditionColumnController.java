/*
 * Spring MVC controller for the search-condition columns of a view. It serves an edit form with
 * defaults, and a prefilled form for copying columns in from another set. It lists columns as a
 * page or in full and saves a column under a per-view column_name uniqueness rule. It also copies
 * chosen columns into a view as new rows and deletes columns. The user stored under "user" in the
 * Shiro session fills the create and last-modify fields. Access is guarded by @RequiresUser on
 * each handler rather than on the class.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
@RequestMapping("/config/viewConditionColumn")
public class ViewConditionColumnController {

    @Autowired
    private ViewConditionColumnService viewConditionColumnService;

    private static final Logger logger = LoggerFactory.getLogger(ViewConditionColumnController.class);


    /**
     * A positive id loads the stored row; otherwise a new row for viewId gets defaults: type,
     * display and search modes 0, date format yyyy-MM-dd, grid position row 1 column 1, width 120.
     */
    @RequestMapping("/editViewConditionColumn")
    @RequiresUser
    public ModelAndView editViewConditionColumn(Long viewConditionColumnId, Long viewId, String tableName) throws Exception{
        ModelAndView mav = new ModelAndView("config/view/editViewConditionColumn");
        ViewConditionColumn viewConditionColumn = new ViewConditionColumn();
        if (viewConditionColumnId != null && viewConditionColumnId > 0){
            viewConditionColumn = viewConditionColumnService.getById(viewConditionColumnId);
        }else {
            viewConditionColumn.setViewId(viewId);
            viewConditionColumn.setColumnType(0);
            viewConditionColumn.setDisplayMode(0);
            viewConditionColumn.setSearchMode(0);
            viewConditionColumn.setDateFormat("yyyy-MM-dd");
            viewConditionColumn.setRowNum(1);
            viewConditionColumn.setColumnNum(1);
            viewConditionColumn.setDisplayWidth(120);
        }
        // Applied after either branch, so a loaded row also carries the table name the page passed
        // in.
        viewConditionColumn.setTableName(tableName);
        mav.addObject("viewConditionColumn", viewConditionColumn);
        return mav;
    }

    /**
     * Always builds a fresh object for the copy dialog, holding only the target view, the grid
     * position row 1 column 1 and the table name.
     */
    @RequestMapping("/publicViewConditionColumn")
    @RequiresUser
    public ModelAndView publicViewConditionColumn(Long viewConditionColumnId, Long viewId, String tableName) throws Exception{
        ModelAndView mav = new ModelAndView("config/view/publicViewConditionColumn");
        ViewConditionColumn viewConditionColumn = new ViewConditionColumn();
        viewConditionColumn.setViewId(viewId);
        viewConditionColumn.setRowNum(1);
        viewConditionColumn.setColumnNum(1);
        viewConditionColumn.setTableName(tableName);
        mav.addObject("viewConditionColumn", viewConditionColumn);
        return mav;
    }
    @RequestMapping("/getViewConditionColumnList")
    @ResponseBody
    @RequiresUser
    public Object getViewConditionColumnList(Long viewId, PagedSortedAndFilteredInputDto pageInput){
        QueryWrapper<ViewConditionColumn> query = new QueryWrapper<ViewConditionColumn>();
        // A null viewId becomes 0, so the view_id filter always compares against a concrete
        // number.
        if (viewId == null || "".equals(viewId)){
            viewId = 0l;
        }
        query.eq("view_id",viewId);
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        // only plain column names may go into the ORDER BY clause
        if (sort != null && !"".equals(sort) && sort.matches("\\w+")){
            sort = StringUtil.camel2Underline(sort);
            // Ascending unless order is exactly "desc"; the sort value is checked and converted as
            // in the comment above.
            query.orderBy(true, !order.equals("desc"), sort);
        }else{
            // Without a usable sort field, rows come back in column_id order.
            query.orderByAsc("column_id");
        }
        DataTableVO<ViewConditionColumn> dto = new DataTableVO<>();
        // Paging is used only when both page and rows are non-zero; otherwise the whole result is
        // returned with total set to its size.
        if (pageInput.getPage() != 0 && pageInput.getRows() != 0){
            Page<ViewConditionColumn> page = new Page<>(pageInput.getPage(), pageInput.getRows());
            IPage<ViewConditionColumn> viewConditionColumnIPage = viewConditionColumnService.page(page, query);
            dto.setTotal(viewConditionColumnIPage.getTotal());
            dto.setRows(viewConditionColumnIPage.getRecords());
        }else{
            List<ViewConditionColumn> viewConditionColumnList = viewConditionColumnService.list(query);
            dto.setTotal(viewConditionColumnList.size());
            dto.setRows(viewConditionColumnList);
        }
        return dto;
    }

    /**
     * A null columnId means create: it is rejected when the view already has a row with this
     * column_name, and otherwise it is stamped with the create time and user. An update stamps the
     * modify time and user, and it is rejected only when the single existing match is a different
     * row.
     */
    @RequestMapping(value = "/saveViewConditionColumn", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName="条件查询列管理",operateType=OperateType.修改, action="保存条件查询列信息")
    public Object saveViewConditionColumn(@RequestBody ViewConditionColumn input){
        boolean ret = true;
        try{
            // The session user is read before branching because both the create and the update
            // paths record it.
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            QueryWrapper<ViewConditionColumn> query = new QueryWrapper<ViewConditionColumn>();
            query.eq("column_name", input.getColumnName()).eq("view_id", input.getViewId());
            List<ViewConditionColumn> viewConditionColumnList = viewConditionColumnService.list(query);
            if (input.getColumnId() == null){
                if (!viewConditionColumnList.isEmpty()){
                    return new AjaxResponse(new ErrorInfo("已存在所选列,不能保存！"), false);
                }
                input.setCreateTime(new Date());
                input.setLastModifyUserId(user.getUserId());
                input.setLastModifyUserName(user.getTrueName());
                ret = viewConditionColumnService.saveOrUpdateViewConditionColumn(input);
            }else {
                input.setLastModifyTime(new Date());
                input.setLastModifyUserId(user.getUserId());
                input.setLastModifyUserName(user.getTrueName());
                // Updating row 5 to a column_name already held by row 8 fails; a match on row 5
                // itself passes.
                if (viewConditionColumnList.size() == 1 && !viewConditionColumnList.get(0).getColumnId().equals(input.getColumnId())){
                    return new AjaxResponse(new ErrorInfo("已存在所选列,不能保存！"), false);
                }
                ret = viewConditionColumnService.saveOrUpdateViewConditionColumn(input);
            }
            if (ret){
                return new AjaxResponse(input);
            }else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    /**
     * Each id is loaded and its columnId cleared, so save() inserts a new row instead of
     * overwriting the source. The copy is moved to viewId and tableName and stamped with the
     * session user. Ids [4,9] with viewId 20 yield two new rows in view 20, and rows 4 and 9 stay
     * as they were. There is no try block, so an exception leaves the method; if none occurs,
     * success is returned.
     */
    @RequestMapping(value = "/addPublicViewConditionColumn", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object addPublicViewConditionColumn(Long viewId, String tableName, @RequestBody ArrayList<Long> idList){
        AjaxResponse ajaxResponse = new AjaxResponse(true);
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        idList.stream().forEach(id->{
            ViewConditionColumn conditionColumn = viewConditionColumnService.getById(id);
            conditionColumn.setColumnId(null);
            conditionColumn.setViewId(viewId);
            conditionColumn.setTableName(tableName);
            conditionColumn.setLastModifyTime(new Date());
            conditionColumn.setLastModifyUserId(user.getUserId());
            conditionColumn.setLastModifyUserName(user.getTrueName());
            viewConditionColumnService.save(conditionColumn);
        });
        return ajaxResponse;
    }


    @RequestMapping(value = "/deleteViewConditionColumn", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName="条件查询列管理",operateType=OperateType.删除, action="删除条件查询列")
    public Object deleteViewConditionColumn(@RequestBody ArrayList<Long> idList){
        try{
            // A false result from the service is reported as a delete failure; thrown exceptions
            // are logged and their message is returned.
            boolean ret = viewConditionColumnService.removeViewConditionColumnByIds(idList);
            if (ret){
                return new AjaxResponse(true);
            }else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }
}
