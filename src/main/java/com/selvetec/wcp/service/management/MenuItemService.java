/*
 * Manages menu items, scoped by menu id and parent item id. It covers code and sort-number
 * lookups, save and delete, and bulk removal by one module id or a list of them.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.MenuItem;

import java.util.List;

/**
 * <p>
 * 菜单项目表 服务类
 * </p>
 *
 */
public interface MenuItemService extends IService<MenuItem> {
    String selectMaxItemCode(Long parentId,Long menuId);

    int selectMaxSortNum(Long parentId, Long menuId);

    Boolean deleteByModuleId(Long moduleId);

    Boolean deleteByModuleIds(List<Long> moduleIds);

    Boolean saveMenuItem(MenuItem menuItem);

    Boolean deleteMenuItem(MenuItem menuItem);

    List<MenuItem> itemList(Long id);

}
