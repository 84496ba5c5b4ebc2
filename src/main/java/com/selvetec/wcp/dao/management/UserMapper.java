package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 用户账户表 Mapper 接口
 * </p>
 *
 */
public interface UserMapper extends BaseMapper<User> {

	/**
	 * 获取角色
	 * @param username
	 * @return
	 */
	Set<String> getRoles(String username);
	
	/**
	 * 获取权限
	 * @param username
	 * @return
	 */
	Set<String> getPermissions(String username);
	
	/**
	 * Pair with selectUserCount on the same filter map so the total matches the page.
	 */
	List<User> selectUserPage(Map<String,Object> map);
	
	List<User> selectUserList(Map<String,Object> map);
	
	/**
	 * Boxed Integer: null rather than zero if no row comes back.
	 */
	Integer selectUserCount(Map<String,Object> map);

	
}
