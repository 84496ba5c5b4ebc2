package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.BatchDownloadDetail;

/**
 * <p>
 * 批量下载明细表 服务类
 * </p>
 *
 */
public interface BatchDownloadDetailService extends IService<BatchDownloadDetail> {

}
