/*
 * Extends the generic CustomConfig CRUD service with a lookup by config name and a single
 * save-or-update entry point.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.CustomConfig;

/**
 * <p>
 * 自定义配置 服务类
 * </p>
 *
 */
public interface CustomConfigService extends IService<CustomConfig> {
    CustomConfig getCustomConfigByConfigName(String name);

    Boolean saveOrUpdateCustomConfig(CustomConfig customConfig);
}
