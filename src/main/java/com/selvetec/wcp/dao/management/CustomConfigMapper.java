package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.CustomConfig;

/**
 * <p>
 * 自定义配置表 Mapper 接口
 * </p>
 *
 */
public interface CustomConfigMapper extends BaseMapper<CustomConfig> {

}
