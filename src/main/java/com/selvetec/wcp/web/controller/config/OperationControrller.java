/*
 * Spring MVC controller under /config/operation that lists, edits, saves and deletes operation
 * records and keeps permission rows in step with them. Page handlers return ModelAndView views,
 * and AJAX handlers return JSON such as DataTableVO or AjaxResponse. The paged listing picks its
 * query path by whether the JDBC URL contains "oracle". generatePermission and saveSystemOperation
 * share a find-or-create step for a "<module permission>.Operation" node: they look up the
 * module's own permission first and then one with module id 0. Creator fields come from the "user"
 * attribute of the current Shiro session.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.PropertyUtil;
import com.selvetec.wcp.common.SystemOperations;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.PermissionService;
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

@Controller
@RequestMapping("/config/operation")
public class OperationControrller {
	
	@Autowired
	private OperationService operationService;

	@Autowired
	private ModuleService moduleService;
	
	@Autowired
	private PermissionService permissionService;
	
	/**
	 * Used by the save and delete handlers to log an exception before its message is returned as a
	 * failed AjaxResponse.
	 */
	private final static Logger logger = LoggerFactory.getLogger(OperationControrller.class);
	
	@RequestMapping(value={"","index"})
	@RequiresPermissions(value="SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION")
    public ModelAndView index() throws Exception {
        // Needs the CONFIG.OPERATION permission and puts no model data on the list view.
        ModelAndView mav = new ModelAndView("config/operation/operationList");
        return mav;
    }
	
	@RequestMapping(value="selectOperationIndex")
	@ResponseBody
	@RequiresUser
	public ModelAndView selectOperationIndex(Long moduleId,Boolean multiSelect,String operationPosition) throws Exception {
		// The three request values go to the selection view unchanged, so any of them may be null
		// there.
		ModelAndView mav = new ModelAndView("config/operation/selectOperation");
		mav.addObject("moduleId", moduleId);
        mav.addObject("multiSelect",multiSelect);
        mav.addObject("operationPosition",operationPosition);
        return mav;
	}
	
	@RequestMapping(value="/getOperationPageList")
	@ResponseBody
	@RequiresUser
	public Object getOperationPageList(PagedSortedAndFilteredInputDto pageInput,Long moduleId) throws Exception {
		DataTableVO<Operation> dto = new DataTableVO<Operation>();
		// A case-sensitive contains check decides the branch. A URL such as jdbc:oracle:thin:...
		// uses the service's own count and select methods, and any other URL uses MyBatis-Plus
		// paging.
		String str = PropertyUtil.getProperty("jdbc.url");
		//区别数据库采用不同分页查询方式
		if (str.contains("oracle")) {
			//oracle 方式
			Integer num = operationService.selectCountWithOperation(pageInput,
					moduleId);
			List<Operation> operation = operationService.selectWithOperation(
					pageInput, moduleId);
			dto.setTotal(num);
			dto.setRows(operation);
		} else {
			//非 oracle 方式
			Page<Operation> page = new Page<Operation>(pageInput.getPage(),pageInput.getRows());
			QueryWrapper<Operation> queryWrapper = new QueryWrapper<Operation>();
			String searchText = pageInput.getSearchText();
			// Blank search text adds no filter; otherwise operation_name is matched with LIKE.
			if (!StringUtils.isEmpty(searchText)) {
				queryWrapper.like("operation_name",searchText);
			}
			// A null or non-positive moduleId leaves out the module filter, so operations of every
			// module are listed.
			if (moduleId!=null&&moduleId>0) {
				queryWrapper.eq("module_id", moduleId);
			}
			// System operations sort ahead of the rest, and newest first within each group.
			queryWrapper.orderByDesc("enable_system_operation");
			queryWrapper.orderByDesc("create_time");
			IPage<Operation> operationIPage = operationService.page(page,queryWrapper);
			dto.setTotal(operationIPage.getTotal());
			dto.setRows(operationIPage.getRecords());
		}
		return dto;
	}
	
	@RequestMapping(value="/editOperation")
	@RequiresPermissions(value="SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE")
    public ModelAndView editOperation(Long operationId,Long moduleId) throws Exception {
		ModelAndView mav = new ModelAndView("config/operation/editOperation");
		Operation operation = null;
		// For an existing operation, the permission with the same name in the same module is
		// looked up so the form can show permissionId and parentId. If none is found, both are
		// left off the model.
		if (operationId != null && operationId > 0) {
			operation = operationService.getOperationById(operationId);
			Permission permission = permissionService.getPermissionByName(operation.getPermissionName(), operation.getModuleId());
			if (permission != null) {
				mav.addObject("permissionId", permission.getPermissionId());
				mav.addObject("parentId", permission.getParentId());
			}
		} else {
			// Defaults for a new record: position, type and open mode "0", with permission and
			// system flags off.
			operation = new Operation();
			operation.setOperationPosition("0");
			operation.setOperationType("0");
			operation.setEnablePermission(false);
			operation.setEnableSystemOperation(false);
			operation.setPageOpenMode("0");
		}
		// StringUtils.isEmpty is true for a null Long, so this acts as a null check before the
		// positive test.
		if (!StringUtils.isEmpty(moduleId) && moduleId > 0) {
			Module module = moduleService.getByIdModule(moduleId);
			mav.addObject("moduleName", module.getModuleName());
			mav.addObject("moduleId", module.getModuleId());
		}
		mav.addObject("operation", operation);
        return mav;
    }
	
	@RequestMapping(value="/saveOperation",produces="application/json; charset=utf-8",method=RequestMethod.POST)
	@ResponseBody
	@ConfigLog(moduleName="操作配置管理",operateType=OperateType.修改,action="修改操作配置信息")
	@RequiresPermissions(value="SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE")
	public Object saveOperation(@RequestBody Operation operation,Long permissionId,Long parentId) {
		Subject currentUser = SecurityUtils.getSubject();
	    Session session = currentUser.getSession();
	    //获取登录用户信息
	    User user = (User) session.getAttribute("user");
	    // A null id means a new record: the creator fields are stamped, and enableSystemOperation
	    // is forced to false whatever the client sent.
	    if (operation.getOperationId() == null) {
	    	operation.setCreateUserId(user.getUserId());	
	    	operation.setCreateUserName(user.getTrueName());
	    	operation.setCreateTime(new Date());
	    	operation.setEnableSystemOperation(false);
	    } else {
	    	operation.setModifyTime(new Date());
	    	// On update, turning permission off clears permissionName to "". That also skips the
	    	// permission-creation step below, which needs a non-empty name.
	    	if (Boolean.FALSE.equals(operation.getEnablePermission())) {
	    		operation.setPermissionName("");
	    	}
	    }
	    try {
	    	boolean ret = operationService.saveOperation(operation);
	    	if (ret) {
	    		// A permission is added only when the client sent no permissionId but a name is
	    		// present. Its sortNum is one past the current maximum under parentId, e.g. max 3
	    		// gives 4.
	    		if (permissionId==null&&(operation.getPermissionName()
	    				!=null&&!"".equals(operation.getPermissionName()))) {
	    			int sortNum = permissionService.selectMaxSortNum(parentId);
	    			Permission permission = new Permission();
	    	    	permission.setParentId(parentId);
	    	    	permission.setPermissionName(operation.getPermissionName());
	    	    	permission.setDisplayName(operation.getDisplayName());
	    	    	permission.setPermissionType("OPERATION");
	    	    	permission.setSortNum(sortNum+1);	    	    
	    	    	permission.setModuleId(operation.getModuleId());
	    	    	permission.setCreateTime(new Date());	    	    
	    	    	permission.setCreateUserId(user.getUserId());
	    	    	permission.setCreateUserName(user.getTrueName());
	    	    	permissionService.savePermission(permission);
	    		}
	    		return new AjaxResponse(operation);
	    	}
	    	// Reached when the service reports that the save did not happen; no permission is
	    	// created in that case.
	    	return new AjaxResponse(new ErrorInfo("保存失败！"),false);
	    } catch (Exception e) {
	    	logger.error(e.getMessage(),e);
        	return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
	    }
	}
	
	@RequestMapping(value="/deleteOperation",produces="application/json; charset=utf-8",method=RequestMethod.POST)
	@ResponseBody
	@ConfigLog(moduleName="操作配置管理",operateType=OperateType.删除,action="删除操作配置信息")
	@RequiresPermissions(value="SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.DELETE")
	public Object deleteOperation(@RequestBody ArrayList<Long> idList) {
		// This method opens no transaction of its own, so when one id throws, the ids before it
		// have already been passed to deleteOperation.
		try {
			for (Long operationId : idList) {
				operationService.deleteOperation(operationId);
			}
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}
	
	@RequestMapping(value="/getOperationList")
	@ResponseBody
	public Object getOperationList(Long moduleId,String operationPosition) throws Exception {
		QueryWrapper<Operation> queryWrapper = new QueryWrapper<Operation>();
		queryWrapper.eq("module_Id",moduleId);
		// Both filters are exact matches; the result is not paged.
		queryWrapper.eq("operation_position",operationPosition);
		List<Operation> list = operationService.list(queryWrapper);
		return list;
	}
	
	@RequestMapping(value="operationNameCount")
	@ResponseBody
	public Object operationNameCount(Long operationId,String operationName,Long moduleId){
		// The existence flag is negated, so true means the name is free within the module;
		// operationId is passed along to the service.
		return !operationService.getOperationNameIsExists(operationId, operationName, moduleId);
	}
	
	@RequestMapping("generatePermission")
	@ResponseBody
	@RequiresPermissions(value="SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE")
	public Object generatePermission(Long moduleId) {
		Module module = moduleService.getByIdModule(moduleId);
		Map<String,Object> map = new HashMap<String,Object>();
		String permissionName = module.getPermissionName();
		// Example: module permission "A.B" leads to a lookup of "A.B.Operation" in this module. If
		// it exists, its name and id are returned without writing anything.
		Permission permission = permissionService.getPermissionByName(permissionName+".Operation", moduleId);
		if (permission != null) {
			map.put("permissionName", module.getPermissionName()+".Operation");
			map.put("parentId",permission.getPermissionId());
		} else {
			Permission modulePermission = permissionService.getPermissionByName(permissionName, moduleId);
			if (modulePermission == null) {
				// Falls back to a permission of that name stored with module id 0 before giving up
				// with an error.
				modulePermission = permissionService.getPermissionByName(permissionName, 0L);
				if (modulePermission == null) {
					return new AjaxResponse(new ErrorInfo("模块权限没有生成，请检查相应的设置！"),false);
				}
			}
			Subject currentUser = SecurityUtils.getSubject();
		    Session session = currentUser.getSession();
			User user = (User) session.getAttribute("user");
			Permission per = new Permission();
			// The new node sits under the module permission with display name "操作" and sortNum 1.
			per.setPermissionName(permissionName+".Operation");
			per.setParentId(modulePermission.getPermissionId());
			per.setDisplayName("操作");
			per.setPermissionType("OPERATION");
			per.setCreateUserId(user.getUserId());
			per.setCreateTime(new Date());
			per.setCreateUserName(user.getTrueName());
			per.setModuleId(moduleId);
			per.setSortNum(1);
			Permission pera = permissionService.savePermission(per);
			// The id is read from the returned saved permission, not from the object built above.
			map.put("permissionName", pera.getPermissionName());
			map.put("parentId", pera.getPermissionId());
		}
		return new AjaxResponse(map);
	}
	
	@RequestMapping("selectSystemOperations")
	@ResponseBody
	public ModelAndView selectSystemOperations(Long moduleId) throws Exception {
		ModelAndView mav = new ModelAndView("config/operation/systemOperationList");
		mav.addObject("moduleId", moduleId);
        return mav;
	}
	
	@RequestMapping("getSystemOperations")
	@ResponseBody
	public Object getSystemOperations() {
		List<Operation> list = SystemOperations.getOperationList();
		DataTableVO<Operation> dataTable = new DataTableVO<Operation>();
		// The fixed list from SystemOperations is returned whole, so total equals its size.
		dataTable.setTotal(list.size());
		dataTable.setRows(list);
		return dataTable;
	}
	
	@RequestMapping("saveSystemOperation")
	@ResponseBody
	@RequiresPermissions(value="SYS_CONFIG.MODULE.OPERATION.CONFIG.OPERATION.SAVE")
	public Object saveSystemOperation(@RequestBody List<Operation> operationList,Long moduleId) {
		Subject currentUser = SecurityUtils.getSubject();
	    Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		Module module = moduleService.getByIdModule(moduleId);
		// Every name is checked before any write, so a name that already exists in the module
		// rejects the whole batch with nothing saved.
		for (Operation op : operationList) {
			if (operationService.getOperationNameIsExists(null, op.getOperationName(), moduleId)) {
				return new AjaxResponse(new ErrorInfo(op.getOperationName()+"：该系统操作已存在或者有操作存在相同名称！"), false);
			}
		}
		String permissionName = module.getPermissionName();
		// Same find-or-create of the ".Operation" node as in generatePermission, keeping its name
		// and id as the parent for each operation's permission.
		Permission permission = permissionService.getPermissionByName(permissionName+".Operation", moduleId);
		String systemPermissionName = "";
		Long parentId = null;
		if (permission != null) {
			systemPermissionName = permission.getPermissionName();
			parentId = permission.getPermissionId();
		} else {
			Permission modulePermission = permissionService.getPermissionByName(permissionName, moduleId);
			if (modulePermission == null) {
				modulePermission = permissionService.getPermissionByName(permissionName, 0L);
				if (modulePermission == null) {
					return new AjaxResponse(new ErrorInfo("模块权限没有生成，请检查相应的设置！"),false);
				}
			}
			Permission per = new Permission();
			per.setPermissionName(permissionName+".Operation");
			per.setParentId(modulePermission.getPermissionId());
			per.setDisplayName("操作");
			per.setPermissionType("OPERATION");
			per.setCreateUserId(user.getUserId());
			per.setCreateTime(new Date());
			per.setCreateUserName(user.getTrueName());
			per.setModuleId(moduleId);
			per.setSortNum(1);
			Permission perm = permissionService.savePermission(per);
			systemPermissionName = perm.getPermissionName();
			parentId = perm.getPermissionId();
		}
		
		  try { 
			  // Numbering continues from the current maximum under parentId. For example, max 2
			  // and three operations give sortNums 3, 4 and 5.
			  int sortNum = permissionService.selectMaxSortNum(parentId);
			  for(int i=0;i<operationList.size();i++) { 
				  sortNum += 1;
				  Operation operation = operationList.get(i); 
				  operation.setModuleId(moduleId);
				  operation.setModuleName(module.getModuleName());
				  // For example, "A.B.Operation" plus operation name "add" gives
				  // "A.B.Operation.add".
				  operation.setPermissionName(systemPermissionName+"." + operation.getOperationName());
				  operation.setCreateUserId(user.getUserId());
				  operation.setCreateUserName(user.getTrueName());
				  operation.setCreateTime(new Date());
				  // This repeated check catches duplicate names inside the list itself. The
				  // earlier entry has already been saved, so the later one returns an error while
				  // the earlier records and permissions stay.
				  if (operationService.getOperationNameIsExists(null, operation.getOperationName(), moduleId)) { 
					  return new AjaxResponse(new ErrorInfo( operation.getOperationName()+"：该系统操作已存在或者有操作存在相同名称！"), false);
				  } 
				  // A permission row is written only when saveOrUpdate reports success; otherwise
				  // the loop moves on, and the sortNum already taken is skipped.
				  boolean ret = operationService.saveOrUpdate(operation); 
				  if (ret) { 
					  Permission opPer = new Permission(); 
					  opPer.setParentId(parentId);  
					  opPer.setPermissionName(operation.getPermissionName());
					  opPer.setDisplayName(operation.getDisplayName());
					  opPer.setPermissionType("OPERATION");
					  opPer.setCreateTime(new Date());
					  opPer.setCreateUserId(user.getUserId());
					  opPer.setCreateUserName(user.getTrueName());
					  opPer.setModuleId(moduleId);
					  opPer.setSortNum(sortNum);
					  permissionService.savePermission(opPer);
				  } 
			   } 
			  	// The returned list carries the module, permission and creator fields filled in
			  	// above.
			  	return new AjaxResponse(operationList); 
		  } catch (Exception e) { 
			  logger.error(e.getMessage(), e); 
			  return new AjaxResponse(new ErrorInfo(e.getMessage()), false); 
		  }
		 
	}
	
}
