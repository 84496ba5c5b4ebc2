package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.FlowCustom;

/**
 * <p>
 * 流程自定义信息表 服务类
 * </p>
 *
 */
public interface FlowCustomService extends IService<FlowCustom> {

}
