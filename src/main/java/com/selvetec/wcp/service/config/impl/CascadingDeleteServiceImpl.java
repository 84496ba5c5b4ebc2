/*
 * Stores per-module cascading-delete rows through MyBatis-Plus and keeps the Spring cache
 * cascadingDeleteCache, keyed by module id, in step with the table. Only the list read fills that
 * cache. Each write evicts the entry of the module it touches, or the whole cache when one module
 * id can reach rows listed under other modules.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.CascadingDeleteMapper;
import com.selvetec.wcp.data.entity.config.CascadingDelete;
import com.selvetec.wcp.service.config.CascadingDeleteService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class CascadingDeleteServiceImpl extends ServiceImpl<CascadingDeleteMapper, CascadingDelete> implements CascadingDeleteService {

    @Override
    @CacheEvict(value = "cascadingDeleteCache", key = "#cascadingDelete.moduleId")
    public Boolean saveCascadingDelete(CascadingDelete cascadingDelete) {
        return this.saveOrUpdate(cascadingDelete);
    }

    @Override
    @CacheEvict(value = "cascadingDeleteCache", allEntries = true)
    public Boolean deleteCascadingDeletesByModuleId(Long moduleId) {
        QueryWrapper<CascadingDelete> query = new QueryWrapper<>();
        // Matches rows the module owns and rows that name it as the cascading target. The second
        // kind are cached under other modules' ids, so one key cannot cover them and every entry
        // is evicted.
        query.eq("module_id", moduleId)
                .or()
                .eq("cascading_module_id", moduleId);
        return this.remove(query);
    }

    /**
     * moduleId only picks the cache entry to evict, because the row is removed by id alone.
     * Passing another module's id leaves a stale list cached for the row's real module.
     */
    @Override
    @CacheEvict(value = "cascadingDeleteCache", key = "#moduleId")
    public Boolean deleteCascadingDelete(Long id, Long moduleId) {
        return this.removeById(id);
    }

    @Override
    @CacheEvict(value = "cascadingDeleteCache", key = "#moduleId")
    public Boolean deleteCascadingDeleteByIds(List<Long> idList, Long moduleId) {
        return this.removeByIds(idList);
    }

    @Override
    @Cacheable(value = "cascadingDeleteCache", key = "#moduleId")
    public List<CascadingDelete> getCascadingDeleteListByModuleId(Long moduleId) {
        QueryWrapper<CascadingDelete> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("module_id", moduleId);
        return this.list(queryWrapper);
    }
}
