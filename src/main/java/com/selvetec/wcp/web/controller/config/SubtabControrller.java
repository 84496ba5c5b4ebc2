/*
 * Serves the subtab configuration screens and their JSON endpoints, and keeps each subtab's
 * permission row in step with it. editSubtab loads a subtab together with the permission that
 * matches its permission name, so the form can send back permissionId and parentId. saveSubtab
 * stores the subtab and, when permissions are enabled, writes a SUBTAB permission under that
 * parent. generatePermission finds or creates the module-level "<module permission>.Subtab"
 * permission and returns its id as parentId. Creator fields come from the "user" object in the
 * Shiro session.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.SubtabService;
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

/**
 * 页签配置Controller
 *
 */
@Controller
@RequestMapping("/config/subtab")
public class SubtabControrller{
    @Autowired
    private SubtabService subtabService;

    @Autowired
    private ModuleService moduleService;
    
    @Autowired
	private PermissionService permissionService;
    
    private static final Logger logger = LoggerFactory.getLogger(SubtabControrller.class);
    
    @RequestMapping({ "", "index" })
	@ResponseBody
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB" })
    public ModelAndView index(Long moduleId) throws Exception {
    	ModelAndView mav = new ModelAndView("config/subtab/subtabList");
    	mav.addObject("moduleId",moduleId);
    	
    	return mav;
    }
    
    @RequestMapping("/selecSubtabIndex")
    @RequiresUser
    public ModelAndView selecSubtabIndex(Boolean multiSelect,Long moduleId) throws Exception {
    	ModelAndView mav = new ModelAndView("config/subtab/selectSubtab");
    	// A missing multiSelect flag defaults to true before it is handed to the selection view.
    	multiSelect = multiSelect == null ? true : multiSelect;
    	mav.addObject("multiSelect", multiSelect);
    	mav.addObject("moduleId",moduleId);
    	return mav;
    }
    
    @RequestMapping("/getSubtabPageList")
    @ResponseBody
    @RequiresUser
    public Object getOperationPageList(PagedSortedAndFilteredInputDto pageInput,Long moduleId) throws Exception {
        Page<Subtab> page = new Page<Subtab>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Subtab> queryWrapper = new QueryWrapper<Subtab>();
        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
        	queryWrapper.like("subtab_name", searchText);
        }
    	// Here the module filter needs a positive id, so null or 0 lists subtabs of every module;
    	// newest subtabs come first by create_time.
    	if (moduleId != null&&moduleId>0) {
    		queryWrapper.eq("module_id", moduleId);
    	}
        queryWrapper.orderByDesc("create_time");
        
