package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.Coding;

/**
 * <p>
 * 编号信息表 Mapper 接口
 * </p>
 *
 */
public interface CodingMapper extends BaseMapper<Coding> {

}
