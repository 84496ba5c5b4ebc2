/*
 * Serves the admin pages and JSON endpoints for navigation menus: a paged list filtered by name,
 * an editor that prefills new menus, save, delete and a deep copy. Saves stamp create or modify
 * data, and the creator comes from the User stored in the Shiro session under "user". Deleting
 * removes each menu through MenuService, then removes in one query all items whose menu_id is in
 * the list. Copying saves the new menu first so its generated id can be read back. It then walks
 * the item tree top-down and saves each copied item before recursing, so its children can point at
 * the new parent id.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.management.Menu;
import com.selvetec.wcp.data.entity.management.MenuItem;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.MenuItemService;
import com.selvetec.wcp.service.management.MenuService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/management/menu")
public class MenuController{
	@Autowired
    private MenuService menuService;

	@Autowired
    private MenuItemService itemService;

	private static final Logger logger = LoggerFactory.getLogger(MenuController.class);

	/**
     * 加载导航菜单列表
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    @RequiresPermissions("SYS_MANAGE.MENU")
    @RequestMapping(value = { "", "index" })
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ModelAndView mav = new ModelAndView("management/menu/menuList");
        return mav;
    }


    @RequiresPermissions("SYS_MANAGE.MENU.OPERATION.ADDITEM")
    @RequestMapping("/addMenuItem")
    public ModelAndView addMenuItem(Long menuId) throws Exception {
    	// The chosen menu id goes into the model so the item page template receives it.
    	ModelAndView mav = new ModelAndView("management/menu/itemIndex");
    	mav.addObject("menuId", menuId);
        return mav;
    }

    /**
     * 加载导航列表数据
     * @param pageInput
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/getMenuList")
    @ResponseBody
    @RequiresUser
    public Object getMenuList(PagedSortedAndFilteredInputDto pageInput) throws Exception {
    	// getPage() is used as the current page number and getRows() as the page size, both taken
    	// straight from the grid request.
    	Page<Menu> page = new Page<Menu>(pageInput.getPage(), pageInput.getRows());

    	QueryWrapper<Menu> queryWrapper = new QueryWrapper<>();
    	//搜索条件：菜单名称
        String searchText = pageInput.getSearchText();
        // Null or empty search text adds no filter, so every menu is listed. Otherwise menu_name
        // is matched with LIKE, which MyBatis-Plus wraps in % on both sides.
        if (searchText != null && !searchText.isEmpty()) {
        	queryWrapper.like("menu_name", searchText);
        }

      	// Static menus sort first, then newest first within each group, because both orderings are
      	// descending.
      	queryWrapper.orderByDesc("is_static");
      	queryWrapper.orderByDesc("create_time");
      	// page() fills both this page's records and the total row count, and the grid's pager
      	// needs the total.
      	IPage<Menu> menuIPage = menuService.page(page, queryWrapper);
    	DataTableVO<Menu> dataTable = new DataTableVO<Menu>();
        dataTable.setTotal(menuIPage.getTotal());
        dataTable.setRows(menuIPage.getRecords());
        return dataTable;
    }


    /**
	 * 显示菜单编辑器
	 * @param menuId
	 * @return
	 * @throws Exception
	 */
    @RequiresUser
    @RequiresPermissions(value= {"SYS_MANAGE.MENU.OPERATION.SAVE"})
    @RequestMapping("/editMenu")
    public ModelAndView editMenu(Long menuId) throws Exception {
    	ModelAndView mav = new ModelAndView("management/menu/editMenu");
    	Menu menu = null;
    	// A null, zero or negative id means a new menu is being created.
    	if(menuId != null && menuId > 0) {	//加载已有菜单
    		// For an unknown id getById returns null, so the view receives a null menu.
    		menu = menuService.getById(menuId);
    	}
    	else {
    		menu = new Menu();
    		// A new menu is placed after the current last one: a max sort number of 7 gives 8.
    		int sortNum = menuService.selectMaxSortNum();
    		menu.setSortNum(sortNum + 1);

    		// Defaults for a new menu are no permission check, not static, and state false.
    		menu.setIsPermission(false);
    		menu.setIsStatic(false);
    		menu.setState(false);
		}
    	mav.addObject("menu", menu);
        return mav;
    }

    /**
     * 保存菜单
     * @param menu
     * @return
     */
    @RequiresPermissions(value= {"SYS_MANAGE.MENU.OPERATION.SAVE"})
    @RequestMapping(value = "/saveMenu", produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName="菜单管理", operateType=OperateType.修改, action="保存菜单信息")
    public Object saveMenu(@RequestBody Menu menu) {
    	Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		// The session user is read here but is used only on the insert branch.
		User user = (User) session.getAttribute("user");

		// A null id means insert: creation time and creator are set, and the menu is forced to
		// user-defined whatever the client sent. An update only sets the modify time.
		if(menu.getMenuId() == null) {
			menu.setCreateTime(new Date());
			menu.setCreateUserId(user.getUserId());
			menu.setCreateUserName(user.getTrueName());
			//用户自定义菜单
			menu.setIsStatic(false);
		}
		else {
			menu.setModifyTime(new Date());
		}

		try {
			// A false return from saveMenu becomes a "save failed" response. An exception is
			// logged and its message is returned with success false.
			boolean ret = menuService.saveMenu(menu);
			if(ret) {
	    		return new AjaxResponse(menu);
	    	}
	    	else {
	    		return new AjaxResponse(new ErrorInfo("保存失败！"), false);
	    	}
		}
		catch(Exception e){
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    }

    /**
     * 删除菜单
     * @param idList
     * @return
     */
    @RequiresPermissions(value= {"SYS_MANAGE.MENU.OPERATION.DELETE"})
    @RequestMapping(value = "/deleteMenu", produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName="菜单管理", operateType=OperateType.删除, action="删除菜单信息")
    public Object deleteMenu(@RequestBody ArrayList<Long> idList) {
    	try {
    		// Menus are deleted one id at a time, before any of their items are removed.
    		for (Long id : idList) {
    			menuService.deleteMenu(id);
    		}

    		// Items of all the listed menus are removed in one IN query. An exception in the loop
    		// stops this step and returns the error.
    		QueryWrapper<MenuItem> query = new QueryWrapper<>();
    		query.in("menu_id", idList.toArray());
    		itemService.remove(query);

    		return new AjaxResponse(true);
		}
		catch(Exception e){
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    }


    /**
     * 复制菜单
     * @param menuId
     * @return
     */
    @RequiresPermissions(value= {"SYS_MANAGE.MENU.OPERATION.ADD"})
    @RequestMapping(value = {"/copyMenu"}, produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName="菜单管理", operateType=OperateType.新增, action="复制菜单信息")
	public Object copyMenu(Long menuId) {
    	try {
    		// The source menu is loaded, changed in place, then inserted as a new row.
    		Menu menu = menuService.getById(menuId);
    		// Clearing the id makes saveMenu insert a new row, and the new id is read back from
    		// the same object after the save.
    		menu.setMenuId(null);	//创建新的菜单主键
    		menu.setState(false);

    		//用户自定义菜单
    		menu.setIsStatic(false);

    		//使用当前日期时间
    		menu.setCreateTime(new Date());
    		// For example, "Main" becomes "Main（复制）".
    		menu.setMenuName(menu.getMenuName() + "（复制）");
    		menuService.saveMenu(menu);
    		Long newMenuId = menu.getMenuId();

    		QueryWrapper<MenuItem> menuItemQueryWrapper = new QueryWrapper<>();
    		// Only the source menu's top-level items (parent_id 0) are loaded here; deeper levels
    		// are copied by copySubMenuItem.
    		menuItemQueryWrapper.eq("menu_id", menuId)
    							.eq("parent_id", 0);
    		List<MenuItem> menuItemList = itemService.list(menuItemQueryWrapper);
    		for(MenuItem menuItem:menuItemList) {
    			// The old id is kept before it is cleared, because the child lookup needs the
    			// source parent id.
    			Long oldItemId=menuItem.getItemId();
    			menuItem.setItemId(null);
    			menuItem.setMenuId(newMenuId);
    			menuItem.setParentId(0L);
    			//使用当前日期时间
    			menuItem.setCreateTime(new Date());
    			itemService.saveMenuItem(menuItem);

    			Long newItemId=menuItem.getItemId();
    			//再循环添加子菜单
    			copySubMenuItem(oldItemId, newItemId, newMenuId);
    		}

    		return new AjaxResponse(true);
		}
		catch(Exception e){
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    }


    //递归复制子菜单项到新的父节点下
    private void copySubMenuItem(Long oldItemId, Long newItemId, Long menuId) {
    	// Copies depth-first. The children of oldItemId are found by parent_id alone, and each is
    	// saved with a cleared id under newItemId in menuId. Its own children are then copied
    	// using its old and new ids, and the recursion ends at a level with no children.
    	QueryWrapper<MenuItem> menuItemQueryWrapper = new QueryWrapper<>();
    	menuItemQueryWrapper.eq("parent_id", oldItemId);
		List<MenuItem> menuItemList = itemService.list(menuItemQueryWrapper);
		for(MenuItem subMenuItem:menuItemList) {
			Long oldSubItemId = subMenuItem.getItemId();
			subMenuItem.setItemId(null);
			subMenuItem.setMenuId(menuId);
			subMenuItem.setParentId(newItemId);
			//使用当前日期时间
			subMenuItem.setCreateTime(new Date());
			// Saving before recursing makes newSubItemId available as the parent for the next
			// level.
			itemService.saveMenuItem(subMenuItem);

			Long newSubItemId = subMenuItem.getItemId();
			//子节点存在，循环添加
			copySubMenuItem(oldSubItemId, newSubItemId, menuId);
		}
    }
}
