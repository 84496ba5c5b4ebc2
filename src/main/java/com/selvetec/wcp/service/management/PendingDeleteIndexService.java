package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.PendingDeleteIndex;

/**
 * <p>
 * 待删除索引记录表 服务类
 * </p>
 *
 */
public interface PendingDeleteIndexService extends IService<PendingDeleteIndex> {

}
