package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.BatchDownload;

/**
 * <p>
 * 批量下载表 服务类
 * </p>
 *
 */
public interface BatchDownloadService extends IService<BatchDownload> {

}
