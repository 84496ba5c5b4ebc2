/*
 * Serves the menu-item pages and JSON trees for one menu: a navigation tree filtered by the
 * current user's Shiro permissions, plain and combo trees for editing, save, delete and lookups.
 * Items form a tree through parent_id, where 0 means top level, and each item carries a dotted
 * code of four-digit segments such as 0001.0002. A new item, or one moved to another parent, gets
 * its code from its siblings via getMaxItemCode. After a parent change, updateItemCode rewrites
 * the code prefixes of its descendants. The navigation tree is built in memory from one item list,
 * while the editing trees query each level separately.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.management.MenuItem;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.MenuItemService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.TreeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/management/menuItem")
public class MenuItemController {
	@Autowired
	private MenuItemService menuItemService;

	/**
	 * Used only for the statement that resets other items' default-open flag in saveMenuItem.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;

	private static final Logger logger = LoggerFactory.getLogger(MenuItemController.class);

	@RequestMapping({ "", "index" })
	@RequiresUser
    public ModelAndView index(Long menuId) throws Exception {
    	// Defaults for a blank item form are type "0" (no link), open type "0" (tab), not
    	// default-opened and no permission check.
    	ModelAndView mav = new ModelAndView("management/menu/itemIndex");
    	MenuItem menuItem = new MenuItem();
    	menuItem.setMenuitemType("0");
    	menuItem.setOpenType("0");
    	menuItem.setDefaultOpened(false);
    	menuItem.setIsPermission(false);
    	mav.addObject("menuItem", menuItem);
    	mav.addObject("menuId", menuId);
        return mav;
    }

	/**
	 * 获取导航无限分类节,多选，用于门户树型导航
	 * @return
	 */
	@RequestMapping("/indexMenuItem")
	@ResponseBody
	@RequiresUser
	public Object indexMenuItem(Long menuId) {
		List<TreeVO> list = new ArrayList<TreeVO>();
		// All items of the menu are loaded once, and indexItem scans this same list for children
		// at every level.
		List<MenuItem> itemList = menuItemService.itemList(menuId);

		//找出根节点列表
		List<MenuItem> topList = new ArrayList<MenuItem>();
		for(MenuItem item:itemList) {
			// Roots are the items whose parentId is 0, kept in the order the service returned
			// them.
			if(item.getParentId() == 0) {
				topList.add(item);
			}
		}

		Subject currentUser = SecurityUtils.getSubject();

		for(int i=0; i<topList.size(); i++) {
			MenuItem item = topList.get(i);

			//有分配权限且没赋权限，跳过不添加
			if(item.getIsPermission() && item.getPermissionName() != null && !"".equals(item.getPermissionName())) {
				if(!currentUser.isPermitted(item.getPermissionName())) {
					continue;
				}
			}

			TreeVO voItem = new TreeVO();
			voItem.setId(item.getItemId());
			voItem.setText(item.getItemName());
			voItem.setIconCls(item.getIcon());

			Map<String, Object> map = new HashMap<>();
			//内置链接
			if("1".equals(item.getMenuitemType())) {
				String url = "general/list?viewId=" + item.getViewId();
				map.put("url", url);
			}
			//自定义链接
			else if("2".equals(item.getMenuitemType())) {
				map.put("url", item.getUrl());
			}
			else {
				map.put("url", "");
			}

			//新窗口打开
			if("1".equals(item.getOpenType())) {
				map.put("target", "_blank");
			}
			//layer方式打开
			else if("2".equals(item.getOpenType())) {
				map.put("target", "_layer");
				map.put("height", item.getOpenHeight());
				map.put("width", item.getOpenWidth());
			}
			//默认tab方式打开
			else if("0".equals(item.getOpenType())) {
				map.put("target", "_tab");
			}
			voItem.setAttributes(map);

			// Children are built first, so it is known whether any descendant is default-opened
			// before this root's state is chosen.
			boolean hasSubItemDefaultOpen = indexItem(voItem, itemList);
			//第一个默认展开
			if(list.isEmpty())
				voItem.setState("open");
			else
				voItem.setState("closed");

			//其他根节点本身或子节点设置了默认打开时展开
			if(i != 0 && ((item.getDefaultOpened() != null && item.getDefaultOpened()) || hasSubItemDefaultOpen)) {
				// A later root that is default-opened, or has a default-opened descendant, opens
				// and closes the first shown root. For example, with roots A and B and only B
				// marked, A opens as the first root, then B opens and A is set closed. The i != 0
				// test uses the position in topList, not in the shown list.
				voItem.setState("open");

				//折叠其他根菜单
				if(list.size() > 0) {
					list.get(0).setState("closed");
				}
			}

			list.add(voItem);
		}

		return list;
	}

	/**
	 * Builds parentNode's children from itemList by matching parentId to the node id. The same
	 * permission, URL and target rules as the roots apply, and it recurses for each child. Returns
	 * true when any shown child is default-opened or has such a descendant, which lets every
	 * ancestor open along the path.
	 */
	private boolean indexItem(TreeVO parentNode, List<MenuItem> itemList) {
		boolean hasItemDefaultOpen = false;

		//找出子节点列表
		List<MenuItem> parentList = new ArrayList<MenuItem>();
		for(MenuItem item:itemList) {
			// longValue() compares the numbers rather than the Long references.
			if(parentNode.getId().longValue() == item.getParentId().longValue()) {
				parentList.add(item);
			}
		}

		Subject currentUser = SecurityUtils.getSubject();
		if(parentList.size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for(MenuItem item:parentList) {

				//有分配权限，才进行判断
				if(item.getIsPermission() && item.getPermissionName() != null && !"".equals(item.getPermissionName())) {
					//有分配权限且没赋权限，跳过不添加
					if(!currentUser.isPermitted(item.getPermissionName())) {
						continue;
					}
				}

				TreeVO vo = new TreeVO();
				vo.setId(item.getItemId());
				vo.setText(item.getItemName());
				vo.setIconCls(item.getIcon());

				Map<String, Object> map = new HashMap<>();
				//内置链接
				if("1".equals(item.getMenuitemType())) {
					String url = "general/list?viewId=" + item.getViewId();
					map.put("url", url);
				}
				//自定义链接
				else if("2".equals(item.getMenuitemType())) {
					map.put("url", item.getUrl());
				}
				else {
					map.put("url", "");
				}

				//新窗口打开
				if("1".equals(item.getOpenType())) {
					map.put("target", "_blank");
				}
				//layer方式打开
				else if("2".equals(item.getOpenType())) {
					map.put("target", "_layer");
					map.put("height", item.getOpenHeight());
					map.put("width", item.getOpenWidth());
				}
				//默认tab方式打开
				else if("0".equals(item.getOpenType())) {
					map.put("target", "_tab");
				}
				vo.setAttributes(map);

				//子节点递归返回是否默认展开
				boolean hasSubItemDefaultOpen = indexItem(vo, itemList);

				// A child that has children of its own starts closed and a leaf starts open; the
				// default-open rule below may then open it.
				if(vo.getChildren() != null && vo.getChildren().size() > 0) {
					vo.setState("closed");
				}
				else {
					vo.setState("open");
				}

				//本身或子节点默认打开时展开，本身默认打开时选中
				if(((item.getDefaultOpened() != null && item.getDefaultOpened()) || hasSubItemDefaultOpen)) {
					// The node opens when it or a descendant is default-opened, and
					// hasItemDefaultOpen reports that upward. Only an item that is itself marked
					// default is also checked.
					vo.setState("open");

					//子节点默认打开时父节点也需展开
					hasItemDefaultOpen = true;

					if((item.getDefaultOpened() != null && item.getDefaultOpened())) {
						vo.setChecked(true);
					}
				}

				childrenList.add(vo);
			}

			// Children are set whenever some item matched, so a node whose matches were all
			// filtered out by permission gets an empty list.
			parentNode.setChildren(childrenList);
		}

		//返回是否设置状态为打开状态
		return hasItemDefaultOpen;
	}


	/**
     * 查询菜单列表
     * @param menuId
     * @return
     */
	@RequestMapping("/listMenuItemByTree")
	@ResponseBody
	@RequiresUser
	public Object listMenuItemByTree(Long menuId) {
		List<TreeVO> list = new ArrayList<TreeVO>();

		QueryWrapper<MenuItem> queryWrapper = new QueryWrapper<>();
		// Only the menu's roots are loaded here, ordered by sort_num; loadSubItem fills the deeper
		// levels.
		queryWrapper.eq("menu_id", menuId)
					.eq("parent_id", 0)
					.orderByAsc("sort_num");
		List<MenuItem> itemList = menuItemService.list(queryWrapper);
		for(MenuItem item:itemList) {
			TreeVO vo= new TreeVO();
			vo.setId(item.getItemId());
			vo.setText(item.getItemName());
			// A root without an icon gets a fallback icon, while children keep whatever icon the
			// item has.
			if(item.getIcon() != null && !"".equals(item.getIcon()))
				vo.setIconCls(item.getIcon());
			else
				vo.setIconCls("fa fa-address-book");

			// Every node of this tree starts open.
			vo.setState("open");

			loadSubItem(vo, menuId);
			list.add(vo);
		}
		return list;
	}

	/**
     * 查询菜单列表
     * @param menuId
     * @return
     */
	@RequestMapping("/listMenuItemByComboTree")
	@ResponseBody
	@RequiresUser
	public Object listMenuItemByComboTree(Long menuId) {
		List<TreeVO> list = new ArrayList<TreeVO>();
		TreeVO vo= new TreeVO();
		// A synthetic node with id 0 stands for the top level, so loadSubItem under it loads the
		// menu's real roots, and choosing it as a parent means parent_id 0.
		vo.setId(0L);
		vo.setText("顶级菜单");
		vo.setIconCls("fa fa-institution");
		vo.setState("open");
		loadSubItem(vo, menuId);
		list.add(vo);
		return list;
	}


	/**
	 * Fills the tree depth-first with one query per node for its children in the same menu,
	 * ordered by sort_num. A node with no children gets no children list.
	 */
	private void loadSubItem(TreeVO parentNode, Long menuId) {
	    QueryWrapper<MenuItem> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("menu_id", menuId).eq("parent_id", parentNode.getId()).orderByAsc("sort_num");
		List<MenuItem> itemList = menuItemService.list(queryWrapper);
		if(itemList .size() > 0) {
			List<TreeVO> childrenList = new ArrayList<TreeVO>();
			for(MenuItem item:itemList) {
				TreeVO vo = new TreeVO();
				vo.setId(item.getItemId());
				vo.setText(item.getItemName());
				vo.setIconCls(item.getIcon());
				vo.setState("open");

				loadSubItem(vo, menuId);
				childrenList.add(vo);
			}

			parentNode.setChildren(childrenList);
		}
	}


    /**
     * 保存菜单项
     * @param menuItem
     * @param usedParentId
     * @return
     */
    @RequestMapping(value = "/saveMenuItem", produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions(value= {"SYS_MANAGE.MENU.MENUITEM.OPERATION.SAVEITEM"})
    @SystemLog(moduleName="菜单项管理", operateType=OperateType.修改, action="修改菜单信息")
    public Object saveMenuItem(@RequestBody MenuItem menuItem, Long usedParentId) {
    	Subject currentUser = SecurityUtils.getSubject();
    	Session session = currentUser.getSession();
    	User user = (User) session.getAttribute("user");
    	// A new item gets the next code under its chosen parent: if the parent's last child is
    	// 0001.0003, the new item becomes 0001.0004.
    	if(menuItem.getItemId() == null) {
    		menuItem.setItemCode(getMaxItemCode(menuItem.getParentId(), menuItem.getMenuId()));
    		menuItem.setCreateTime(new Date());
    		menuItem.setCreateUserId(user.getUserId());
    		menuItem.setCreateUserName(user.getTrueName());
    	}
    	else {
    		menuItem.setModifyTime(new Date());
			//无链接的菜单项，清空链接
			if("0".equals(menuItem.getMenuitemType())) {
				menuItem.setUrl("");
				menuItem.setModuleId(null);
			}

			//移动到新父节点，重新计算编码和排序号
			if(usedParentId.longValue() != menuItem.getParentId().longValue()) {
				menuItem.setItemCode(getMaxItemCode(menuItem.getParentId(), menuItem.getMenuId()));

				int sortNum = menuItemService.selectMaxSortNum(menuItem.getParentId(), menuItem.getMenuId());

				//新增序号都加一
				menuItem.setSortNum(sortNum + 1);
			}
    	}

		try {
    		// Exceptions from the save or from the follow-up updates are logged and returned as an
    		// error message with success false.
    		boolean ret = menuItemService.saveMenuItem(menuItem);
    		//父节点改变了，需要动态更新所有子节点的ItemCode
    		if(usedParentId != menuItem.getParentId()) {
    			//更新子节点的ItemCode前缀
    			updateItemCode(menuItem.getItemId(), menuItem.getMenuId());
    		}

    		if(ret) {
    			//一个主菜单中同时只有一个默认加载的菜单项
        		if(menuItem != null && menuItem.getDefaultOpened()) {
        			//把同一菜单其他菜单项的默认打开状态全部改成false
            		String strSql = "update sys_menuitem set default_opened=0 where menu_id=" +
            				menuItem.getMenuId() + " and item_id<>" + menuItem.getItemId();
            		// Keeps one default-opened item per menu: when this item is the default, every
            		// other item of the same menu gets default_opened set to 0.
            		jdbcTemplate.execute(strSql);
        		}

        		return new AjaxResponse(menuItem);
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
     * 删除菜单项
     * @param itemId
     * @return
     */
    @RequestMapping(value = "/deleteMenuItem", produces="application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions(value= {"SYS_MANAGE.MENU.MENUITEM.OPERATION.DELETEITEM"})
    @SystemLog(moduleName="菜单项管理", operateType=OperateType.删除, action="删除菜单项信息")
    public Object deleteMenuItem(@RequestBody Long itemId) {
    	try {
    		// The item is loaded first so the whole entity can be passed to deleteMenuItem.
    		MenuItem item = menuItemService.getById(itemId);
    		boolean ret = menuItemService.deleteMenuItem(item);
    		if(ret) {
    			return new AjaxResponse(true);
        	}
        	else {
        		return new AjaxResponse(new ErrorInfo("删除失败！"), false);
        	}
    	}
		catch(Exception e){
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
    }


    /**
     * 获取菜单项信息
     * @param itemId
     * @return
     */
	@RequestMapping("/getMenuItemInfo")
	@ResponseBody
	@RequiresUser
	public Object getMenuItemInfo(Long itemId) {
		// A missing itemId returns null without querying.
		if(itemId != null) {
			MenuItem menuitem = menuItemService.getById(itemId);
			return menuitem;
		}

		return null;
	}

    /**
     * 动态计算最大的排序号
     * @param parentId
     * @param menuId
     * @return
     */
	@RequestMapping("/getMaxSortNum")
	@ResponseBody
	@RequiresUser
	public Object getMaxSortNum(Long parentId, Long menuId) {
		// Returns the next sort number for a new child under parentId: a max of 3 gives 4.
		int sortNum = menuItemService.selectMaxSortNum(parentId, menuId);

		//新增序号都加一
		return sortNum + 1;
	}

	/**
     * 更新子节点编码
     * @param parentId
     * @param menuId
     */
	private void updateItemCode(Long parentId, Long menuId) {
	    // Rewrites codes under parentId depth-first. Each child keeps its last five characters
	    // (the dot and its four-digit segment) and takes the parent's current code as its prefix.
	    // For example, with the parent now 0002, child 0001.0003 becomes 0002.0003.
	    QueryWrapper<MenuItem> queryWrapper = new QueryWrapper<>();
	    queryWrapper.eq("menu_id", menuId).eq("parent_id", parentId).orderByAsc("sort_num");
	    List<MenuItem> itemList = menuItemService.list(queryWrapper);

	    //修改过后父节点最新的code
	    MenuItem menuItem = menuItemService.getById(parentId);
		if(itemList.size() > 0) {
			for(MenuItem item:itemList) {
	    		//父节点改变了，需要动态更新所有子节点的ItemCode
	    		String code = item.getItemCode();
	    		//取出最后5位，即“.”及其后的序号，如：0001.0002，取出.0002
	    		String itemCode = code.substring(code.length() - 5);
	    		item.setItemCode(menuItem.getItemCode() + itemCode);

	    		//动态更新所有子节点的Item
	    		menuItemService.saveOrUpdate(item);

	    		// Each child is saved before the recursion, so its children read its new code.
	    		updateItemCode(item.getItemId(), menuId);
			}
		}
	}

    /**
	 *
	 * <p>
	 * Description:动态计算新的菜单项编码
	 * </p>
	 *
	 * @param parentId
	 * @param menuId
	 * @return
	 */
	public String getMaxItemCode(Long parentId, Long menuId) {
		// Builds the next four-digit code among the siblings under parentId within menuId,
		// prefixed with the parent's code.
		String retIemCode = "";

		String parentItemCode = "";
		int maxNum = 1;

		//同级菜单最大code
		String maxItemCode = menuItemService.selectMaxItemCode(parentId, menuId);
		//没有数据，认为是第一个节点，序号从1开始
		if(maxItemCode == null || maxItemCode.isEmpty()) {
			// With no sibling code yet, numbering starts at 1 under the parent's code plus a dot.
			// If no parent row is found, as for parentId 0, the code is just 0001.
			MenuItem item = menuItemService.getById(parentId);
			//存在父节点
			if(item != null) {
				//设置父节点
				parentItemCode = item.getItemCode() + ".";
			}
		}
		else {
			// Otherwise the largest sibling code is split at its last dot into prefix and number.
			// A code without a dot, such as 0003, keeps an empty prefix.
			int pos = maxItemCode.lastIndexOf(".");
			if(pos > 0) {
				parentItemCode = maxItemCode.substring(0, pos + 1);
				maxItemCode = maxItemCode.substring(pos + 1, maxItemCode.length());
			}

			//去掉前导零转int，再进一后，转为四位字符
			maxNum = Integer.parseInt(maxItemCode.replaceAll("^(0+)", "")) + 1;
		}

		// Leading zeros are stripped before parsing and the next number is padded to four digits:
		// 0001.0009 gives 0001.0010.
		retIemCode = parentItemCode + String.format("%04d", maxNum);
		return retIemCode;
	}

}
