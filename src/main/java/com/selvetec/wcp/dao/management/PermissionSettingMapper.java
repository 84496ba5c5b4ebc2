package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.PermissionSetting;

/**
 * <p>
 * 权限设置 Mapper 接口
 * </p>
 *
 */
public interface PermissionSettingMapper  extends BaseMapper<PermissionSetting>{

}
