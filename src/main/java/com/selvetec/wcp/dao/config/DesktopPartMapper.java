package com.selvetec.wcp.dao.config;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.config.DesktopPart;

/**
 * <p>
 * 桌面组件表 Mapper 接口
 * </p>
 *
 */
public interface DesktopPartMapper extends BaseMapper<DesktopPart> {

}
