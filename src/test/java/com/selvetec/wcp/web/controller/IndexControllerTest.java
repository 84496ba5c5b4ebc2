/*
 * Checks the root address and the pages behind a session. Without cookies the root leads to the
 * login page, and with the administrator's session it leads to /index. createMenu stores an
 * enabled menu with or without a permission name. The index page's menuMap, keyed by menu id with
 * the name as value, must hold the open menu and the one whose permission the administrator holds,
 * but not one the administrator lacks. The personal page must carry the user, roles, deList and a
 * department tree that includes department 1.
 */
package com.selvetec.wcp.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.management.Dept;
import com.selvetec.wcp.data.entity.management.Menu;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.MenuService;

/** The program's address leads to the home page, which lists the menus the user may open; the personal, help and error pages. */
public class IndexControllerTest extends ContextTestBase {

    @Autowired
    private MenuService menuService;

    private Menu createMenu(String permissionName) {
        Menu menu = new Menu();
        menu.setMenuName("菜单" + System.nanoTime());
        menu.setIsPermission(permissionName != null);
        menu.setPermissionName(permissionName);
        menu.setState(true);
        menu.setSortNum(1);
        menuService.saveMenu(menu);
        return menu;
    }

    @Test
    public void rootLeadsThroughTheLoginPageToTheHomePageWithThePermittedMenus() throws Exception {
        // No cookies means no session, so the root leads to the login page.
        mvc.perform(get("/")).andExpect(redirectedUrl("/account/login"));
        Cookie[] c = loginAdmin();
        mvc.perform(get("/").cookie(c)).andExpect(redirectedUrl("/index"));

        Menu open = createMenu(null);
        Menu held = createMenu("SYS_MANAGE.MENU");
        // nanoTime gives a permission name that the administrator does not hold.
        Menu notHeld = createMenu("NO.SUCH.PERMISSION" + System.nanoTime());
        ModelAndView mav = mvc.perform(get("/index").cookie(c))
                .andExpect(view().name("theme/v1/index"))
                .andExpect(model().attribute("loginUrl", "/account"))
                .andReturn().getModelAndView();
        Map<?, ?> menuMap = (Map<?, ?>) mav.getModel().get("menuMap");
        assertEquals(open.getMenuName(), menuMap.get(open.getMenuId()));
        assertEquals(held.getMenuName(), menuMap.get(held.getMenuId()));
        assertFalse(menuMap.containsKey(notHeld.getMenuId()));
        // The logged-in user is in the model under user.
        assertEquals("admin", ((User) mav.getModel().get("user")).getUserName());
    }

    @Test
    public void personalHelpAndErrorPages() throws Exception {
        Cookie[] c = loginAdmin();
        ModelAndView mav = mvc.perform(get("/personal").cookie(c)).andExpect(view().name("personal/index"))
                .andExpect(model().attributeExists("user", "roles", "deList")).andReturn().getModelAndView();
        List<?> deptTree = (List<?>) mav.getModel().get("deptTree");
        assertTrue(deptTree.stream().anyMatch(d -> ((Dept) d).getDeptId() == 1L));

        mvc.perform(get("/management/help").cookie(c)).andExpect(view().name("management/help/index"));
        // The error page renders without a session.
        mvc.perform(get("/error")).andExpect(view().name("error"));
    }
}
