package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeVariable;

/**
 * <p>
 * 流程运行变量表 Mapper 接口
 * </p>
 *
 */
public interface FlowRuntimeVariableMapper extends BaseMapper<FlowRuntimeVariable> {

}
