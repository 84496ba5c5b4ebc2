/*
 * Spring service for stored flow history variables; it declares nothing itself, so every operation
 * is inherited from MyBatis-Plus ServiceImpl working through FlowHistoryVariableMapper.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FlowHistoryVariableMapper;
import com.selvetec.wcp.data.entity.management.FlowHistoryVariable;
import com.selvetec.wcp.service.management.FlowHistoryVariableService;

import org.springframework.stereotype.Service;

@Service
public class FlowHistoryVariableServiceImpl extends ServiceImpl<FlowHistoryVariableMapper, FlowHistoryVariable> implements FlowHistoryVariableService {
}
