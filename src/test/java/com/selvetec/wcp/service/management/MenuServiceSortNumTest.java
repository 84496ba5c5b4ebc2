/*
 * Saves one menu with a very large sort number and checks that the largest sort number over all
 * menus equals it.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MenuMapper.selectMaxSortNum: the largest sort number of all menus.
 */
public class MenuServiceSortNumTest extends ContextTestBase {

    private static final long BASE = 91_000_113_000L;
    private static final long MENU_ID = BASE + 1;

    @Autowired
    private MenuService menuService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_menu where menu_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxSortNumOfMenus() {
        Menu menu = new Menu();
        menu.setMenuId(MENU_ID);
        menu.setMenuName("mt menu");
        // The query spans every menu, including rows not made here, so the assertion holds only
        // while no other menu has a higher sort number; this value lies close to Integer.MAX_VALUE
        // (2_147_483_647).
        menu.setSortNum(2_000_000_003);
        menuService.save(menu);

        assertEquals(2_000_000_003, menuService.selectMaxSortNum());
    }
}
