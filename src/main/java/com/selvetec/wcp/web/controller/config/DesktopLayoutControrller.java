/*
 * Serves the desktop layout screens: the list and design pages, a paged JSON list of shared
 * layouts, a permission-filtered layout list for the current user, saving and deleting layouts,
 * and picture uploads. Shared layouts are stored with layout type "0" and personal layouts with
 * type "1", the same values the list query and the personal-layout lookup filter on. The current
 * user comes from Shiro: permission checks go through the Subject, while creator details come from
 * the User object kept under the session attribute "user". Persistence goes through
 * DesktopLayoutService and DesktopPartService, and JSON handlers wrap results or error messages in
 * AjaxResponse.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.DesktopLayout;
import com.selvetec.wcp.data.entity.config.DesktopPart;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.DesktopLayoutService;
import com.selvetec.wcp.service.config.DesktopPartService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/config/desktopLayout")
public class DesktopLayoutControrller {

    @Autowired
    private DesktopLayoutService desktopLayoutService;

    @Autowired
    private DesktopPartService desktopPartService;

    private static final Logger logger = LoggerFactory.getLogger(DesktopLayoutControrller.class);

    /**
     * 初始访问界面，跳转到页面
     */
    @RequiresPermissions("SYS_CONFIG.DESKTOP.PART")
    @RequestMapping(value = {"", "index"})
    public ModelAndView index() throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopLayout/layoutList");

        return mav;
    }

    @RequestMapping("/getLayoutPageList")
    @ResponseBody
    @RequiresUser
    public Object getLayoutPageList(PagedSortedAndFilteredInputDto pageInput) throws Exception {
        // Page number and page size come straight from the request DTO, so page 2 with rows 20
        // asks for records 21 to 40.
        Page<DesktopLayout> page = new Page<DesktopLayout>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<DesktopLayout> queryWrapper = new QueryWrapper<DesktopLayout>();

        // Only shared layouts (type 0) are listed here, so personal layouts saved with type "1"
        // never appear in this grid.
        queryWrapper.eq("layout_type", 0);
        String searchText = pageInput.getSearchText();
        // Null or empty search text skips the name filter; otherwise layout_name is matched with
        // LIKE on both sides, so "home" also matches "my home page".
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("layout_name", searchText);
        }
        queryWrapper.orderByDesc("create_time");
        IPage<DesktopLayout> layoutIPage = desktopLayoutService.page(page, queryWrapper);
        // The grid payload pairs the total count of all matching rows with only the rows of the
        // requested page.
        DataTableVO<DesktopLayout> dataTable = new DataTableVO<DesktopLayout>();
        dataTable.setTotal(layoutIPage.getTotal());
        dataTable.setRows(layoutIPage.getRecords());

        return dataTable;
    }


    @RequestMapping("/getMyLayoutPageList")
    @ResponseBody
    @RequiresUser
    public Object getMyLayoutPageList() throws Exception {
        Subject currentUser = SecurityUtils.getSubject();
        // Passes 1, the same value saveLayout stores as the layout type for personal layouts.
        List<DesktopLayout> desktopLayoutList = desktopLayoutService.getDesktopLayoutList(1);
        List<DesktopLayout> myDesktopLayoutList = new ArrayList<DesktopLayout>();
        // A layout is kept when its permission flag is null or false, or when the flag is true and
        // the user holds the named permission; a true flag with an empty permission name drops the
        // layout.
        for (DesktopLayout desktopLayout : desktopLayoutList) {
            if (desktopLayout.getEnablePermission() != null && desktopLayout.getEnablePermission() == true) {
                if (!StringUtils.isEmpty(desktopLayout.getPermissionName()) && currentUser.isPermitted(desktopLayout.getPermissionName())) {
                    myDesktopLayoutList.add(desktopLayout);
                }
            } else {
                myDesktopLayoutList.add(desktopLayout);
            }
        }

        return myDesktopLayoutList;
    }


    @RequestMapping("/editDesign")
    public ModelAndView editDesign(String column, String ratio) throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopLayout/layoutDesign");

        List<DesktopPart> partList = desktopPartService.list();
        mav.addObject("partList", partList);
        mav.addObject("column", column);
        mav.addObject("ratio", ratio);

        return mav;
    }

    @RequestMapping("/editPersonalDesign")
    public ModelAndView editPersonalDesign(String column, String ratio) throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopLayout/layoutDesign");

        List<DesktopPart> partList = desktopPartService.list();
        Subject currentUser = SecurityUtils.getSubject();
        List<DesktopPart> personalPartList = new  ArrayList<DesktopPart>();
        // Unlike getMyLayoutPageList, a part whose permission flag is null is left out: only an
        // explicit false, or true together with a held non-empty permission, admits it.
        for (DesktopPart desktopPart : partList) {
            if (desktopPart.getEnablePermission() != null && Boolean.TRUE.equals(desktopPart.getEnablePermission())) {
                String permissionName = desktopPart.getPermissionName();
                if (permissionName != null && !"".equals(permissionName) && currentUser.isPermitted(permissionName)) {
                    personalPartList.add(desktopPart);
                }
            } else if (Boolean.FALSE.equals(desktopPart.getEnablePermission())) {
                personalPartList.add(desktopPart);
            }
        }
        mav.addObject("partList", personalPartList);
        mav.addObject("column", column);
        mav.addObject("ratio", ratio);

        return mav;
    }

    @RequestMapping("/editLayout")
    @RequiresPermissions("SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.SAVE")
    public ModelAndView editLayout(Long layoutId) throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopLayout/editLayout");

        DesktopLayout layout = null;
        // Any positive id loads the stored layout; null, zero or a negative id builds a blank one
        // for creation.
        if (layoutId != null && layoutId > 0) {
            layout = desktopLayoutService.getById(layoutId);
        } else {
            layout = new DesktopLayout();
            // A new layout is placed after the current last one, so a maximum sort number of 4
            // gives 5.
            int sortNum = desktopLayoutService.selectMaxSortNum();
            // Form defaults for a new layout: open type "0", not enabled and no permission check.
            layout.setOpenType("0");
            layout.setEnablingState(false);
            layout.setEnablePermission(false);
            layout.setSortNum(sortNum + 1);
        }

        mav.addObject("layout", layout);

        return mav;
    }

    @RequestMapping("/editPersonalLayout")
    public ModelAndView editPersonalLayout() throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopLayout/editPersonalLayout");

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // Reads the User stored under the "user" session attribute; the lookup below is keyed on
        // that user's id.
        User user = (User) session.getAttribute("user");

        QueryWrapper<DesktopLayout> qw = new QueryWrapper<DesktopLayout>();
        qw.eq("layout_type", 1);
        qw.eq("create_user_id", user.getUserId());
        // Yields null when the user has no personal layout yet, and the view then receives null.
        DesktopLayout layout = desktopLayoutService.getOne(qw);

        mav.addObject("layout", layout);

        return mav;
    }

    @RequestMapping(value = "/saveLayout", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "桌面布局管理", operateType = OperateType.修改, action = "修改桌面布局信息")
    @RequiresPermissions("SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.SAVE")
    public Object saveLayout(@RequestBody DesktopLayout layout, String layoutType) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // The layoutType request parameter, not the JSON body, chooses the kind: "personal"
        // overwrites type, name, sort number and permission fields, so a personal layout never
        // carries a permission check; any other value, including none, makes it a shared layout
        // with the body's other fields kept.
        if ("personal".equals(layoutType)) {
            layout.setLayoutType("1");
            layout.setLayoutName(user.getUserName() + "个人桌面布局");
            layout.setSortNum(1);
            layout.setEnablePermission(false);
            layout.setPermissionName("");
        } else {
            layout.setLayoutType("0");
        }

        // A null id marks an insert, so creator fields and create time are set only then; updates
        // only stamp the modify time and keep whatever creator fields the body carried.
        if (layout.getLayoutId() == null) {
            layout.setCreateUserId(user.getUserId());
            layout.setCreateUserName(user.getTrueName());
            layout.setCreateTime(new Date());
        } else {
            layout.setModifyTime(new Date());
        }

        try {
            // A false return from the service and a thrown exception both give a failed
            // AjaxResponse, but only the exception is logged, and its message is sent back to the
            // client.
            boolean ret = desktopLayoutService.saveLayout(layout);
            if (ret) {
                return new AjaxResponse(layout);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/uploadPicture")
    @ResponseBody
    public Object uploadPicture(@RequestParam("file") CommonsMultipartFile file, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String fileName = file.getOriginalFilename();

        // The public URL prefix and the disk folder name the same upload/desktopPicture directory,
        // one through the context path and one through the servlet context's real path.
        String returnUrl = request.getContextPath() + "/upload/desktopPicture/";

        String path = request.getSession().getServletContext().getRealPath("upload/desktopPicture");
        // The extension keeps its dot and is cut at the last dot, so "a.b.png" gives ".png" and a
        // name without a dot gives "".
        String fileExt = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
        // The servlet container guesses the type from the file name alone, and only image/ types
        // pass; an unknown extension yields null and is rejected before anything is written.
        String mimeType = request.getSession().getServletContext().getMimeType(fileName);
        if (mimeType == null || !mimeType.startsWith("image/")) {
            return new AjaxResponse(new ErrorInfo("不支持的图片格式！"), false);
        }
        // The stored name swaps the client's base name for a generated id and keeps only the
        // original extension.
        fileName = IdGenerater.getId() + fileExt;
        File fileFolder = new File(path);
        // Creates the folder tree on the first upload into it.
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            fileFolder.mkdirs();
        }
        File targetFile = new File(fileFolder, fileName);
        try {
            file.transferTo(targetFile);
            // Returns the browser-facing URL, e.g. context path /wcp with id 123 and ".png" gives
            // /wcp/upload/desktopPicture/123.png.
            String url = returnUrl + fileName;
            Map<String, String> map = new HashMap<String, String>();
            map.put("fileName", url);
            return new AjaxResponse(map);
        } catch (Exception e) {
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/deleteLayout", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "桌面布局管理", operateType = OperateType.删除, action = "删除桌面布局信息")
    @RequiresPermissions("SYS_CONFIG.DESKTOP.LAYOUT.OPERATION.DELETE")
    public Object deleteLayout(@RequestBody ArrayList<Long> idList) {
        try {
            // Ids are deleted one at a time; if one throws, the loop stops and ids earlier in the
            // list have already been passed to the service. An empty list returns success.
            for (Long id : idList) {
                desktopLayoutService.deleteLayout(id);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
}
