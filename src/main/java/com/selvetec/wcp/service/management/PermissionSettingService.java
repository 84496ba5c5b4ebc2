/*
 * Declares persistence operations for permission settings on top of the generic MyBatis-Plus
 * IService, adding bulk deletion keyed by either a permission or a role.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.PermissionSetting;

/**
 * <p>
 * 权限配置表 服务类
 * </p>
 *
 */
public interface PermissionSettingService extends IService<PermissionSetting> {
    boolean deleteByPermissionId(Long permissionId);

    boolean deleteByRoleId(Long roleId);
}
