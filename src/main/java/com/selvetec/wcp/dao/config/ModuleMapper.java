package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Module;

/**
 * <p>
 * 模块表 Mapper 接口
 * </p>
 *
 */
public interface ModuleMapper extends BaseMapper<Module> {

}
