/*
 * Serves the reading-layout template configuration pages and their JSON endpoints under
 * /config/reading, each handler guarded by a Shiro permission or logged-in-user check. Page
 * handlers return views carrying moduleId, while list requests build a MyBatis-Plus query filtered
 * by template name and module, newest first, and wrap the result page in a DataTableVO. Saves
 * stamp creator or modification data from the session user before delegating to
 * FormatReadingService, and deletes loop over the posted ids. Exceptions in save and delete are
 * logged and turned into an unsuccessful AjaxResponse instead of propagating.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.FormatReading;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.FormatReadingService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/config/reading")
public class FormatReadingControrller {
    @Autowired
    private FormatReadingService readingService;

    @Autowired
    private ModuleService moduleService;

    private static final Logger logger = LoggerFactory.getLogger(FormatReadingControrller.class);

    /**
     * 阅读版式配置页面
     *
     * @throws Exception
     */
    @RequestMapping(value = {"", "index"})
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING")
    public ModelAndView index(Long moduleId) throws Exception {
        // moduleId is passed to the view as given, so a null id reaches the page unchanged.
        ModelAndView mav = new ModelAndView("config/formatReading/readingList");
        mav.addObject("moduleId", moduleId);
        return mav;
    }

    /**
     * 获得阅读版式模板列表
     *
     * @throws Exception
     */
    @RequestMapping(value = "/getReadingList")
    @ResponseBody
    @RequiresUser
    public Object getReadingList(Long moduleId) throws Exception {
        // Reuses the paged query with a fixed first page of 1000 rows, so a module with more
        // templates returns only the newest 1000 while total still reports the full count.
        PagedSortedAndFilteredInputDto pageInput = new PagedSortedAndFilteredInputDto();
        pageInput.setPage(1);
        pageInput.setRows(1000);
        return getReadingPageList(pageInput, moduleId);
    }

    /**
     * 分页获得阅读版式模板列表
     *
     * @throws Exception
     */
    @RequestMapping(value = "/getReadingPageList")
    @ResponseBody
    @RequiresUser
    public Object getReadingPageList(PagedSortedAndFilteredInputDto pageInput, Long moduleId) throws Exception {
        // Page numbers start at 1; for example page 2 with 20 rows requests records 21 to 40 of
        // the ordered result.
        Page<FormatReading> page = new Page(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<FormatReading> queryWrapper = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            //判断模板名称是否包含查询条件
            queryWrapper.like("template_name", searchText);
        }
        // A null, zero or negative moduleId skips the module filter, so templates of every module
        // are listed.
        if(moduleId != null && moduleId > 0) {
            queryWrapper.eq("module_id", moduleId);
        }
        // Newest first; this order also decides which rows the 1000-row cap in getReadingList
        // keeps.
        queryWrapper.orderByDesc("create_time");
        IPage<FormatReading> readingIPage = readingService.page(page, queryWrapper);

        // total is the match count across all pages, while rows holds only the current page.
        DataTableVO<FormatReading> dataTable = new DataTableVO<>();
        dataTable.setTotal(readingIPage.getTotal());
        dataTable.setRows(readingIPage.getRecords());
        return dataTable;
    }

    /**
     * 阅读版式编辑页面
     *
     * @throws Exception
     */
    @RequestMapping("/editReading")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.SAVE")
    public ModelAndView editPart(Long templateId, Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/formatReading/editReading");
        FormatReading reading = null;
        // A null or non-positive templateId opens the editor on a new empty FormatReading;
        // otherwise the stored record is loaded by id.
        if (templateId != null && templateId > 0) {
            reading = readingService.getById(templateId);
        } else {
            reading = new FormatReading();
        }
        // StringUtils.isEmpty on a Long only tests for null here, so any positive id passes, and
        // the name and id shown come from the loaded Module.
        if (!StringUtils.isEmpty(moduleId) && moduleId > 0) {
            Module module = moduleService.getByIdModule(moduleId);
            mav.addObject("moduleName", module.getModuleName());
            mav.addObject("moduleId", module.getModuleId());
        }
        mav.addObject("reading", reading);
        return mav;
    }


    /**
     * 保存阅读版式模板
     */
    @RequestMapping(value = "/saveReading", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "阅读版式配置管理", operateType = OperateType.修改, action = "修改阅读版式配置信息")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.SAVE")
    public Object saveReading(@RequestBody FormatReading reading) {

        // The logged-in User kept under the "user" session attribute supplies the creator fields.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // A null templateId marks a new record and sets creator id, name and time; an existing
        // record gets only modifyTime, leaving creation fields as the client sent them.
        if (reading.getTemplateId() == null) {
            reading.setCreateUserId(user.getUserId());
            reading.setCreateUserName(user.getTrueName());
            reading.setCreateTime(new Date());
        } else {
            reading.setModifyTime(new Date());
        }

        // 保存
        try {
            // On success the same reading object passed to the service is echoed back; a false
            // result becomes a generic failure message.
            boolean ret = readingService.saveFormatReading(reading);
            if(ret)
                return new AjaxResponse(reading);
            else
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
        } catch (Exception e) {
            // The exception is logged with its stack trace and its message returned to the caller
            // with success set to false.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    /**
     * 删除阅读版式模板
     */
    @RequestMapping(value = "/deleteReading", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "阅读版式配置管理", operateType = OperateType.删除, action = "删除阅读版式配置信息")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.FORMATREADING.DELETE")
    public Object deleteReading(@RequestBody ArrayList<Long> idList) {

        try {
            // Ids are deleted one at a time; if one throws, deletions already made in this loop
            // are not undone here and later ids are not attempted. An empty list returns success
            // with nothing deleted.
            for(Long id : idList) {
                readingService.deleteFormatReading(id);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    /**
     * Selection page that needs only a logged-in user rather than the configuration permission;
     * moduleId is passed through to the view.
     */
    @RequestMapping("/selectReading")
    @RequiresUser
    public ModelAndView selectReading(Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/formatReading/selectReading");
        mav.addObject("moduleId", moduleId);
        return mav;
    }
}
