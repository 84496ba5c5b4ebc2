package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FilePermission;

/**
 * <p>
 * 文件权限 Mapper 接口
 * </p>
 *
 */
public interface FilePermissionMapper extends BaseMapper<FilePermission> {

}
