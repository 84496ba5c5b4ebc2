/*
 * Reads and saves system configuration rows by config name behind the Spring cache
 * customConfigCache. Reads are cached per config name, and a save evicts the entry for the saved
 * config's name so the next read reloads it from the table.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.CustomConfigMapper;
import com.selvetec.wcp.data.entity.management.CustomConfig;
import com.selvetec.wcp.service.management.CustomConfigService;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统配置表 服务实现类
 * </p>
 *
 */
@Service
public class CustomConfigServiceImpl extends ServiceImpl<CustomConfigMapper, CustomConfig> implements CustomConfigService {

    /**
     * Evicts the cache entry keyed by the config name of the passed entity, then inserts or
     * updates it depending on whether it already has an ID.
     */
    @Override
    @CacheEvict(value = "customConfigCache", key = "#customConfig.configName")
    public Boolean saveOrUpdateCustomConfig(CustomConfig customConfig) {
        return saveOrUpdate(customConfig);
    }

    /**
     * On a cache miss, queries by exact config_name and stores the result under that name; later
     * calls with the same name skip the database.
     */
    @Override
    @Cacheable(value = "customConfigCache", key = "#configName")
    public CustomConfig getCustomConfigByConfigName(String configName) {
        QueryWrapper<CustomConfig> query = new QueryWrapper<>();
        query.eq("config_name", configName);
        CustomConfig customConfig = getOne(query);
        return customConfig;
    }
}
