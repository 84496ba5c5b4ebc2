/*
 * Adds a top-level sort number, save, delete by menu id and a full list to the generic Menu CRUD
 * service.
 */
package com.selvetec.wcp.service.management;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selvetec.wcp.data.entity.management.Menu;

import java.util.List;

/**
 * <p>
 * 菜单表 服务类
 * </p>
 *
 */
public interface MenuService extends IService<Menu> {
    int selectMaxSortNum();

    Boolean saveMenu(Menu menu);

    Boolean deleteMenu(Long menuId);

    List<Menu> getMenuList();
}
