/*
 * Serves the role administration pages and their JSON calls through Spring MVC: pages for listing,
 * editing and picking roles, paged role queries, and writes that manage roles, their user links,
 * function permissions and data permissions. Shiro annotations gate access on each handler that
 * carries one. Handlers that need the acting user read a User object from the Shiro session under
 * the key "user". Writes go through the injected MyBatis-Plus services, build a readable list of
 * the names they touched, record it with LogUtils.insertLog and answer with an AjaxResponse.
 * Exceptions raised inside the write handlers' try blocks are logged and returned as a failed
 * AjaxResponse carrying the exception message.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.KeywordUtils;
import com.selvetec.wcp.common.LogUtils;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.PermissionDataSetting;
import com.selvetec.wcp.data.entity.management.PermissionSetting;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.RolePermissionDataVO;
import com.selvetec.wcp.data.vo.management.RolePermissionVO;
import com.selvetec.wcp.data.vo.management.RoleUserVO;
import com.selvetec.wcp.service.management.LogService;
import com.selvetec.wcp.service.management.PermissionDataSettingService;
import com.selvetec.wcp.service.management.PermissionSettingService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.service.management.UserService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * <p>
 * 角色管理 前端控制器
 * </p>
 */
@Controller
@RequestMapping("/management/role")
public class RoleController {

    /**
     * Spring injects these services into the fields, and the handlers call them directly with
     * MyBatis-Plus QueryWrapper conditions that name table columns such as role_id and user_id.
     */
    @Autowired
    private RoleService roleService;

    @Autowired
    private RoleUserService roleUserService;

    @Autowired
    private UserService userService;

    @Autowired
    private PermissionSettingService permissionSettingService;

    @Autowired
    private PermissionDataSettingService permissionDataSettingService;

    @Autowired
    private LogService logService;

    /**
     * Used only in the catch blocks, to record the exception and its stack trace before a failed
     * AjaxResponse is returned.
     */
    private static final Logger logger = LoggerFactory.getLogger(RoleController.class);

