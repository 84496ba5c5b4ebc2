/*
 * Maintains the column rows of views and caches each view's column list, ordered by sort_num, in
 * viewColumnCache under the view id. Saving or removing one column evicts its view's entry through
 * viewColumn.viewId, and removing by view id deletes every column row of that view.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ViewColumnMapper;
import com.selvetec.wcp.data.entity.config.ViewColumn;
import com.selvetec.wcp.service.config.ViewColumnService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 视图的列 服务实现类
 * </p>
 *
 */
@Service
public class ViewColumnServiceImpl extends ServiceImpl<ViewColumnMapper, ViewColumn> implements ViewColumnService {
    @Override
    @CacheEvict(value = "viewColumnCache", key = "#viewColumn.viewId")
    public Boolean saveOrUpdateViewColumn(ViewColumn viewColumn) {
        return saveOrUpdate(viewColumn);
    }

    @Override
    @CacheEvict(value = "viewColumnCache", key = "#viewColumn.viewId")
    public Boolean removeViewColumn(ViewColumn viewColumn) {
        // The row is found by using columnId as the primary key; a null viewColumn throws
        // NullPointerException here.
        return removeById(viewColumn.getColumnId());
    }

    @Override
    @CacheEvict(value = "viewColumnCache", key = "#viewId")
    public Boolean removeViewColumnsByViewId(Long viewId) {
        QueryWrapper<ViewColumn> deleteViewColumnWrapper = new QueryWrapper<>();
        deleteViewColumnWrapper.eq("view_id", viewId);
        return remove(deleteViewColumnWrapper);
    }

    @Override
    @CacheEvict(value = "viewColumnCache", allEntries = true)
    public Boolean removeViewColumnByIds(List<Long> viewColumnIdList) {
        for(Long viewColumnId: viewColumnIdList) {
            // For an unknown id, getById gives null, and removeViewColumn then fails. The inner
            // call bypasses the proxy, so only the allEntries eviction above clears the cache.
            ViewColumn viewColumn = getById(viewColumnId);
            removeViewColumn(viewColumn);
        }
        return true;
    }

    @Override
    @Cacheable(value = "viewColumnCache", key = "#viewId")
    public List<ViewColumn> getViewColumnListByViewId(Long viewId) {
        QueryWrapper<ViewColumn> query = new QueryWrapper<>();
        query.eq("view_id", viewId).orderByAsc("sort_num");
        return list(query);
    }
}
