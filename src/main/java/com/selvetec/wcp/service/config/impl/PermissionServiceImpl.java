/*
 * Creates, looks up and deletes permissions. Deleting one also deletes its permission settings
 * through the management service, and module-wide deletes send each of the module's permissions
 * through that same path.
 */
package com.selvetec.wcp.service.config.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.config.PermissionMapper;
import com.selvetec.wcp.data.entity.config.Permission;
import com.selvetec.wcp.service.config.PermissionService;
import com.selvetec.wcp.service.management.PermissionSettingService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PermissionServiceImpl extends ServiceImpl<PermissionMapper, Permission> implements PermissionService {

    @Autowired
   private PermissionSettingService permissionSettingService;

    @Override
    public int selectMaxSortNum(Long parentId) {
        return this.baseMapper.selectMaxSortNum(parentId);
    }

    @Override
    public boolean deletePermissionsByModuleId(Long moduleId) {
        QueryWrapper<Permission> query = new QueryWrapper<>();
        query.eq("module_id", moduleId);
        List<Permission> perList = this.list(query);

        for (Permission per : perList) {
            this.deletePermission(per.getPermissionId());

        }

        return true;

    }
    @Override
    public boolean deletePermission(Long permissionId) {
        // 删除权限设置
        if(this.removeById(permissionId)){
            this.permissionSettingService.deleteByPermissionId(permissionId);
        }
        return true;
    }

    @Override
    public synchronized Permission savePermission(Permission per){
        // A null or zero id marks a new permission. Before inserting, a permission with the same
        // name is looked up with module 0, which applies no module filter, so a name already used
        // in any module is returned instead of inserted. synchronized stops two concurrent saves
        // on this bean from both passing the check.
        if (per.getPermissionId() == null || per.getPermissionId() == 0) {
            Permission existsPer = this.getPermissionByName(per.getPermissionName(),0l);
            if (existsPer == null) {
                this.save(per);
                return per;
            } else {
                return existsPer;
            }
        } else {
            this.saveOrUpdate(per);
            return per;
        }
    }

    @Override
    public Permission getPermissionByName(String permissionName,Long moduleId){
        QueryWrapper<Permission> permissionWrapper = new QueryWrapper<>();
        // A null name, or a null or zero moduleId, drops that filter. getOne with false returns
        // the first matching row instead of throwing when several rows match.
        if (permissionName != null) {
            permissionWrapper.eq("permission_name", permissionName);
        }
        if(moduleId!=null && moduleId!=0l){
            permissionWrapper.eq("module_id", moduleId);
        }
        return this.getOne(permissionWrapper, false);
    }


}
