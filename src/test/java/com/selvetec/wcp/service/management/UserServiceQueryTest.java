/*
 * Builds a small department tree with three users and one extra department link, plus a role with
 * two permissions held by one user. It checks the role and permission lookup by user name, and the
 * department user list with its count, paging, sorting and search. @Before clears the id block and
 * inserts everything through the services. @After deletes permission and link rows before the
 * roles, accounts and departments they refer to.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.DeptUser;
import com.selvetec.wcp.data.entity.management.PermissionSetting;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.entity.management.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * UserMapper: the roles and permissions of a user with a role, and the user list of a department
 * (with the departments under it) paged, counted and filtered.
 */
public class UserServiceQueryTest extends ContextTestBase {

    private static final long BASE = 91_000_101_000L;

    @Autowired
    private UserService userService;
    @Autowired
    private DeptService deptService;
    @Autowired
    private DeptUserService deptUserService;
    @Autowired
    private RoleService roleService;
    @Autowired
    private RoleUserService roleUserService;
    @Autowired
    private PermissionSettingService permissionSettingService;

    @Before
    public void insertRows() {
        cleanUp();
        // By code, 9101.0001 is the child of 9101, and 9102 is a separate branch.
        saveDept(BASE + 1, "9101");
        saveDept(BASE + 2, "9101.0001");
        saveDept(BASE + 3, "9102");
        // Ann sits in the child department, Ben in the parent and Cid in 9102; sort numbers 1, 2
        // and 3 give the list order.
        saveUser(BASE + 11, "mt_ann", "Ann", BASE + 2, 1);
        saveUser(BASE + 12, "mt_ben", "Ben", BASE + 1, 2);
        saveUser(BASE + 13, "mt_cid", "Cid", BASE + 3, 3);
        // Linking Cid to the child department places him under 9101 and 9101.0001, even though his
        // own department is 9102.
        DeptUser deptUser = new DeptUser();
        deptUser.setId(BASE + 21);
        deptUser.setDeptId(BASE + 2);
        deptUser.setUserId(BASE + 13);
        deptUserService.save(deptUser);

        Role role = new Role();
        role.setRoleId(BASE + 31);
        role.setRoleName("mt_auditor");
        role.setIsStatic(0);
        roleService.save(role);
        RoleUser roleUser = new RoleUser();
        roleUser.setId(BASE + 41);
        roleUser.setRoleId(BASE + 31);
        roleUser.setUserId(BASE + 11);
        roleUserService.save(roleUser);
        // Both permissions are attached to role BASE+31, so Ann gets them through her role.
        savePermission(BASE + 51, "MT.LOG.VIEW");
        savePermission(BASE + 52, "MT.LOG.EXPORT");
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_permission_setting where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_role_user where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_role where role_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_dept_user where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_account where user_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_dept where dept_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void rolesAndPermissionsOfUserWithRole() {
        assertEquals(new HashSet<>(Arrays.asList("mt_auditor")), userService.getRoles("mt_ann"));
        assertEquals(new HashSet<>(Arrays.asList("MT.LOG.VIEW", "MT.LOG.EXPORT")), userService.getPermissions("mt_ann"));
        // Ben has no role, so both sets come back empty rather than null.
        assertTrue(userService.getRoles("mt_ben").isEmpty());
        assertTrue(userService.getPermissions("mt_ben").isEmpty());
    }

    @Test
    public void usersOfDepartmentPagedAndCounted() {
        Map<String, Object> map = new HashMap<>();
        map.put("deptCode", "9101");
        // Ann in the sub-department, Ben in the department, Cid through sys_dept_user
        assertEquals(Integer.valueOf(3), userService.selectUserCount(map));
        assertEquals(Arrays.asList("Ann", "Ben", "Cid"), names(userService.selectUserList(map)));
        map.put("currIndex", 1);
        map.put("pageSize", 1);
        // currIndex acts as a row offset: skipping 1 row with a page size of 1 yields Ben, the
        // second of Ann, Ben and Cid.
        assertEquals(Arrays.asList("Ben"), names(userService.selectUserPage(map)));

        // The child department holds Ann directly and Cid through the link; Ben, who sits in the
        // parent, is left out.
        map.put("deptCode", "9101.0001");
        map.remove("currIndex");
        map.remove("pageSize");
        // Here the sort key is the column name true_name, unlike the field name trueName that the
        // role member query takes.
        map.put("sort", "true_name");
        map.put("order", "desc");
        assertEquals(Arrays.asList("Cid", "Ann"), names(userService.selectUserList(map)));

        // "mt_an" matches only Ann's user name within the child department, so the count is 1.
        map.put("searchText", "mt_an");
        assertEquals(Integer.valueOf(1), userService.selectUserCount(map));
    }

    private static List<String> names(List<User> users) {
        return users.stream().map(User::getTrueName).collect(Collectors.toList());
    }

    private void saveDept(long id, String code) {
        Dept dept = new Dept();
        dept.setDeptId(id);
        dept.setDeptCode(code);
        dept.setDeptName("mt dept " + code);
        deptService.save(dept);
    }

    private void saveUser(long id, String userName, String trueName, long deptId, int sortNum) {
        User user = new User();
        user.setUserId(id);
        user.setUserName(userName);
        user.setTrueName(trueName);
        user.setDeptId(deptId);
        user.setSortNum(sortNum);
        user.setEnableLogin((byte) 1);
        userService.save(user);
    }

    private void savePermission(long id, String name) {
        PermissionSetting setting = new PermissionSetting();
        setting.setId(id);
        setting.setRoleId(BASE + 31);
        // Each setting uses its own id as the permission id, so the two permissions differ.
        setting.setPermissionId(id);
        setting.setPermissionName(name);
        permissionSettingService.save(setting);
    }
}
