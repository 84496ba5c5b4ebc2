/*
 * Handles role-user link rows and the role member screens. Paged member lists, counts and filtered
 * lookups go to custom mapper queries through a parameter map, while deletions and role-id lookups
 * use MyBatis-Plus query wrappers on role_id or user_id. selectWithUser and selectCountWithUser
 * take the same role and search text, so a list page and its total can be fetched as a pair.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.RoleUserMapper;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.vo.management.RoleUserVO;
import com.selvetec.wcp.service.management.RoleUserService;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * 角色成员界面服务接口实现
 *
 */
@Service
public class RoleUserServiceImpl extends ServiceImpl<RoleUserMapper, RoleUser> implements RoleUserService {

    @Override
    public Page<RoleUserVO> getRoleUsers(Page<RoleUserVO> page, String keyword) {
        // The mapper returns the rows for this page and keyword; setRecords attaches them to the
        // same Page object that is returned.
        return page.setRecords(baseMapper.getRoleUsers(page, keyword));
    }

    @Override
    public List<RoleUserVO> selectWithUser(Long roleId, PagedSortedAndFilteredInputDto pageInput) {
        Map<String, Object> data = new HashMap<>();
        // Converts the grid's 1-based page number and row count into an offset: page 3 with 20
        // rows gives currIndex 40. Sort and order are passed on for the mapper query to apply.
        int currPage = pageInput.getPage();
        int pageSize = pageInput.getRows();
        String keyWord = pageInput.getSearchText();
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        data.put("currIndex", (currPage - 1) * pageSize);
        data.put("pageSize", pageSize);
        data.put("keyWord", keyWord);
        data.put("sort", sort);
        data.put("order", order);
        data.put("roleId", roleId);
        return baseMapper.selectWithUser(data);
    }

    @Override
    public Integer selectCountWithUser(Long roleId, PagedSortedAndFilteredInputDto pageInput) {
        // Only the keyword and roleId are passed, with no paging or sort keys, so the count covers
        // all matching members.
        Map<String, Object> data = new HashMap<>();
        String keyWord = pageInput.getSearchText();
        data.put("keyWord", keyWord);
        data.put("roleId", roleId);
        return baseMapper.selectCountWithUser(data);
    }

    @Override
    public List<RoleUserVO> selectUserByRoleId(Long roleId, String searchText,Integer securityCode) {
        Map<String, Object> data = new HashMap<>();
        data.put("roleId", roleId);
        data.put("keyWord", searchText);
        data.put("securityCode",securityCode);
        return baseMapper.selectUserByRoleId(data);
    }

    @Override
    public boolean deleteRoleUsersByRoleId(Long roleId) {
        QueryWrapper<RoleUser> query = new QueryWrapper<>();
        query.eq("role_id", roleId);
        // Removes every link for the role and returns false when none existed, because remove
        // reports whether any row was deleted.
        return remove(query);
    }

    @Override
    public boolean deleteRoleUsersByUserId(Long userId) {
        QueryWrapper<RoleUser> query = new QueryWrapper<>();
        query.eq("user_id", userId);
        // Removes every role link of the user; false means the user had none.
        return remove(query);
    }

    @Override
    public List<Long> getRoleIdsByUserId(Long userId) {
        QueryWrapper<RoleUser> queryWrapper = new QueryWrapper();
        queryWrapper.eq("user_id", userId);
        List<RoleUser> roleUserList = list(queryWrapper);
        // Gives one role id per link row in list order; a user with no links gets an empty list,
        // and duplicate links give repeated ids.
        List<Long> roleIds = roleUserList.stream().map(RoleUser::getRoleId).collect(Collectors.toList());
        return roleIds;
    }
}
