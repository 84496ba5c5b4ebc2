/*
 * Extends MyBatis-Plus IService CRUD for FlowDefinition entities with lists of enabled flows,
 * either overall or for one module id.
 */
package com.selvetec.wcp.service.config;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.config.FlowDefinition;

import java.util.List;

public interface FlowDefinitionService extends IService<FlowDefinition> {


    List<FlowDefinition> getEnableFlowList();

    List<FlowDefinition> getEnableFlowListByModuleId(Long moduleId);
}
