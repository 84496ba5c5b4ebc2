/*
 * Serves the report configuration screens and their JSON endpoints. List and edit pages are
 * rendered as views, while paged queries, save, delete, file-name checks and file upload answer
 * with data. Queries are built as MyBatis-Plus QueryWrapper conditions and run through
 * ReportService. Saves take the creator or modification fields from the "user" object held in the
 * Shiro session. Uploaded report files go into WEB-INF/ureportfiles under the web application, and
 * countReportFile lets the form check a file name against existing reports before saving.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Report;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.ReportService;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * 报表配置Controller
 *
 */
@Controller
@RequestMapping("/config/report")
public class ReportController {
    @Autowired
    private ReportService reportService;
    
    @Autowired
    private ModuleService moduleService;

	@Autowired
    private OperationService operationService;
    
    private static final Logger logger = LoggerFactory.getLogger(ReportController.class);

	@RequiresUser
	@RequestMapping({ "", "index" })
    public ModelAndView index(Long moduleId) throws Exception {
    	// moduleId is only handed on to the view and may be null when no module is given.
    	ModelAndView mav = new ModelAndView("config/report/reportList");
    	mav.addObject("moduleId",moduleId);
    	return mav;
    }
    
    @RequestMapping("/getReportPageList")
    @ResponseBody
    @RequiresUser
    public Object getReportPageList(PagedSortedAndFilteredInputDto pageInput,Long moduleId) throws Exception {
        // Page number and page size come straight from the grid request; the result's total count
        // and current rows are copied into DataTableVO as total and rows.
        Page<Report> page = new Page<Report>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Report> queryWrapper = new QueryWrapper<Report>();
        String searchText = pageInput.getSearchText();
        // The name filter is a SQL LIKE match on any part of report_name and is skipped for a null
        // or empty search text.
        if (!StringUtils.isEmpty(searchText)) {
        	queryWrapper.like("report_name", searchText);
        }
    	// Spring's StringUtils.isEmpty is true only for null here, since moduleId is a Long, so
    	// any non-null id, including 0, narrows the list to that module.
    	if (!StringUtils.isEmpty(moduleId)) {
    		queryWrapper.eq("module_id", moduleId);
    	}
        // Rows come back in ascending sort_num order, the same order editReport continues by
        // handing out the next number.
        queryWrapper.orderByAsc("sort_num");
        
        IPage<Report> reportPage = reportService.page(page, queryWrapper);
        DataTableVO<Report> dataTable = new DataTableVO<Report>();
        dataTable.setTotal(reportPage.getTotal());
        dataTable.setRows(reportPage.getRecords());
        return dataTable;
    }
    
    @RequestMapping("/editReport")
	@RequiresUser
    public ModelAndView editReport(Long reportId,Long moduleId) throws Exception {
    	ModelAndView mav = new ModelAndView("config/report/editReport");
    	Report report=null;
    	// A null, zero or negative id means a new report: it starts with type "0" and a sort
    	// number one above the module's current maximum, e.g. a maximum of 4 gives 5.
    	if (reportId == null || reportId <= 0) {
    		report=new Report();
    		int sortNum=reportService.selectMaxSortNum(moduleId);//查询当前报表排序值最大的
    		report.setReportType("0");//默认为0
    		report.setSortNum(sortNum+1);
    		
    	} else {
    		report = reportService.getById(reportId);
    	}
		// Module name and id are added only for a positive moduleId; otherwise the form gets no
		// module details.
		if (!StringUtils.isEmpty(moduleId)&&moduleId>0) {
			Module module=moduleService.getByIdModule(moduleId);
			mav.addObject("moduleName",module.getModuleName());
			mav.addObject("moduleId",module.getModuleId());
		}
    	mav.addObject("report", report);
    	return mav;
    }
    
