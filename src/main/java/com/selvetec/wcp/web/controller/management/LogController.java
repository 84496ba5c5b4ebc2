/*
 * Spring MVC controller under /management/log that serves log pages and JSON endpoints over Log
 * records, with each handler guarded by Shiro permissions. The list and export handlers each build
 * a MyBatis-Plus QueryWrapper from the same inputs: search text, operate type, a start and end
 * date, and a category filter on operate_type. That category filter splits records into the
 * ordinary, audit (system or security operations) and security (audit operations) views. List
 * handlers page the query into a DataTableVO, while exports run it unpaged and write either a
 * SQLite file or an Excel sheet. importExcel reads a SQLite file of the same sys_log layout back
 * and batch-saves its rows, so the table built in exportLog and the column names read on import
 * must change together.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.DateUtils;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.common.excel.PoiUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Log;
import com.selvetec.wcp.service.management.LogService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * <p>
 * 操作日志 前端控制器
 * </p>
 *
 */
@Controller
@RequestMapping("/management/log")
public class LogController {

    /**
     * Data access for Log rows; the handlers use its page, list, listMaps, getById, removeByIds
     * and saveBatch calls.
     */
    @Autowired
    private LogService logService;
    @Resource(name = "ioTaskExecutor")
    private TaskExecutor ioTaskExecutor;
    /**
     * Used only by exportExcel, to record an extra business log entry after a successful export.
     */
    @Autowired
    private BusinessLogUtil businessLogUtil;
    private static final Logger logger = LoggerFactory.getLogger(LogController.class);

