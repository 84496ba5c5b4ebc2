package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Dept;

import java.util.List;

/**
 * <p>
 * 部门表 Mapper 接口
 * </p>
 *
 */
public interface DeptMapper extends BaseMapper<Dept> {
	
	/**
	 * 获取部门编码最大值
	 */
	public String selectMaxDeptCode(Long parentId);
	
	/**
	 * 获取树型部门
	 */
	public List<Dept> getDeptTree(Long deptId);

}
