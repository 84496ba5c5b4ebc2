package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FlowFieldsRightItemMapper;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;
import com.selvetec.wcp.service.config.FlowFieldsRightItemService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FlowFieldsRightItemServiceImpl extends ServiceImpl<FlowFieldsRightItemMapper, FlowFieldsRightItem> implements FlowFieldsRightItemService {

}
