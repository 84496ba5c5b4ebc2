/*
 * Manages subtabs and their links to forms and views. Deleting a subtab removes its row and, only
 * if that succeeds, its form and view link rows and the permission named in it for its module.
 * Calls that need cache eviction go through the lazy self proxy, and single subtabs are cached in
 * "subtabCache" by id.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.SubtabMapper;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.data.entity.config.Subtab;
import com.selvetec.wcp.data.entity.config.ViewSubtab;
import com.selvetec.wcp.service.config.FormSubtabService;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.config.SubtabService;
import com.selvetec.wcp.service.config.ViewSubtabService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class SubtabServiceImpl extends ServiceImpl<SubtabMapper, Subtab> implements SubtabService {

    @Autowired
    public FormSubtabService formSubtabService;

    @Autowired
    public ViewSubtabService viewSubtabService;

    @Autowired
    public PermissionService permissionService;

    /**
     * Resolved lazily so the bean can hold its own proxy; deleteSubtab calls made through it
     * trigger the subtabCache eviction.
     */
    @Lazy
    @Autowired
    private SubtabService self;


    @Override
    public Boolean deleteByModueId(Long moduleId) {
        QueryWrapper<Subtab> query = new QueryWrapper<>();
        // Matches the module's own subtabs and also subtabs of other modules whose target is this
        // module, so both kinds are deleted with it.
        query.eq("module_id", moduleId).or().eq("target_module_id", moduleId);
        List<Subtab> list = this.list(query);

        for (Subtab subtab : list) {
            self.deleteSubtab(subtab);
        }
        return true;

    }


    @Override
    public Boolean deleteByModueIds(List<Long> ids) {
        for (Long moduleId : ids) {
            this.deleteByModueId(moduleId);

        }
        return true;
    }


    @Override
    public int selectMaxSortNum(Long moduleId) {
        return this.baseMapper.selectMaxSortNum(moduleId);
    }

    @Override
    public List<Subtab> getSubtabListByViewId(Long viewId) {
        return this.baseMapper.getSubtabListByViewId(viewId);
    }

    @Override
    public Boolean deleteSubtab(Long subtabId) {
        // Loads the whole subtab, because the cascade needs its permission name and module id. The
        // delete then goes through self so the eviction keyed on the subtab id runs.
        Subtab subtab = this.getSubtabById(subtabId);
        return self.deleteSubtab(subtab);
    }


    @Override
    @CacheEvict(value = "subtabCache", key = "#subtab.subtabId")
    public Boolean deleteSubtab(Subtab subtab) {
        // When no row is removed this returns false, and no link or permission rows are touched.
        if (this.removeById(subtab.getSubtabId())) {
            QueryWrapper<FormSubtab> deleteFormSubtabWrapper = new QueryWrapper<FormSubtab>();
            deleteFormSubtabWrapper.eq("subtab_id", subtab.getSubtabId());
            this.formSubtabService.remove(deleteFormSubtabWrapper);
            QueryWrapper<ViewSubtab> deleteViewSubtabWrapper = new QueryWrapper<ViewSubtab>();
            deleteViewSubtabWrapper.eq("subtab_id", subtab.getSubtabId());
            this.viewSubtabService.remove(deleteViewSubtabWrapper);

            // A null or empty permission name skips the permission lookup. Otherwise the
            // permission is matched by name within the subtab's module.
            if (subtab.getPermissionName() != null && !"".equals(subtab.getPermissionName())) {
                Permission permission = this.permissionService.getPermissionByName(subtab.getPermissionName(), subtab.getModuleId());
                if (permission != null) {
                    this.permissionService.deletePermission(permission.getPermissionId());
                }

            }

            return true;
        }


        return false;
    }

    @Override
    @CacheEvict(value = "subtabCache", key = "#subtab.subtabId")
    public Boolean saveSubtab(Subtab subtab) {
        return  this.saveOrUpdate(subtab);
    }

    @Override
    @Cacheable(value = "subtabCache", key = "#subtabId")
    public Subtab getSubtabById(Long subtabId) {
        return this.getById(subtabId);
    }
}
