package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.View;

/**
 * <p>
 * 列表（视图）表 Mapper 接口
 * </p>
 *
 */
public interface ViewMapper extends BaseMapper<View> {

}
