package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowHistoryVariable;

/**
 * <p>
 * 历史流程实例变量表 服务类
 * </p>
 *
 */
public interface FlowHistoryVariableService extends IService<FlowHistoryVariable> {

}
