/*
 * Extends MyBatis-Plus IService CRUD for Permission entities with sort-number, delete, save and
 * name lookup operations. Save and lookup return the Permission entity.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.Permission;

public interface PermissionService extends IService<Permission> {

    int selectMaxSortNum(Long parentId);

    boolean deletePermissionsByModuleId(Long moduleId);

    boolean deletePermission(Long id);

    Permission savePermission(Permission permission);

    Permission getPermissionByName(String name, Long moduleId);
}
