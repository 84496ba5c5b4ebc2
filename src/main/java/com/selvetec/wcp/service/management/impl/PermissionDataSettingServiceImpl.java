/*
 * Passes role and module permission filters to mapper statements as parameter maps and returns
 * their results unchanged.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.PermissionDataSettingMapper;
import com.selvetec.wcp.data.entity.management.PermissionDataSetting;
import com.selvetec.wcp.data.vo.management.RolePermissionDataVO;
import com.selvetec.wcp.service.management.PermissionDataSettingService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 权限数据设置表 服务实现类
 * </p>
 *
 * 
 */
@Service
public class PermissionDataSettingServiceImpl extends ServiceImpl<PermissionDataSettingMapper, PermissionDataSetting> implements PermissionDataSettingService{

	@Override
	public List<RolePermissionDataVO> selectRolePermissionDataSet(Long roleId, Long createUserId) {
		Map<String, Object> data = new HashMap<String, Object>();
		// The keys roleId and createUserId must match the names the mapper statement reads, and
		// null arguments are stored as null values.
		data.put("roleId", roleId);
		data.put("createUserId", createUserId);
		return baseMapper.selectRolePermissionDataSet(data);
	}

	@Override
	public List<String> selectDataConditionSql(Long moduleId, Long userId, Integer selectType) {
		Map<String, Object> data = new HashMap<String, Object>();
		// moduleId, userId and selectType reach the mapper unchecked, and null entries are kept as
		// null.
		data.put("moduleId", moduleId);
		data.put("userId", userId);
		data.put("selectType", selectType);
		return baseMapper.selectDataConditionSql(data);
	}

}
