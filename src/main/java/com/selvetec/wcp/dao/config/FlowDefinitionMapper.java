/*
 * MyBatis-Plus mapper for FlowDefinition entities; it has only BaseMapper CRUD methods.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FlowDefinition;

public interface FlowDefinitionMapper  extends BaseMapper<FlowDefinition> {

}
