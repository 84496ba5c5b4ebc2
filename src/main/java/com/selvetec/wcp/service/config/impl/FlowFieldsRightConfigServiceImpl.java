package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FlowFieldsRightConfigMapper;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightConfig;
import com.selvetec.wcp.service.config.FlowFieldsRightConfigService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FlowFieldsRightConfigServiceImpl extends ServiceImpl<FlowFieldsRightConfigMapper, FlowFieldsRightConfig> implements FlowFieldsRightConfigService {

}
