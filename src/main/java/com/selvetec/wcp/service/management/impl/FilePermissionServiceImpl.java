/*
 * Deletes file-permission rows for one module and a set of key IDs, together with their detail
 * rows. It first looks up the IDs of the matching permission rows, then deletes detail rows that
 * point at those IDs through the detail service, and only then deletes the permission rows
 * themselves.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.FilePermissionMapper;
import com.selvetec.wcp.data.entity.management.FilePermission;
import com.selvetec.wcp.data.entity.management.FilePermissionDetail;
import com.selvetec.wcp.service.management.FilePermissionDetailService;
import com.selvetec.wcp.service.management.FilePermissionService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件权限信息
 *
 */
@Service
public class FilePermissionServiceImpl extends ServiceImpl<FilePermissionMapper, FilePermission> implements FilePermissionService {

    /**
     * Used only to delete detail rows whose FILE_PERMISSION_ID points at the permission rows being
     * removed.
     */
    @Autowired
    private FilePermissionDetailService filePermissionDetailService;

    /**
     * 根据模块和文件承载数据keyid删除
     *
     * @param moduleId
     * @param keyIds
     */
    @Override
    public boolean deleteByKeyIds(Long moduleId, String keyIds) {

        // Selects only the ID column, since the IDs are all that the later deletes need.
        QueryWrapper queryWrapper = new QueryWrapper<FilePermission>();
        queryWrapper.select(" ID ");
        queryWrapper.eq("module_id", moduleId);
        // keyIds is a comma-separated list; each part becomes one string value in the IN clause.
        queryWrapper.in("key_id", keyIds.split(","));
        // A null keyIds fails at split with a NullPointerException before any query runs.
        List<FilePermission> list = this.getBaseMapper().selectList(queryWrapper);
        // With no matching rows there is nothing to delete, and the call reports success.
        if (list == null || list.size() == 0) {
            return true;
        }
        //找出ID集合
        List<Long> idList = new ArrayList<>();
        list.stream().forEach(filePermission -> {
            idList.add(filePermission.getId());
        });
        //删除
        QueryWrapper<FilePermissionDetail> queryDetailWrapper = new QueryWrapper<>();
        // Details are removed before their parents, so no detail row is left pointing at a deleted
        // permission.
        queryDetailWrapper.in("FILE_PERMISSION_ID", idList);
        filePermissionDetailService.remove(queryDetailWrapper);
        // The result reflects only the permission delete; how many detail rows were removed does
        // not affect it.
        return this.getBaseMapper().deleteBatchIds(idList) > 0;
    }

}
