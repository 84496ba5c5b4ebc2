package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;

/**
 * <p>
 * 列表条件字段 Mapper 接口
 * </p>
 *
 */
public interface ViewConditionColumnMapper extends BaseMapper<ViewConditionColumn> {

}
