/*
 * Serves the module administration screens: it renders the module views, builds module trees from
 * the parent_id column, saves modules together with the permission, subtab and form-subtab rows
 * their flags imply, deletes module subtrees with their full-text indexes, and exports or imports
 * a module's configuration as JSON. The tree endpoints share two recursive loadSubModule
 * overloads, each querying the children of one node ordered by sort_num. saveModule persists the
 * module first and then derives permissions from its flags in a fixed order, calling
 * generateSubPermission when it first needs a subtab permission. deleteModule opens one full-text
 * index connection, removes descendants through deleteSubModule before each requested module, and
 * closes the connection afterwards.
 */
package com.selvetec.wcp.web.controller.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.FileUtils;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SpringContextUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.ModuleTreeGridVO;
import com.selvetec.wcp.engine.FulltextIndexBuilder;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.FormSubtabService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * 模块 前端控制器
 */
@Controller
@RequestMapping("/config/module")
public class ModuleController {
	/**
	 * Services injected by Spring; moduleService backs every tree, delete and import/export call,
	 * while the permission, subtab, form and form-subtab services are written mainly by
	 * saveModule.
	 */
	@Autowired
	private ModuleService moduleService;
	@Autowired
	private PermissionService permissionService;
	@Autowired
	private SubtabService subtabService;
	@Autowired
	private FormService formService;
    @Autowired
    private FormSubtabService formSubtabService;
    /**
     * Used only by saveModule and deleteModule to log the exception before its message is returned
     * to the client.
     */
    private static final Logger logger = LoggerFactory.getLogger(ModuleController.class);

