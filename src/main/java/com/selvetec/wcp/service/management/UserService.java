/*
 * Declares user account operations on top of the generic MyBatis-Plus IService: role and
 * permission sets by username, paged and counted lists from a parameter map, and save, update and
 * delete.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 系统用户信息 服务类
 * </p>
 *
 */
public interface UserService  extends IService<User> {
    /**
     * Role and permission results are sets of strings keyed by username, not by ID.
     */
    Set<String> getRoles(String username);

    Set<String> getPermissions(String username);

    List<User> selectUserPage(Map<String, Object> params);

    List<User> selectUserList(Map<String, Object> params);

    /**
     * Takes the same kind of parameter map as the list and page queries.
     */
    Integer selectUserCount(Map<String, Object> params);

    User getUserById(Long userId);

    User getUserByName(String userName);

    boolean saveUser(User user);

    boolean updateUserInfo(UpdateWrapper<User> wrapper, long userId, String userName);

    boolean deleteUser(User user);
}
