package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowCommonOpinion;

/**
 * <p>
 *  办理例句Mapper 接口
 * </p>
 *
 */
public interface FlowCommonOpinionMapper extends BaseMapper<FlowCommonOpinion> {

}
