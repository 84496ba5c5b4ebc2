/*
 * Keeps the active main menu list in menuCache under the fixed key 'menu'. Saving or deleting a
 * menu evicts that key, so the next read reloads it from the database.
 */
package com.selvetec.wcp.service.management.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.selvetec.wcp.dao.management.MenuMapper;
import com.selvetec.wcp.data.entity.management.Menu;
import com.selvetec.wcp.service.management.MenuService;

import java.util.List;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 菜单表 服务实现类
 * </p>
 *
 */
@Service
public class MenuServiceImpl extends ServiceImpl<MenuMapper, Menu> implements MenuService {
	
	@Override
	public int selectMaxSortNum() {
		return baseMapper.selectMaxSortNum();
	}
	
	@CacheEvict(value = "menuCache",key ="'menu'")
	@Override
	public Boolean saveMenu(Menu menu) {
		// saveOrUpdate inserts or updates, depending on whether the id is set and found, and the
		// eviction runs after it returns.
		return saveOrUpdate(menu);
	}
	
	@CacheEvict(value = "menuCache",key ="'menu'")
	@Override
	public Boolean deleteMenu(Long menuId) {
		return removeById(menuId);
	}
	
	/** 
	* @description 用户登陆获取主菜单是用key是menu，
	* 参数管理中心-》主菜单进行删除，修改时都需要先清空缓存再获取最新数据 
	*/
	@Cacheable(value = "menuCache", key ="'menu'")
	@Override
	public List<Menu> getMenuList() {
		QueryWrapper<Menu> query = new QueryWrapper<Menu>();
		// Only rows with state 1 are listed, ordered by sort_num ascending.
		query.eq("state", 1);
		query.orderByAsc("sort_num");
		return  list(query);
	}
	
	
	
}
