/*
 * Queries work-group membership joined with user view data. Members can be fetched as a
 * MyBatis-Plus Page with a keyword, or by group id with paging input, and the group ids of a user
 * can be listed.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.vo.management.GroupUserVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;

/**
 * <p>
 * 工作组用户表 服务类
 * </p>
 *
 */
public interface GroupUserService extends IService<GroupUser> {

    Page<GroupUserVO> getGroupUsers(Page<GroupUserVO> page, String keyword);

    /**
     * Pairs with selectCountWithUser, which takes the same id and input, so a list and its total
     * use the same filters.
     */
    List<GroupUserVO> selectWithUser(Long id, PagedSortedAndFilteredInputDto input);

    Integer selectCountWithUser(Long id, PagedSortedAndFilteredInputDto input);

    List<GroupUserVO> selectUserByGroupId(Long id);

    List<Long> getGroupIdsByUserId(Long userId);

    /**
     * Members are found by group name or number within the given dept id.
     */
    List<GroupUser> getGroupUsersByGroupNameOrNum(Long deptId, String groupName, String groupNum);
}
