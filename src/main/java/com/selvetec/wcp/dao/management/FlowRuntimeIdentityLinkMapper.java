package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.FlowRuntimeIdentityLink;

/**
 * <p>
 * 流程运行身份关联表 Mapper 接口
 * </p>
 *
 */
public interface FlowRuntimeIdentityLinkMapper extends BaseMapper<FlowRuntimeIdentityLink> {

}
