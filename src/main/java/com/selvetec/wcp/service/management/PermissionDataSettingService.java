package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.PermissionDataSetting;
import com.selvetec.wcp.data.vo.management.RolePermissionDataVO;

import java.util.List;

/**
 * <p>
 * 权限对应的数据内容配置表 服务类
 * </p>
 *
 */
public interface PermissionDataSettingService extends IService<PermissionDataSetting> {
    /**
     * 获取角色对应的权限配置情况
     *
     * @param roleId       角色ID
     * @param permissionId 权限ID
     * @return
     */
    List<RolePermissionDataVO> selectRolePermissionDataSet(Long roleId, Long permissionId);

    /**
     * 获取用户对应权限的可允许查看的数据sql
     *
     * @param roleId       用户角色的ID
     * @param permissionId 权限ID
     * @return
     */
    List<String> selectDataConditionSql(Long roleId, Long permissionId, Integer allowEdit);

}
