package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightConfig;

/**
 * <p>
 * 流程权限规则表 Mapper 接口
 * </p>
 *
 */
public interface FlowFieldsRightConfigMapper extends BaseMapper<FlowFieldsRightConfig> {

}