	/**
	 * 模块列表
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = { "", "index" })
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE" })
	public ModelAndView index() throws Exception {
		// Only renders the list page; the rows are fetched afterwards through
		// getModuleListByTreeGrid or getModuleListByTree.
		ModelAndView mav = new ModelAndView("config/module/index");
		return mav;
	}
	
	/**
	 * @Description 模块管理-表格列表
	 */
	@RequestMapping("/getModuleListByTreeGrid")
	@ResponseBody
	@RequiresUser
	public Object getModuleListByTreeGrid(String searchText) {
		// Two modes: with a search text the result is a flat list of matches, without one it is
		// the full tree starting at the top-level modules.
		List<ModuleTreeGridVO> list = new ArrayList<ModuleTreeGridVO>();
		QueryWrapper<Module> queryWrapper = new QueryWrapper<Module>();
		if(searchText != null && !searchText.isEmpty()) {
			// Matches can sit at any depth, so they are ordered by parent_id first to group
			// siblings, then by sort_num inside each group.
			queryWrapper.like("module_name", searchText).orderByAsc("parent_id").orderByAsc("sort_num");
		}else {
			// A parent_id of 0 marks a top-level module; the same 0 is the id of the synthetic
			// root in getModuleListByComboTree.
			queryWrapper.eq("parent_id", 0).orderByAsc("sort_num");
		}
		List<Module> moduleList = moduleService.list(queryWrapper);
		for(Module module : moduleList) {
			ModuleTreeGridVO vo = new ModuleTreeGridVO();
			vo.setId(module.getModuleId());
			vo.setText(module.getModuleName());
			vo.setModuleId(module.getModuleId());
			vo.setModuleName(module.getModuleName());
			vo.setModuleType(module.getModuleType());
			vo.setModuleIcon(module.getModuleIcon());
			vo.setParentId(module.getParentId());
			vo.setCreateTime(module.getCreateTime());
			vo.setCreateUserId(module.getCreateUserId());
			vo.setCreateUserName(module.getCreateUserName());
			vo.setLastModifyTime(module.getLastModifyTime());
			vo.setDescription(module.getDescription());
			// A missing or empty icon falls back to the same default class used by every tree
			// builder in this controller.
			String icon = module.getModuleIcon();
			if(icon != null && !icon.isEmpty()) {
				vo.setIconCls(icon);
			}else {
				vo.setIconCls("fa fa-address-book");
			}
			// Nodes start "open" and switch to "closed" only when children were attached, so
			// leaves never show an expander.
			vo.setState("open");
			// Children are loaded only in tree mode; search results stay flat, so each match keeps
			// state "open" and no children.
			if(searchText == null || searchText.isEmpty()) {
				loadSubModule(vo);
			}
			if(vo.getChildren() != null && vo.getChildren().size()>0) {
				vo.setState("closed");
			}
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * Grid-node overload: runs one query for the children of parentNode and recurses into each
	 * child, so building a tree costs one query per node, leaves included. Children are set only
	 * when at least one row exists; for a leaf getChildren keeps its default, which is why callers
	 * check for null and for size before closing a node.
	 */
	private void loadSubModule(ModuleTreeGridVO parentNode) {
		QueryWrapper<Module> queryWrapper = new QueryWrapper<Module>();
		queryWrapper
		.eq("parent_id", parentNode.getId())
		.orderByAsc("sort_num");
		List<Module> moduleList = moduleService.list(queryWrapper);
		if(moduleList.size() > 0) {
			List<ModuleTreeGridVO> childrenList = new ArrayList<ModuleTreeGridVO>();
			for(Module module : moduleList) {
				ModuleTreeGridVO vo = new ModuleTreeGridVO();
				vo.setId(module.getModuleId());
				vo.setText(module.getModuleName());
				vo.setModuleId(module.getModuleId());
				vo.setModuleName(module.getModuleName());
				vo.setModuleType(module.getModuleType());
				vo.setModuleIcon(module.getModuleIcon());
				vo.setParentId(module.getParentId());
				vo.setCreateTime(module.getCreateTime());
				vo.setCreateUserId(module.getCreateUserId());
				vo.setCreateUserName(module.getCreateUserName());
				vo.setLastModifyTime(module.getLastModifyTime());
				vo.setDescription(module.getDescription());
				String icon = module.getModuleIcon();
				if(icon != null && !icon.isEmpty()) {
					vo.setIconCls(icon);
				}else {
					vo.setIconCls("fa fa-address-book");
				}
				vo.setState("open");
				// Depth-first recursion: a child's own subtree is complete before its state is
				// decided and before the next sibling is read.
				loadSubModule(vo);
				if(vo.getChildren() != null && vo.getChildren().size()>0) {
					vo.setState("closed");
				}
				childrenList.add(vo);
			}
			parentNode.setChildren(childrenList);
		}
	}
	
	/**
	 * 树形结构
	 * @param searchText
	 * @return
	 */
	@RequestMapping("/getModuleListByTree")
	@ResponseBody
	@RequiresUser
	public Object getModuleListByTree(String searchText) {
		// Same two modes as getModuleListByTreeGrid, but each node carries only id, text, icon and
		// state.
		List<TreeVO> list = new ArrayList<TreeVO>();
		QueryWrapper<Module> queryWrapper = new QueryWrapper<Module>();
		if(searchText != null && !searchText.isEmpty()) {
			queryWrapper.like("module_name", searchText).orderByAsc("parent_id").orderByAsc("sort_num");
		}else {
			queryWrapper.eq("parent_id", 0).orderByAsc("sort_num");
		}
		List<Module> moduleList = moduleService.list(queryWrapper);
		for(Module module : moduleList) {
			TreeVO vo = new TreeVO();
			vo.setId(module.getModuleId());
			vo.setText(module.getModuleName());
			String icon = module.getModuleIcon();
			if(icon != null && !icon.isEmpty()) {
				vo.setIconCls(icon);
			}else {
				vo.setIconCls("fa fa-address-book");
			}
			vo.setState("open");
			if(searchText == null || searchText.isEmpty()) {
				loadSubModule(vo);
			}
			if(vo.getChildren() != null && vo.getChildren().size()>0) {
				vo.setState("closed");
			}
			list.add(vo);
		}
		return list;
	}
	
	/**
	 * Builds the whole tree under a synthetic root with id 0, so the TreeVO overload of
	 * loadSubModule starts from the modules whose parent_id is 0.
	 */
	@RequestMapping("/getModuleListByComboTree")
	@ResponseBody
	@RequiresUser
	public Object getModuleListByComboTree(Boolean showRoot) {
		List<TreeVO> list = new ArrayList<TreeVO>();
		TreeVO vo = new TreeVO();
		vo.setId(0L);
		vo.setText("顶级模块");
		vo.setIconCls("fa fa-institution");
		vo.setState("open");
		loadSubModule(vo);
		list.add(vo);
		// A null showRoot counts as true. With showRoot false only the root's children are
		// returned, and that value is null when no top-level module exists, since loadSubModule
		// attaches a list only when rows were found.
		if(showRoot == null || showRoot) {
			return list;
		}else {
			return vo.getChildren();
		}
	}
	
	/**
	 * TreeVO counterpart of the grid overload above: same query, ordering, default icon and
	 * open/closed rule, one query per node.
	 */
	private void loadSubModule(TreeVO parentNode) {
		QueryWrapper<Module> queryWrapper = new QueryWrapper<Module>();
		queryWrapper.eq("parent_id", parentNode.getId()).orderByAsc("sort_num");
		List<Module> moduleList = moduleService.list(queryWrapper);
		if(moduleList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for(Module module : moduleList) {
				TreeVO vo = new TreeVO();
				vo.setId(module.getModuleId());
				vo.setText(module.getModuleName());
				String icon = module.getModuleIcon();
				if(icon != null && !icon.isEmpty()) {
					vo.setIconCls(icon);
				}else {
					vo.setIconCls("fa fa-address-book");
				}
				vo.setState("open");
				loadSubModule(vo);
				if(vo.getChildren() != null && vo.getChildren().size()>0) {
					vo.setState("closed");
				}
				childrenList.add(vo);
			}
			parentNode.setChildren(childrenList);
		}
	}

	/**
	 * 模块编辑
	 * 
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/editModule")
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE.OPERATION.ADD", "SYS_CONFIG.MODULE.OPERATION.EDIT" }, logical = Logical.OR)
	public ModelAndView editModule(Long moduleId) throws Exception {
		SystemConfig config = SystemConfig.getInstance();
		ModelAndView mav = new ModelAndView("config/module/editModule");
		Module module;
		// A missing, zero or negative id opens a blank form for a new module; a positive id loads
		// the stored module and its menu permission.
		if (moduleId != null && moduleId > 0) {
			module = moduleService.getByIdModule(moduleId);
			// The permission is looked up by the module's permission name and its id; permissionId
			// and parentId reach the view only when it exists, and saveModule's menu-permission
			// step runs only when permissionId comes back empty.
			Permission permission = permissionService.getPermissionByName(module.getPermissionName(),moduleId);
			if (permission != null) {
				mav.addObject("permissionId", permission.getPermissionId());
				mav.addObject("parentId", permission.getParentId());
			}
		} else {
			// Defaults for a new module: attachments and full-text switched off, size limit
			// "1024", any format "*", and the upload and view paths copied from the system
			// configuration.
			module = new Module();
			module.setEnableAttach(false);
			module.setEnableAttachBody(false);
			module.setAttachSizeLimit("1024");
			module.setAttachFormatLimit("*");
			module.setEnableDefineAttachSave(false);
			module.setAttachUploadPath(config.getAttachUploadPath());
			module.setAttachViewPath(config.getAttachViewPath());
			module.setEnableAttachFulltext(false);
			module.setEnableCatalogFulltext(false);
		}
		mav.addObject("module", module);
		return mav;
	}

	/**
	 * @Description 保存系统模块
	 */
	@RequestMapping(value = "/saveModule", produces = { "application/json; charset=utf-8" }, method = RequestMethod.POST)
	@ResponseBody
	@ConfigLog(moduleName="模块管理",operateType=OperateType.修改,action="修改模块信息")
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE.OPERATION.ADD", "SYS_CONFIG.MODULE.OPERATION.EDIT" }, logical = Logical.OR)
	public Object saveModule(@RequestBody Module input,Long permissionId,Long parentId) {
		// The current user is read from the Shiro session attribute "user" and stamped on the
		// module and on every permission, subtab or form-subtab row created below.
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");
		// A null moduleId marks an insert and only then are the creation fields set; an update
		// records just the modification time.
		if (input.getModuleId() == null) {
            input.setCreateTime(new Date());
            input.setCreateUserId(user.getUserId());
            input.setCreateUserName(user.getTrueName());
        } else {
        	input.setLastModifyTime(new Date());
        }
		try {
			boolean ret = moduleService.saveModule(input);
			// The permission steps below run only after the module itself is saved, because
			// several of them store input.getModuleId() on the new rows.
			if(ret) {
				//创建菜单权限
				if(permissionId == null && parentId != null) {
					int sortNum = permissionService.selectMaxSortNum(parentId);
					Permission permission = new Permission();
					permission.setPermissionId(permissionId);
					permission.setParentId(parentId);
					permission.setPermissionName(input.getPermissionName());
					permission.setDisplayName(input.getModuleName());
					permission.setPermissionType("MODULE");
					permission.setSortNum(sortNum+1);
					permission.setCreateTime(new Date());
					permission.setCreateUserId(user.getUserId());
					permission.setCreateUserName(user.getTrueName());
					permission.setModuleId(input.getModuleId());
					permissionService.savePermission(permission);
				}
				//启用手机端权限
				QueryWrapper<Permission> query = new QueryWrapper<Permission>();
				query.eq("permission_name", input.getPermissionName());
				// The module's own permission, found by name, is the parent for the app and flow
				// permissions; when no such row exists both of those steps are skipped.
				Permission parentPermission = permissionService.getOne(query);
				// Only a Boolean.TRUE flag counts, so null and false both skip; the app permission
				// is created once, because an existing row with the same name is left alone.
				if(input.getEnableAppPermission() !=null && input.getEnableAppPermission() && parentPermission != null) {
					QueryWrapper<Permission> queryWrapper = new QueryWrapper<Permission>();
					queryWrapper.eq("permission_name", input.getAppPermissionName());
					Permission appPermission = permissionService.getOne(queryWrapper);
					if(appPermission == null) {
						int sortNum = permissionService.selectMaxSortNum(parentPermission.getPermissionId());
						Permission permission = new Permission();
						permission.setParentId(parentPermission.getPermissionId());
						permission.setPermissionName(input.getAppPermissionName());
						permission.setDisplayName("手机端权限");
						permission.setPermissionType("APP");
						permission.setSortNum(sortNum+1);
						permission.setCreateTime(new Date());
						permission.setCreateUserId(user.getUserId());
						permission.setCreateUserName(user.getTrueName());
						permission.setModuleId(input.getModuleId());
						permissionService.savePermission(permission);
					}
				}
				//启用工作流
				if(input.getEnableFlow() !=null && input.getEnableFlow() && parentPermission != null) {
					// Flow permissions form a two-level chain named after the module permission:
					// for "CRM.CUSTOMER" this gives "CRM.CUSTOMER.FLOW" under the module
					// permission and "CRM.CUSTOMER.FLOW.MANAGE" under the flow permission.
					String permissionName = input.getPermissionName()+".FLOW";
					QueryWrapper<Permission> queryWrapper = new QueryWrapper<Permission>();
					queryWrapper.eq("permission_name", permissionName);
					Permission flowPermission = permissionService.getOne(queryWrapper);
					if(flowPermission == null) {
						int sortNum = permissionService.selectMaxSortNum(parentPermission.getPermissionId());
						flowPermission = new Permission();
						flowPermission.setParentId(parentPermission.getPermissionId());
						flowPermission.setPermissionName(permissionName);
						flowPermission.setDisplayName("流程");
						flowPermission.setPermissionType("FLOW");
						flowPermission.setSortNum(sortNum+1);
						flowPermission.setCreateTime(new Date());
						flowPermission.setCreateUserId(user.getUserId());
						flowPermission.setCreateUserName(user.getTrueName());
						flowPermission.setModuleId(input.getModuleId());
						permissionService.savePermission(flowPermission);
					}
					// The manage permission is parented to flowPermission's id, so this step must
					// follow the creation or lookup of the flow permission above; each level is
					// created only when no row with its name exists.
					permissionName = input.getPermissionName()+".FLOW.MANAGE";
					queryWrapper = new QueryWrapper<Permission>();
					queryWrapper.eq("permission_name", permissionName);
					Permission flowManagePermission = permissionService.getOne(queryWrapper);
					if(flowManagePermission == null) {
						int sortNum = permissionService.selectMaxSortNum(flowPermission.getPermissionId());
						flowManagePermission = new Permission();
						flowManagePermission.setParentId(flowPermission.getPermissionId());
						flowManagePermission.setPermissionName(permissionName);
						flowManagePermission.setDisplayName("流程管理");
						flowManagePermission.setPermissionType("DEFAULT");
						flowManagePermission.setSortNum(sortNum+1);
						flowManagePermission.setCreateTime(new Date());
						flowManagePermission.setCreateUserId(user.getUserId());
						flowManagePermission.setCreateUserName(user.getTrueName());
						flowManagePermission.setModuleId(input.getModuleId());
						permissionService.savePermission(flowManagePermission);
					}
				}
				//启用数据控制权
				if(input.getEnableDataAuthorize() != null && input.getEnableDataAuthorize() 
						&& input.getEnableFilePermission() !=null && input.getEnableFilePermission()) {
					QueryWrapper<Subtab> querySub = new QueryWrapper<Subtab>();
					querySub.eq("module_id", input.getModuleId());
					querySub.eq("subtab_identify", "filePermission");
					Subtab subtab = subtabService.getOne(querySub);
					Subtab sub = null;
					Long subId = 0L;
					if(subtab == null) {
						// generateSubPermission supplies the module's "<permissionName>.Subtab"
						// permission, creating it if needed; its name prefixes the new subtab
						// permission and its id becomes that permission's parent, e.g.
						// "CRM.CUSTOMER.Subtab.filePermission".
						Map<String,Object> map = generateSubPermission(input.getModuleId());
						String permissionName = String.valueOf(map.get("permissionName"));
                        String parentIdMap = String.valueOf(map.get("parentId"));
                        // The new subtab is placed after the module's existing subtabs by taking
                        // their highest sort number plus one.
                        int subSortNum = subtabService.selectMaxSortNum(input.getModuleId());
                        sub = new Subtab();
                        sub.setSubtabType("3");
                        sub.setSubtabName("文件权限");
                        sub.setSubtabIdentify("filePermission");
                        sub.setRelationType("0");
                        sub.setEnableExpression(false);
                        sub.setTargetModuleId(input.getModuleId());
                        sub.setTargetModuleName(input.getModuleName());
                        sub.setUrl("management/filePermission/editFilePermission");
                        sub.setEnablePermission(true);
                        sub.setPermissionName(permissionName + ".filePermission");
                        sub.setModuleId(input.getModuleId());
                        sub.setModuleName(input.getModuleName());
                        sub.setCreateTime(new Date());
                        sub.setCreateUserId(user.getUserId());
                        sub.setCreateUserName(user.getTrueName());
                        sub.setSortNum(subSortNum + 1);
                        subtabService.saveOrUpdate(sub);

                        int sortNum = permissionService.selectMaxSortNum(parentId);
                        Permission permission = new Permission();
                        // The map stores the parent id as an object, so it is turned back into a
                        // Long through its String form.
                        permission.setParentId(Long.valueOf(parentIdMap));
                        permission.setPermissionName(sub.getPermissionName());
                        permission.setDisplayName(sub.getSubtabName());
                        permission.setSortNum(sortNum + 1);
                        permission.setPermissionType("SUBTAB");
                        permission.setModuleId(sub.getModuleId());
                        permission.setCreateTime(new Date());
                        permission.setCreateUserId(user.getUserId());
                        permission.setCreateUserName(user.getTrueName());
                        permissionService.savePermission(permission);
                        // subId is read after saveOrUpdate so the link to the form below can use
                        // the id of the newly stored subtab.
                        subId = sub.getSubtabId();
					}else {
						subId = subtab.getSubtabId();
					}
					// The target form is the module's form flagged as main; without one, the form
					// with the lowest sort_num is used, and with no forms at all linking is
					// skipped.
					QueryWrapper<Form> queryForm = new QueryWrapper<Form>();
					queryForm.eq("module_id", input.getModuleId());
					queryForm.eq("enable_set_main_form", true);
					Form from = null;
					from = formService.getOne(queryForm);
					if (from == null) {
						QueryWrapper<Form> queryFo = new QueryWrapper<Form>();
						queryFo.eq("module_id", input.getModuleId());
						queryFo.orderByAsc("sort_num");
						List<Form> formList = formService.list(queryFo);
						from = formList.size() > 0 ? formList.get(0) : null;
					}
					//模块还没有表单时，页签在表单建好后再次保存模块时加到表单上
					if (from != null) {
						QueryWrapper<FormSubtab> queryFormSub = new QueryWrapper<>();
				        queryFormSub.eq("form_id", from.getFormId());
				        queryFormSub.eq("subtab_id", subId);
				        FormSubtab formSubtab = formSubtabService.getOne(queryFormSub);
				        // A link is added only when this form does not already carry the subtab,
				        // so repeated saves add it once.
				        if (formSubtab ==null) {
				        	QueryWrapper<FormSubtab> q = new QueryWrapper<FormSubtab>();
				        	// The existing links are read in descending sort_num, so the first row
				        	// holds the highest value: with 1, 2 and 5 in use the new link gets 6,
				        	// and with none it gets 1.
				        	q.eq("form_id", from.getFormId()).orderByDesc("sort_num");
				            List<FormSubtab> formSubtabList = formSubtabService.list(q);
				            Integer sortNum = 1;
				            if(formSubtabList.size()>0){
				            	sortNum = formSubtabList.get(0).getSortNum()+1;
				            }
				            FormSubtab vs = new FormSubtab();
				            vs.setFormId(from.getFormId());
				            vs.setSubtabId(subId);
				            vs.setLastModifyTime(new Date());
				            vs.setCreateTime(new Date());
				            vs.setLastModifyUserName(user.getTrueName());
				            vs.setLastModifyUserId(user.getUserId());
				            vs.setSortNum(sortNum);
				            formSubtabService.saveOrUpdate(vs);
				        }
					}
				}
				//关闭
				if(input.getEnableDataAuthorize() != null && !input.getEnableDataAuthorize() 
						|| input.getEnableFilePermission() !=null && !input.getEnableFilePermission()) {
					QueryWrapper<Subtab> querySub = new QueryWrapper<Subtab>();
					querySub.eq("module_id", input.getModuleId());
					querySub.eq("subtab_identify", "filePermission");
					Subtab subtab = subtabService.getOne(querySub);
					if(subtab != null) {
						QueryWrapper<Form> queryForm = new QueryWrapper<Form>();
						queryForm.eq("module_id", input.getModuleId());
						queryForm.eq("enable_set_main_form", true);
						Form from = null;
						from = formService.getOne(queryForm);
						if (from == null) {
							QueryWrapper<Form> queryFo = new QueryWrapper<Form>();
							queryFo.eq("module_id", input.getModuleId());
							queryFo.orderByAsc("sort_num");
							List<Form> formList = formService.list(queryFo);
							from = formList.size() > 0 ? formList.get(0) : null;
						}
						// Only the link between the main or first form and the file-permission
						// subtab is removed; the subtab and its permission rows stay, so enabling
						// again reuses them.
						if (from != null) {
							QueryWrapper<FormSubtab> queryFormSub = new QueryWrapper<>();
					        queryFormSub.eq("form_id", from.getFormId());
					        queryFormSub.eq("subtab_id", subtab.getSubtabId());
			                formSubtabService.remove(queryFormSub);
						}
					}
				}
			}
			// A failed save returns a fixed message, while any exception from the save or the
			// permission steps is logged and its message returned instead.
			if (ret) {
				return new AjaxResponse(input);
			} else {
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
	}

	/**
	 * 模块配置
	 * @param moduleId
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/configModule")
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE.OPERATION.CONFIG" })
	public ModelAndView configModule(Long moduleId) throws Exception {
		ModelAndView mav = new ModelAndView("config/module/configModule");
		// Unlike editModule, a missing or non-positive id is rejected with a user-facing error
		// instead of opening a blank module.
		if (moduleId != null && moduleId > 0) {
			Module module = moduleService.getByIdModule(moduleId);
			QueryWrapper<Permission> queryWrapper = new QueryWrapper<Permission>();
			// The permission is matched by name alone and the first row is used, whereas
			// editModule also passes the module id to the lookup.
			queryWrapper.eq("permission_name", module.getPermissionName());
			List<Permission> list = permissionService.list(queryWrapper);
			if(list.size() > 0) {
				Permission permission = list.get(0);
				mav.addObject("permissionId", permission.getPermissionId());
				mav.addObject("parentId", permission.getParentId());
			}
			mav.addObject("module", module);
			return mav;
		} else {
			throw new UserFriendlyException("参数错误", "参数模块ID无效，请检查URL参数！");
		}
	}
	
	@RequestMapping("selectModule")
    @RequiresUser
    public ModelAndView selectModule(Boolean multiSelect, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // A missing multiSelect parameter defaults to allowing multiple selection.
        multiSelect = multiSelect == null ? true : multiSelect;
        ModelAndView mav = new ModelAndView("config/module/selectModule");
        mav.addObject("multiSelect", multiSelect);
        return mav;
    }
	
	@RequestMapping("generatePermission")
    @ResponseBody
    @RequiresUser
    public Object generatePermission(Long moduleId) {
        // Returns the module's permission name and, when a permission with that name exists, its
        // id under the key "parentId", because that permission is the parent for the module's
        // child permissions.
        Module module = moduleService.getByIdModule(moduleId);
        QueryWrapper<Permission> queryWrapper = new QueryWrapper<Permission>();
        queryWrapper.eq("permission_name", module.getPermissionName());
        List<Permission> list = permissionService.list(queryWrapper);
        Map<String,Object> map = new HashMap<String, Object>();
        map.put("permissionName", module.getPermissionName());
        if(list.size()>0) {
        	Permission permission = list.get(0);
            map.put("parentId",permission.getPermissionId());
        }
        return map;
    }
	
	@RequestMapping("countModuleIdentify")
    @ResponseBody
    @RequiresUser
    public Object countModuleIdentify(Long moduleId, String moduleIdentify) {
        QueryWrapper<Module> queryWrapper = new QueryWrapper<Module>();
        if (moduleId == null) {
        	queryWrapper.eq("module_identify", moduleIdentify);
        } else {
        	queryWrapper.ne("module_id", moduleId).eq("module_identify", moduleIdentify);
        }
        int count = moduleService.count(queryWrapper);
    	boolean falg = true;
    	if(count > 0) {
    		falg = false;
    	}
        return falg;
    }

	/**
	 * 模块删除
	 * @param idList
	 * @return
	 */
	@RequestMapping(value = "/deleteModule", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
	@ResponseBody
	@ConfigLog(moduleName="模块管理",operateType=OperateType.删除,action="删除模块信息")
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE.OPERATION.DELETE" })
	public Object deleteModule(@RequestBody ArrayList<Long> idList) {
		//全文索引
        FulltextIndexBuilder fulltextIndexBuilder = SpringContextUtil.getBean(FulltextIndexBuilder.class);
        // One index connection serves the whole request and is closed both after the loop and in
        // the catch block.
        try {
        	fulltextIndexBuilder.conn();
        	for(Long moduleId : idList) {
        		// Descendants are removed first, then the module itself; the module is read before
        		// its row is deleted so its main table name is still available to clear the index.
        		// An exception mid-list leaves the modules already handled deleted.
        		deleteSubModule(moduleId,fulltextIndexBuilder);
        		Module module = moduleService.getByIdModule(moduleId);
        		boolean r = moduleService.deleteModuleById(moduleId);
                if (r) {
                	// The index is cleared only when the service reports the row as deleted.
                	fulltextIndexBuilder.clearIndex(module.getMainTableName());
                }
        	}
        	//关闭连接
        	fulltextIndexBuilder.closeConn();
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			fulltextIndexBuilder.closeConn();
			return new AjaxResponse(new ErrorInfo(e.getMessage()),false);
		}
	}
	
	/**
	 * Post-order recursion over parent_id: each child's own subtree is deleted before the child,
	 * so deepest modules go first; the connection passed in must already be open.
	 */
	public void deleteSubModule(Long moduleId,FulltextIndexBuilder fulltextIndexBuilder) {
		QueryWrapper<Module> query = new QueryWrapper<Module>();
		query.eq("parent_id", moduleId);
		List<Module> subModuleList = moduleService.list(query);
		for(Module subModule : subModuleList) {
			deleteSubModule(subModule.getModuleId(),fulltextIndexBuilder);
			boolean r= moduleService.deleteModuleById(subModule.getModuleId());
            if (r) {
            	fulltextIndexBuilder.clearIndex(subModule.getMainTableName());
            }
		}
	}
	/**
	 * @Description 按id获取模块
	 */
	@RequestMapping("/getModuleById")
	@ResponseBody
	@RequiresUser
	public Object getModuleById(Long moduleId) {
		Module module = moduleService.getByIdModule(moduleId);
		return module;
	}
	
	/**
	 * Returns the permission name and id of the module's "<permissionName>.Subtab" permission,
	 * creating it when absent; the map keys are the ones saveModule reads.
	 */
	public Map<String,Object> generateSubPermission(Long moduleId) {
        Module module = moduleService.getByIdModule(moduleId);
        String permissionName = module.getPermissionName();
        // The lookup is scoped to this module id; an existing Subtab permission is reused, so
        // repeated calls create at most one.
        Permission permission = permissionService.getPermissionByName(permissionName + ".Subtab",moduleId);
        Map<String,Object> map = new HashMap<String, Object>();
        if (permission != null) {
            map.put("permissionName", module.getPermissionName() + ".Subtab");
            map.put("parentId", permission.getPermissionId());
        } else {
            // The module permission is looked up first with this module's id and then with 0; when
            // both lookups fail the method returns null instead of a map.
            Permission modulePermission = permissionService.getPermissionByName(permissionName,moduleId);
            if (modulePermission == null) {
            	modulePermission = permissionService.getPermissionByName(permissionName,0L);
            	if(modulePermission == null) return null;
            }
            
            //创建页签权限
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User)session.getAttribute("user");
            Permission per = new Permission();
            per.setPermissionName(permissionName + ".Subtab");
            per.setParentId(modulePermission.getPermissionId());
            per.setDisplayName("页签");
            per.setPermissionType("SUBTAB");
            per.setCreateUserId(user.getUserId());
            per.setCreateTime(new Date());
            per.setCreateUserName(user.getTrueName());
            // A new Subtab permission always takes sort number 3 under the module permission,
            // regardless of its siblings.
            per.setSortNum(3);
            per.setModuleId(moduleId);
            Permission pera = permissionService.savePermission(per);
            // Values are read back from the object returned by savePermission, so the id is the
            // one of the stored row.
            map.put("permissionName", pera.getPermissionName());
            map.put("parentId", pera.getPermissionId());
        }
        return map;
    }
	
	/**
	 * @Description 获取已启用流程的模块
	 */
	@RequestMapping("/getFlowModule")
    @ResponseBody
	@RequiresUser
	public Object getFlowModule() {
		QueryWrapper<Module> query = new QueryWrapper<Module>();
		// Only modules whose enable_flow column is true are returned, as full Module rows.
		query.eq("enable_flow", true);
		List<Module> moduleList = moduleService.list(query);
		return moduleList;
	}
	
	@RequestMapping("/exportConfigData")
    @ResponseBody
	@RequiresUser
	public Object exportConfigData(Long moduleId,HttpServletRequest request, HttpServletResponse response) throws IOException, LicenseException {
		// The string returned by the service is sent as the download body: its UTF-8 bytes are
		// streamed from memory and no file is read.
		String exportPath = moduleService.exportConfigData(moduleId);
		InputStream stream = new ByteArrayInputStream(exportPath.getBytes("UTF-8"));
		//生成文件
        OutputStream os = null;
        response.setContentType("application/download");
        // The name is "<moduleId>.json"; its UTF-8 bytes are re-read as ISO8859-1 so each byte
        // passes through the header unchanged.
        response.addHeader("Content-Disposition", "attachment; filename=" +
                new String((moduleId+".json").getBytes("utf-8"), "ISO8859-1"));
        // For an in-memory byte stream available() equals the remaining byte count, so this is the
        // full length of the export.
        response.setContentLength(stream.available());
        os = response.getOutputStream();
        int iBytesRead = 0;
        byte[] buffer = new byte[1024];
        // The body is copied in 1024-byte chunks until read returns -1; the method then returns
        // null because the response has already been written.
        while ((iBytesRead = stream.read(buffer, 0, 1024)) != -1) {
            os.write(buffer, 0, iBytesRead);
        }
        os.close();
        response.flushBuffer();
		return null;
	}
	
	/**
	 * 配置数据导入模块
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("importConfigDataView")
	@RequiresPermissions(value = { "SYS_CONFIG.MODULE" })
	public ModelAndView importConfigDataView() throws Exception {
		ModelAndView mav = new ModelAndView("config/module/importConfigData");
		return mav;
	}
	
	/**
     * 配置数据导入
     *
     * @param file 文件数据
     * @return
     * @throws IOException 
     * @throws LicenseException 
     */
	@RequestMapping("/importConfigData")
    @ResponseBody
	@RequiresUser
	public Object importConfigData(@RequestParam(value = "file", required = false) MultipartFile file,String option,HttpServletRequest request, HttpServletResponse response) throws IOException, LicenseException {
		//获取文件名
        String fileName = file.getOriginalFilename();
        //获取文件后缀名
        String fileExt = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "";
        //生成文件id
        fileName = IdGenerater.getId() + fileExt;
        // The upload is stored under a generated id that keeps the original extension, e.g.
        // "crm.json" becomes "<id>.json" and a name without a dot gets no extension.
        SystemConfig config = SystemConfig.getInstance();
        String targetPathDir = config.getAttachUploadPath();
        // The path is built with backslashes and then normalized: an upload path "/data/upload"
        // becomes "/data/upload\temp\exportModuleConfigData\" and then
        // "/data/upload/temp/exportModuleConfigData/" on a system whose separator is "/".
        if(!targetPathDir.endsWith("\\")) {
        	targetPathDir += "\\";
        }
        targetPathDir += "temp\\exportModuleConfigData\\";
        //系统识别的文件路径
        targetPathDir = targetPathDir.replace("\\", File.separator).replace("/", File.separator);
        File fileDir = new File(targetPathDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String targetPath = targetPathDir + fileName;
        File targetFile = new File(targetPath);
        file.transferTo(targetFile);
		// The upload must be a JSON object whose "cnf_module" entry carries "moduleId", which
		// selects the module to import into.
		JSONObject data = JSON.parseObject(FileUtils.fileReader(targetFile));
		JSONObject optionJson = new JSONObject();
		// The import option and the createId request parameter are passed to the service through
		// StringUtil.nullToEmpty.
		optionJson.put("option", StringUtil.nullToEmpty(option));
		optionJson.put("createId", StringUtil.nullToEmpty(request.getParameter("createId")));
		moduleService.importConfigData(data.getJSONObject("cnf_module").getLong("moduleId"), data,optionJson);
		// deleteOnExit removes the stored copy only when the JVM exits, so uploads accumulate in
		// the temp folder until then.
		targetFile.deleteOnExit();
		return new AjaxResponse(true);
	}

}
