/*
 * Adds deletion of FilePermission rows by module id and a String of key ids to the generic CRUD
 * service.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FilePermission;

/**
 * <p>
 * 文件权限 服务类
 * </p>
 *
 */
public interface FilePermissionService extends IService<FilePermission> {
    boolean deleteByKeyIds(Long moduleId, String keyIds);
}
