package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.Menu;

/**
 * <p>
 * 菜单管理 Mapper 接口
 * </p>
 *
 */
public interface MenuMapper  extends BaseMapper<Menu>{

	/**
	 * 获取排序号的最大值
	 */
	public int selectMaxSortNum();
}
