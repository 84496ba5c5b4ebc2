/*
 * Manages cascading-delete settings that belong to a module, serving both the page views and the
 * JSON endpoints behind them. The index page and the edit form carry the moduleId. The paged list
 * can be filtered by that id, and the edit form either loads an existing record or prefills a new
 * one from the module's main table. Save stamps creator or modify data from the Shiro session
 * user. Save and delete are marked with ConfigLog, and on a false result or an exception they
 * return an AjaxResponse whose success flag is false.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.CascadingDelete;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.CascadingDeleteService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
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
 * 级联删除配置
 *
 */
@Controller
@RequestMapping("/config/cascadingDelete")
public class CascadingDeleteController {
	@Autowired
    private CascadingDeleteService cascadingDeleteService;
	
	@Autowired
    private ModuleService moduleService;
	
	/**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(CascadingDeleteController.class);
	
    /**
     * 主页
     *
     * @param moduleId
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping({"", "index"})
    public ModelAndView index(Long moduleId,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("config/cascadingDelete/index");
    	// moduleId is passed through unchanged and may be null.
    	mav.addObject("moduleId",moduleId);
        return mav;
    }
	
	/**
     * 获取级联删除信息列表
     *
     * @param pageInput
     * @param moduleId
     * @return
     * @throws Exception
     */
    @RequestMapping("/getCascadingDeleteList")
    @ResponseBody
    public Object getCascadingDeleteList(PagedSortedAndFilteredInputDto pageInput, Long moduleId) throws Exception {
    	// Page number and page size come from the grid request, as MyBatis-Plus current page and
    	// size.
    	Page<CascadingDelete> page = new Page<CascadingDelete>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<CascadingDelete> queryWrapper = new QueryWrapper<CascadingDelete>();
    	// Without a moduleId no filter is added, so rows from every module are paged together.
    	if(moduleId!=null) {
    		queryWrapper.eq("module_id",moduleId);
    	}
        IPage<CascadingDelete> ipage = cascadingDeleteService.page(page, queryWrapper);
        DataTableVO<CascadingDelete> dataTable = new DataTableVO<CascadingDelete>();
        // The total and the current page's rows are returned in the shape the grid expects.
        dataTable.setTotal(ipage.getTotal());
        dataTable.setRows(ipage.getRecords());
        return dataTable;
    }
	
	
	/**
     * 编辑或添加级联删除信息
     */
    @RequestMapping("/editCascadingDelete")
    public ModelAndView editCascadingDelete(Long moduleId,Long id) throws Exception{
        ModelAndView mav = new ModelAndView("config/cascadingDelete/editCascadingDelete");
        CascadingDelete cascadingDelete = null;
        // A null, zero or negative id all mean "new record"; for example id 0 goes to the else
        // branch.
        if (id != null && id > 0) {
        	cascadingDelete = cascadingDeleteService.getById(id);			
        } else {	
			cascadingDelete = new CascadingDelete();
			// If no module matches moduleId, the new record is returned with module id, table id
			// and table name all unset.
			Module module =moduleService.getByIdModule(moduleId);
			if(module!=null) {
				cascadingDelete.setModuleId(moduleId);
				cascadingDelete.setTableId(module.getMainTableId());
				cascadingDelete.setTableName(module.getMainTableName());
			}
        }
        mav.addObject("cascadingDelete",cascadingDelete);
        return mav;
    }
	
	/**
     * 编辑或添加级联删除信息
     *
     * @param cascadingDelete
     * @return
     */
    @RequestMapping(value = "/saveCascadingDelete", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "级联删除配置", operateType = OperateType.修改, action = "修改级联删除配置信息")
    public Object saveCascadingDelete(@RequestBody CascadingDelete cascadingDelete) {
		 Subject currentUser = SecurityUtils.getSubject();
         Session session = currentUser.getSession();
         User user = (User)session.getAttribute("user");
         // A null id marks an insert, so creator id, name and time come from the session user; for
         // an update only modifyTime is set, and the create fields stay as the client sent them.
         if(cascadingDelete.getId()== null){
			 cascadingDelete.setCreateUserId(user.getUserId());
			 cascadingDelete.setCreateUserName(user.getTrueName());
			 cascadingDelete.setCreateTime(new Date());
		 }else{
			 cascadingDelete.setModifyTime(new Date());
		 }
        try {
            // Stamping is done before the try, so a missing session user fails outside the error
            // handling below.
            boolean ret = cascadingDeleteService.saveCascadingDelete(cascadingDelete);
            if (ret) {
                // On success the entity that was passed to the service is echoed back to the
                // client.
                return new AjaxResponse((cascadingDelete));
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            // The exception message itself becomes the error text shown to the client.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
	
	
	/**
     * 删除级联删除信息
     * @param moduleId
     * @param idList
     * @return
     */
    @RequestMapping(value = "/deleteCascadingDelete", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "级联删除配置", operateType = OperateType.删除, action = "删除级联删除配置信息")
    public Object deleteCascadingDelete(Long moduleId, @RequestBody ArrayList<Long> idList) {
        try {
            // Both the ids and the moduleId go to the service, which decides how the module scopes
            // the deletion.
            boolean ret = cascadingDeleteService.deleteCascadingDeleteByIds(idList,moduleId);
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
