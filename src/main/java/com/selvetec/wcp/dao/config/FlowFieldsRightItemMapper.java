package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.FlowFieldsRightItem;

/**
 * <p>
 * 流程字段权限明细表 Mapper 接口
 * </p>
 *
 */
public interface FlowFieldsRightItemMapper extends BaseMapper<FlowFieldsRightItem> {

}