    /**
     * 操作日志列表页面
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequiresPermissions("SYS_MANAGE.LOG")
    @RequestMapping({"", "index"})
    public ModelAndView index(HttpServletRequest request,
                              HttpServletResponse response) throws Exception {
        // Both parameters are optional; getLogList accepts the same two names as equality filters
        // on parent_table and parent_key.
        String parentTable = request.getParameter("parentTable");
        String parentKey = request.getParameter("parentKey");

        ModelAndView mav = new ModelAndView("management/log/logList");
        // Each value is put into the model only when non-empty, so the view sees no attribute
        // rather than an empty string.
        if (!StringUtils.isEmpty(parentTable)) {
            mav.addObject("parentTable", parentTable);
        }
        if (!StringUtils.isEmpty(parentKey)) {
            mav.addObject("parentKey", parentKey);
        }
        return mav;
    }

    /**
     * 审计日志列表页面
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequiresPermissions("SYS_MANAGE.AUDITLOG")
    @RequestMapping("/auditLogIndex")
    public ModelAndView auditLogIndex(HttpServletRequest request,
                                      HttpServletResponse response) throws Exception {
        // Plain view for the audit log list; its data comes from getAuditLogList.
        ModelAndView mav = new ModelAndView("management/log/auditLogList");
        return mav;
    }

    /**
     * 安全日志列表页面
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequiresPermissions("SYS_MANAGE.SECURITYLOG")
    @RequestMapping("/securityLogIndex")
    public ModelAndView securityLogIndex(HttpServletRequest request,
                                         HttpServletResponse response) throws Exception {
        // Plain view for the security log list; its data comes from getSecurityLogList.
        ModelAndView mav = new ModelAndView("management/log/securityLogList");
        return mav;
    }

    /**
     * 获取操作日志列表
     *
     * @param pageInput
     * @param type
     * @param starttime
     * @param endtime
     * @return
     * @throws Exception
     */
    @RequestMapping("/getLogList")
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.LOG")
    public Object getLogList(PagedSortedAndFilteredInputDto pageInput, String type, String starttime, String endtime,
                             String parentTable, String parentKey) throws Exception {
        // MyBatis-Plus Page takes the current page number and the page size, here the row count
        // sent by the grid.
        Page<Log> page = new Page(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Log> queryWrapper = new QueryWrapper<>();
        //获取搜索框文本
        String searchText = pageInput.getSearchText();
        if (searchText != null && !"".equals(searchText)) {
            // The two LIKEs go inside a nested and(...) so the OR stays in parentheses: the result
            // is (module_name LIKE x OR operate_name LIKE x) AND the later conditions. A flat or()
            // would let every other condition bind only to the operate_name side.
            queryWrapper.and(wrapper -> wrapper.like("module_name", searchText).or().like("operate_name", searchText));
        }

        if (type != null && !"".equals(type)) {
            // Exact match on the operate type, which is added on top of any category filter below.
            queryWrapper.eq("operate_type", type);
        }

        SystemConfig config = SystemConfig.getInstance();
        // With three-member management on, notLike (a %value% match) drops every row whose
        // operate_type contains any of the three category words. Those rows then appear only
        // through the audit and security lists.
        if (config.getEnableThreeMemberManagement()) {
            //启用三员管理时不显示系统、安全、审计日志
            queryWrapper.notLike("operate_type", "系统操作")
                    .notLike("operate_type", "安全操作")
                    .notLike("operate_type", "审计操作");
        }

        //获取起始时间和结束时间
        if (starttime != null && !"".equals(starttime)) {
            // The bound is passed as the raw request string, so the comparison with operate_time
            // is left to the database.
            queryWrapper.ge("operate_time", starttime);
        }
        if (endtime != null && !"".equals(endtime)) {//时间查询下一天的结束时间
            // The end date is moved one day forward before the less-or-equal test. An end date D
            // therefore keeps records made at any time during D, instead of only those stamped at
            // or before the start of D.
            String time = DateUtils.addDate(endtime, 1L);
            queryWrapper.le("operate_time", time);
        }
        //父表
        if (!StringUtils.isEmpty(parentTable)) {
            // Equality filters that scope the list to one parent record when the page was opened
            // with parentTable and parentKey.
            queryWrapper.eq("parent_table", parentTable);
        }
        //父id
        if (!StringUtils.isEmpty(parentKey)) {
            queryWrapper.eq("parent_key", parentKey);
        }
        //根据操作时间降序查询
        queryWrapper.orderByDesc("operate_time");

        // page runs the count and the select for the requested slice; the total and the current
        // records become the total/rows pair the grid reads.
        IPage<Log> logPage = logService.page(page, queryWrapper);
        DataTableVO<Log> dataTable = new DataTableVO<Log>();
        dataTable.setTotal(logPage.getTotal());
        dataTable.setRows(logPage.getRecords());
        return dataTable;
    }

    /**
     * 获取审计日志列表
     *
     * @param pageInput
     * @param type
     * @param starttime
     * @param endtime
     * @return
     * @throws Exception
     */
    @RequestMapping("/getAuditLogList")
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.AUDITLOG")
    public Object getAuditLogList(PagedSortedAndFilteredInputDto pageInput, String type, String starttime, String endtime) throws Exception {
        // Same search, type and date handling as getLogList, but without parent filters. Instead
        // it always requires operate_type to contain the system-operation or security-operation
        // word, whatever the three-member setting is.
        Page<Log> page = new Page(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Log> queryWrapper = new QueryWrapper<>();

        //获取搜索框文本
        String searchText = pageInput.getSearchText();
        if (searchText != null && !"".equals(searchText)) {
            // Kept in a nested and(...) for the same reason as in getLogList: the OR must not
            // escape its parentheses.
            queryWrapper.and(wrapper -> wrapper.like("module_name", searchText).or().like("operate_name", searchText));
        }

        //操作类别
        if (type != null && !"".equals(type)) {
            // Combined with the category condition by AND. A type that contains neither category
            // word therefore returns an empty page.
            queryWrapper.eq("operate_type", type);
        }

        //查询条件：操作类别拥有 "系统操作"/"安全操作" 字样
        queryWrapper.and(wrapper -> wrapper.like("operate_type", "系统操作").or().like("operate_type", "安全操作"));

        //获取起始时间和结束时间
        if (starttime != null && !"".equals(starttime)) {
            queryWrapper.ge("operate_time", starttime);
        }
        if (endtime != null && !"".equals(endtime)) {//时间查询下一天的结束时间
            String time = DateUtils.addDate(endtime, 1L);
            queryWrapper.le("operate_time", time);
        }
        //根据操作时间降序查询
        queryWrapper.orderByDesc("operate_time");

        // Result shape matches getLogList so the same grid code can read it.
        IPage<Log> logPage = logService.page(page, queryWrapper);
        DataTableVO<Log> dataTable = new DataTableVO<Log>();
        dataTable.setTotal(logPage.getTotal());
        dataTable.setRows(logPage.getRecords());
        return dataTable;
    }

    /**
     * 获取安全日志列表
     *
     * @param pageInput
     * @param type
     * @param starttime
     * @param endtime
     * @return
     * @throws Exception
     */
    @RequestMapping("/getSecurityLogList")
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.SECURITYLOG")
    public Object getSecurityLogList(PagedSortedAndFilteredInputDto pageInput, String type, String starttime, String endtime) throws Exception {
        // Differs from getAuditLogList only in its category condition: operate_type must contain
        // the audit-operation word.
        Page<Log> page = new Page(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Log> queryWrapper = new QueryWrapper<>();

        //获取搜索框文本
        String searchText = pageInput.getSearchText();
        if (searchText != null && !"".equals(searchText)) {
            queryWrapper.and(wrapper -> wrapper.like("module_name", searchText).or().like("operate_name", searchText));
        }

        //操作类别
        if (type != null && !"".equals(type)) {
            // ANDed with that category condition. For example, a type equal to a system-operation
            // value can never also contain the audit word, so it yields no rows.
            queryWrapper.eq("operate_type", type);
        }

        //查询条件：操作类别拥有 "审计操作" 字样
        queryWrapper.and(wrapper -> wrapper.like("operate_type", "审计操作"));

        //获取起始时间和结束时间
        if (starttime != null && !"".equals(starttime)) {
            queryWrapper.ge("operate_time", starttime);
        }
        if (endtime != null && !"".equals(endtime)) {//时间查询下一天的结束时间
            String time = DateUtils.addDate(endtime, 1L);
            queryWrapper.le("operate_time", time);
        }
        //根据操作时间降序查询
        queryWrapper.orderByDesc("operate_time");

        // Paged and wrapped exactly like the other two list handlers.
        IPage<Log> logPage = logService.page(page, queryWrapper);
        DataTableVO<Log> dataTable = new DataTableVO<Log>();
        dataTable.setTotal(logPage.getTotal());
        dataTable.setRows(logPage.getRecords());
        return dataTable;
    }

    /**
     * 查看日志详情
     *
     * @param logId
     * @return
     * @throws Exception
     */
    @RequiresPermissions(logical = Logical.OR, value = {"SYS_MANAGE.LOG", "SYS_MANAGE.AUDITLOG", "SYS_MANAGE.SECURITYLOG"})
    @RequestMapping("/showLog")
    @SystemLog(moduleName = "日志管理", operateType = OperateType.查看, action = "查看日志信息")
    public ModelAndView showLog(Long logId) throws Exception {
        // Accepted by any of the three log permissions, so one detail page serves all three lists.
        ModelAndView mav = new ModelAndView("management/log/showLog");
        // 根据ID查询日志信息
        Log log = logService.getById(logId);
        // 操作时间
        String dateTime = DateUtils.getString(log.getOperateTime());
        // The record and its operate time, formatted as text by DateUtils.getString, are passed to
        // the view separately.
        mav.addObject("log", log);
        mav.addObject("dateTime", dateTime);
        return mav;
    }

    /**
     * 批量删除日志信息
     *
     * @param idList
     * @return
     */
    @RequestMapping(value = "/deleteLog", produces = {"application/json; charset=utf-8"},
            method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions({"SYS_MANAGE.LOG.OPERATION.DELETE"})
    @SystemLog(moduleName = "日志管理", operateType = OperateType.删除, action = "删除日志信息")
    public Object deleteLog(@RequestBody ArrayList<Long> idList) {
        // Failures are turned into a JSON AjaxResponse instead of being thrown, so the caller
        // always receives a response body.
        try {
            // removeByIds reports success as a boolean; a false result maps to a fixed failure
            // message.
            boolean ret = logService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception message is sent to the client after the full stack trace is logged.
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * [功能描述]：导出数据库日志为sqlite文件，.db
     *
     * @param request
     * @param response
     * @return
     * @throws SQLException
     * @throws Exception
     */
    @RequestMapping(value = "/exportLog", produces = {"application/json; charset=utf-8"},
            method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions(logical = Logical.OR, value = {"SYS_MANAGE.LOG.OPERATION.EXPORT",
            "SYS_MANAGE.AUDITLOG.OPERATION.EXPORT", "SYS_MANAGE.SECURITYLOG.OPERATION.EXPORT"})
    @SystemLog(moduleName = "日志管理", operateType = OperateType.导出, action = "导出日志信息")
    public void exportLog(String searchText, String type, String starttime, String
            endtime, Integer isAuditLog, HttpServletRequest request, HttpServletResponse response) throws
            SQLException, Exception {
        //连接
        Connection conn = null;
        // Declared before the try so the finally block can close whichever of them were opened.
        PreparedStatement prep = null;
        //输入流
        InputStream inStream = null;

        // Uses the same filters as the list handlers but with no paging, no ordering and no parent
        // filters.
        QueryWrapper<Log> queryWrapper = new QueryWrapper<>();

        //获取搜索文本
        if (!StringUtils.isEmpty(searchText)) {
            // Nested so the OR between the two columns does not bind with the later conditions.
            queryWrapper.and(wrapper -> wrapper.like("module_name", searchText).or().like("operate_name", searchText));
        }

        if (!StringUtils.isEmpty(type)) {
            queryWrapper.eq("operate_type", type);
        }

        //审计日志
        if (isAuditLog == 1) {
            // isAuditLog picks the category. 1 matches getAuditLogList (system or security words),
            // and 2 matches getSecurityLogList (audit word). Any other value is the ordinary list,
            // which gets the three-member exclusion when that setting is enabled.
            queryWrapper.and(wrapper -> wrapper.like("operate_type", "系统操作").or().like("operate_type", "安全操作"));
        } else if (isAuditLog == 2) {
            //安全日志
            queryWrapper.and(wrapper -> wrapper.like("operate_type", "审计操作"));
        } else if (SystemConfig.getInstance().getEnableThreeMemberManagement()) {
            //启用三员管理时不导出系统、安全、审计日志
            queryWrapper.notLike("operate_type", "系统操作")
                    .notLike("operate_type", "安全操作")
                    .notLike("operate_type", "审计操作");
        }

        //操作起始时间
        if (!StringUtils.isEmpty(starttime)) {
            // Same start and end handling as the lists; the end date is moved forward one day.
            queryWrapper.ge("operate_time", starttime);
        }
        if (!StringUtils.isEmpty(endtime)) {//时间查询下一天的结束时间
            String time = DateUtils.addDate(endtime, 1L);
            queryWrapper.le("operate_time", time);
        }

        // Every matching row is loaded into memory at once before the file is written.
        List<Log> logList = logService.list(queryWrapper);

        //系统配置相关信息获取
        SystemConfig config = SystemConfig.getInstance();
        // The file path is built by plain string concatenation, so this configured path needs a
        // trailing separator.
        String path = config.getAttachUploadPath();

        try {
            //加载sqlite驱动程序
            Class.forName("org.sqlite.JDBC");
            //文件名
            String fileName = "审计日志备份_" + DateUtils.getDateStr(new Date());
            //sqlite文件路径
            String url = path + "sqliteExport/" + fileName + ".db";
            //创建目标文件
            File file = new File(url);
            //获取上级目录
            File fileParent = file.getParentFile();
            // Creates the sqliteExport folder on first use.
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            // The name depends only on DateUtils.getDateStr, so two exports with the same stamp
            // reuse one file. createNewFile then leaves the existing file in place, and the drop
            // below clears the old table.
            file.createNewFile();
            //创建数据库连接
            conn = DriverManager.getConnection("jdbc:sqlite:" + url);
            logger.info("rss.db的路径" + url + "rss.db");
            // Dropping and recreating sys_log keeps the file holding only this export's rows.
            Statement stat = conn.createStatement();
            //删除表(如果文件中已存在表，则需要先删除表)
            stat.executeUpdate("drop table if exists sys_log;");
            //sqlite建表sql
            StringBuffer rssTableSql = new StringBuffer("create table sys_log (");
            // Thirteen columns, in the order the positional insert below binds them. importExcel
            // reads the same names back.
            rssTableSql.append("log_id BIGINT, module_name VARCHAR(50),");
            rssTableSql.append("module_id BIGINT,key_id BIGINT,");
            rssTableSql.append("operate_type VARCHAR(50),action VARCHAR(50),");
            rssTableSql.append("document_title VARCHAR(2000),operate_name VARCHAR(50),");
            rssTableSql.append("operate_id BIGINT,operate_time VARCHAR(50),");
            rssTableSql.append("ip_address VARCHAR(100),url VARCHAR(100),");
            rssTableSql.append("param TEXT);");
            //执行建表sql
            stat.executeUpdate(rssTableSql.toString());
            logger.info("创建rssTypeSql:" + rssTableSql.toString());
            //插入数据
            prep = conn.prepareStatement("insert into sys_log values (?, ?, ?, ?, ?,?,?,?,?,?,?,?,?);");
            // Each row is bound into one batch. Nullable numbers become 0 and nullable strings
            // become "", because setLong takes a primitive.
            for (int i = 0; i < logList.size(); i++) {
                Log log = logList.get(i);
                // logId is bound without a null check, so every exported row must carry one.
                prep.setLong(1, log.getLogId());
                prep.setString(2, log.getModuleName());
                prep.setLong(3, log.getModuleId() == null ? 0 : log.getModuleId());
                prep.setLong(4, log.getKeyId() == null ? 0 : log.getKeyId());
                prep.setString(5, log.getOperateType() == null ? "" : log.getOperateType());
                prep.setString(6, log.getAction() == null ? "" : log.getAction());
                prep.setString(7, log.getDocumentTitle() == null ? "" : log.getDocumentTitle());
                prep.setString(8, log.getOperateName() == null ? "" : log.getOperateName());
                prep.setLong(9, log.getOperateId() == null ? 0 : log.getOperateId());
                // The time is stored as text produced by DateUtils.getString. importExcel parses
                // it with DateUtils.getDateTime, so the two formats must agree.
                prep.setString(10, DateUtils.getString(log.getOperateTime()) == null ? "" : DateUtils.getString(log.getOperateTime()));
                prep.setString(11, log.getIpAddress() == null ? "" : log.getIpAddress());
                prep.setString(12, log.getUrl() == null ? "" : log.getUrl());
                prep.setString(13, log.getParam() == null ? "" : log.getParam());
                prep.addBatch();
            }
            //关闭自动提交，批量执行
            conn.setAutoCommit(false);
            // Auto-commit is turned off before executeBatch, so all inserts run in one
            // transaction. Setting it back to true commits that transaction under JDBC rules.
            prep.executeBatch();
            //将所有的数据提交到数据库
            conn.setAutoCommit(true);
            //get file input stream
            inStream = new FileInputStream(url);
            //reset reponse
            response.reset();
            //get user-agent
            String userAgent = request.getHeader("User-Agent");
            //set download filename(encode)
            String encodeFilename = PoiUtil.encodeDownloadFilename(fileName, userAgent);
            // The file name is encoded for the caller's User-Agent by PoiUtil, and the .db
            // extension is appended after encoding.
            response.setHeader("content-disposition", "filename=" + encodeFilename + ".db");
            //set reponse content type
            response.setContentType("application/vnd.ms-excel;charset=UTF-8");
            // Copies the file to the response 100 bytes at a time. read returns -1 at end of file,
            // which ends the loop.
            byte[] b = new byte[100];
            int len;
            //write data to client side
            while ((len = inStream.read(b)) > 0) {
                response.getOutputStream().write(b, 0, len);
            }
            logger.info("rss.db的路径" + url);
        } catch (Exception e) {
            // Logged and rethrown so the error still reaches Spring; the finally block closes the
            // statement, connection and stream in every case.
            logger.error(e.getMessage(), e);
            throw e;
        } finally {
            //关闭prep
            if (prep != null)
                prep.close();
            //关闭数据库链接
            if (conn != null)
                conn.close();
            //关闭输入流
            if (inStream != null)
                inStream.close();
        }
    }

    /**
     * [功能描述]：导出Excel文件
     *
     * @param searchText
     * @param type
     * @param starttime
     * @param endtime
     * @param request
     * @param response
     * @return
     * @throws SQLException
     * @throws Exception
     */
    @RequestMapping(value = "/exportExcel")
    @ResponseBody
    @RequiresPermissions(logical = Logical.OR, value = {"SYS_MANAGE.LOG.OPERATION.EXPORT",
            "SYS_MANAGE.AUDITLOG.OPERATION.EXPORT", "SYS_MANAGE.SECURITYLOG.OPERATION.EXPORT"})
    @SystemLog(moduleName = "日志管理", operateType = OperateType.导出, action = "导出日志信息")
    public Object exportExcel(String searchText, String type, String starttime, String
            endtime, Integer isAuditLog, HttpServletRequest request, HttpServletResponse response) throws
            SQLException, Exception {
        // Same search, type, date and category filters as exportLog, plus the parent filters taken
        // directly from the request. All conditions are ANDed, so their order does not change the
        // result.
        QueryWrapper<Log> queryWrapper = new QueryWrapper<>();
        //模块名或操作名
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.and(wrapper -> wrapper.like("module_name", searchText).or().like("operate_name", searchText));
        }

        if (!StringUtils.isEmpty(type)) {
            queryWrapper.eq("operate_type", type);
        }

        if (!StringUtils.isEmpty(starttime)) {
            queryWrapper.ge("operate_time", starttime);
        }
        if (!StringUtils.isEmpty(endtime)) {//时间查询下一天的结束时间
            String time = DateUtils.addDate(endtime, 1L);
            queryWrapper.le("operate_time", time);
        }

        if (isAuditLog == 1) {
            queryWrapper.and(wrapper -> wrapper.like("operate_type", "系统操作").or().like("operate_type", "安全操作"));
        } else if (isAuditLog == 2) {
            queryWrapper.and(wrapper -> wrapper.like("operate_type", "审计操作"));
        } else if (SystemConfig.getInstance().getEnableThreeMemberManagement()) {
            //启用三员管理时不导出系统、安全、审计日志
            queryWrapper.notLike("operate_type", "系统操作")
                    .notLike("operate_type", "安全操作")
                    .notLike("operate_type", "审计操作");
        }


        // Read from the raw request, not from method parameters, using the same names that index
        // forwards to the page.
        if (!StringUtils.isEmpty(request.getParameter("parentTable"))) {
            queryWrapper.eq("parent_table", request.getParameter("parentTable"));
        }

        if (!StringUtils.isEmpty(request.getParameter("parentKey"))) {
            queryWrapper.eq("parent_key", request.getParameter("parentKey"));
        }

        // listMaps returns one map per row, keyed by database column name instead of entity
        // property. The key case depends on the database.
        List<Map<String, Object>> queryData = logService.listMaps(queryWrapper);
        // Excel中要显示的总行数
        Integer totalRowCount = queryData.size();
        // 表头(列名)
        String[] columnTitle = new String[7];// 数组的大小为xls文件的列数
        // columnTitle[0]规定了xls文件的第一列的值，依次类推
        columnTitle[0] = "模块名称";
        columnTitle[1] = "操作类型";
        columnTitle[2] = "动作";
        columnTitle[3] = "文档标题";
        columnTitle[4] = "操作人";
        columnTitle[5] = "ip地址";
        columnTitle[6] = "操作时间";
        // 列与表头相对应，fieldName[0]指定第一列，依次类推
        String[] fieldName = new String[7];// 数组的大小为xls文件的列数
        // Keys must match the listMaps map keys exactly, for example module_name.
        fieldName[0] = "module_name";
        fieldName[1] = "operate_type";
        fieldName[2] = "action";
        fieldName[3] = "document_title";
        fieldName[4] = "operate_name";
        fieldName[5] = "ip_address";
        fieldName[6] = "operate_time";

        //查询结果列名为大写时，字段名也转为大写
        if (queryData.size() > 0 && queryData.get(0).containsKey("MODULE_NAME")) {
            // When the first row's keys are upper case (checked through MODULE_NAME), every field
            // name is upper-cased to match. For example, operate_time becomes OPERATE_TIME. An
            // empty result keeps the lower-case names, which is harmless with no rows.
            for (int i = 0; i < fieldName.length; i++) {
                fieldName[i] = fieldName[i].toUpperCase();
            }
        }

        try {
            //文件名
            String fileName = "系统日志_" + DateUtils.getDateStr(new Date());
            //导出excel文件排序sheet,使用自定义表头顺序
            PoiUtil.exportExcelToWebsite(totalRowCount, fileName, columnTitle, fieldName, queryData, null, "export");
            // Runs only when the export call returned without throwing, and records the request
            // parameters with the entry.
            businessLogUtil.Info(0L, "日志管理", 0L,
                    OperateType.导出.toString(), "导出业务数据", "", request.getParameterMap());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // On failure the method returns an AjaxResponse; on success it returns a plain string.
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
        return "导出成功";
    }


    /**
     * [功能描述]：导入日志页面
     *
     * @return
     * @throws UserFriendlyException
     */
    @RequestMapping("/importIndex")
    @RequiresPermissions(logical = Logical.OR, value = {"SYS_MANAGE.LOG.OPERATION.RESTORE",
            "SYS_MANAGE.AUDITLOG.OPERATION.RESTORE"})
    public ModelAndView importIndex() throws UserFriendlyException {
        // Plain view for the upload form that posts to importLog.
        ModelAndView mv = new ModelAndView("management/log/importLog");
        return mv;
    }


    /**
     * [功能描述]：导入sqlite文件.db
     *
     * @param file
     * @return
     * @throws LicenseException
     */
    @RequestMapping("/importLog")
    @ResponseBody
    @SystemLog(moduleName = "日志管理", operateType = OperateType.导入, action = "导入日志信息")
    @RequiresPermissions(logical = Logical.OR, value = {"SYS_MANAGE.LOG.OPERATION.RESTORE",
            "SYS_MANAGE.AUDITLOG.OPERATION.RESTORE"})
    public Object importExcel(@RequestParam(value = "file", required = false) MultipartFile
                                      file) throws LicenseException {
        // The upload part is optional, so a missing file yields a JSON error rather than a binding
        // failure.
        if (file == null) {
            return new AjaxResponse(new ErrorInfo("请选择上传文件！"), false);
        }
        //原始上传文件名
        String fileName = file.getOriginalFilename();
        //获取配置信息
        SystemConfig config = SystemConfig.getInstance();
        String path = config.getAttachUploadPath();
        //获取文件扩展名
        String fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."), fileName.length());
        // The saved copy is named by a generated id plus that extension, so the uploaded name
        // never becomes part of the path.
        String newfileName = IdGenerater.getId() + fileExt;
        //文件存放路径
        path = path + "sqliteImport/";
        File fileFolder = new File(path);
        // Creates the sqliteImport folder on first use.
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }
        //上传文件
        File targetFile = new File(fileFolder, newfileName);
        //连接
        Connection conn = null;
        //创建statement
        Statement stmt = null;
        ResultSet rs = null;
        try {
            // The upload is written to disk first, because the SQLite driver opens a file path.
            file.transferTo(targetFile);
            //加载sqlite jdbc
            Class.forName("org.sqlite.JDBC");
            //获取sqlite连接
            conn = DriverManager.getConnection("jdbc:sqlite:" + path + newfileName);
            //关闭自动提交
            conn.setAutoCommit(false);
            //创建statement
            stmt = conn.createStatement();
            //查询数据
            rs = stmt.executeQuery("SELECT * FROM sys_log;");
            // The whole sys_log table is read into memory before anything is saved.
            List<Log> logList = new ArrayList<>();
            //遍历查询数据
            while (rs.next()) {
                // Columns are read by name, so a file without sys_log or without one of these
                // columns fails here. log_id is not read, so the imported entities carry no id
                // from the file. getLong gives 0 for a SQL NULL.
                Log log = new Log();
                log.setModuleName(rs.getString("module_name"));
                log.setModuleId(rs.getLong("module_id"));
                log.setKeyId(rs.getLong("key_id"));
                log.setOperateType(rs.getString("operate_type"));
                log.setAction(rs.getString("action"));
                log.setDocumentTitle(rs.getString("document_title"));
                log.setOperateName(rs.getString("operate_name"));
                log.setOperateId(rs.getLong("operate_id"));
                // Parses the text that exportLog wrote with DateUtils.getString.
                log.setOperateTime(DateUtils.getDateTime(rs.getString("operate_time")));
                log.setIpAddress(rs.getString("ip_address"));
                log.setUrl(rs.getString("url"));
                log.setParam(rs.getString("param"));

                logList.add(log);
            }

            // Holds the boolean returned by saveBatch, or false when the file had no rows.
            Boolean error = false;
            if (logList.size() > 0) {
                error = logService.saveBatch(logList);
            }

            // index carries the number of rows read from the file, and error carries the saveBatch
            // result.
            Map<String, Object> result = new HashMap<>();
            result.put("index", logList.size());
            result.put("error", error);
            //关闭查询ResultSet
            rs.close();
            //关闭Statement
            stmt.close();
            //关闭链接
            conn.close();
            // The finally block closes these objects again; JDBC defines close on an already
            // closed object as a no-op.
            return result;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // Any failure, such as writing the upload, loading the driver, querying the file or
            // saving, comes back as an AjaxResponse error.
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        } finally {
            // Close errors are only logged, so they cannot replace the value already being
            // returned.
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
                if (conn != null) conn.close();
            } catch (SQLException e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

}
