/*
 * Serves module data-permission conditions to the admin UI: a paged condition list, the index and
 * edit pages, and save and delete endpoints. getConditionList builds a MyBatis-Plus QueryWrapper
 * scoped to one module_id, with an optional name filter and sort, and pages it through
 * ModuleDataConditionService. The save endpoint stamps creation or modification audit fields from
 * the user stored in the Shiro session before calling saveOrUpdate. Both write endpoints catch
 * every exception, log it and return a failed AjaxResponse carrying the message instead of
 * propagating it.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.ModuleDataCondition;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleDataConditionService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.web.controller.management.UserController;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;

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

/**
 * 模块数据权限条件Controller
 */
@Controller
@RequestMapping(value = "/config/moduleDataCondition")
public class ModuleDataConditionController {

    @Autowired
    ModuleDataConditionService moduleDataConditionService;
    @Autowired
    ModuleService moduleService;

    private static final Logger logger = LoggerFactory.getLogger(ModuleDataConditionController.class);

    /**
     * 获取条件列表
     */
    @RequestMapping("/getConditionList")
    @ResponseBody
    @RequiresUser
    public Object getConditionList(Long moduleId, PagedSortedAndFilteredInputDto pageInput){
        // Page number and page size come from the grid request; the same Page object carries total
        // and records back in the result read below.
        Page<ModuleDataCondition> page = new Page<ModuleDataCondition>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<ModuleDataCondition> query = new QueryWrapper<>();
        // Every listing is limited to the conditions of the one module whose id was passed in.
        query.eq("module_id",moduleId);
        String searchText = pageInput.getSearchText();      //查询文本
        if(searchText != null && !searchText.isEmpty()){
            // MyBatis-Plus like wraps the text in wildcards on both sides, so any condition name
            // containing the text matches.
            query.like("condition_name",searchText);
        }
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        //排序字段直接拼入SQL，只接受标识符
        if(sort != null && !sort.isEmpty() && sort.matches("\\w+")){
            // Only the camelCase grid field conditionName is mapped to its column; any other
            // word-only value is used unchanged as a column name, for example condition_id.
            switch (sort){
                case "conditionName":sort = "condition_name";break;
            }
            // Any order value other than exactly "desc", including null, gives ascending order.
            query.orderBy(true, "desc".equals(order) ? false : true, sort);
        }else{
            // With no usable sort field, the newest conditions come first by condition_id.
            query.orderByDesc("condition_id");
        }
        IPage<ModuleDataCondition> moduleDataConditionIPage = moduleDataConditionService.page(page,query);
        // Total and rows are the two values the easyui datagrid reads from the response.
        DataTableVO<ModuleDataCondition> dto = new DataTableVO<ModuleDataCondition>();
        dto.setTotal(moduleDataConditionIPage.getTotal());
        dto.setRows(moduleDataConditionIPage.getRecords());
        return  dto;
    }

    /**
     * 跳转到模块数据权限条件管理页面
     */
    @RequestMapping("/moduleDataConditionIndex")
    public ModelAndView moduleDataConditionIndex(Long moduleId) throws Exception{
        ModelAndView mav = new ModelAndView("config/module/moduleDataConditionIndex");
        // The page receives the module so it can show which module the conditions belong to.
        Module module = moduleService.getByIdModule(moduleId);     //获取模块
        mav.addObject("module",module);
        return mav;
    }

    /**
     * 获取编辑模块数据权限条件页面
     */
    @RequestMapping("/editCondition")
    public ModelAndView editCondition(Long conditionId,Long moduleId) throws Exception{
        ModelAndView mav = new ModelAndView("config/module/editModuleDataCondition");
        Module module = moduleService.getByIdModule(moduleId);     //获取模块
        ModuleDataCondition moduleDataCondition = moduleDataConditionService.getById(conditionId); //查询模块数据条件
        // The condition is only put in the model when an id was given, so a new-condition form
        // opens without a moduleDataCondition attribute.
        if(conditionId != null){
            mav.addObject("moduleDataCondition",moduleDataCondition);
        }
        mav.addObject("module",module);
        return mav;
    }

    /**
     *保存模块数据权限条件
     */
    @RequestMapping(value = "/saveModuleDataCondition", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveModuleDataCondition(@RequestBody ModuleDataCondition input) {
        try {
            //获取当前登录用户
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            // The user comes from the session attribute "user"; if it is missing, getUserId below
            // throws, which the catch turns into an error response.
            User user = (User) session.getAttribute("user");
            // A null id marks a new record, which gets creation fields; an existing id gets only
            // the last-modify fields, so the creation fields stay as the client sent them.
            if (input.getConditionId() == null) {
                input.setCreateTime(new Date());
                input.setCreateUserId(user.getUserId());
                input.setCreateUserName(user.getTrueName());
            } else {
                input.setLastModifyUserId(user.getUserId());
                input.setLastModifyUserName(user.getTrueName());
                input.setLastModifyTime(new Date());
            }

            // saveOrUpdate inserts when the id is null and otherwise updates; a false result is
            // reported as a save failure.
            boolean ret = moduleDataConditionService.saveOrUpdate(input);
            if (ret) {
                return new AjaxResponse(input);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     *删除模块数据权限条件
     */
    @RequestMapping(value = "/deleteCondition", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object deleteCondition(@RequestBody ArrayList<Long> idList) {
        try {
            // Removes every condition whose id is in the posted list; a false result is reported
            // as a delete failure.
            boolean ret = moduleDataConditionService.removeByIds(idList);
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
