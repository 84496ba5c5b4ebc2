/*
 * Maintains the condition column rows of views and caches each view's list in
 * viewConditionColumnCache under the view id. Each save or delete evicts the owning view's entry,
 * and bulk deletion by ids clears the whole cache. Rows are read back ordered by row_num, then by
 * column_num.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ViewConditionColumnMapper;
import com.selvetec.wcp.data.entity.config.ViewConditionColumn;
import com.selvetec.wcp.service.config.ViewConditionColumnService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class ViewConditionColumnServiceImpl extends ServiceImpl<ViewConditionColumnMapper, ViewConditionColumn> implements ViewConditionColumnService {
    @Override
    @CacheEvict(value = "viewConditionColumnCache", key = "#viewConditionColumn.viewId")
    public Boolean saveOrUpdateViewConditionColumn(ViewConditionColumn viewConditionColumn) {
        return saveOrUpdate(viewConditionColumn);
    }

    @Override
    @CacheEvict(value = "viewConditionColumnCache", key = "#viewConditionColumn.viewId")
    public Boolean removeViewConditionColumn(ViewConditionColumn viewConditionColumn) {
        QueryWrapper<ViewConditionColumn> queryWrapper = new QueryWrapper<>();
        // Deletes every row whose column_id equals the given one; a null argument throws
        // NullPointerException here.
        queryWrapper.eq("column_id", viewConditionColumn.getColumnId());
        return remove(queryWrapper);
    }

    @Override
    @CacheEvict(value = "viewConditionColumnCache", key = "#viewId")
    public Boolean removeViewConditionColumnsByViewId(Long viewId) {
        QueryWrapper<ViewConditionColumn> deleteWrapper = new QueryWrapper<>();
        deleteWrapper.eq("view_id", viewId);
        return remove(deleteWrapper);
    }

    @Override
    @CacheEvict(value = "viewConditionColumnCache", allEntries = true)
    public Boolean removeViewConditionColumnByIds(List<Long> viewConditionColumnIdList) {
        for(Long viewConditionColumnId : viewConditionColumnIdList) {
            // An unknown id yields null and fails in removeViewConditionColumn. That call stays
            // inside this object, so its per-view eviction does not run, and the allEntries
            // eviction above covers it.
            ViewConditionColumn viewConditionColumn = getById(viewConditionColumnId);
            removeViewConditionColumn(viewConditionColumn);
        }
        return true;
    }

    @Override
    @Cacheable(value = "viewConditionColumnCache", key = "#viewId")
    public List<ViewConditionColumn> getViewConditionColumnListByViewId(Long viewId) {
        QueryWrapper<ViewConditionColumn> query = new QueryWrapper<>();
        // orderBy(true, true, ...) applies the clause in ascending order, so rows sort by row_num
        // and then by column_num.
        query.eq("view_id", viewId).orderBy(true,true, "row_num", "column_num");
        return list(query);
    }
}
