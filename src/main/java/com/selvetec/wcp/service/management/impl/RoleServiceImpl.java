/*
 * Manages role records through MyBatis-Plus and keeps their dependent rows in step. It looks roles
 * up by name, deletes a role together with its member links and permission settings, and attaches
 * a user to every role flagged as default. Deleting by name resolves the role first and then
 * reuses deletion by id, so both paths clear the same dependents before removing the role.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.RoleMapper;
import com.selvetec.wcp.data.entity.management.PermissionSetting;
import com.selvetec.wcp.data.entity.management.Role;
import com.selvetec.wcp.data.entity.management.RoleUser;
import com.selvetec.wcp.service.management.PermissionSettingService;
import com.selvetec.wcp.service.management.RoleService;
import com.selvetec.wcp.service.management.RoleUserService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色服务接口实现
 *
 */
@Service
public class RoleServiceImpl extends ServiceImpl<RoleMapper, Role> implements RoleService {

    @Autowired
    private RoleUserService roleUserService;

    @Autowired
    private PermissionSettingService permissionSettingService;

    @Override
    public Role getRoleByName(String roleName) {
        QueryWrapper<Role> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("role_name", roleName);
        // Passing false makes getOne return the first match instead of throwing when several roles
        // share the name; null means no match.
        return getOne(queryWrapper, false);
    }


    @Override
    public boolean deleteRoleByName(String roleName) {
        Role role = getRoleByName(roleName);
        // An unknown name returns false without touching any table.
        if (role != null) {
            return deleteRoleById(role.getRoleId());
        } else {
            return false;
        }
    }

    @Override
    public boolean deleteRoleById(Long roleId) {
        //删除成员
        QueryWrapper<RoleUser> query = new QueryWrapper<>();
        query.eq("role_id", roleId);
        // Member links and permission settings are removed before the role row, so none are left
        // pointing at a deleted role; only the role removal decides the return value.
        roleUserService.remove(query);
        //删除权限
        QueryWrapper<PermissionSetting> queryPermission = new QueryWrapper<>();
        queryPermission.eq("role_id", roleId);
        permissionSettingService.remove(queryPermission);
        //删除角色本身
        return removeById(roleId);
    }

    @Override
    public List<Role> getDefalutRoles() {
        QueryWrapper<Role> queryWrapper = new QueryWrapper<>();
        // Default roles are those with is_default equal to 1.
        queryWrapper.eq("is_default", 1);
        return list(queryWrapper);
    }

    @Override
    public List<Role> addUserToDefaultRole(Long userId) {
        List<Role> roles = getDefalutRoles();
        // With no default roles nothing is saved and the empty list is returned; otherwise each
        // default role gets a new link row, without checking for an existing one.
        if (roles != null && roles.size() > 0) {
            for (Role role : roles) {
                RoleUser roleUser = new RoleUser();
                roleUser.setUserId(userId);
                roleUser.setRoleId(role.getRoleId());
                roleUserService.save(roleUser);
            }
        }
        return roles;
    }

}
