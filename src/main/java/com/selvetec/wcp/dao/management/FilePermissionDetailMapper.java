package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FilePermissionDetail;

/**
 * <p>
 * 文件权限明细 Mapper 接口
 * </p>
 *
 */
public interface FilePermissionDetailMapper extends BaseMapper<FilePermissionDetail> {

}
