/*
 * Spring MVC controller for the columns shown in a configured view. It serves the edit form and
 * the batch-edit page, and it lists columns as a page or in full. It also bulk-adds columns from
 * "title|name" strings, saves a single column under a per-view field-name uniqueness rule, deletes
 * columns and rewrites sort numbers. New columns get the next number after the view's highest
 * sort_num. The user stored under "user" in the Shiro session fills the create and last-modify
 * fields. Every write endpoint catches exceptions, logs them and answers with a failed
 * AjaxResponse carrying the exception message.
 */
package com.selvetec.wcp.web.controller.config;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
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
@RequestMapping("/config/viewColumn")
@RequiresUser
public class ViewColumnController {


    @Autowired
    private ViewColumnService viewColumnService;
    private static final Logger logger = LoggerFactory.getLogger(ViewColumnController.class);


    /**
     * A positive id loads the stored column; a null or non-positive id builds a new column for
     * viewId with the form defaults (width 100, left-aligned cells, centred title, nothing frozen
     * or sortable).
     */
    @RequestMapping("/editViewColumn")
    @RequiresUser
    public ModelAndView editViewColumn(Long viewColumnId, Long viewId, String tableName) throws Exception{
        ModelAndView mav = new ModelAndView("config/view/editViewColumn");
        ViewColumn viewColumn = new ViewColumn();
        if (viewColumnId != null && viewColumnId > 0){
            viewColumn = viewColumnService.getById(viewColumnId);
        }else {
            viewColumn.setViewId(viewId);
            viewColumn.setEnableCustomFormatter(false);
            viewColumn.setEnableCustomStyle(false);
            viewColumn.setDisplayWidth(100);
            viewColumn.setEnableFrozen(false);
            viewColumn.setEnableOrder(false);
            viewColumn.setContentType(0);
            viewColumn.setColumnPosition("left");
            viewColumn.setTitlePosition("center");
        }
        // Set on both paths, so the form knows the table even when the column was loaded from
        // storage.
        viewColumn.setTableName(tableName);
        mav.addObject("viewColumn", viewColumn);
        return mav;
    }


    @RequestMapping("/batchEditViewColumnIndex")
    public ModelAndView batchEditViewColumnIndex(Long viewId){
        ModelAndView modelAndView = new ModelAndView();
        // String.valueOf on a null Long yields the text "null", so the page always receives a
        // string.
        modelAndView.addObject("viewId",String.valueOf(viewId));
        modelAndView.setViewName("config/view/batchEditViewColumn");
        return modelAndView;
    }

