/*
 * Declares role operations on top of the generic MyBatis-Plus IService: lookup and deletion by
 * name or ID, plus default-role queries and assignment.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Role;

import java.util.List;

/**
 * <p>
 * 角色，权限组 服务类
 * </p>
 *
 */
public interface RoleService extends IService<Role> {
    Role getRoleByName(String roleName);

    boolean deleteRoleByName(String roleName);

    boolean deleteRoleById(Long roleId);

    List<Role> getDefalutRoles();

    /**
     * Returns a list of roles for the given user ID.
     */
    List<Role> addUserToDefaultRole(Long userId);
}
