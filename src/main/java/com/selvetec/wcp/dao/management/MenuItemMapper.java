package com.selvetec.wcp.dao.management;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selvetec.wcp.data.entity.management.MenuItem;

import java.util.Map;

/**
 * <p>
 * 菜单管理 Mapper 接口
 * </p>
 *
 */
public interface MenuItemMapper  extends BaseMapper<MenuItem>{
	
	/**
	 * 获取菜单项编码最大值
	 */
	public String selectMaxItemCode(Map<String,Long> map);
	
	/**
	 * 获取菜单项最大排序号
	 */
	public int selectMaxSortNum(Map<String,Long> map);

}
