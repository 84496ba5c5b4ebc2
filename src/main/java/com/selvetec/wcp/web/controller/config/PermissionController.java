/*
 * Serves the permission configuration pages under /config/permission. It renders two views,
 * returns permissions as nested tree nodes for a plain picker and for a role editor, and saves,
 * deletes and generates permissions. Tree building loads every permission once, takes the roots
 * (parent id 0) sorted by sort number, and recurses through loadSubPermission or
 * loadSubPermissionForRole. Those methods take a node's children from the permission's own
 * sub-permission list or by matching parent id in the loaded list. The role variant also sets each
 * node's checked flag from the role's permission settings. addPermissionTree builds a module's
 * permission subtree from its operations, views and subtabs through the private find-or-create
 * savePermission, and deletion removes a permission and then its descendants through repeated
 * parent-id queries.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemPermissions;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.PermissionSetting;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.PermissionSettingService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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
@RequestMapping("/config/permission")
public class PermissionController {
    @Autowired
    private PermissionService permissionService;
    @Autowired
    private PermissionSettingService permissionSettingService;
    @Autowired
    private RoleService roleService;
    @Autowired
    private ModuleService moduleService;
    @Autowired
    private OperationService operationService;
    @Autowired
    private ViewService viewService;
    @Autowired
    private SubtabService subtabService;

    private static final Logger logger = LoggerFactory.getLogger(PermissionController.class);

    /**
     * Set to 1 at the start of each tree request and raised by one each time a node receives at
     * least one child.
     */
    private int level = 0;

    /**
     * Maps a permission type to a Font Awesome class that is placed after "fa " in each tree node;
     * DEFAULT is used when a permission has no type or an empty one.
     */
    private Map<String, String> permissionTypeIcons = new HashMap() {
        {
            put("DEFAULT", "fa-id-card");
            put("MODULE", "fa-codepen");
            put("OPERATION", "fa-hand-o-down");
            put("VIEW", "fa-table");
            put("SUBTAB", "fa-files-o");
            put("MENU", "fa-bars");
            put("APP", "fa-phone-square");
            put("FLOW", "fa-random");
        }
    };

    /**
     * Answers both the base path and "index"; the caller needs the SYS_CONFIG.PERMISSION
     * permission.
     */
    @RequiresPermissions("SYS_CONFIG.PERMISSION")
    @RequestMapping({ "", "index" })
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        ModelAndView mav = new ModelAndView("config/permission/index");
        return mav;
    }

    @RequestMapping("selectPermissionIndex")
    @RequiresUser
    public ModelAndView selectPermissionIndex(Boolean multiSelect) throws Exception {
        // multiSelect is passed to the selection view as received and is null when the request
        // omits it.
        ModelAndView mav = new ModelAndView("config/permission/selectPermission");
        mav.addObject("multiSelect", multiSelect);

        return mav;
    }

    /**
     * Without search text it returns the full nested tree built from one load of all permissions.
     * With search text it returns every display-name match as a flat node with no children,
     * because totalPermissionList stays null and the recursion is skipped.
     */
    @RequestMapping("/listPermissionByTree")
    @ResponseBody
    @RequiresUser
    public Object listPerssionByTree(String showType, String searchText) {
        List<TreeVO> list = new ArrayList<TreeVO>();
        List<Permission> totalPermissionList = null;
        List<Permission> permissionList = null;
        QueryWrapper<Permission> queryWrapper = new QueryWrapper<>();

        if (StringUtils.isEmpty(searchText)) {
            totalPermissionList = permissionService.list();

            // Roots are rows whose parent id is exactly 0, and rows with a null parent id are
            // dropped. nullsFirst puts permissions without a sort number ahead of numbered ones,
            // so sort numbers null, 3, 1 come out as null, 1, 3.
            permissionList = totalPermissionList.stream().filter(
                            s -> (s.getParentId() != null && (s.getParentId().longValue() == 0)))
                    .sorted(Comparator.comparing(Permission::getSortNum,
                            Comparator.nullsFirst(Integer::compareTo)))
                    .collect(Collectors.toList());
        } else {
            // MyBatis-Plus like matches the text anywhere in display_name, and ordering by
            // parent_id then sort_num keeps siblings together in the flat result.
            queryWrapper.like("display_name", searchText)
                    .orderByAsc("parent_id").orderByAsc("sort_num");
            permissionList = permissionService.list(queryWrapper);
        }

        //加载不存在于数据库的系统权限
        if (StringUtils.isEmpty(searchText) && (!StringUtils.isEmpty(showType) && "select".equals(showType))) {
            // System permissions are appended after the sorted roots and are not sorted among
            // them; they are added only for an unsearched request whose showType is "select".
            permissionList.addAll(SystemPermissions.getPermissionList());
        }

        level = 1;

        for (Permission permission : permissionList) {
            TreeVO vo = new TreeVO();
            vo.setId(permission.getPermissionId());
            vo.setText(permission.getDisplayName());
            vo.setState("open");

            // A typed permission replaces the default icon with the icon mapped to its type.
            String icon = permissionTypeIcons.get("DEFAULT");
            if (permission.getPermissionType() != null && !permission.getPermissionType().isEmpty()) {
                icon = permissionTypeIcons.get(permission.getPermissionType());
            }
            vo.setIconCls("fa " + icon);

            // The dotted permissionName travels in the node attributes, separate from the display
            // text shown in the tree.
            Map m = new HashMap();
            m.put("permissionName", permission.getPermissionName());
            vo.setAttributes(m);

            // The recursion needs totalPermissionList, which is loaded only when there is no
            // search text.
            if (StringUtils.isEmpty(searchText)) {
                loadSubPermission(vo, permission, totalPermissionList);
            }

            // A node that received children is sent closed, so the tree starts collapsed there,
            // while leaves stay open.
            if (vo.getChildren() != null && vo.getChildren().size() > 0) {
                vo.setState("closed");
            }

            list.add(vo);
        }

        return list;
    }

    @RequestMapping("/listPermissionByTreeForRole")
    @ResponseBody
    @RequiresUser
    public Object listPermissionByTreeForRole(Long roleId, Boolean isAdmin) throws LicenseException {
        List<TreeVO> list = new ArrayList<TreeVO>();
        List<Permission> totalPermissionList = null;
        List<Permission> permissionList = null;

        totalPermissionList = permissionService.list();

        permissionList = totalPermissionList.stream()
                .filter(s -> (s.getParentId() != null && (s.getParentId().longValue() == 0)))
                .sorted(Comparator.comparing(Permission::getSortNum,Comparator.nullsFirst(Integer::compareTo)))
                .collect(Collectors.toList());

        //加载不存在于数据库的系统权限
        if (SystemConfig.getInstance().getEnableThreeMemberManagement() == null || !SystemConfig.getInstance().getEnableThreeMemberManagement()) {
            // With three-member management off or unset, system permissions are always appended;
            // with it on, they are appended only when isAdmin is true and are otherwise left out
            // of the tree.
            List<Permission> systemPermissions = SystemPermissions.getPermissionList();
            permissionList.addAll(systemPermissions);
        } else if (isAdmin != null && isAdmin) {
            List<Permission> systemPermissions = SystemPermissions.getPermissionList();
            Integer cnt = systemPermissions.size();
            permissionList.addAll(systemPermissions);
        }
        level = 1;

        for (Permission permission : permissionList) {
            TreeVO vo = new TreeVO();
            vo.setId(permission.getPermissionId());
            vo.setText(permission.getDisplayName());
            vo.setState("open");
            String icon = permissionTypeIcons.get("DEFAULT");
            if (permission.getPermissionType() != null && !permission.getPermissionType().isEmpty()) {
                icon = permissionTypeIcons.get(permission.getPermissionType());
            }
            vo.setIconCls("fa " + icon);

            Map m = new HashMap();
            m.put("permissionName", permission.getPermissionName());
            vo.setAttributes(m);

            // Besides attaching children, this call sets the checked flag of this root node
            // itself.
            loadSubPermissionForRole(vo, permission, roleId, totalPermissionList);

            if (vo.getChildren() != null && vo.getChildren().size() > 0) {
                vo.setState("closed");
            }

            list.add(vo);
        }

        return list;
    }


    /**
     * Children come from the permission's own getSubPermissions list whenever that list is
     * non-null, used as is and unsorted, even when it is empty. Otherwise they are the rows of
     * totalPermissionList whose parent id equals this node's id, sorted by sort number with nulls
     * first. For node 5 with rows (parent 5, sort 2) and (parent 5, sort null), the null row comes
     * first. Recursion continues until a node has no children.
     */
    private void loadSubPermission(TreeVO parentNode, Permission parentPermission,
            List<Permission> totalPermissionList) {
        List<Permission> permissionList;

        if (parentPermission.getSubPermissions() != null) {
            permissionList = parentPermission.getSubPermissions();
        } else {
            permissionList = totalPermissionList.stream()
                    .filter(s -> (s.getParentId() != null
                            && (s.getParentId().longValue() == parentNode.getId().longValue())))
                    .sorted(Comparator.comparing(Permission::getSortNum,Comparator.nullsFirst(Integer::compareTo)))
                    .collect(Collectors.toList());
        }

        // Children are set only when at least one exists, so a leaf's children are never assigned
        // here and the callers' size check leaves it open.
        if (permissionList.size() > 0) {
            List<TreeVO> childrenList = new ArrayList<TreeVO>();
            level++;

            for (Permission permission : permissionList) {
                TreeVO vo = new TreeVO();
                vo.setId(permission.getPermissionId());
                vo.setText(permission.getDisplayName());
                vo.setState("open");
                String icon = permissionTypeIcons.get("DEFAULT");
                if (permission.getPermissionType() != null && !permission.getPermissionType().isEmpty()) {
                    icon = permissionTypeIcons.get(permission.getPermissionType());
                }
                vo.setIconCls("fa " + icon);

                Map m = new HashMap();
                m.put("permissionName", permission.getPermissionName());
                vo.setAttributes(m);

                loadSubPermission(vo, permission, totalPermissionList);

                if (vo.getChildren() != null && vo.getChildren().size() > 0) {
                    vo.setState("closed");
                }
                childrenList.add(vo);
            }
            parentNode.setChildren(childrenList);
        }
    }

    /**
     * Mirrors loadSubPermission for child lookup and ordering, then sets parentNode's checked flag
     * for the role. Because it recurses before setting the flag, every node in the tree, leaves
     * included, gets a flag.
     */
    private void loadSubPermissionForRole(TreeVO parentNode, Permission parentPermission,
            Long roleId, List<Permission> totalPermissionList) {
        List<Permission> permissionList;

        if (parentPermission.getSubPermissions() != null) {
            permissionList = parentPermission.getSubPermissions();
        } else {
            permissionList = totalPermissionList.stream()
                    .filter(s -> (s.getParentId() != null
                            && (s.getParentId().longValue() == parentNode.getId().longValue())))
                    .sorted(Comparator.comparing(Permission::getSortNum,Comparator.nullsFirst(Integer::compareTo)))
                    .collect(Collectors.toList());
        }

        if (permissionList.size() > 0) {
            List<TreeVO> childrenList = new ArrayList<TreeVO>();
            level++;

            for (Permission permission : permissionList) {
                TreeVO vo = new TreeVO();
                vo.setId(permission.getPermissionId());
                vo.setText(permission.getDisplayName());
                vo.setState("open");
                String icon = permissionTypeIcons.get("DEFAULT");
                if (permission.getPermissionType() != null && !permission.getPermissionType().isEmpty()) {
                    icon = permissionTypeIcons.get(permission.getPermissionType());
                }
                vo.setIconCls("fa " + icon);

                Map m = new HashMap();
                m.put("permissionName", permission.getPermissionName());
                vo.setAttributes(m);

                loadSubPermissionForRole(vo, permission, roleId, totalPermissionList);

                if (vo.getChildren() != null && vo.getChildren().size() > 0) {
                    vo.setState("closed");
                }
                childrenList.add(vo);
            }
            parentNode.setChildren(childrenList);
        }

        // Runs one count query per node. A node is checked when any permission_setting row pairs
        // this role with this permission id, independently of whether its children are checked.
        QueryWrapper<PermissionSetting> query = new QueryWrapper<>();
        query.eq("role_id", roleId).eq("permission_id", parentPermission.getPermissionId());
        if (permissionSettingService.count(query) > 0) {
            parentNode.setChecked(true);
        } else {
            parentNode.setChecked(false);
        }
    }

    @RequiresPermissions("SYS_CONFIG.PERMISSION.OPERATION.SAVE")
    @RequestMapping(value = "/savePermission", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "权限管理", operateType = OperateType.修改, action = "增加权限")
    public Object savePermission(@RequestBody Permission input) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The logged-in user is read from the Shiro session attribute "user"; it is used only on
        // the create path.
        User user = (User) session.getAttribute("user");

        if (input.getPermissionId() == null) {
            input.setCreateTime(new Date());
            input.setCreateUserId(user.getUserId());
            input.setCreateUserName(user.getTrueName());
        } else {
            input.setLastModifyTime(new Date());
        }

        // Service errors do not propagate: they are logged and returned as a failed AjaxResponse
        // carrying the exception message.
        try {
            permissionService.savePermission(input);
            return new AjaxResponse(input);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequiresPermissions("SYS_CONFIG.PERMISSION.OPERATION.DELETE")
    @RequestMapping(value = "/deletePermission", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "权限管理", operateType = OperateType.删除, action = "删除权限")
    public Object deletePermission(@RequestBody ArrayList<Long> idList) {
        try {
            for (Long permissionId : idList) {
                permissionService.deletePermission(permissionId);
                deleteSubPermission(permissionId);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Deletes depth-first by querying rows whose parent_id is the given id, deleting each and
     * recursing into it. For a chain 1 → 2 → 3, the call for 1 deletes 2, then the call for 2
     * deletes 3, and the call for 3 finds nothing and stops.
     */
    public void deleteSubPermission(Long permissionId) {
        QueryWrapper<Permission> query = new QueryWrapper<>();
        query.eq("parent_id", permissionId);

        List<Permission> subPermissionList = permissionService.list(query);

        for (Permission subPermission : subPermissionList) {
            permissionService.deletePermission(subPermission.getPermissionId());
            deleteSubPermission(subPermission.getPermissionId());
        }
    }

    @RequestMapping("/getPermissionInfo")
    @ResponseBody
    @RequiresUser
    public Object getPermissionInfo(Long permissionId) {
        // A missing permissionId yields a null body instead of a lookup.
        if (permissionId != null) {
            Permission permission = permissionService.getById(permissionId);
            return permission;
        } else {
            return null;
        }
    }

    @RequiresPermissions("SYS_CONFIG.PERMISSION.OPERATION.SAVE")
    @RequestMapping(value = "/addPermissionTree", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "权限管理", operateType = OperateType.新增, action = "加入权限配置树")
    public Object addPermissionTree(Long moduleId, String permissionName) {
        try {
            Module module = moduleService.getByIdModule(moduleId);

            String parentPermissionName = permissionName.substring(0, permissionName.lastIndexOf('.'));

            // When the parent permission does not exist, nothing is created and the error message
            // below is returned.
            Permission parentPermission = permissionService.getPermissionByName(parentPermissionName, null);
            String errorInfo = "";
            if (parentPermission != null) {
                // The module node takes the requested name, the module's name as its display text
                // and the module's sort number; the returned object becomes the parent of the
                // three group nodes.
                Permission modulePermession = savePermission(parentPermission, module,
                        "MODULE", permissionName, module.getModuleName(), module.getSortNum());

                // The operation group sits first under the module with sort number 1; views use 2
                // and subtabs use 3.
                Permission operationPermession = savePermission(modulePermession, module,
                        "OPERATION", modulePermession.getPermissionName() + ".Operation", "操作", 1);

                QueryWrapper<Operation> query = new QueryWrapper<>();
                // Only operations with a non-null enable_permission are loaded, in operation_id
                // order; the loop then keeps those whose flag is true.
                query.eq("module_id", moduleId).isNotNull("enable_permission").orderByAsc("operation_id");
                List<Operation> operationList = operationService.list(query);

                Integer sortNum;
                for (Integer i = 0; i < operationList.size(); i++) {
                    // The sort number is the 1-based position in the loaded list, so skipped
                    // entries leave gaps: flags true, false, true give sort numbers 1 and 3.
                    sortNum = i + 1;
                    Operation operation = operationList.get(i);
                    if (operation.getEnablePermission()) {
                        savePermission(operationPermession, module, "OPERATION",
                                modulePermession.getPermissionName() + ".Operation." + operation.getOperationName(),
                                operation.getDisplayName(), sortNum);
                    }
                }

                Permission viewPermession = savePermission(modulePermession, module, "VIEW",
                        modulePermession.getPermissionName() + ".View", "视图", 2);

                QueryWrapper<View> queryView = new QueryWrapper<>();
                queryView.eq("module_id", moduleId).isNotNull("enable_permission").orderByAsc("view_id");
                List<View> viewList = viewService.list(queryView);

                for (Integer i = 0; i < viewList.size(); i++) {
                    sortNum = i + 1;
                    View view = viewList.get(i);
                    if (view.getEnablePermission()) {
                        // View permissions are named after the module permission plus ".View." and
                        // the view identifier.
                        savePermission(viewPermession, module, "VIEW",
                                modulePermession.getPermissionName() + ".View." + view.getViewIdentify(),
                                view.getViewName(), sortNum);
                    }
                }

                Permission subtabPermession = savePermission(modulePermession, module, "SUBTAB",
                        modulePermession.getPermissionName() + ".Subtab", "页签", 3);

                QueryWrapper<Subtab> querySubtab = new QueryWrapper<>();
                querySubtab.eq("module_id", moduleId).isNotNull("enable_permission").orderByAsc("subtab_id");
                List<Subtab> subtabList = subtabService.list(querySubtab);

                for (Integer i = 0; i < subtabList.size(); i++) {
                    sortNum = i + 1;
                    Subtab subtab = subtabList.get(i);
                    if (subtab.getEnablePermission()) {
                        // Subtab permissions use the ".SUBTAB." segment followed by the subtab
                        // identifier, while their group node uses ".Subtab".
                        savePermission(subtabPermession, module, "SUBTAB",
                                modulePermession.getPermissionName() + ".SUBTAB." + subtab.getSubtabIdentify(),
                                subtab.getSubtabName(), sortNum);
                    }
                }

            } else {
                errorInfo = "父节点不存在，无法加入！";
            }

            // An empty errorInfo means the parent was found and every save completed without
            // throwing.
            if ("".equals(errorInfo)) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo(errorInfo), false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Finds a permission by name or builds a new one under parentPermission, then passes it to
     * permissionService.savePermission in either case. For an existing permission, only the MODULE
     * type refreshes the display name and sort number, so existing operation, view and subtab
     * entries are saved unchanged. Callers use the returned object's permission id as the parent
     * of the next level.
     */
    private Permission savePermission(Permission parentPermission, Module module, String permissionType,
            String permissionName, String displayName, Integer sortNum) {
        Permission permission = permissionService.getPermissionByName(permissionName, null);
        if (permission == null) {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            // The creator is taken from the session user, as in the public savePermission.
            User user = (User) session.getAttribute("user");

            permission = new Permission();

            permission.setPermissionName(permissionName);
            permission.setDisplayName(displayName);
            permission.setModuleId(module.getModuleId());
            // The parent id is read from the object that was saved and returned at the level
            // above.
            permission.setParentId(parentPermission.getPermissionId());
            permission.setPermissionType(permissionType);
            permission.setSortNum(sortNum);
            permission.setCreateTime(new Date());
            permission.setCreateUserId(user.getUserId());
            permission.setCreateUserName(user.getTrueName());
        } else {
            if ("MODULE".equals(permissionType)) {
                permission.setDisplayName(displayName);

                permission.setSortNum(sortNum);
            }
        }
        permissionService.savePermission(permission);

        return permission;
    }
}
