package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.CodingSection;

/**
 * <p>
 * 编号段信息表 Mapper 接口
 * </p>
 *
 */
public interface CodingSectionMapper extends BaseMapper<CodingSection> {

}