    /**
     * Renders the role list page. The view gets the three-member management switch from
     * SystemConfig, the same flag that makes getRoleList hide rows whose is_static is not 0.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE")
    @RequestMapping({"", "index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/role/index");
        mav.addObject("enableThreeMember", SystemConfig.getInstance().getEnableThreeMemberManagement());
        return mav;
    }

    /**
     * Deletes the roles whose ids are posted as a JSON array. Each id's role is loaded for its
     * name, then its RoleUser links and PermissionSetting rows are removed. The roles themselves
     * are removed only after the loop, in one removeByIds call. An id with no role makes getById
     * return null, so getRoleName throws and the request ends in the catch block with the
     * exception message.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.DELETE")
    @RequestMapping(value = "/deleteRole", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object deleteRole(@RequestBody ArrayList<Long> idList, HttpServletRequest request) {
        try {
            String roleNames = "";
            for (Long roleId : idList) {
                Role role = roleService.getById(roleId);
                // Names build up with a trailing comma for the log text. For example, ids [3, 4]
                // naming Audit and Ops give "Audit,Ops,".
                roleNames += role.getRoleName() + ",";
                QueryWrapper<RoleUser> query = new QueryWrapper<>();
                query.eq("role_id", roleId);
                roleUserService.remove(query);
                QueryWrapper<PermissionSetting> queryPermission = new QueryWrapper<>();
                queryPermission.eq("role_id", roleId);
                permissionSettingService.remove(queryPermission);
            }
            // removeByIds reports false when no row was deleted, which gives the 删除失败 response and
            // writes no log entry.
            boolean ret = roleService.removeByIds(idList);
            if (ret) {
                LogUtils.insertLog("角色管理", OperateType.系统操作_删除.toString(), "删除角色信息", "删除角色：" + roleNames, "删除角色：" + roleNames, request);
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Deletes RoleUser link rows by their own ids, not by user ids. Each link is loaded to find
     * its user for the log text. A missing user is left out of the names, but a missing link makes
     * getUserId throw and the catch answers with the error.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET")
    @RequestMapping(value = "/deleteRoleUsers", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object deleteRoleUsers(@RequestBody ArrayList<Long> idList, HttpServletRequest request) {
        try {
            String userNames = "";
            String roleName = "";
            for (Long roleUserId : idList) {
                RoleUser roleUser = roleUserService.getById(roleUserId);
                User user = userService.getUserById(roleUser.getUserId());
                // The role name is looked up only once, from the first link, so the log names that
                // role even if later links belong to other roles.
                if (StringUtils.isEmpty(roleName)) {
                    Role role = roleService.getById(roleUser.getRoleId());
                    roleName = role.getRoleName();
                }
                if (user != null) {
                    userNames += user.getTrueAndUserName() + ",";
                }
            }
            // The links are removed in one call after all names are gathered. A false result means
            // no row was deleted.
            boolean ret = roleUserService.removeByIds(idList);
            if (ret) {
                LogUtils.insertLog("角色管理", OperateType.系统操作_删除.toString(), "删除角色内用户", "删除角色【" + roleName + "】内用户：" + userNames, JSONUtil.obj2String(idList), request);
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Removes one user's links to the posted role ids with a single conditional delete on user_id
     * and role_id IN the list. Role ids that have no role are skipped when building names, but
     * they still appear in the IN list.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET")
    @RequestMapping(value = "/deleteUserRoles", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object deleteUserRoles(Long userId, @RequestBody ArrayList<Long> roleIdList, HttpServletRequest request) {
        try {
            User user = userService.getUserById(userId);
            String roleNames = "";
            for (Long roleId : roleIdList) {
                Role role = roleService.getById(roleId);
                if (role != null) {
                    roleNames += role.getRoleName() + ",";
                }
            }
            QueryWrapper<RoleUser> queryWrapper = new QueryWrapper();
            queryWrapper.eq("user_id", userId);
            queryWrapper.in("role_id", roleIdList);
            // remove returns false when no link matched, for example when the user held none of
            // the roles, and this gives the 删除失败 response.
            boolean ret = roleUserService.remove(queryWrapper);
            if (ret) {
                LogUtils.insertLog("角色管理", OperateType.系统操作_删除.toString(), "删除用户角色", "删除用户【" + user.getTrueAndUserName() + "】角色：" + roleNames, JSONUtil.obj2String(roleIdList), request);
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Returns one page of roles for the EasyUI grid as a DataTableVO holding the total and the
     * rows. The page number and size come from the page and rows inputs. A search text adds a LIKE
     * on role_name. When three-member management is enabled, only roles with is_static = 0 are
     * listed.
     */
    @RequestMapping(value = "/getRoleList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getRoleList(PagedSortedAndFilteredInputDto pageInput) throws LicenseException {
        Page<Role> page = new Page<Role>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Role> query = new QueryWrapper<Role>();
        // 构建检索条件
        String searchText = pageInput.getSearchText();
        if (searchText != null && searchText != "") {
            query.like("role_name", searchText);
        }
        if (SystemConfig.getInstance().getEnableThreeMemberManagement()) {
            query.eq("is_static", 0);
        }
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        // the sort column is put into the SQL as is, so only plain identifiers are accepted
        if (sort != null && sort != "" && sort.matches("[A-Za-z0-9_]+")) {
            sort = StringUtil.camel2Underline(sort);
            // The direction is ascending unless order is exactly "desc". The first argument, true,
            // means the ORDER BY is always applied.
            query.orderBy(true, !order.equals("desc"), sort);
        } else {
            // Without a usable sort column, static roles come first, then higher role ids. For
            // example, is_static 1 sorts before 0, and role_id 9 before 7.
            query.orderByDesc("is_static").orderByDesc("role_id");
        }
        IPage<Role> roleIPage = roleService.page(page, query);
        DataTableVO<Role> dto = new DataTableVO<>();
        dto.setTotal(roleIPage.getTotal());
        dto.setRows(roleIPage.getRecords());
        return dto;
    }

