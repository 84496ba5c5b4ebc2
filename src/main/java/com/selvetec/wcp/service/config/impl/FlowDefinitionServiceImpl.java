/*
 * Lists flow definitions whose flow_state column equals 1, either across all modules or narrowed
 * to one module, using query wrappers over the base service.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.FlowDefinitionMapper;
import com.selvetec.wcp.data.entity.config.FlowDefinition;
import com.selvetec.wcp.service.config.FlowDefinitionService;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Service
 * </p>
 *
 */
@Service
public class FlowDefinitionServiceImpl extends ServiceImpl<FlowDefinitionMapper, FlowDefinition> implements FlowDefinitionService {

	@Override
	public List<FlowDefinition> getEnableFlowList() {
		QueryWrapper<FlowDefinition> queryWrapper = new QueryWrapper<>();
		// Only rows with flow_state 1 are returned, and rows with any other state value are left
		// out.
		queryWrapper.eq("flow_state", 1);
		return this.list(queryWrapper);
	}

	@Override
	public List<FlowDefinition> getEnableFlowListByModuleId(Long moduleId) {
		QueryWrapper<FlowDefinition> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("flow_state", 1);
		// The two conditions are joined with AND, so a row must have state 1 and belong to the
		// given module.
		queryWrapper.eq("module_id", moduleId);
		return this.list(queryWrapper);
	}
}
