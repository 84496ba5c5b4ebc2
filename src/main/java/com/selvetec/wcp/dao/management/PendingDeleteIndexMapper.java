package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.PendingDeleteIndex;

/**
 * <p>
 * 待删除索引表 Mapper 接口
 * </p>
 *
 */
public interface PendingDeleteIndexMapper extends BaseMapper<PendingDeleteIndex> {

}