    /**
     * The body carries two JSON strings: "idsList", an array of column ids, and "viewColumn", a
     * template column. Only non-null template values, or non-blank ones for the string fields, are
     * copied, so empty fields leave the target's value unchanged. For example, template
     * {displayWidth:150} with ids [3,5] sets width 150 on columns 3 and 5 and touches nothing
     * else.
     */
    @RequestMapping("/batchEditViewColumn")
    @ResponseBody
    @RequiresUser
    public Object batchEditViewColumn(Long viewId, @RequestBody Map<String, Object> paramMap){
        try {
            String idsListJson = (String) paramMap.get("idsList");
            String viewColumnJson = (String) paramMap.get("viewColumn");
            // Parsed as Long so that contains() compares with the Long column ids; ids that do not
            // belong to viewId are never matched, because the loop walks only that view's columns.
            List<Long> idsList = JSON.parseArray(idsListJson, Long.class);
            ViewColumn viewColumn = JSON.parseObject(viewColumnJson, ViewColumn.class);
            List<ViewColumn> viewColumnList = viewColumnService.getViewColumnListByViewId(viewId);
            for (ViewColumn column : viewColumnList) {
                Long columnId = column.getColumnId();
                if(idsList.contains(columnId)){  //需要批量修改的列，则进行修改
                    if(viewColumn.getEnableFrozen() != null) column.setEnableFrozen(viewColumn.getEnableFrozen());
                    if(viewColumn.getEnableOrder() != null) column.setEnableOrder(viewColumn.getEnableOrder());
                    if(viewColumn.getDisplayWidth() != null) column.setDisplayWidth(viewColumn.getDisplayWidth());
                    if(viewColumn.getDataType() != null) column.setDataType(viewColumn.getDataType());
                    if(StringUtils.isNotBlank(viewColumn.getOutputFormat())) column.setOutputFormat(viewColumn.getOutputFormat());
                    if(StringUtils.isNotBlank(viewColumn.getColumnPosition())) column.setColumnPosition(viewColumn.getColumnPosition());
                    if(StringUtils.isNotBlank(viewColumn.getTitlePosition())) column.setTitlePosition(viewColumn.getTitlePosition());
                    // Each matched column is written with its own service call.
                    viewColumnService.saveOrUpdateViewColumn(column);
                }
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

        return new AjaxResponse(true);
    }

    @RequestMapping("/getViewColumnList")
    @ResponseBody
    @RequiresUser
    public Object getViewColumnList(Long viewId, PagedSortedAndFilteredInputDto pageInput){
        QueryWrapper<ViewColumn> query = new QueryWrapper<ViewColumn>();
        // Only columns of the requested view are returned.
        query.eq("view_id",viewId);
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        // only plain column names may go into the ORDER BY clause
        if (sort != null && !"".equals(sort) && sort.matches("\\w+")){
            // StringUtil.camel2Underline turns the client's property name into the database column
            // form used in ORDER BY.
            sort = StringUtil.camel2Underline(sort);
            // Ascending unless order is exactly "desc".
            query.orderBy(true, !order.equals("desc"), sort);
        }else{
            // The default order follows sort_num, the value written by saveViewColumns,
            // saveViewColumn and saveSortNum.
            query.orderByAsc("sort_num");
        }
        DataTableVO<ViewColumn> dto = new DataTableVO<>();
        // Pages only when both page and rows are non-zero; page=2, rows=10 returns records 11 to
        // 20 with the total of all matches. Otherwise every match is returned and total is the
        // list size.
        if (pageInput.getPage() != 0 && pageInput.getRows() != 0){
            Page<ViewColumn> page = new Page<>(pageInput.getPage(), pageInput.getRows());
            IPage<ViewColumn> viewColumnIPage = viewColumnService.page(page, query);
            dto.setTotal(viewColumnIPage.getTotal());
            dto.setRows(viewColumnIPage.getRecords());
        }else{
            List<ViewColumn> viewColumnList = viewColumnService.list(query);
            dto.setTotal(viewColumnList.size());
            dto.setRows(viewColumnList);
        }

        return dto;

    }

    /**
     * Each body entry is "title|name". Entries whose field name already exists in the view are
     * skipped. New ones are numbered on from the current maximum: with a highest sort_num of 7 and
     * three new fields, they get 8, 9 and 10. A skipped entry uses up no number.
     */
    @RequestMapping(value = "/saveViewColumns", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName="视图列管理",operateType=OperateType.新增, action="批量新增视图列信息")
    @RequiresUser
    public Object saveViewColumns(Long viewId, @RequestBody ArrayList<String> columnList){
        try{
            QueryWrapper<ViewColumn> q = new QueryWrapper<ViewColumn>();
            // Descending order puts the row with the highest sort_num first, so index 0 gives the
            // maximum.
            q.eq("view_id", viewId).orderByDesc("sort_num");
            List<ViewColumn> vcl = viewColumnService.list(q);
            Integer sortNum = 1;
            if (vcl.size() > 0){
                sortNum = vcl.get(0).getSortNum() + 1;
            }
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (String column : columnList){
                // Text before the first "|" is the title and text after it is the field name; an
                // entry without "|" throws ArrayIndexOutOfBoundsException, which the catch turns
                // into a failed response.
                String columnTitle = column.split("\\|")[0];
                String columnName = column.split("\\|")[1];
                ViewColumn viewColumn = new ViewColumn();
                viewColumn.setViewId(viewId);
                viewColumn.setFieldName(columnName);
                viewColumn.setColumnTitle(columnTitle);
                // A placeholder: the only path that saves the object replaces it with the running
                // sortNum first.
                viewColumn.setSortNum(1);
                viewColumn.setDataType(0);
                viewColumn.setEnableCustomFormatter(false);
                viewColumn.setEnableCustomStyle(false);
                viewColumn.setDisplayWidth(100);
                viewColumn.setEnableFrozen(false);
                viewColumn.setEnableOrder(false);
                viewColumn.setContentType(0);
                viewColumn.setColumnPosition("left");
                viewColumn.setTitlePosition("center");
                viewColumn.setCreateTime(new Date());
                viewColumn.setLastModifyUserId(user.getUserId());
                viewColumn.setLastModifyUserName(user.getTrueName());
                QueryWrapper<ViewColumn> query = new QueryWrapper<ViewColumn>();
                query.eq("field_name", columnName).eq("view_id", viewId);
                List<ViewColumn> viewColumnList = viewColumnService.list(query);
                // Insert only when the view has no column with this field name; sortNum advances
                // only on insert, so the numbering has no gaps.
                if (viewColumnList.size() == 0){
                    viewColumn.setSortNum(sortNum);
                    viewColumnService.saveOrUpdateViewColumn(viewColumn);
                    sortNum ++;
                }
            }

            return new AjaxResponse(true);
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    /**
     * A null columnId means create: the call is rejected if the view already holds this field
     * name; otherwise it takes data type 0, the next sort number, the create time and the session
     * user. A non-null id means update and only stamps the modify time. On success the saved input
     * is sent back.
     */
    @RequestMapping(value = "/saveViewColumn", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName="视图列管理",operateType=OperateType.修改, action="保存视图列信息")
    @RequiresUser
    public Object saveViewColumn(Long formId, @RequestBody ViewColumn input){
        boolean ret = true;
        try{
            QueryWrapper<ViewColumn> q = new QueryWrapper<ViewColumn>();
            q.eq("view_id", input.getViewId()).orderByDesc("sort_num");
            List<ViewColumn> vcl = viewColumnService.list(q);
            Integer sortNum = 1;
            if (vcl.size() > 0){
                sortNum = vcl.get(0).getSortNum() + 1;
            }

            QueryWrapper<ViewColumn> query = new QueryWrapper<ViewColumn>();
            query.eq("field_name", input.getFieldName()).eq("view_id", input.getViewId());
            List<ViewColumn> viewColumnList = viewColumnService.list(query);
            // The field-name lookup above serves both branches: any hit blocks a create, while an
            // update is blocked only by a hit belonging to another column.
            if (input.getColumnId() == null){
                if (viewColumnList.size() != 0){
                    return new AjaxResponse(new ErrorInfo("已存在所选列！"), false);
                }
                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                User user = (User) session.getAttribute("user");
                input.setDataType(0);
                input.setSortNum(sortNum);
                input.setCreateTime(new Date());
                input.setLastModifyUserId(user.getUserId());
                input.setLastModifyUserName(user.getTrueName());
                ret = viewColumnService.saveOrUpdateViewColumn(input);
            }else {
                input.setLastModifyTime(new Date());
                // Updating column 5 to field "name" while column 8 already uses it is rejected; if
                // the single match is column 5 itself, the save goes ahead.
                if (viewColumnList.size() == 1 && !viewColumnList.get(0).getColumnId().equals(input.getColumnId())){
                    return new AjaxResponse(new ErrorInfo("已存在所选列,不能保存！"), false);
                }
                ret = viewColumnService.saveOrUpdateViewColumn(input);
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

    @RequestMapping(value = "/deleteViewColumn", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName="视图列管理",operateType=OperateType.删除, action="删除视图列")
    @RequiresUser
    public Object deleteViewColumn(@RequestBody ArrayList<Long> idList){
        try{
            // A false result from the service becomes a failed response with a delete-failed
            // message rather than an exception.
            boolean ret = viewColumnService.removeViewColumnByIds(idList);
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

    /**
     * Each entry is "columnId_sortNum"; "12_3" loads column 12 and stores sort_num 3. An entry
     * that does not parse throws, and the catch reports the failure.
     */
    @RequestMapping(value = "/saveSortNum", produces = "application/json; charset=utf-8",method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object saveSortNum(@RequestBody ArrayList<String> id_SortNum_List){
        try {
            for(String id_SortNum: id_SortNum_List){
                Long columnId = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                ViewColumn viewColumn = viewColumnService.getById(columnId);
                viewColumn.setSortNum(sortNum);
                viewColumnService.saveOrUpdateViewColumn(viewColumn);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
        return new AjaxResponse(true);
    }
}
