package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryActivity;

/**
 * <p>
 * 流程历史活动表 Mapper 接口
 * </p>
 *
 */
public interface FlowHistoryActivityMapper extends BaseMapper<FlowHistoryActivity> {

}
