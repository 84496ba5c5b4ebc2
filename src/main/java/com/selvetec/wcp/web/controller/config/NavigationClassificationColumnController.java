/*
 * Manages the columns attached to a navigation classification: the edit page, a paged list, and
 * several write endpoints that delegate to NavigationClassificationColumnService, most of them
 * also passing classificationId as a string. The sort_num field orders the columns: the full save
 * renumbers from 1, the intelligence save appends after the current maximum, and saveSortNum
 * stores the order the client sends. The list endpoint reads the columns back in that sort_num
 * order. Write endpoints carry @ConfigLog, and only the full save runs in a transaction. Errors
 * are logged and returned as a failed AjaxResponse rather than thrown.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.NavigationClassificationColumn;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.SelectConditionColumnVO;
import com.selvetec.wcp.service.config.NavigationClassificationColumnService;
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
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 分类设置：分类字段管理
 */
@Controller
@RequestMapping(value = "/config/classificationColumn")
public class NavigationClassificationColumnController {
    @Autowired
    private NavigationClassificationColumnService classificationColumnConService;
    private static final Logger logger = LoggerFactory.getLogger(NavigationClassificationColumnController.class);

    /**
     * 获取编辑分类字段页面
     */

    @RequestMapping("/editClassificationColumn")
    @RequiresUser
    public ModelAndView editClassificationColumn(Long classificationColumnId) throws Exception {
        ModelAndView mav = new ModelAndView("config/navigationClassification/editClassificationColumn");
        // The column is loaded by id and handed to the edit page as it is stored.
        NavigationClassificationColumn navigationClassificationColumn = classificationColumnConService.getById(classificationColumnId);
        mav.addObject("navigationClassificationColumn", navigationClassificationColumn);
        return mav;
    }

    /**
     * 获取字段列表
     */
    @RequestMapping("/getClassificationColumnPageList")
    @ResponseBody
    public Object getClassificationColumnPageList(PagedSortedAndFilteredInputDto pageInput,Long classificationId) throws Exception {

        Page<NavigationClassificationColumn> page = new Page<NavigationClassificationColumn>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<NavigationClassificationColumn> queryWrapper = new QueryWrapper<>();
        // Only the columns of the requested classification are listed, in ascending sort_num, so
        // the grid shows the order the save methods set; no search text or sort field from the
        // request is used, only page and rows.
        queryWrapper.eq("classification_id",classificationId);
        queryWrapper.orderByAsc("sort_num");
        IPage<NavigationClassificationColumn> classificationColumnIPage = classificationColumnConService.page(page,queryWrapper);
        DataTableVO<NavigationClassificationColumn> dataTable = new DataTableVO<>();
        dataTable.setTotal(classificationColumnIPage.getTotal());
        dataTable.setRows(classificationColumnIPage.getRecords());
        return dataTable;
    }

