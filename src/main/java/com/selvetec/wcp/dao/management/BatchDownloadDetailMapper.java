package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.BatchDownloadDetail;

/**
 * <p>
 * 附件批量下载从表 Mapper 接口
 * </p>
 *
 */
public interface BatchDownloadDetailMapper extends BaseMapper<BatchDownloadDetail> {

}
