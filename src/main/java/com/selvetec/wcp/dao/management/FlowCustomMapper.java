package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowCustom;

/**
 * <p>
 * 流程自定义表 Mapper 接口
 * </p>
 *
 */
public interface FlowCustomMapper extends BaseMapper<FlowCustom> {

}
