/*
 * Serves work-group membership. Listings go through GroupUserMapper's own statements, where paging
 * becomes a row offset and filter keys are built here. Lookups by group name or code first find
 * the matching group ids with GroupMapper, then load their member rows. selectWithUser and
 * selectCountWithUser share the keyword and group filter, so a page and its total describe the
 * same rows.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.GroupMapper;
import com.selvetec.wcp.dao.management.GroupUserMapper;
import com.selvetec.wcp.data.entity.management.Group;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.vo.management.GroupUserVO;
import com.selvetec.wcp.service.management.GroupUserService;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 工作组用户表 服务实现类
 * </p>
 *
 */
@Service
public class GroupUserServiceImpl extends ServiceImpl<GroupUserMapper, GroupUser> implements GroupUserService {

    /**
     * Used only to find groups by name or code before their members are read.
     */
    @Autowired
    private GroupMapper groupMapper;

    @Override
    public Page<GroupUserVO> getGroupUsers(Page<GroupUserVO> page, String keyword) {
        // The mapper receives the page for its own paging, and its rows become the page's records.
        return page.setRecords(baseMapper.getGroupUsers(page, keyword));
    }

    /**
     * The mapper statement reads its arguments by the keys currIndex, pageSize, keyWord, sort,
     * order and groupId. Page is one-based: page 3 with 20 rows gives the offset 40.
     */
    @Override
    public List<GroupUserVO> selectWithUser(Long groupId, PagedSortedAndFilteredInputDto pageInput) {
        Map<String, Object> data = new HashMap<>();
        int currPage = pageInput.getPage();
        int pageSize = pageInput.getRows();
        data.put("currIndex", (currPage - 1) * pageSize);
        data.put("pageSize", pageSize);
        data.put("keyWord", pageInput.getSearchText());
        // Sort column and direction are passed through as given.
        data.put("sort", pageInput.getSort());
        data.put("order", pageInput.getOrder());
        data.put("groupId", groupId);
        return baseMapper.selectWithUser(data);
    }

    /**
     * Same keyword and group filter as selectWithUser, without paging.
     */
    @Override
    public Integer selectCountWithUser(Long groupId, PagedSortedAndFilteredInputDto pageInput) {
        Map<String, Object> data = new HashMap<>();
        // No paging keys, so the count covers every matching row.
        data.put("keyWord", pageInput.getSearchText());
        data.put("groupId", groupId);
        return baseMapper.selectCountWithUser(data);
    }

    @Override
    public List<GroupUserVO> selectUserByGroupId(Long groupId) {
        return baseMapper.selectUserByGroupId(groupId);
    }

    /**
     * 获取用户所在的群组ID，每个群组一个
     */
    @Override
    public List<Long> getGroupIdsByUserId(Long userId) {
        // A set from the mapper, so each group id appears once; the list follows the set's
        // iteration order.
        Set<Long> groupIds = baseMapper.selectGroupIdsByUserId(userId);
        return new ArrayList<>(groupIds);
    }

    /**
     * 获取部门下指定名称或编号群组的成员
     * The groups are those of the department deptId whose name equals groupName or whose code
     * equals groupNum (an empty value matches nothing). No such group gives an empty list.
     */
    @Override
    public List<GroupUser> getGroupUsersByGroupNameOrNum(Long deptId, String groupName, String groupNum) {
        List<GroupUser> groupUsers = new ArrayList<>();
        // With neither name nor code there is no condition to match, so the empty list is returned
        // at once.
        if (StringUtils.isEmpty(groupName) && StringUtils.isEmpty(groupNum)) {
            return groupUsers;
        }
        QueryWrapper<Group> groupQuery = new QueryWrapper<>();
        groupQuery.eq("group_dept_id", deptId);
        if (StringUtils.isEmpty(groupNum)) {
            groupQuery.eq("group_name", groupName);
        } else if (StringUtils.isEmpty(groupName)) {
            groupQuery.eq("group_code", groupNum);
        } else {
            // The OR is wrapped in and(), giving group_dept_id = ? AND (group_name = ? OR
            // group_code = ?), so the department condition still applies to both alternatives.
            groupQuery.and(w -> w.eq("group_name", groupName).or().eq("group_code", groupNum));
        }
        List<Group> groups = groupMapper.selectList(groupQuery);
        // Returning here also keeps the in() below from being built with an empty list.
        if (groups.isEmpty()) {
            return groupUsers;
        }
        List<Long> groupIds = new ArrayList<>();
        for (Group group : groups) {
            groupIds.add(group.getGroupId());
        }
        QueryWrapper<GroupUser> query = new QueryWrapper<>();
        // One row per membership, so a user in two matching groups appears twice.
        query.in("group_id", groupIds);
        return list(query);
    }
}
