package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.ViewColumn;

/**
 * <p>
 * 列表对应字段 Mapper 接口
 * </p>
 *
 */
public interface ViewColumnMapper extends BaseMapper<ViewColumn> {

}
