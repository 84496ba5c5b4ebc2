/*
 * MyBatis-Plus mapper for FlowCategory; BaseMapper supplies every query.
 */
package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FlowCategory;

public interface FlowCategoryMapper extends BaseMapper<FlowCategory> {

}
