package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.BatchDownload;

/**
 * <p>
 * 附件批量下载 Mapper 接口
 * </p>
 *
 */
public interface BatchDownloadMapper extends BaseMapper<BatchDownload> {

}