    /**
     * Returns all roles as a plain list, neither paged nor sorted. When search text is given, a
     * LIKE on role_name narrows the list.
     */
    @RequestMapping(value = "/getRoleListForSelect", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getRoleListForSelect(Long groupId, PagedSortedAndFilteredInputDto pageInput) {
        QueryWrapper<Role> query = new QueryWrapper<Role>();
        // 构建检索条件
        String searchText = pageInput.getSearchText();
        if (searchText != null && searchText != "") {
            query.like("role_name", searchText);
            return roleService.list(query);
        }
        return roleService.list();
    }

    /**
     * Pages the roles held by one user. The EXISTS subquery keeps a sys_role row only when
     * sys_role_user has a row with the same role_id and the given user_id. Search and sort work as
     * in getRoleList, but without the is_static filter.
     */
    @RequestMapping(value = "/getRoleListByUserId", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getRoleListByUserId(Long userId, PagedSortedAndFilteredInputDto pageInput) throws LicenseException {
        Page<Role> page = new Page<Role>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Role> query = new QueryWrapper<Role>();
        // 构建检索条件
        String searchText = pageInput.getSearchText();
        if (searchText != null && searchText != "") {
            query.like("role_name", searchText);
        }
        // userId is a Long, so its text is either digits or "null". With null, the condition
        // compares against NULL, never matches, and the page comes back empty.
        query.exists("select 1 from sys_role_user a where a.role_id=sys_role.role_id and a.user_id=" + userId);
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        // the sort column is put into the SQL as is, so only plain identifiers are accepted
        if (sort != null && sort != "" && sort.matches("[A-Za-z0-9_]+")) {
            sort = StringUtil.camel2Underline(sort);
            query.orderBy(true, !order.equals("desc"), sort);
        } else {
            query.orderByDesc("is_static").orderByDesc("role_id");
        }
        IPage<Role> roleIPage = roleService.page(page, query);
        DataTableVO<Role> dto = new DataTableVO<>();
        dto.setTotal(roleIPage.getTotal());
        dto.setRows(roleIPage.getRecords());
        return dto;
    }

    /**
     * Builds the role's user grid from two service calls with the same inputs: one returns the
     * total count and the other the RoleUserVO rows.
     */
    @RequestMapping(value = "/getRoleUserList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getRoleUserList(Long roleId, PagedSortedAndFilteredInputDto pageInput) {
        Integer num = roleUserService.selectCountWithUser(roleId, pageInput);
        List<RoleUserVO> dtrow = roleUserService.selectWithUser(roleId, pageInput);
        DataTableVO<RoleUserVO> dto = new DataTableVO<>();
        dto.setTotal(num);
        dto.setRows(dtrow);
        return dto;
    }

    /**
     * Renders the role edit form. An id above zero loads the stored role. A null or non-positive
     * id starts a new Role with isDefault and isStatic set to 0. The data-permission list is
     * fetched for the given id and the session user's id either way, so a new role passes its null
     * or non-positive id through to the service.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE")
    @RequestMapping("/editRole")
    public ModelAndView editRole(Long roleId, Boolean isAdmin) throws Exception {
        ModelAndView mav = new ModelAndView("management/role/editRole");
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The logged-in User is taken from the Shiro session attribute "user". Without it,
        // user.getUserId() below throws.
        User user = (User) session.getAttribute("user");
        Role role = null;
        if (roleId != null && roleId > 0) {
            role = roleService.getById(roleId);
        } else {
            role = new Role();
            role.setIsDefault(0);
            role.setIsStatic(0);
        }
        List<RolePermissionDataVO> rolePermissionDataSetList = null;
        rolePermissionDataSetList = permissionDataSettingService.selectRolePermissionDataSet(roleId, user.getUserId());
        mav.addObject("rolePermissionDataSetList", rolePermissionDataSetList);
        mav.addObject("role", role);
        mav.addObject("enableThreeMember", SystemConfig.getInstance().getEnableThreeMemberManagement());
        // isAdmin is passed to the view unchanged and is null when the request omits it.
        mav.addObject("isAdmin", isAdmin);
        return mav;
    }

    /**
     * Renders the user-assignment page for a role. With a null or non-positive id, the view gets a
     * null role.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET")
    @RequestMapping("/editRoleUsers")
    public ModelAndView editRoleUsers(Long roleId) throws Exception {
        ModelAndView mav = new ModelAndView("management/role/editRoleUsers");
        Role role = null;
        if (roleId != null && roleId > 0) {
            role = roleService.getById(roleId);
        }
        mav.addObject("role", role);
        mav.addObject("enableThreeMember", SystemConfig.getInstance().getEnableThreeMemberManagement());
        return mav;
    }

    /**
     * Inserts or updates a role from the JSON body. A null roleId marks a new role, which gets the
     * creation time and the session user's id and true name. Any other id only gets lastModifyTime
     * refreshed. On success, isNew picks the log entry type, and the saved input is returned as
     * the response data.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVE")
    @RequestMapping(value = "/saveRole", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveRole(@RequestBody Role input, HttpServletRequest request) {
        try {
            boolean isNew = false;
            if (input.getRoleId() == null) {
                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                User user = (User) session.getAttribute("user");
                input.setCreateTime(new Date());
                input.setCreateUserId(user.getUserId());
                input.setCreateUserName(user.getTrueName());
                isNew = true;
            } else {
                input.setLastModifyTime(new Date());
            }
            // saveOrUpdate inserts when the id is null. With a non-null id it updates the existing
            // row, or inserts when no row has that id.
            boolean ret = roleService.saveOrUpdate(input);
            if (ret) {
                if (isNew) {
                    LogUtils.insertLog("角色管理", OperateType.系统操作_新增.toString(), "增加角色", "增加角色【" + input.getRoleName() + "】", JSONUtil.obj2String(input), request);
                } else {
                    LogUtils.insertLog("角色管理", OperateType.系统操作_修改.toString(), "修改角色", "修改角色【" + input.getRoleName() + "】", JSONUtil.obj2String(input), request);
                }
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
     * Adds the posted user ids to one role, skipping users already linked. Each id is checked with
     * a query on role_id and user_id: new pairs are saved and named for the log, and existing ones
     * are named in errorMsg. Saved links stay even when the response is a failure. For example,
     * with users [5, 7] and 7 already in the role, 5 is linked and logged, and the reply is false
     * with 7's true name plus 已存在 and 请勿选择！.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET")
    @RequestMapping(value = "/saveRoleUsers", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveRoleUsers(Long roleId, @RequestBody ArrayList<Long> userIdList, HttpServletRequest request) {
        String errorMsg = "";
        try {
            String userNames = "";
            // The role is read first, so an unknown roleId makes getRoleName throw before any link
            // is saved.
            String roleName = roleService.getById(roleId).getRoleName();
            for (Long userId : userIdList) {
                RoleUser roleUser = new RoleUser();
                roleUser.setRoleId(roleId);
                roleUser.setUserId(userId);
                QueryWrapper<RoleUser> query = new QueryWrapper<RoleUser>();
                query.eq("role_id", roleId).eq("user_id", userId);
                List<RoleUser> roleUserList = roleUserService.list(query);
                if (roleUserList.size() == 0) {
                    User user = userService.getUserById(userId);
                    // The user is fetched only for its display name. A missing user throws here
                    // and ends the request in the catch block, with the earlier links already
                    // saved.
                    userNames += user.getTrueAndUserName() + ",";
                    roleUserService.saveOrUpdate(roleUser);
                } else {
                    User u = userService.getUserById(userId);
                    errorMsg += u.getTrueName() + "已存在,";
                }
            }
            // One log entry covers all added users, and it is written only when at least one user
            // was added.
            if (!"".equals(userNames)) {
                LogUtils.insertLog("角色管理", OperateType.安全操作_新增.toString(), "增加角色内用户", "增加角色【" + roleName + "】内用户：" + userNames, JSONUtil.obj2String(userIdList), request);
            }
            // Any duplicate turns the whole response into a failure, even when other users were
            // added.
            if (!"".equals(errorMsg)) {
                return new AjaxResponse(new ErrorInfo(errorMsg + "请勿选择！"), false);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Mirrors saveRoleUsers for one user and many roles. Each role not already linked to the user
     * is saved, and one log entry is written per added role. For each role already linked, the
     * user's true name plus 已存在 is appended, so holding two of the chosen roles repeats the name
     * twice in the message.
     */
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.USERSET")
    @RequestMapping(value = "/addUserToRoles", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object addUserToRoles(Long userId, @RequestBody ArrayList<Long> roleIdList, HttpServletRequest request) {
        String errorMsg = "";
        // This lookup runs before the try, so an exception here is not turned into an
        // AjaxResponse. A null user instead fails at the log call inside the try, after that
        // role's link has been saved.
        User user = userService.getUserById(userId);
        try {
            String roleNames = "";
            for (Long roleId : roleIdList) {
                RoleUser roleUser = new RoleUser();
                roleUser.setRoleId(roleId);
                roleUser.setUserId(userId);
                QueryWrapper<RoleUser> query = new QueryWrapper<RoleUser>();
                query.eq("role_id", roleId).eq("user_id", userId);
                List<RoleUser> roleUserList = roleUserService.list(query);
                if (roleUserList.size() == 0) {
                    Role role = roleService.getById(roleId);
                    roleUserService.saveOrUpdate(roleUser);
                    // Each log entry carries the whole roleIdList as its detail, not only the role
                    // being added.
                    LogUtils.insertLog("角色管理", OperateType.安全操作_新增.toString(), "增加角色内用户", "增加角色【" + role.getRoleName() + "】内用户：" + user.getTrueAndUserName(), JSONUtil.obj2String(roleIdList), request);
                } else {
                    User u = userService.getUserById(userId);
                    errorMsg += u.getTrueName() + "已存在,";
                }
            }
            if (!"".equals(errorMsg)) {
                return new AjaxResponse(new ErrorInfo(errorMsg + "请勿选择！"), false);
            }

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Replaces the role's function permissions: every PermissionSetting row of the role is
     * deleted, then each entry of permissionList is inserted. Entries have the form id|name and
     * are split on an escaped pipe because split takes a regex. For example, "1203|Edit" gives
     * permission id 1203 and name Edit. A missing pipe or a non-numeric id throws, and the catch
     * returns the error after the old rows have already been deleted.
     */
    @RequestMapping(value = "/saveRolePermission", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVEROLEPERMISSION")
    public Object saveRolePermission(Long roleId, @RequestBody RolePermissionVO rolePermissionVO, HttpServletRequest request) {
        try {
            QueryWrapper<PermissionSetting> query = new QueryWrapper<PermissionSetting>();
            query.eq("role_id", roleId);
            permissionSettingService.remove(query);
            for (String permission : rolePermissionVO.getPermissionList()) {
                PermissionSetting permissionSetting = new PermissionSetting();
                permissionSetting.setRoleId(roleId);
                permissionSetting.setPermissionId(Long.parseLong(permission.split("\\|")[0]));
                permissionSetting.setPermissionName(permission.split("\\|")[1]);
                permissionSettingService.saveOrUpdate(permissionSetting);
            }
            Role role = roleService.getById(roleId);
            // The add and delete lists only feed the log text; the stored permissions come solely
            // from permissionList. No log entry is written when both lists are empty.
            ArrayList<String> addPermissionList = rolePermissionVO.getAddPermissionList();
            ArrayList<String> deletePermissionList = rolePermissionVO.getDeletePermissionList();
            if (addPermissionList.size() > 0 || deletePermissionList.size() > 0) {
                String addPermissionNames = "";
                for (String addPermission : addPermissionList) {
                    addPermissionNames += addPermission.split("\\|")[1] + ",";
                }
                String deletePermissionNames = "";
                for (String deletePermission : deletePermissionList) {
                    deletePermissionNames += deletePermission.split("\\|")[1] + ",";
                }
                LogUtils.insertLog("角色权限管理", OperateType.安全操作_修改.toString(), "修改角色功能权限", "修改角色【" + role.getRoleName() + "】功能权限：增加权限：" + addPermissionNames + "删除权限：" + deletePermissionNames, JSONUtil.obj2String(rolePermissionVO), request);
            }

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Works like saveRolePermission but takes a bare id|name list. Before inserting, it deletes
     * only the role's rows with permission_id of at least 20000000, so rows below that bound are
     * kept. Every posted entry is inserted whatever its id. One log entry is written without add
     * or delete detail.
     */
    @RequestMapping(value = "/saveRolePermissionNoLimit", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVEROLEPERMISSION")
    public Object saveRolePermissionNoLimit(Long roleId, @RequestBody ArrayList<String> permissionList, HttpServletRequest request) {
        try {
            QueryWrapper<PermissionSetting> query = new QueryWrapper<PermissionSetting>();
            query.eq("role_id", roleId).ge("permission_id", 20000000);
            permissionSettingService.remove(query);
            for (String permission : permissionList) {
                PermissionSetting permissionSetting = new PermissionSetting();
                permissionSetting.setRoleId(roleId);
                permissionSetting.setPermissionId(Long.parseLong(permission.split("\\|")[0]));
                permissionSetting.setPermissionName(permission.split("\\|")[1]);
                permissionSettingService.saveOrUpdate(permissionSetting);
            }
            Role role = roleService.getById(roleId);
            LogUtils.insertLog("角色权限管理", OperateType.安全操作_修改.toString(), "修改角色功能权限", "修改角色【" + role.getRoleName() + "】功能权限", JSONUtil.obj2String(permissionList), request);

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }


    // 保存角色数据权限配置
    @RequestMapping(value = "/saveRolePermissionData", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.ORGANIZATION.ROLE.OPERATION.SAVEROLEPERMISSION")
    public Object saveRolePermissionData(Long roleId, @RequestBody ArrayList<PermissionDataSetting> permissionDataList, HttpServletRequest request) {
        // Replaces the role's data permissions. All PermissionDataSetting rows for roleId are
        // deleted, then each posted entry is stored with authorizeId set to null, so saveOrUpdate
        // inserts a new row instead of updating the id the client sent. Each entry gets the
        // current time and the session user as its creator.
        try {
            QueryWrapper<PermissionDataSetting> query = new QueryWrapper<PermissionDataSetting>();
            query.eq("role_id", roleId);
            permissionDataSettingService.remove(query);
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (PermissionDataSetting permissionData : permissionDataList) {
                permissionData.setAuthorizeId(null);
                permissionData.setCreateTime(new Date());
                permissionData.setCreateUserId(user.getUserId());
                permissionData.setCreateUserName(user.getTrueName());
                permissionDataSettingService.saveOrUpdate(permissionData);
            }
            Role role = roleService.getById(roleId);
            LogUtils.insertLog("角色权限管理", OperateType.安全操作_修改.toString(), "修改角色数据权限", "修改角色【" + role.getRoleName() + "】数据权限", JSONUtil.obj2String(permissionDataList), request);

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * Returns the role for roletId as the JSON body, or null when the parameter is absent.
     */
    @RequestMapping("/getRoleInfo")
    @ResponseBody
    public Object getRoleInfo(Long roletId) {
        if (roletId != null) {
            Role role = roleService.getById(roletId);
            return role;
        } else {
            return null;
        }
    }

    /**
     * Renders the role picker and fills defaults for omitted parameters: roleId 0, multiSelect
     * true and returnIdType false, so the view never receives nulls for them.
     */
    @RequestMapping("/selectRole")
    public ModelAndView selectRole(Long roleId, Boolean multiSelect, Boolean returnIdType, HttpServletRequest request, HttpServletResponse response) throws Exception {
        roleId = roleId == null ? 0L : roleId;
        multiSelect = multiSelect == null ? true : multiSelect;
        returnIdType = returnIdType == null ? false : returnIdType;
        ModelAndView mav = new ModelAndView("management/role/selectRole");
        mav.addObject("roleId", roleId);
        mav.addObject("multiSelect", multiSelect);
        mav.addObject("returnIdType", returnIdType);
        return mav;
    }

    /**
     * 角色树
     */
    @RequestMapping("/listRoleByTree")
    @ResponseBody
    @RequiresUser
    public Object listRoleByTree(String roleId) {
        // Builds flat EasyUI tree nodes from roles. A non-empty roleId is read as a
        // comma-separated id list. For example, "2,5" restricts the tree to roles 2 and 5, ordered
        // by sort_num. An empty or null value lists every role with no ordering set.
        List<TreeVO> list = new ArrayList<>();
        QueryWrapper<Role> queryWrapper = new QueryWrapper();
        if (!StringUtils.isEmpty(roleId)) {
            String[] roleIds = roleId.split(",");
            queryWrapper.in("role_id", roleIds);
            queryWrapper.orderByAsc("sort_num");
        }
        List<Role> roleList = roleService.list(queryWrapper);
        for (Role role : roleList) {
            // Roles whose name contains "3Y" are left out of the tree.
            if (!role.getRoleName().contains("3Y")) {
                TreeVO vo = new TreeVO();
                vo.setId(role.getRoleId());
                vo.setText(role.getDisplayName());
                Map<String, Object> attributes = new HashMap<>();
                // Each node shows the display name rather than roleName and carries sortNum in its
                // attributes. All nodes share the same icon and the open state.
                attributes.put("sortNum", role.getSortNum());
                vo.setAttributes(attributes);
                vo.setIconCls("fa fa-address-book");
                vo.setState("open");
                list.add(vo);
            }
        }
        return list;
    }

    @RequestMapping("/selectUserByRoleId")
    @ResponseBody
    @RequiresUser
    public Object selectUserByRoleId(Long roleId, String searchText, Integer classificationCode, String classification) throws LicenseException {
        // Lists a role's users from the service, filtered by search text and classification code.
        // When user classification is enabled in SystemConfig, each true name gets the user's
        // security name from KeywordUtils appended directly, with no separator.
        List<RoleUserVO> list = roleUserService.selectUserByRoleId(roleId, searchText, classificationCode);
        SystemConfig config = SystemConfig.getInstance();
        if (config.getEnableUserClassification()) {
            for (RoleUserVO user : list) {
                user.setTrueName(user.getTrueName() + KeywordUtils.getSecurityNameByUserId(Long.valueOf(user.getUserId())));
            }
        }
        return list;
    }
}
