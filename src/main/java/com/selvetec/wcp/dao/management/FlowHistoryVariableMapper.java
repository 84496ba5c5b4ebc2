package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryVariable;

/**
 * <p>
 * 流程历史变量表 Mapper 接口
 * </p>
 *
 */
public interface FlowHistoryVariableMapper extends BaseMapper<FlowHistoryVariable> {

}
