/*
 * Manages view records and their dependents: removing a view also deletes its columns, condition
 * columns, operations and subtabs, and its permission when one is named. Views are cached in
 * viewCache under two keys, the view id and moduleId_viewIdentify, so writes evict both keys.
 * saveOrUpdateView also evicts the keys of the stored copy from before the change. Calls between
 * methods of this class skip Spring's cache proxy, which is why evictViewCache is called by hand.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.ViewMapper;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.config.ViewOperation;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.ViewColumnService;
import com.selvetec.wcp.service.config.ViewConditionColumnService;
import com.selvetec.wcp.service.config.ViewOperationService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.config.ViewSubtabService;
import com.selvetec.wcp.web.controller.config.TableContorller;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 视图 服务实现类
 * </p>
 *
 */
@Service
public class ViewServiceImpl extends ServiceImpl<ViewMapper, View> implements ViewService {
    @Autowired
    public ViewColumnService viewColumnService;

    @Autowired
    public ViewOperationService viewOperationService;

    @Autowired
    public ViewSubtabService viewSubtabService;

    @Autowired
    public ViewConditionColumnService viewConditionColumnService;

    @Autowired
    public PermissionService permissionService;

    /**
     * Gives direct access to viewCache for evictions that the annotations cannot reach.
     */
    @Autowired
    private CacheManager cacheManager;

    private static final Logger logger = LoggerFactory.getLogger(TableContorller.class);

    @Override
    public Boolean deleteViewByModuleIds(List<Long> ids) {
        // Not transactional: views removed before an exception stay removed, and the error becomes
        // a false result.
        try {
            QueryWrapper<View> queryWrapper = new QueryWrapper<>();
            queryWrapper.in("module_id", ids.toArray());
            List<View> viewList = list(queryWrapper);
            for(View view:viewList){
                removeViewById(view.getViewId());
            }
            return true;
        }catch (Exception ex){
            logger.error(ex.getMessage(), ex);
            return false;
        }
    }

    @Override
    @Caching(evict = {@CacheEvict(value = "viewCache", key = "#view.viewId"),
            @CacheEvict(value = "viewCache", key = "#view.moduleId + '_' + #view.viewIdentify")})
    public Boolean saveOrUpdateView(View view) {
        // The stored copy is read before saving so that its old keys can be evicted as well. For
        // example, changing view 9 in module 3 from identify "list" to "grid" evicts 9 and
        // "3_grid" through the annotations and "3_list" here. A null id means an insert, with
        // nothing stale to evict.
        View old = view.getViewId() != null ? getById(view.getViewId()) : null;
        Boolean result = saveOrUpdate(view);
        if (old != null) {
            evictViewCache(old);
        }
        return result;
    }

    private void evictViewCache(View view) {
        Cache cache = cacheManager.getCache("viewCache");
        if (cache != null) {
            // Keys are built the same way as in the @Cacheable expressions: the Long view id, and
            // moduleId, an underscore and viewIdentify, e.g. "3_list".
            cache.evict(view.getViewId());
            cache.evict(view.getModuleId() + "_" + view.getViewIdentify());
        }
    }

    @Override
    public Boolean removeViewById(Long viewId) {
        // Both calls run on this instead of the proxy, so neither the cache lookup nor the
        // @Caching eviction applies, and evictViewCache clears the two keys afterwards. An unknown
        // id gives a null view, which causes a NullPointerException in removeViewById(View).
        View view = getViewById(viewId);
        Boolean result = this.removeViewById(view);
        evictViewCache(view);
        return result;
    }

    @Override
    @Caching(evict = {@CacheEvict(value = "viewCache", key = "#view.viewId"),
            @CacheEvict(value = "viewCache", key = "#view.moduleId + '_' + #view.viewIdentify")})
    public Boolean removeViewById(View view) {
        // Dependents are deleted only when the view row itself was removed; the method returns
        // true either way.
        if (removeById(view.getViewId())) {
            viewColumnService.removeViewColumnsByViewId(view.getViewId());
            viewConditionColumnService.removeViewConditionColumnsByViewId(view.getViewId());
            QueryWrapper<ViewOperation> deleteOperationWrapper = new QueryWrapper<>();
            deleteOperationWrapper.eq("view_id", view.getViewId());
            viewOperationService.remove(deleteOperationWrapper);
            QueryWrapper<ViewSubtab> deleteSubtabWrapper = new QueryWrapper<>();
            deleteSubtabWrapper.eq("view_id", view.getViewId());
            viewSubtabService.remove(deleteSubtabWrapper);
            // The permission is fetched by the view's permission name and module id. A null or
            // empty name skips this step, and so does finding no match.
            if (view.getPermissionName() != null && !"".equals(view.getPermissionName())) {
                Permission permission = permissionService.getPermissionByName(view.getPermissionName(), view.getModuleId());
                if (permission != null) {
                    permissionService.deletePermission(permission.getPermissionId());
                }
            }
        }
        return true;
    }

    @Override
    public Boolean removeViewByIds(List<Long> viewIdList) {
        for(Long viewId: viewIdList) {
            removeViewById(viewId);
        }
        return true;
    }

    @Override
    @Cacheable(value = "viewCache", key = "#viewId")
    public View getViewById(Long viewId) {
        return getById(viewId);
    }

    @Override
    @Cacheable(value = "viewCache", key = "#moduleId + '_' + #viewIdentify")
    public View getViewByModuleIdAndIdentify(Long moduleId, String viewIdentify) {
        QueryWrapper<View> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        query.eq("view_identify", viewIdentify);
        // getOne expects at most one view for each pair of module and identify.
        return getOne(query);
    }

    @Override
    public List<View> getViewByIdentify(String viewIdentify) {
        // This query spans all modules and is not cached, so several views may come back.
        QueryWrapper<View> query = new QueryWrapper<>();
        query.eq("view_identify", viewIdentify);
        return baseMapper.selectList(query);
    }
}