    @RequestMapping(value = "/saveReport", produces = { "application/json; charset=utf-8" }, method = {
    		RequestMethod.POST })
    @ResponseBody
    @ConfigLog(moduleName = "报表配置管理", operateType = OperateType.修改, action = "修改报表配置信息")
	@RequiresPermissions(value = {"SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.SAVE"})
    public Object saveReport(@RequestBody Report report,@RequestParam(value="file",required=false) MultipartFile file) {
    	Subject currentUser = SecurityUtils.getSubject();
    	Session session = currentUser.getSession();
    	User user = (User)session.getAttribute("user");
    	// A missing reportId marks an insert, so creator id, creator's real name and creation time
    	// are filled from the session user; an update only refreshes modifyTime and keeps whatever
    	// creator fields the request body carried.
    	if (report.getReportId() == null) {
    		report.setCreateUserId(user.getUserId());
    		report.setCreateUserName(user.getTrueName());
    		report.setCreateTime(new Date());
    	} else {
    		report.setModifyTime(new Date());
    	}
		try {
			// A false return from the service and a thrown exception both become a failure
			// response; an exception is logged with its stack trace and its message is sent back
			// as the error text.
			boolean ret=reportService.saveReport(report);
			if (ret) {
				return new AjaxResponse(report);
			} else {
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
    	
    }
    
    @RequestMapping(value = "/deleteReport", produces = { "application/json; charset=utf-8" }, method = {
    		RequestMethod.POST })
    @ResponseBody
 	@ConfigLog(moduleName = "报表配置管理", operateType = OperateType.删除, action = "删除报表配置信息")
	@RequiresPermissions(value = {"SYS_CONFIG.MODULE.OPERATION.CONFIG.REPORT.DELETE"})
    public Object deleteReport(@RequestBody ArrayList<Long> idList) {
		try {
			// Ids are deleted one at a time; if one throws, the loop stops, the remaining ids are
			// not tried, and the response reports failure even though earlier ids have already
			// been passed to the service.
			for (Long reportId : idList) {
				reportService.deleteReport(reportId);
			}
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
    }

    /**
     * 判断输入的报表文件是否重复
     * @param reportId
     * @param reportFile
     * @return
     * @throws Exception
     */
    @RequestMapping("/countReportFile")
    @ResponseBody
    public Object countReportFile(Long reportId, String reportFile) throws Exception{
        // Returns true when no other report uses the given file name; for an existing report its
        // own row is excluded, e.g. report 7 whose file is used only by report 7 counts 0 and gets
        // true, while any other match gives false.
        int count = 0;
        boolean falg = true;
        QueryWrapper<Report> querycount = new QueryWrapper<Report>();
        if(reportId == null) {
            querycount.eq("report_file", reportFile);
            count = reportService.count(querycount);
        } else {
            querycount.ne("report_id", reportId).eq("report_file", reportFile);
            count = reportService.count(querycount);
        } 
        if(count > 0){
            return false;
        }
        return falg;
    }
    
    /**
     * ureport文件上传
     * @param file
     * @param request
     * @param response
     * @param reportId
     * @return
     * @throws IOException
     * @throws UserFriendlyException 
     */
	@RequestMapping("/uploadFile")
    @ResponseBody
    public Object uploadFile(@RequestParam("file") CommonsMultipartFile file,HttpServletRequest request, HttpServletResponse response, Long reportId) throws IOException, UserFriendlyException{

        String fileName = file.getOriginalFilename();
        // Files are kept in WEB-INF/ureportfiles under the web application's real path, and the
        // folder is created on the first upload if it is absent.
        String path=request.getSession().getServletContext().getRealPath("WEB-INF/ureportfiles");
        Map<String, String> map =new HashMap<String, String>();
        File fileFolder = new File(path);
        if(!fileFolder.exists() && !fileFolder.isDirectory()) {
			fileFolder.mkdirs();//创建web路径
		}
		
        /**
         * 判断文件中是否有重复文件名，有的话不能上传，返回一个页面提示
         */
		if(fileFolder.isDirectory()){
			File[] files=fileFolder.listFiles();
			for(int i=0;i<files.length;i++){
				String strfile=files[i].getName();
				if(strfile.equals(fileName)){
					map.put("fileName", "repeat");
					return new AjaxResponse(map);
				}
			}
			
		}
        
		// Comparing canonical paths rejects any name that would resolve outside the folder, such
		// as one with parent-directory segments, before anything is written.
		File targetFile=new File(fileFolder, fileName);
		String basePath = fileFolder.getCanonicalPath();
		if (!targetFile.getCanonicalPath().startsWith(basePath + File.separator)) {
			throw new UserFriendlyException("文件名不合法！");
		}
		try {
			// On success the stored name is returned under fileName; a write failure becomes a
			// failure response carrying the exception message.
			file.transferTo(targetFile);
			map.put("fileName", fileName);
			return new AjaxResponse(map);
		} catch (Exception e) {
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
        
    }
    
    @RequestMapping("/showReportIndex")
	@RequiresUser
    public ModelAndView showReportIndex(Long operationId,Long moduleId) throws UserFriendlyException {
    	// The operation must exist; when it has permission checking enabled and a non-empty
    	// permission name, the current Shiro subject must hold that permission or
    	// UnauthorizedException is thrown, and with checking off or no name any logged-in user may
    	// open the page.
    	if (operationId==null) {
    		throw new UserFriendlyException("参数错误！");
    	}
		Operation operation = operationService.getOperationById(operationId);
    	if (operation==null) {
    		throw new UserFriendlyException("操作不存在，请确认参数是否正确！");
    	}
		if (operation.getEnablePermission() != null && operation.getEnablePermission()) {
			String permissionName = operation.getPermissionName();
			if (!StringUtils.isEmpty(permissionName)) {
				Subject currentUser = SecurityUtils.getSubject();
				if (!currentUser.isPermitted(permissionName)) {
					throw new UnauthorizedException();
				}
			}
		}
    	ModelAndView mv=new ModelAndView("config/report/showReport");
    	mv.addObject("moduleId",moduleId);
    	
    	return mv;
    }

    @RequestMapping("/getReportList")
    @ResponseBody
    public Object getReportList(Long moduleId) throws Exception {
        
        QueryWrapper<Report> queryWrapper = new QueryWrapper<Report>();
        
		// Unlike the paged query, the module condition is added unconditionally, and the whole
		// list comes back ordered by sort_num without paging.
		queryWrapper.eq("module_id", moduleId);
        queryWrapper.orderByAsc("sort_num");
        
        List<Report> list=reportService.list(queryWrapper);

        return list;
    }
}
