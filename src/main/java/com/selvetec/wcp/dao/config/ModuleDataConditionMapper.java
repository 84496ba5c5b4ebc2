package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ModuleDataCondition;

/**
 * <p>
 * 数据权限表 Mapper 接口
 * </p>
 *
 */
public interface ModuleDataConditionMapper extends BaseMapper<ModuleDataCondition> {

}
