package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryProcess;

/**
 * <p>
 * 流程历史实例表 Mapper 接口
 * </p>
 *
 */
public interface FlowHistoryProcessMapper extends BaseMapper<FlowHistoryProcess> {

}
