/*
 * Declares queries over the role-to-user link table, joined with user data into RoleUserVO rows,
 * plus bulk deletion by role or user.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.vo.management.RoleUserVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.List;

/**
 * <p>
 * 角色用户对应表 服务类
 * </p>
 *
 */
public interface RoleUserService extends IService<RoleUser> {

    /**
     * The keyword is matched against user true names and role names.
     */
    Page<RoleUserVO> getRoleUsers(Page<RoleUserVO> page, String keyword);

    /**
     * Returns one page of users for a role, shaped by the paging, sorting and filtering input.
     */
    List<RoleUserVO> selectWithUser(Long roleId, PagedSortedAndFilteredInputDto inputDto);

    /**
     * Counts the rows that selectWithUser can page through, for the same role and input.
     */
    Integer selectCountWithUser(Long roleId, PagedSortedAndFilteredInputDto inputDto);

    List<RoleUserVO> selectUserByRoleId(Long roleId,String searchText,Integer securityCode);

    boolean deleteRoleUsersByRoleId(Long roleId);

    boolean deleteRoleUsersByUserId(Long userId);

    /**
     * Returns only the role IDs linked to the given user.
     */
    List<Long> getRoleIdsByUserId(Long userId);

}
