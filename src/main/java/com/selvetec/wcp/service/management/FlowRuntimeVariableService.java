package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowRuntimeVariable;

/**
 * <p>
 * 流程运行时实例变量表 服务类
 * </p>
 *
 */
public interface FlowRuntimeVariableService extends IService<FlowRuntimeVariable> {

}