    /**
     * 保存分类字段
     */
    @RequestMapping(value = "/saveClassificatnColumn", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "分类字段管理",operateType = OperateType.修改,action = "保存分类字段信息")
    @Transactional(rollbackFor = Exception.class)
    public Object saveClassificatnColumn(@RequestBody List<SelectConditionColumnVO> columnList,Long classificationId,Long moduleId) {

        //获取当前登录用户
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // This lookup runs outside the try. A missing session user only fails later, at getUserId
        // inside the loop, where the error is caught and the delete rolled back.
        User user = (User) session.getAttribute("user");
        List<NavigationClassificationColumn> classificationColumnList=new ArrayList<>();
        try {
            // Saving replaces the classification's whole column set. Existing rows are deleted
            // first, then the list is inserted in the order it was sent, in one transaction that an
            // error rolls back. An empty list leaves the classification with no columns. A null
            // classificationId throws NullPointerException here, which is caught below and
            // returned as an error.
            classificationColumnConService.deleteClassificationColumn(classificationId.toString());
            // Positions start at 1 and follow the list order, so three posted columns get sort
            // numbers 1, 2 and 3.
            int index=1;
            for (SelectConditionColumnVO column: columnList) {
                NavigationClassificationColumn classificationColumn=new NavigationClassificationColumn();
                classificationColumn.setSortNum(index++);
                classificationColumn.setClassificationId(classificationId);
                classificationColumn.setDefaultValue(column.getDefaultValue());
                classificationColumn.setSelectCondition(column.getSelectCondition());
                classificationColumn.setColumnName(column.getColumnName());
                classificationColumn.setDisplayName(column.getDisplayName());
                // Every row of the batch gets the same creating user, and each row gets its own
                // creation time.
                classificationColumn.setCreateUserId(user.getUserId());
                classificationColumn.setCreateUserName(user.getTrueName());
                classificationColumn.setCreateTime(new Date());
                classificationColumnList.add(classificationColumn);
            }
            // The insert call is skipped for an empty list, so the earlier delete alone decides
            // the result.
            if( classificationColumnList.size()>0){
                classificationColumnConService.saveClassificationColumn(classificationColumnList,classificationId.toString());
            }
            return new AjaxResponse("保存成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception is caught here, so the transactional proxy never sees it and would
            // commit; marking the current transaction rollback-only is what undoes the delete when
            // an insert or a user lookup fails.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 保存分类字段
     */
    @RequestMapping(value = "/saveSingleClassificatnColumn", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "分类字段管理",operateType = OperateType.修改,action = "保存分类字段信息")
    public Object saveSingleClassificatnColumn(@RequestBody NavigationClassificationColumn navigationClassificationColumn) {
        try {
            // Only the modify time is stamped on this path; no user id or name is set, and the
            // service receives the entity as the client posted it.
            navigationClassificationColumn.setModifyTime(new Date());
            classificationColumnConService.saveClassificationColumn(navigationClassificationColumn);
            return new AjaxResponse("保存成功");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 保存智能模式配置字段
     */
    @RequestMapping(value = "/saveIntelligenceColumn", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "分类字段管理",operateType = OperateType.修改,action = "保存分类字段信息")
    public Object saveIntelligenceColumn(@RequestBody List<TableColumn> columnList, Long classificationId) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The user is read outside the try; a missing session user only fails at getUserId inside
        // the loop, where the catch returns an error. No transaction wraps this method.
        User user = (User) session.getAttribute("user");
        List<NavigationClassificationColumn> classificationColumnList = new ArrayList<>();
        try {
            // New columns are numbered after the current maximum, so with a maximum of 4, two
            // posted columns get 5 and 6 and the existing columns keep their order.
            int maxSortNum = classificationColumnConService.selectMaxSortNum(classificationId);
            for (int i = 0; i < columnList.size(); i++ ){
                maxSortNum++;
                NavigationClassificationColumn classificationColumn = new NavigationClassificationColumn();
                classificationColumn.setClassificationId(classificationId);
                classificationColumn.setColumnName(columnList.get(i).getColumnName());
                classificationColumn.setDisplayName(columnList.get(i).getDisplayName());
                classificationColumn.setSortNum(maxSortNum);
                // Every column added this way starts with ascending sort type.
                classificationColumn.setSortType("asc");
                classificationColumn.setCreateUserId(user.getUserId());
                classificationColumn.setCreateUserName(user.getTrueName());
                classificationColumn.setCreateTime(new Date());
                classificationColumnList.add(classificationColumn);
            }
            // Unlike the full save, nothing is deleted first, so these columns are added to the
            // existing ones. The call is made even for an empty list.
            boolean  ret = classificationColumnConService.saveClassificationColumn(classificationColumnList,classificationId.toString());
            if (ret) {
                // The built rows, with their assigned sort numbers, are returned so the client can
                // show them.
                return new AjaxResponse(classificationColumnList);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 修改排序类型
     */
    @RequestMapping(value = "/updateSortType", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "分类字段管理",operateType = OperateType.修改,action = "修改分类字段信息")
    public Object updateSortType(Long classificationColumnId, String sortType,Long classificationId) {
        try {
            // A null classificationId throws NullPointerException on toString, which the catch
            // returns as an error; on success the new sort type is echoed back.
            boolean ret = classificationColumnConService.updateSortType(classificationColumnId, sortType,classificationId.toString());
            if (ret) {
                return new AjaxResponse(sortType);
            } else {
                return new AjaxResponse(new ErrorInfo("修改失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
    /**
     * 修改排序序号
     */
    @RequestMapping(value = "/saveSortNum", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "分类字段管理",operateType = OperateType.修改,action = "保存分类字段信息")
    public Object saveSortNum(@RequestBody List<NavigationClassificationColumn>  columnList, Long classificationId) {
        Subject currentUser = SecurityUtils.getSubject();
        currentUser.getSession();
        try {
            // The service receives the posted list together with the classification id as a
            // string, and on success the same list is returned to the client.
            boolean ret = classificationColumnConService.saveSortNum(columnList,classificationId.toString());
            if (ret) {
                return new AjaxResponse(columnList);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
    /**
     * 删除分类字段
     */
    @RequestMapping(value = "/deleteClassificationColumn", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "分类字段管理",operateType = OperateType.删除,action = "删除分类字段信息")
    public Object deleteClassificationColumn(@RequestBody Long classificationColumnId,Long classificationId) {
        try {
            // The column id is read from the request body and the classification id from a request
            // parameter; a null Boolean from the service would throw when unboxed in the test
            // below, and the catch would return it as an error.
            Boolean ret = classificationColumnConService.deleteClassificationColumnById(classificationColumnId,classificationId.toString());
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
}
