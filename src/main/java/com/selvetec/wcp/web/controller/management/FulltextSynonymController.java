/*
 * Backs the administration of full-text synonym entries: an index view, an edit view, a paged list
 * endpoint, a save endpoint and a batch delete. The list endpoint turns the paging, search and
 * sort fields of the input DTO into a MyBatis-Plus Page and QueryWrapper and returns the total
 * count with the current page's rows in a DataTableVO. Saving stamps creation data from the
 * session user on new entries and a modification time on existing ones before saveOrUpdate. Access
 * is gated by Shiro annotations: view and edit need the module permission, save and delete their
 * own operation permissions, and listing only a logged-in user.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.management.FulltextSynonym;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.FulltextSynonymService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;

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

/**
 * (FulltextSynonym)表控制层
 */
@Controller
@RequestMapping("/management/fulltextSynonym")
public class FulltextSynonymController {
    /**
     * 服务对象
     */
    @Autowired
    private FulltextSynonymService fulltextSynonymService;

    private static final Logger logger = LoggerFactory.getLogger(FulltextSynonymController.class);
  
    /**
     * 主页
     *
     * @param request  请求
     * @param response 回应
     */
    @RequiresPermissions("SYS_MANAGE.FULLTEXTSYNONYM")
    @RequestMapping({ "", "index" })
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ModelAndView mav = new ModelAndView("management/fulltextSynonym/index");

        return mav;
    }
	
	@RequiresPermissions("SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.DELETE")
    @RequestMapping(value = "/deleteFulltextSynonym", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object deleteFulltextSynonym(@RequestBody ArrayList<Long> idList) {

        try {
            // All ids are removed in one call; a false result from the service yields the failure
            // response.
            boolean ret = fulltextSynonymService.removeByIds(idList);

            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo("删除失败！"), false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 获取首页列表信息
     *
     * @param pageInput 分页参数
     */
    @RequestMapping(value = "/getFulltextSynonymList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getFulltextSynonymList(PagedSortedAndFilteredInputDto pageInput) {

        // Page number and rows per page come straight from the request, e.g. page 2 with 20 rows
        // returns records 21 to 40.
        Page<FulltextSynonym> page = new Page<>(pageInput.getPage(), pageInput.getRows());

        QueryWrapper<FulltextSynonym> query = new QueryWrapper<>();

        String searchText = pageInput.getSearchText();

        // An entry matches when either words or synonyms contains the text, since the two LIKE
        // conditions are joined by or().
        if (searchText != null && !searchText.equals("")) {
            query.like("words", searchText);
            query.or();
            query.like("synonyms", searchText);
        }

        // 处理排序规则
        String sort = pageInput.getSort();
        // the sort column goes into ORDER BY as is, so only plain identifiers are accepted
        if (sort != null && sort.matches("\\w+")) {

            switch (sort) {
                // 双向匹配
                case "enableBilateralMatching":
                    // Only this property is mapped explicitly here; every other accepted name goes
                    // through camel2Underline alone.
                    sort = "enable_bilateral_matching";
                    break;
                default:
                    break;
            }
            // Ascending unless order is exactly "desc", so a null or "asc" order both sort
            // ascending.
            query.orderBy(true, !"desc".equals(pageInput.getOrder()), StringUtil.camel2Underline(sort));
        }

        IPage<FulltextSynonym> fulltextSynonymIPage = fulltextSynonymService.page(page,query);

        DataTableVO<FulltextSynonym> dto = new DataTableVO<>();

        // Total is the count of all matching rows, while rows holds only the current page.
        dto.setTotal(fulltextSynonymIPage.getTotal());
        dto.setRows(fulltextSynonymIPage.getRecords());

        return dto;
    }

    @RequiresPermissions("SYS_MANAGE.FULLTEXTSYNONYM")
    @RequestMapping("/editFulltextSynonym")
    public ModelAndView editFulltextSynonym(Long fulltextSynonymId) throws Exception {

        ModelAndView mav = new ModelAndView("management/fulltextSynonym/editFulltextSynonym");

        FulltextSynonym fulltextSynonym;
        // A null, zero or negative id opens an empty entity for creating a new entry.
        if (fulltextSynonymId != null && fulltextSynonymId > 0) {
            fulltextSynonym = fulltextSynonymService.getById(fulltextSynonymId);
        } else {
            fulltextSynonym = new FulltextSynonym();
        }

        mav.addObject("fulltextSynonym", fulltextSynonym);
        return mav;
    }

    @RequiresPermissions("SYS_MANAGE.FULLTEXTSYNONYM.OPERATION.SAVE")
    @RequestMapping(value = "/saveFulltextSynonym", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveFulltextSynonym(@RequestBody FulltextSynonym input)  {

        try {
            // A null id marks a new entry.
            if (input.getId() == null) {

                Subject currentUser = SecurityUtils.getSubject();
                Session session = currentUser.getSession();
                User user = (User) session.getAttribute("user");

                // Creation time and creator id and name are set only on insert, taken from the
                // session user.
                input.setCreateTime(new Date());
                input.setCreateUserId(user.getUserId());
                input.setCreateUserName(user.getTrueName());
            } else {

                // Edits only add a modification time; any creation fields in the body pass through
                // as sent.
                input.setLastModifyTime(new Date());
            }

            boolean ret = fulltextSynonymService.saveOrUpdate(input);

            if (ret) {
                return new AjaxResponse(input);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
}
