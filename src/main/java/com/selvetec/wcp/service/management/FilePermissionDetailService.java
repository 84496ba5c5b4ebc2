package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FilePermissionDetail;

/**
 * <p>
 * 文件权限明细 服务类
 * </p>
 *
 */
public interface FilePermissionDetailService extends IService<FilePermissionDetail> {

}
