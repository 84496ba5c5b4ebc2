package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowRuntimeVariableMapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeVariable;
import com.selvetec.wcp.service.management.FlowRuntimeVariableService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程运行时实例变量表 服务实现类
 * </p>
 *
 */
@Service
public class FlowRuntimeVariableServiceImpl extends ServiceImpl<FlowRuntimeVariableMapper, FlowRuntimeVariable> implements FlowRuntimeVariableService {
}
