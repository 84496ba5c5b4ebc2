/*
 * Checks group membership queries against rows the test writes itself: two groups in one
 * department, three users and four memberships, with every id in a block of 1000 above BASE.
 * @Before clears that block and inserts the rows through the services. Each test then reads them
 * back through GroupUserService or GroupService, and @After deletes the block again, so no test
 * relies on rows it did not create. Una belongs to both groups, while Vic and Wes belong only to
 * the leaders group.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.management.GroupUserVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * GroupUserMapper through GroupUserService: a group's members paged with their count, all members
 * of a group, a user's group ids; and the group lookups by department, name and code.
 */
public class GroupUserServiceQueryTest extends ContextTestBase {

    /**
     * Every id used here lies in BASE..BASE+999, the range cleanUp deletes; the other test classes
     * start 1000 or more apart, so their ranges never overlap.
     */
    private static final long BASE = 91_000_104_000L;
    private static final long DEPT_ID = BASE + 1;
    private static final long LEADERS = BASE + 2;
    private static final long STAFF = BASE + 3;

    @Autowired
    private GroupUserService groupUserService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private UserService userService;

    @Before
    public void insertRows() {
        // Clearing first removes rows left by a run that stopped before @After, so the inserts
        // with these fixed ids do not collide.
        cleanUp();
        saveGroup(LEADERS, "mt 领导", "mt_leader");
        saveGroup(STAFF, "mt staff", "mt_staff");
        // Sort numbers 1, 2 and 3 give the order Una, Vic, Wes that the member queries are
        // expected to return.
        saveUser(BASE + 11, "Una", 1);
        saveUser(BASE + 12, "Vic", 2);
        saveUser(BASE + 13, "Wes", 3);
        saveMember(BASE + 21, LEADERS, BASE + 11);
        saveMember(BASE + 22, LEADERS, BASE + 12);
        saveMember(BASE + 23, LEADERS, BASE + 13);
        saveMember(BASE + 24, STAFF, BASE + 11);
    }

    @After
    public void cleanUp() {
        // Memberships are removed first, then the groups and accounts they refer to.
        jdbcTemplate.update("delete from sys_group_user where id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_group where group_id between ? and ?", BASE, BASE + 999);
        jdbcTemplate.update("delete from sys_account where user_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void membersPagedWithCount() {
        PagedSortedAndFilteredInputDto input = new PagedSortedAndFilteredInputDto();
        input.setPage(1);
        // Two rows per page over three members: page 1 holds Una and Vic, page 2 only Wes.
        input.setRows(2);
        List<GroupUserVO> page = groupUserService.selectWithUser(LEADERS, input);
        assertEquals(Arrays.asList("Una", "Vic"), names(page));
        assertEquals("mt 领导", page.get(0).getGroupName());
        assertEquals(Long.valueOf(BASE + 21), page.get(0).getId());
        // The count ignores paging and stays 3 while the page shows two rows.
        assertEquals(Integer.valueOf(3), groupUserService.selectCountWithUser(LEADERS, input));
        input.setPage(2);
        assertEquals(Arrays.asList("Wes"), names(groupUserService.selectWithUser(LEADERS, input)));
        // The search text narrows the count: "Vi" matches only Vic, so the count is 1.
        input.setSearchText("Vi");
        assertEquals(Integer.valueOf(1), groupUserService.selectCountWithUser(LEADERS, input));
    }

    @Test
    public void membersAndGroupsOfUser() {
        assertEquals(Arrays.asList("Una", "Vic", "Wes"), names(groupUserService.selectUserByGroupId(LEADERS)));
        List<Long> groupIds = groupUserService.getGroupIdsByUserId(BASE + 11);
        // The order of the returned ids is not asserted, so they are sorted first; LEADERS
        // (BASE+2) then comes before STAFF (BASE+3).
        Collections.sort(groupIds);
        assertEquals(Arrays.asList(LEADERS, STAFF), groupIds);
        assertEquals(Arrays.asList(LEADERS), groupUserService.getGroupIdsByUserId(BASE + 12));
    }

    @Test
    public void groupsByDepartmentNameAndCode() {
        // By name alone this finds the leaders group and its three members; by code alone, on the
        // next line, it finds the staff group and its single member, Una.
        assertEquals(3, groupUserService.getGroupUsersByGroupNameOrNum(DEPT_ID, "mt 领导", null).size());
        List<GroupUser> staff = groupUserService.getGroupUsersByGroupNameOrNum(DEPT_ID, null, "mt_staff");
        assertEquals(1, staff.size());
        assertEquals(Long.valueOf(BASE + 11), staff.get(0).getUserId());
        // The same name under department BASE+9, where no group was saved, gives an empty list.
        assertEquals(0, groupUserService.getGroupUsersByGroupNameOrNum(BASE + 9, "mt 领导", null).size());

        assertEquals(Long.valueOf(STAFF), groupService.getGroupByInfo(DEPT_ID, "mt staff", "mt_staff").getGroupId());
        assertEquals(Long.valueOf(LEADERS), groupService.getGroupByInfo(DEPT_ID, null, "mt_leader").getGroupId());
        // A name from the staff group combined with the code of the leaders group matches no
        // group, so the result is null.
        assertNull(groupService.getGroupByInfo(DEPT_ID, "mt staff", "mt_leader"));
    }

    private static List<String> names(List<GroupUserVO> list) {
        return list.stream().map(GroupUserVO::getTrueName).collect(Collectors.toList());
    }

    private void saveGroup(long id, String name, String code) {
        Group group = new Group();
        group.setGroupId(id);
        group.setGroupName(name);
        group.setGroupCode(code);
        group.setGroupDeptId(DEPT_ID);
        groupService.save(group);
    }

    private void saveUser(long id, String trueName, int sortNum) {
        User user = new User();
        user.setUserId(id);
        user.setUserName("mt_" + trueName.toLowerCase());
        user.setTrueName(trueName);
        user.setSortNum(sortNum);
        userService.save(user);
    }

    private void saveMember(long id, long groupId, long userId) {
        GroupUser groupUser = new GroupUser();
        groupUser.setId(id);
        groupUser.setGroupId(groupId);
        groupUser.setUserId(userId);
        groupUserService.save(groupUser);
    }
}
