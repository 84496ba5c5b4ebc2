/*
 * Reads role membership joined with roles and accounts, paged by keyword, listed and counted, or
 * selected by role.
 */
package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.data.vo.management.RoleUserVO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 角色用户 Mapper 接口
 * </p>
 *
 */
public interface RoleUserMapper extends BaseMapper<RoleUser> {

	/**
	 * Inner join skips memberships lacking a role or account row. A non-empty keyword such as
	 * "wang" becomes '%wang%' through CONCAT, matched on user name or role name; a keyword of only
	 * spaces is not empty, so it still filters.
	 */
	@Select("<script>SELECT a.id,b.role_id,b.role_name,c.user_id,c.true_name FROM sys_role_user a,sys_role b,sys_account c WHERE a.role_id=b.role_id and a.user_id=c.user_id"
			+ "<if test=\"keyword != null and keyword != ''\"> and (c.true_name LIKE CONCAT('%',#{keyword},'%') or b.role_name LIKE CONCAT('%',#{keyword},'%'))</if></script>")
	List<RoleUserVO> getRoleUsers(Page<RoleUserVO> userPage, @Param("keyword") String keyword);

	List<RoleUserVO> selectWithUser(Map<String, Object> params);

	/**
	 * Count twin of selectWithUser; pass the same params map.
	 */
	Integer selectCountWithUser(Map<String, Object> params);

	/**
	 * 按照角色查询
	 */
	List<RoleUserVO> selectUserByRoleId(Map<String, Object> params);
	
}
