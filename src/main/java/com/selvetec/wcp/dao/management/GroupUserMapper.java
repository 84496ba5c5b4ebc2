/*
 * Reads group membership joined with groups and accounts, as paged, listed, counted or looked-up
 * results.
 */
package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.data.entity.management.GroupUser;
import com.selvetec.wcp.data.vo.management.GroupUserVO;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * <p>
 * 群用户 Mapper 接口
 * </p>
 *
 */
public interface GroupUserMapper extends BaseMapper<GroupUser> {

	/**
	 * Inner join skips memberships lacking a group or account row. Only a non-empty keyword
	 * filters; bind turns "li" into "%li%", matched on group name or user name. The Page argument
	 * drives MyBatis-Plus paging.
	 */
	@Select("<script>SELECT a.id,b.group_id,b.group_name,c.user_id,c.true_name FROM sys_group_user a,sys_group b,sys_account c WHERE a.group_id=b.group_id and a.user_id=c.user_id"
			+ "<if test=\"keyword != null and keyword != ''\"><bind name=\"kwLike\" value=\"'%' + keyword + '%'\"/>"
			+ " and (b.group_name like #{kwLike} or c.true_name like #{kwLike})</if></script>")
	List<GroupUserVO> getGroupUsers(Page<GroupUserVO> userPage, @Param("keyword") String keyword);
	
	List<GroupUserVO> selectWithUser(Map<String, Object> params);

	/**
	 * Count twin of selectWithUser; pass the same params map.
	 */
	Integer selectCountWithUser(Map<String, Object> params);
	
	List<GroupUserVO> selectUserByGroupId(Long groupId);

	/**
	 * Set result keeps each group id once.
	 */
	Set<Long> selectGroupIdsByUserId(Long userId);
	
}
