package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.PermissionDataSetting;
import com.selvetec.wcp.data.vo.management.RolePermissionDataVO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 数据权限设置 Mapper 接口
 * </p>
 *
 */
public interface PermissionDataSettingMapper  extends BaseMapper<PermissionDataSetting>{

	/**
	 * 获取角色权限数据集合
	 */
	public List<RolePermissionDataVO> selectRolePermissionDataSet(Map<String,Object> map);
	
	
	/**
	 * 获取数据权限的条件sql语句集合
	 */
	public List<String> selectDataConditionSql(Map<String,Object> map);
}
