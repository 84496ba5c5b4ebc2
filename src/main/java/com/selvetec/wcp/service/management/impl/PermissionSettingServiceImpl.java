/*
 * Deletes permission setting rows in bulk: either every row for one permission id or every row for
 * one role id.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.PermissionSettingMapper;
import com.selvetec.wcp.data.entity.management.PermissionSetting;
import com.selvetec.wcp.service.management.PermissionSettingService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 权限设置表 服务实现类
 * </p>
 *
 */
@Service
public class PermissionSettingServiceImpl extends ServiceImpl<PermissionSettingMapper, PermissionSetting> implements PermissionSettingService{

	@Override
	public boolean deleteByPermissionId(Long permissionId) {
		QueryWrapper<PermissionSetting> query = new QueryWrapper<PermissionSetting>();
		query.eq("permission_id", permissionId);
		// remove returns true only when at least one row was deleted, so an id with no settings
		// gives false.
		return remove(query);
	}

	@Override
	public boolean deleteByRoleId(Long roleId) {
		QueryWrapper<PermissionSetting> query = new QueryWrapper<PermissionSetting>();
		query.eq("role_id", roleId);
		return remove(query);
	}

}
