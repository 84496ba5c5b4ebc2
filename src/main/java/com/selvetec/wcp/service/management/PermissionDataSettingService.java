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
     * @param createUserId 创建人ID
     * @return
     */
    List<RolePermissionDataVO> selectRolePermissionDataSet(Long roleId, Long createUserId);

    /**
     * 获取用户对应权限的可允许查看的数据sql
     *
     * @param moduleId     模块ID
     * @param userId       用户ID
     * @return
     */
    List<String> selectDataConditionSql(Long moduleId, Long userId, Integer selectType);

}
