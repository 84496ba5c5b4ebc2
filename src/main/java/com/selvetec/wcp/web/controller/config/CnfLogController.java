/*
 * Serves the configuration-log screens, and every endpoint requires the SYS_CONFIG.CONFIG_LOG
 * permission. The list endpoint builds a MyBatis-Plus query from optional search text, operation
 * type and a time range, then returns one page sorted newest first. The detail view loads one log
 * and formats its time for display, and delete removes logs by id. Viewing and deleting are
 * themselves recorded through ConfigLog.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.CnfLog;
import com.selvetec.wcp.service.config.CnfLogService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.RequiresPermissions;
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
 * 配置日志 Controller
 *
 */
@Controller
@RequestMapping("/config/cnfLog")
public class CnfLogController {

    @Autowired
    private CnfLogService cnfLogService;

    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(CnfLogController.class);

    /**
     * 主页
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping({"", "index"})
    @RequiresPermissions("SYS_CONFIG.CONFIG_LOG")
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The page only returns the view; its rows come from getCnfLogList.
        ModelAndView mav = new ModelAndView("config/cnfLog/cnfLogList");
        return mav;
    }

    /**
     * 获取配置日志列表
     *
     * @param pageInput
     * @param type
     * @param starttime
     * @param endtime
     * @return
     * @throws Exception
     */
    @RequestMapping("/getCnfLogList")
    @RequiresPermissions("SYS_CONFIG.CONFIG_LOG")
    @ResponseBody
    public Object getCnfLogList(PagedSortedAndFilteredInputDto pageInput, String type, String starttime, String endtime) throws Exception {
        // Paging uses the page number and row count from the grid input, as MyBatis-Plus current
        // page and size.
        Page<CnfLog> page = new Page<CnfLog>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<CnfLog> queryWrapper = new QueryWrapper<CnfLog>();
        String searchText = pageInput.getSearchText();
        // Each filter is applied only when its value is neither null nor empty, so a request with
        // none of them pages through every log.
        if (searchText != null && !"".equals(searchText)) {
            // like matches the search text anywhere inside module_name.
            queryWrapper.like("module_name", searchText);
        }

        if (type != null && !"".equals(type)) {
            // The type is compared as the raw string given by the client.
            queryWrapper.eq("operate_type", type);
        }
        if (starttime != null && !"".equals(starttime)) {
            // The start value goes to the query unparsed and is inclusive through ge.
            queryWrapper.ge("operate_time", starttime);
        }
        if (endtime != null && !"".equals(endtime)) {
            // The upper bound is DateUtils.addDate(endtime, 1) rather than endtime itself, so the
            // range reaches past the given value, and le keeps that bound inclusive.
            String time = DateUtils.addDate(endtime, 1);
            queryWrapper.le("operate_time", time);
        }
        // Newest entries come first on every page.
        queryWrapper.orderByDesc("operate_time");

        IPage<CnfLog> logPage = cnfLogService.page(page, queryWrapper);
        DataTableVO<CnfLog> dataTable = new DataTableVO<CnfLog>();
        dataTable.setTotal(logPage.getTotal());
        dataTable.setRows(logPage.getRecords());
        return dataTable;
    }

    /**
     * 显示日志
     */
    @RequestMapping("/showCnfLog")
    @RequiresPermissions("SYS_CONFIG.CONFIG_LOG")
    @ConfigLog(moduleName = "配置日志管理", operateType = OperateType.查看, action = "查看配置日志信息")
    public ModelAndView showCnfLog(Long logId) throws Exception {
        ModelAndView mav = new ModelAndView("config/cnfLog/showCnfLog");
        CnfLog cnfLog = cnfLogService.getById(logId);
        // The time is formatted here so the view shows a ready string beside the raw entity.
        String dateTime = DateUtils.getString(cnfLog.getOperateTime());
        mav.addObject("cnfLog", cnfLog);
        mav.addObject("dateTime", dateTime);
        return mav;
    }

    /**
     * 删除配置日志
     *
     * @param idList
     * @return
     */
    @RequestMapping(value = "/delete", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @RequiresPermissions("SYS_CONFIG.CONFIG_LOG")
    @ResponseBody
    @ConfigLog(moduleName = "配置日志管理", operateType = OperateType.删除, action = "删除配置日志信息")
    public Object delete(@RequestBody ArrayList<Long> idList) {
        try {
            // removeByIds returning false becomes the fixed "删除失败！" message, while an exception
            // passes its own message to the client.
            boolean ret = cnfLogService.removeByIds(idList);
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
