package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowCustomMapper;
import com.selvetec.wcp.data.entity.management.FlowCustom;
import com.selvetec.wcp.service.management.FlowCustomService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程自定义功能表 服务实现类
 * </p>
 *
 */
@Service
public class FlowCustomServiceImpl extends ServiceImpl<FlowCustomMapper, FlowCustom> implements FlowCustomService {

}
