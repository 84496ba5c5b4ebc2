/*
 * Serves the desktop part configuration screens: the list page, a paged JSON list filtered by name
 * and module, an edit form with defaults for new parts, save, batch delete and a single-part
 * lookup. All persistence goes through DesktopPartService; creator and timestamp fields are filled
 * here from the User held in the Shiro session attribute "user" before saving. JSON handlers
 * return an AjaxResponse carrying the saved part or true on success, and an ErrorInfo message on
 * failure.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.DesktopPart;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.DesktopPartService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/config/desktopPart")
public class DesktopPartControrller {

    @Autowired
    private DesktopPartService desktopPartService;

    private static final Logger logger = LoggerFactory.getLogger(DesktopPartControrller.class);

    /**
     * 初始访问界面，跳转到页面
     */
    @RequestMapping(value = {"", "index"})
    @RequiresPermissions("SYS_CONFIG.DESKTOP.PART")
    public ModelAndView index() throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopPart/partList");

        return mav;
    }

    @RequestMapping("/getPartPageList")
    @ResponseBody
    @RequiresUser
    public Object getPartPageList(PagedSortedAndFilteredInputDto pageInput, Long moduleId) throws Exception {
        // Page number and page size come straight from the request DTO, so page 3 with rows 10
        // asks for records 21 to 30.
        Page<DesktopPart> page = new Page<DesktopPart>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<DesktopPart> queryWrapper = new QueryWrapper<DesktopPart>();
        String searchText = pageInput.getSearchText();
        // Null or empty search text skips the filter; otherwise part_name is matched with LIKE on
        // both sides.
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("part_name", searchText);
        }

        // A null, zero or negative moduleId leaves parts of all modules in the result.
        if (moduleId != null && moduleId > 0) {
            queryWrapper.eq("module_id", moduleId);
        }

        queryWrapper.orderByDesc("create_time");
        IPage<DesktopPart> partIPage = desktopPartService.page(page, queryWrapper);
        DataTableVO<DesktopPart> dataTable = new DataTableVO<DesktopPart>();
        dataTable.setTotal(partIPage.getTotal());
        dataTable.setRows(partIPage.getRecords());

        return dataTable;
    }

    @RequestMapping("/editPart")
    @RequiresPermissions("SYS_CONFIG.DESKTOP.PART.OPERATION.SAVE")
    public ModelAndView editPart(Long partId) throws Exception {
        ModelAndView mav = new ModelAndView("config/desktopPart/editPart");

        DesktopPart part = null;
        // Any positive id loads the stored part; null, zero or a negative id builds a blank one
        // for creation.
        if (partId != null && partId > 0) {
            part = desktopPartService.getById(partId);
        } else {
            // Defaults for a new part: display content type and render type "0", open type "2",
            // and every option flag off.
            part = new DesktopPart();
            part.setDisplayContentType("0");
            part.setRenderType("0");
            part.setEnableHideTitleBar(false);
            part.setEnableIcon(false);
            part.setEnableAdd(false);
            part.setEnableMore(false);
            part.setEnableRefresh(false);
            part.setEnablePermission(false);
            part.setOpenType("2");

        }

        mav.addObject("part", part);

        return mav;
    }

    @RequestMapping(value = "/savePart", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "桌面栏目配置管理", operateType = OperateType.修改, action = "修改桌面栏目配置信息")
    @RequiresPermissions("SYS_CONFIG.DESKTOP.PART.OPERATION.SAVE")
    public Object savePart(@RequestBody DesktopPart part) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        // A null id marks an insert, so creator fields and create time are set only then, and the
        // body's permissionName is kept as sent. On update a false permission flag also blanks
        // permissionName, so a part without a permission check keeps no leftover permission name.
        if (part.getPartId() == null) {
            part.setCreateUserId(user.getUserId());
            part.setCreateUserName(user.getTrueName());
            part.setCreateTime(new Date());
        } else {
            part.setModifyTime(new Date());
            if (!part.getEnablePermission()) {
                part.setPermissionName("");
            }
        }

        try {
            // A false return from the service and a thrown exception both give a failed
            // AjaxResponse; only the exception is logged, and its message is sent back.
            boolean ret = desktopPartService.savePart(part);
            if (ret) {
                return new AjaxResponse(part);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/deletePart", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "桌面栏目配置管理", operateType = OperateType.删除, action = "删除桌面栏目配置信息")
    @RequiresPermissions("SYS_CONFIG.DESKTOP.PART.OPERATION.DELETE")
    public Object deletePart(@RequestBody ArrayList<Long> idList) {
        try {
            // Parts are deleted one at a time; if one throws, the loop stops and ids earlier in
            // the list have already been passed to the service. An empty list returns success.
            for (Long id: idList) {
                desktopPartService.deletePart(id);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/getPartById")
    @ResponseBody
    @RequiresUser
    public Object getPartById(Long partId){
        // Delegates to the service's own getPartById rather than the generic getById, and passes a
        // null partId through unchanged.
        DesktopPart part=desktopPartService.getPartById(partId);

        return part;
    }
}
