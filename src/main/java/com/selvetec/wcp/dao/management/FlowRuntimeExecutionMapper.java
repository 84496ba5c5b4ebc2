package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeExecution;

/**
 * <p>
 * 流程运行执行表 Mapper 接口
 * </p>
 *
 */
public interface FlowRuntimeExecutionMapper extends BaseMapper<FlowRuntimeExecution> {

}
