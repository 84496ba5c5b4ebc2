/*
 * Manages the items of a menu: max code and sort number queries through the mapper, deletions by
 * module or by code prefix, and a per-menu item list cached in menuItemCache. Saving or deleting
 * an item evicts that item's menuId entry after the call returns, so the next itemList call for
 * that menu reads the database again.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.MenuItemMapper;
import com.selvetec.wcp.data.entity.management.MenuItem;
import com.selvetec.wcp.service.management.MenuItemService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 菜单项表 服务实现类
 * </p>
 *
 */
@Service
public class MenuItemServiceImpl extends ServiceImpl<MenuItemMapper, MenuItem> implements MenuItemService {

	@Override
	public String selectMaxItemCode(Long parentId, Long menuId) {
		// The keys menuId and parentId must match the names the mapper statement reads.
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("menuId", menuId);
		map.put("parentId", parentId);
		
		return baseMapper.selectMaxItemCode(map);
	}

	@Override
	public Boolean deleteByModuleId(Long moduleId) {
		QueryWrapper<MenuItem> query = new QueryWrapper<MenuItem>();
		
		query.eq("module_id", moduleId);
		return remove(query);
	}

	@Override
	public Boolean deleteByModuleIds(List<Long> moduleIds) {
		// Each module is deleted separately and its result is ignored, so the method returns true
		// for any input, including an empty list.
		for (Long moduleId : moduleIds) {
			deleteByModuleId(moduleId);
		}
		return true;
	}
	
	
	@Override
	public int selectMaxSortNum(Long parentId, Long menuId) {
		Map<String, Long> map = new HashMap<String, Long>();
		map.put("menuId", menuId);
		map.put("parentId", parentId);
		return baseMapper.selectMaxSortNum(map);
	}
	// 如果更新过之后-》重新读取数据库
	@CacheEvict(value = "menuItemCache", key ="#menuItem.menuId")
	@Override
	public Boolean saveMenuItem(MenuItem menuItem) {
		return saveOrUpdate(menuItem);
	}

	@CacheEvict(value = "menuItemCache", key ="#item.menuId")
	@Override
	public Boolean deleteMenuItem(MenuItem item) {
		QueryWrapper<MenuItem> queryWrapper = new QueryWrapper<MenuItem>();
		queryWrapper.eq("menu_id", item.getMenuId());
		// Removes every item in the menu whose item_code begins with the given code, so code 0102
		// also removes 010201.
		queryWrapper.likeRight("item_code",item.getItemCode());;
		return remove(queryWrapper);
	}

	@Cacheable(value = "menuItemCache", key ="#menuId")
	@Override
	public List<MenuItem> itemList(Long menuId) {
		QueryWrapper<MenuItem> queryWrapper = new QueryWrapper<MenuItem>();
		queryWrapper.eq("menu_id", menuId);
		queryWrapper.orderByAsc("sort_num");
		return list(queryWrapper);
	}

}
