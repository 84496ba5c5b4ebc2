/*
 * Saves four menu items and checks the largest item code and the largest sort number under one
 * parent within one menu, clearing its id block before and after the test.
 */
package com.selvetec.wcp.service.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.MenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MenuItemMapper: the largest code and sort number of a menu's items under one parent (top level:
 * parent 0 or none).
 */
public class MenuItemServiceCodeTest extends ContextTestBase {

    private static final long BASE = 91_000_106_000L;
    private static final long MENU_ID = BASE + 1;

    @Autowired
    private MenuItemService menuItemService;

    @Before
    @After
    public void cleanUp() {
        jdbcTemplate.update("delete from sys_menuitem where item_id between ? and ?", BASE, BASE + 999);
    }

    @Test
    public void maxCodeAndSortNumOfItems() {
        // Items 11 and 12 are top level in MENU_ID, 13 is the child of 11, and 14 is top level in
        // another menu with the highest values, which must not appear in MENU_ID's results.
        saveItem(BASE + 11, MENU_ID, 0L, "0001", 1);
        saveItem(BASE + 12, MENU_ID, 0L, "0002", 3);
        saveItem(BASE + 13, MENU_ID, BASE + 11, "0001.0001", 7);
        saveItem(BASE + 14, BASE + 2, 0L, "0009", 50);

        // Among the top-level codes "0001" and "0002" the result is "0002"; the child's
        // "0001.0001" is not included.
        assertEquals("0002", menuItemService.selectMaxItemCode(0L, MENU_ID));
        assertEquals("0001.0001", menuItemService.selectMaxItemCode(BASE + 11, MENU_ID));
        // A parent without children gives null for the code.
        assertNull(menuItemService.selectMaxItemCode(BASE + 12, MENU_ID));
        // The top-level sort numbers are 1 and 3, so the result is 3; the child's 7 counts only
        // under parent BASE+11.
        assertEquals(3, menuItemService.selectMaxSortNum(0L, MENU_ID));
        assertEquals(7, menuItemService.selectMaxSortNum(BASE + 11, MENU_ID));
    }

    private void saveItem(long id, long menuId, long parentId, String code, int sortNum) {
        MenuItem item = new MenuItem();
        item.setItemId(id);
        item.setMenuId(menuId);
        item.setParentId(parentId);
        item.setItemCode(code);
        item.setItemName("mt item " + code);
        item.setSortNum(sortNum);
        menuItemService.save(item);
    }
}
