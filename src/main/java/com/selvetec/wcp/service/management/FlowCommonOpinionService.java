/*
 * Adds a dedicated save for FlowCommonOpinion entries, which reports success as a boolean, to the
 * generic CRUD service.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowCommonOpinion;

/**
 * <p>
 * 常用意见信息表 服务类
 * </p>
 *
 */
public interface FlowCommonOpinionService extends IService<FlowCommonOpinion> {
    boolean saveOpinion(FlowCommonOpinion opinion);
}
