/*
 * Reads and writes desktop layout rows through MyBatis-Plus. Lists of rows with layout_type 0 are
 * cached per enabling state in desktopLayoutCache. Saving or deleting any layout clears that whole
 * cache, so the next list call reads the table again. Rows with layout_type 1 are fetched per
 * creating user without caching.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.DesktopLayoutMapper;
import com.selvetec.wcp.data.entity.config.DesktopLayout;
import com.selvetec.wcp.service.config.DesktopLayoutService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class DesktopLayoutServiceImpl extends ServiceImpl<DesktopLayoutMapper, DesktopLayout> implements DesktopLayoutService {

    @Override
    public int selectMaxSortNum() {
        return baseMapper.selectMaxSortNum();
    }

    /**
     * The cache key is enablingState alone, and rows come in ascending sort_num order.
     */
    @Cacheable(value = "desktopLayoutCache", key = "#enablingState")
    @Override
    public List<DesktopLayout> getDesktopLayoutList(int enablingState) {
        QueryWrapper<DesktopLayout> query = new QueryWrapper<>();
        query.eq("enabling_state", enablingState);
        query.eq("layout_type", 0);
        query.orderByAsc("sort_num");
        return this.list(query);
    }

    /**
     * Clears every cached list, because a saved row may change its state, type or sort order.
     */
    @CacheEvict(value = "desktopLayoutCache", allEntries = true)
    @Override
    public Boolean saveLayout(DesktopLayout layout) {
        return super.saveOrUpdate(layout);
    }

    @CacheEvict(value = "desktopLayoutCache", allEntries = true)
    @Override
    public Boolean deleteLayout(Long layoutId) {
        return super.removeById(layoutId);
    }

    /**
     * Matches a row with layout_type 1 and enabling_state 1 whose creator is userId, and returns
     * null when no row matches.
     */
    @Override
    public DesktopLayout getCustomDesktopLayoutByUserId(Long userId) {
        QueryWrapper<DesktopLayout> qw = new QueryWrapper<>();
        qw.eq("layout_type", 1);
        qw.eq("enabling_state", 1);
        qw.eq("create_user_id", userId);
        return getOne(qw);
    }
}
