/*
 * Saves a role and three users, each linked to the role. It then checks the paged member list with
 * its count, sorting and text search, and the member lookup by name and security level. @Before
 * clears the id block and inserts the rows, and @After deletes the link rows, then the role and
 * the accounts.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.RoleUserVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * RoleUserMapper: a role's members paged with their count, and the members of a role filtered by
 * name and security level.
 */
public class RoleUserServiceQueryTest extends ContextTestBase {

    private static final long BASE = 91_000_103_000L;
    private static final long ROLE_ID = BASE + 1;

    @Autowired
    private RoleUserService roleUserService;
    @Autowired
    private RoleService roleService;
    @Autowired
    private UserService userService;

    @Before
    public void insertRows() {
        cleanUp();
        Role role = new Role();
        role.setRoleId(ROLE_ID);
        role.setRoleName("mt_clerks");
        roleService.save(role);
        // Ria, Sam and Tom get sort numbers 1, 2 and 3 and security levels 2, 0 and 1.
        saveMember(BASE + 11, "mt_ria", "Ria", 1, 2);
        saveMember(BASE + 12, "mt_sam", "Sam", 2, 0);
        saveMember(BASE + 13, "mt_tom", "Tom", 3, 1);
    }

    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_role_user where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_role where role_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_account where user_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void membersPagedWithCount() {
        PagedSortedAndFilteredInputDto input = new PagedSortedAndFilteredInputDto();
        input.setPage(1);
        input.setRows(2);
        List<RoleUserVO> page = roleUserService.selectWithUser(ROLE_ID, input);
        assertEquals(Arrays.asList("Ria", "Sam"), names(page));
        assertEquals("mt_clerks", page.get(0).getRoleName());
        // The VO id is the link row's id, not the user's: Ria's user id BASE+11 plus 100 gives
        // BASE+111.
        assertEquals(Long.valueOf(BASE + 111), page.get(0).getId());
        // The count covers the whole role, 3, even though a page holds only two rows.
        assertEquals(Integer.valueOf(3), roleUserService.selectCountWithUser(ROLE_ID, input));
        input.setPage(2);
        assertEquals(Arrays.asList("Tom"), names(roleUserService.selectWithUser(ROLE_ID, input)));

        // Back on page 1 and sorted by true name descending, the order is Tom, Sam, Ria, cut to
        // two rows.
        input.setPage(1);
        input.setSort("trueName");
        input.setOrder("desc");
        assertEquals(Arrays.asList("Tom", "Sam"), names(roleUserService.selectWithUser(ROLE_ID, input)));
        // Neither true name contains "mt_s", but Sam's user name does, so the search also checks
        // user names; the count is 1 while the descending sort stays set.
        input.setSearchText("mt_s");
        assertEquals(Integer.valueOf(1), roleUserService.selectCountWithUser(ROLE_ID, input));
    }

    @Test
    public void membersByNameAndSecurityLevel() {
        assertEquals(Arrays.asList("Ria", "Sam", "Tom"), names(roleUserService.selectUserByRoleId(ROLE_ID, null, null)));
        // Level 1 keeps Ria (2) and Tom (1) and drops Sam (0).
        assertEquals(Arrays.asList("Ria", "Tom"), names(roleUserService.selectUserByRoleId(ROLE_ID, null, 1)));
        // The name fragment "To" keeps only Tom.
        assertEquals(Arrays.asList("Tom"), names(roleUserService.selectUserByRoleId(ROLE_ID, "To", null)));
    }

    private static List<String> names(List<RoleUserVO> list) {
        return list.stream().map(RoleUserVO::getTrueName).collect(Collectors.toList());
    }

    private void saveMember(long userId, String userName, String trueName, int sortNum, int securityLevel) {
        User user = new User();
        user.setUserId(userId);
        user.setUserName(userName);
        user.setTrueName(trueName);
        user.setSortNum(sortNum);
        user.setSecurityLevel(securityLevel);
        userService.save(user);
        RoleUser roleUser = new RoleUser();
        // Link ids are user ids plus 100 (BASE+111 to BASE+113), which stays inside the range
        // cleanUp deletes.
        roleUser.setId(userId + 100);
        roleUser.setRoleId(ROLE_ID);
        roleUser.setUserId(userId);
        roleUserService.save(roleUser);
    }
}