        IPage<Subtab> subtbIPage = subtabService.page(page, queryWrapper);
        DataTableVO<Subtab> dataTable = new DataTableVO<Subtab>();
        dataTable.setTotal(subtbIPage.getTotal());
        dataTable.setRows(subtbIPage.getRecords());
        return dataTable;
    }
    
    @RequestMapping("/getSubtabList")
    @ResponseBody
    @RequiresUser
    public Object getSubtabList(Long moduleId) {
    	QueryWrapper<Subtab> query = new QueryWrapper<Subtab>();
    	// Without a moduleId every subtab is returned, unpaged and with no ordering set.
    	if(!"".equals(moduleId)&&moduleId != null) {
    		query.eq("module_id", moduleId);
    	}
        List<Subtab> subtabList =subtabService.list(query);
        return subtabList;
    }
    
    @RequestMapping(value = "/editSubtab")
    @RequiresPermissions(value = { "SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.SAVE" })
    public ModelAndView editSubtab(Long subtabId,Long moduleId) throws Exception {
    	ModelAndView mav=new ModelAndView("config/subtab/editSubtab");
    	Subtab subtab=null;
    	// For an existing subtab, the permission with the subtab's permission name within its
    	// module is looked up, and its id and parent id go to the form only if it is found.
    	if (null != subtabId && subtabId > 0) {
    		subtab = subtabService.getSubtabById(subtabId);
    		//查询当前页签所对应的权限
			Permission permission=permissionService.getPermissionByName(subtab.getPermissionName(),subtab.getModuleId());
			if(null!=permission) {
				mav.addObject("permissionId", permission.getPermissionId());
				mav.addObject("parentId", permission.getParentId());
			}
    	}else {
    		// A new subtab starts with type and relation "0", permission and expression checks
    		// off, and a sort number one above the module's current maximum, e.g. a maximum of 2
    		// gives 3.
    		subtab=new Subtab();
    		int sortNum=subtabService.selectMaxSortNum(moduleId);
    		subtab.setSubtabType("0");
    		subtab.setRelationType("0");
    		subtab.setEnablePermission(false);
    		subtab.setEnableExpression(false);
    		subtab.setSortNum(sortNum+1);
    	}
    	if(!StringUtils.isEmpty(moduleId)&&moduleId>0) {
    		Module module=moduleService.getByIdModule(moduleId);
    		mav.addObject("moduleName",module.getModuleName());
    		mav.addObject("moduleId",module.getModuleId());
    	}
    	mav.addObject("subtab",subtab);
    	return mav;
    }
	
    @RequestMapping(value = "/saveSubtab", produces = { "application/json; charset=utf-8" }, method = {
    		RequestMethod.POST })
    @ResponseBody
	@ConfigLog(moduleName = "页签配置管理", operateType = OperateType.修改, action = "修改页签配置信息")
	@RequiresPermissions(value = {"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.SAVE"})
    public Object saveSubtab(@RequestBody Subtab subtab,Long permissionId,Long parentId) {
    	Subject currentUser = SecurityUtils.getSubject();
    	Session session = currentUser.getSession();
    	User user = (User)session.getAttribute("user");
    	// A missing subtabId means an insert with creator fields from the session user; on update
    	// only modifyTime is set, and turning permissions off clears the permission name to an
    	// empty string.
    	if (subtab.getSubtabId() == null) {
    		subtab.setCreateUserId(user.getUserId());
    		subtab.setCreateUserName(user.getTrueName());
    		subtab.setCreateTime(new Date());
    	} else {
    		subtab.setModifyTime(new Date());
    		if (subtab.getEnablePermission() == false) {
    			subtab.setPermissionName("");
    		}
    	}
    	try {
			boolean ret=subtabService.saveSubtab(subtab);
			if (ret) {
				// The permission row is written only after the subtab saves, and only when
				// permissions are enabled, parentId is 0 or more and the permission name is
				// non-empty; it takes the next sort number under parentId, the subtab's name as
				// display name, and whatever permissionId the form sent.
				if (subtab.getEnablePermission()&&parentId>-1L&&subtab.getPermissionName()!=null&&!"".equals(subtab.getPermissionName())) {
					int sortNum=permissionService.selectMaxSortNum(parentId);
					Permission permission=new Permission();
					permission.setPermissionId(permissionId);
					permission.setParentId(parentId);
					permission.setPermissionName(subtab.getPermissionName());
					permission.setDisplayName(subtab.getSubtabName());
					permission.setSortNum(sortNum+1);
					permission.setPermissionType("SUBTAB");
					permission.setModuleId(subtab.getModuleId());
					permission.setCreateTime(new Date());
					permission.setCreateUserId(user.getUserId());
					permission.setCreateUserName(user.getTrueName());
					permissionService.savePermission(permission);
				}
				// The subtab is returned whether or not a permission was written; a false from the
				// service or any exception, including one from savePermission, gives a failure
				// response.
				return new AjaxResponse(subtab);
			} else {
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
    }
    
    @RequestMapping(value = "/deleteSubtab", produces = { "application/json; charset=utf-8" }, method = {
    		RequestMethod.POST })
    @ResponseBody
 	@ConfigLog(moduleName = "页签配置管理", operateType = OperateType.删除, action = "删除页签配置信息")
	@RequiresPermissions(value = {"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.DELETE"})
    public Object deleteSubtab(@RequestBody ArrayList<Long> idList) {
		try {
			// Ids are deleted in turn and the first exception ends the loop, so later ids are
			// skipped while earlier ones have already been passed to the service.
			for (Long id : idList) {
				subtabService.deleteSubtab(id);
			}
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
    }
    
    /**
     * 验证录入的页签标识是否存在
     * @param subtabId
     * @param subtabIdentify
     * @return
     */
    @RequestMapping("subtabIdentifyCount")
    @ResponseBody
    public Object subtabIdentifyCount(Long subtabId,String subtabIdentify){
    	// Returns true when no other subtab has this identify value; when editing, the subtab's
    	// own row is excluded, so keeping its current value still yields true.
    	QueryWrapper<Subtab> queryWrapper=new QueryWrapper<Subtab>();
    	if(subtabId==null){
    		queryWrapper.eq("subtab_identify", subtabIdentify);
    	}else {
    		queryWrapper.ne("subtab_id", subtabId).eq("subtab_identify", subtabIdentify);
		}
    	
    	int count=subtabService.count(queryWrapper);
    	boolean falg=true;
    	if(count>0){
    		falg=false;
    	}
    	return falg;
    }
    
	/**
	 * 生成权限名称
	 * @param moduleId
	 * @return
	 */
	@RequestMapping("generatePermission")
	@ResponseBody
	@RequiresPermissions(value = {"SYS_CONFIG.MODULE.OPERATION.CONFIG.SUBTAB.SAVE"})
	public Object generatePermission(Long moduleId){
		// The child permission name is the module's permission name plus ".Subtab", e.g. "SALES"
		// becomes "SALES.Subtab", and it is looked up within this module.
		Module module=moduleService.getByIdModule(moduleId);
		String permissionName=module.getPermissionName();
		Permission permission=permissionService.getPermissionByName(permissionName+".Subtab",moduleId);
		Map<String,Object> map=new HashMap<String, Object>();
		//当独立页签权限已存在时，返回相应的权限
		if(permission!=null){
			map.put("permissionName", module.getPermissionName()+".Subtab");
			map.put("parentId", permission.getPermissionId());
		}else{
			//当模块有权限的话，将配置模块的权限添加到权限表parentId中
			Permission modulePermission=permissionService.getPermissionByName(permissionName,moduleId);
			if(modulePermission == null) {
				modulePermission =permissionService.getPermissionByName(permissionName,0L);
				if(modulePermission ==null) {
					return new AjaxResponse(new ErrorInfo("模块权限没有生成，请检查相应的设置！"), false);
				}
			}
			Subject currentUser = SecurityUtils.getSubject();
	    	Session session = currentUser.getSession();
	    	User user = (User)session.getAttribute("user");
	    	
	    	// The new permission sits under the module permission with a fixed display name, type
	    	// SUBTAB, sort number 3 and creator fields from the session user; the saved object's
	    	// name and id are returned under the same keys as when it already existed.
	    	Permission per = new Permission();
	    	per.setPermissionName(permissionName+".Subtab");
	    	per.setParentId(modulePermission.getPermissionId());
	    	per.setDisplayName("页签");
	    	per.setPermissionType("SUBTAB");
	    	per.setCreateUserId(user.getUserId());
	    	per.setCreateTime(new Date());
	    	per.setCreateUserName(user.getTrueName());
	    	per.setSortNum(3);
	    	per.setModuleId(moduleId);
	    	per = permissionService.savePermission(per);
			map.put("permissionName", per.getPermissionName());
			map.put("parentId", per.getPermissionId());
		}
		return new AjaxResponse(map);
	}
}
