/*
 * Builds desktop data through the services, logs in through the web form, and checks what /desktop
 * and /desktop/getPartContent return. createSqlPart stores a portlet whose rows come from a SQL
 * query and whose HTML comes from a Velocity template looping over them. partContent asks for the
 * rendered content under a given session. A layout saved for a new user must be the one that
 * user's desktop page shows. While a part's permission check is on, its permission name decides
 * whether the content is rendered or replaced by a no-permission block.
 */
package com.selvetec.wcp.web.controller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.data.entity.config.DesktopLayout;
import com.selvetec.wcp.data.entity.config.DesktopPart;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.DesktopLayoutVO;
import com.selvetec.wcp.service.config.DesktopLayoutService;
import com.selvetec.wcp.service.config.DesktopPartService;
import com.selvetec.wcp.service.management.UserService;

/** A user's desktop layout and a portlet rendered from its SQL data through its Velocity template. */
public class DesktopControllerTest extends ContextTestBase {

    @Autowired
    private DesktopPartService desktopPartService;

    @Autowired
    private DesktopLayoutService desktopLayoutService;

    @Autowired
    private UserService userService;

    /**
     * The query returns user_name for user 1, which the tests expect to be admin, and the template
     * turns each row into a list item, so the content is <ul><li>admin</li></ul>.
     */
    private DesktopPart createSqlPart(String permissionName) {
        DesktopPart part = new DesktopPart();
        part.setPartName("栏目" + System.nanoTime());
        part.setDisplayContentType("1");
        part.setDataSourcesType("2");
        part.setSqlStatement("select user_name from sys_account where user_id = 1");
        part.setHtmlTemplate("<ul>#foreach($row in $dataMap)<li>$row.user_name</li>#end</ul>");
        // A null permission name turns the check off; any other name turns it on.
        part.setEnablePermission(permissionName != null);
        part.setPermissionName(permissionName);
        desktopPartService.save(part);
        return part;
    }

    private JSONObject partContent(Cookie[] c, DesktopPart part) throws Exception {
        return JSONObject.parseObject(perform(c, get("/desktop/getPartContent").param("partId", part.getPartId().toString())));
    }

    @Test
    public void desktopShowsTheUsersLayoutAndRendersItsPortlet() throws Exception {
        // A new user, so the layout saved for it below is the one expected on its desktop.
        User user = AccountControllerTest.createUser(userService, (byte) 1, null);
        DesktopPart part = createSqlPart(null);
        DesktopLayout layout = new DesktopLayout();
        layout.setLayoutName("我的桌面");
        layout.setLayoutType("1");
        layout.setEnablingState(true);
        layout.setEnablePermission(false);
        layout.setCreateUserId(user.getUserId());
        // One row with one column holding the part, in the JSON form that rowLayout stores; the
        // page turns it into rowList.
        layout.setRowLayout("[{\"column\":\"1\",\"ratio\":\"1\",\"desktopParts\":[{\"items\":[{\"partId\":\""
                + part.getPartId() + "\",\"partName\":\"" + part.getPartName() + "\"}]}]}]");
        desktopLayoutService.saveLayout(layout);

        Cookie[] c = login(user.getUserName(), "secret1");
        ModelAndView mav = mvc.perform(get("/desktop").cookie(c)).andExpect(view().name("desktop")).andReturn().getModelAndView();
        // The model's layout is the one just saved for this user, and its first row's first item
        // names the part.
        assertEquals(layout.getLayoutId(), ((DesktopLayout) mav.getModel().get("layout")).getLayoutId());
        List<?> rowList = (List<?>) mav.getModel().get("rowList");
        assertEquals(part.getPartId().toString(),
                ((DesktopLayoutVO) rowList.get(0)).getDesktopParts().get(0).getItems().get(0).getPartId());

        // The portlet renders its SQL row through its template for the layout's owner.
        assertEquals("<ul><li>admin</li></ul>", partContent(c, part).getString("content"));
    }

    @Test
    public void portletBehindAPermissionTheUserLacksIsNotRendered() throws Exception {
        User user = AccountControllerTest.createUser(userService, (byte) 1, null);
        DesktopPart part = createSqlPart("SYS_MANAGE.MENU");
        // the administrator holds the permission, a new user does not
        assertEquals("<ul><li>admin</li></ul>", partContent(loginAdmin(), part).getString("content"));
        // A user without the permission gets the no-permission block instead of the template's
        // output.
        assertEquals("<div class='spacing d-list'><ul><li><p>该栏目没有权限！</p></li></ul></div>",
                partContent(login(user.getUserName(), "secret1"), part).getString("content"));
    }

    @Test
    public void portletWithPermissionCheckOffIsRenderedForEveryone() throws Exception {
        User user = AccountControllerTest.createUser(userService, (byte) 1, null);
        DesktopPart part = createSqlPart("SYS_MANAGE.MENU");
        // The permission name stays set, but the check is turned off and the part updated, so the
        // new user sees the content.
        part.setEnablePermission(false);
        desktopPartService.updateById(part);
        assertEquals("<ul><li>admin</li></ul>", partContent(login(user.getUserName(), "secret1"), part).getString("content"));
    }
}
