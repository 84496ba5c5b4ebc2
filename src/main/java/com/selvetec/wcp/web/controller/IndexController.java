/*
 * Builds the main page for a logged-in user. It works out the theme view name and skin from
 * SystemConfig and cookies, and the login URL from the context path. It then lists the menus the
 * current Shiro subject may see, and passes the session user, roles, license info and any
 * requested menu item or panel URL to the view. All state comes from the SystemConfig singleton,
 * the Shiro session and MenuService, and each request rebuilds everything.
 */
package com.selvetec.wcp.web.controller;

import com.selvetec.wcp.common.LicenseUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Menu;
import com.selvetec.wcp.service.management.MenuService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * IndexController
 *
 */
@Controller
@RequestMapping("/index")
public class IndexController {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private MenuService menuService;



    /**
     * logger
     */
    private static final Logger logger = LoggerFactory.getLogger(IndexController.class);

    /**
     * 主页
     *
     * @param selectedMenuItemId
     * @param addPanelUrl
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequestMapping
    @RequiresAuthentication
    public ModelAndView index(Long selectedMenuItemId, String addPanelUrl, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The view name is "theme/" plus the theme plus the index page: theme "default" with index
        // "main" gives "theme/default/main", index "/main" gives the same because no slash is
        // added, and an empty index gives "theme/default/index".
        SystemConfig config = SystemConfig.getInstance();
        StringBuilder themeIndex = new StringBuilder();
        themeIndex.append("theme/");
        themeIndex.append(config.getSystemTheme());
        if (!ObjectUtils.isEmpty(config.getSystemThemeIndex())) {
            if (config.getSystemThemeIndex().indexOf("/") == -1) {
                themeIndex.append("/");
            }
            themeIndex.append(config.getSystemThemeIndex());
        } else {
            themeIndex.append("/index");
        }
        ModelAndView mav = new ModelAndView(themeIndex.toString());
        // "blue" is kept unless a cookie named after the current theme exists; if several match,
        // the last one in the array wins.
        String skinName = "blue";
        Cookie[] cookies = request.getCookies();
        if (null != cookies) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(config.getSystemTheme())) {
                    skinName = cookie.getValue();
                }
            }
        }
        mav.addObject("systemConfig", config);
		

        //  获取ContextPath
        String contextPath = request.getContextPath();
        // A root context reported as "/" is blanked so prefixing it onto the configured login URL
        // does not produce a doubled slash.
        if (contextPath.equals("/")) {
            contextPath = "";
        }
        String loginUrl = contextPath + SystemConfig.getInstance().getLoginControllerUrl();
        mav.addObject("loginUrl", loginUrl);

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // 获取系统菜单
        Map<Long, String> menuMap = new LinkedHashMap<Long, String>();
        // Stays null when no menu passes the permission test, and then the view gets a null
        // menuId.
        Long defaultMenuId = null;
        List<Menu> menuList = menuService.getMenuList();
        for (int i = 0; i < menuList.size(); i++) {
            Menu menu = menuList.get(i);
            // 如果拥有该菜单只读权限则加入列表
            if (menu.getIsPermission() == false
                    || (menu.getIsPermission() == true && (menu.getPermissionName() == null || "".equals(menu.getPermissionName())
                            || currentUser.isPermitted(menu.getPermissionName())))) {
                // The first visible menu in list order becomes the default selection.
                if (defaultMenuId == null) {
                    defaultMenuId = menu.getMenuId();
                }
                menuMap.put(menu.getMenuId(), menu.getMenuName());
            }
        }
        mav.addObject("menuId", defaultMenuId);
        mav.addObject("menuMap", menuMap);
        // User and roles are read straight from the Shiro session attributes "user" and "roles";
        // absent attributes reach the view as null.
        mav.addObject("user", session.getAttribute("user"));
        mav.addObject("roles", session.getAttribute("roles"));

        mav.addObject("skin", skinName);
        mav.addObject("licenseInfo", LicenseUtil.getLicenseInfo());
        // Both optional parameters are added only when supplied, so the template must cope with
        // their absence.
        if (selectedMenuItemId != null) {
            mav.addObject("selectedMenuItemId", selectedMenuItemId);
        }
        if (addPanelUrl != null) {
            // The panel URL arrives Base64-URL encoded and is decoded before it reaches the view.
            mav.addObject("addPanelUrl", StringUtil.decoderBase64Url(addPanelUrl));
        }

        return mav;
    }







}
