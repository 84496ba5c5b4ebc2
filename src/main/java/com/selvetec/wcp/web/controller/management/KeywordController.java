/*
 * Spring MVC controller for keyword records: three endpoints return view names, and JSON endpoints
 * page, list, save and delete Keyword rows through KeywordService using MyBatis-Plus QueryWrapper
 * conditions. Shiro annotations gate access: the management page and the write calls need named
 * permissions, while the lookup endpoints only need a logged-in user. Saving reads the current
 * User from the Shiro session attribute "user" to stamp creator fields. Deleting keywords also
 * deletes their KeywordParam rows through KeywordParamService. Save and delete catch exceptions,
 * log them and return an AjaxResponse flagged false instead of throwing.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.management.Keyword;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;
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
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 关键字项表.
 */
@Controller
@RequestMapping("/management/keyword")
public class KeywordController {
    /**
     * Serves every Keyword read and write in this controller.
     */
    @Autowired
    private KeywordService keywordService;
    /**
     * Used only by deleteKeyword, to remove the params that belong to the deleted keywords.
     */
    @Autowired
    private KeywordParamService paramService;

    private static final Logger logger = LoggerFactory.getLogger(KeywordController.class);

    /**
     * 关键字管理.
     * @param request request
     * @param response response
     * @return mav
     * @throws Exception exception
     */
    @RequiresPermissions({"SYS_MANAGE.KEYWORD"})
    @RequestMapping({"", "index"})
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/keywordList");
        return mav;
    }

    /**
     * 多选关键字.
     * @return mav
     * @throws Exception exception
     */
    @RequiresUser
    @RequestMapping("/multiKeywordIndex")
    public ModelAndView multiKeywordIndex() throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/multikeywordList");
        return mav;
    }

    /**
     * 单选关键字.
     * @return mav
     * @throws Exception exception
     */
    @RequiresUser
    @RequestMapping("/selectKeywordIndex")
    public ModelAndView selectKeywordIndex(String keywordType) throws Exception {
        // The type passed in is handed to the single-select view unchanged, so the page can filter
        // its own list requests by it.
        ModelAndView mav = new ModelAndView("management/keyword/selectKeyword");
        mav.addObject("keywordType", keywordType);
        return mav;
    }
    /**
     * 获取关键字项表.
     * @param pageInput pageInput
     * @param keywordType keywordType
     * @return object
     * @throws Exception exception
     */
    @RequestMapping("/getKeywordPageList")
    @ResponseBody
    @RequiresUser
    public Object getKeywordList(PagedSortedAndFilteredInputDto pageInput, Integer keywordType) throws Exception {
        // Page number and row count come straight from the easyui grid request; for example, page
        // 2 with 10 rows asks MyBatis-Plus for the second block of ten records.
        Page<Keyword> page = new Page<>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Keyword> queryWrapper = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        // A null or empty search text adds no name filter. Any other text becomes a keyword_name
        // LIKE condition that matches the text anywhere in the name.
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("keyword_name", searchText);
        }
        //查询条件 关键字类型
        queryWrapper.eq("keyword_type", keywordType);
        // Newest keywords come first, so a row just created shows on page 1.
        queryWrapper.orderByDesc("create_time");
        // page() runs a count plus a limited select, and the count and the current page's records
        // are copied into the {total, rows} shape the easyui grid reads.
        IPage<Keyword> keywordPage = keywordService.page(page, queryWrapper);
        DataTableVO<Keyword> dataTable = new DataTableVO<>();
        dataTable.setTotal(keywordPage.getTotal());
        dataTable.setRows(keywordPage.getRecords());
        return dataTable;
    }
    /**
     * 编辑关键字项表信息.
     * @param keywordId keywordId
     * @param keywordType keywordType
     * @return mav
     * @throws Exception exception
     */
    @RequestMapping("/editKeyword")
    @RequiresPermissions("SYS_MANAGE.KEYWORD.OPERATION.SAVE")
    public ModelAndView editKeyword(Long keywordId, String keywordType) throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/editKeyword");
        Keyword keyword = null;
        //判断传过来的表示非0，有主键，查询出keyword
        if (keywordId != null && keywordId > 0) {
            keyword = keywordService.getById(keywordId);
        } else {
            keyword = new Keyword();
            // A new keyword is pre-filled one past the current largest sort number of its type.
            // For example, a maximum of 5 gives 6, which puts it at the top of the
            // sort_num-descending list from getKeywordList.
            int sortNum = keywordService.selectMaxSortNum(keywordType);
            keyword.setSortNum(sortNum + 1);
            keyword.setKeywordType(keywordType);
        }
        mav.addObject("keyword", keyword);
        return mav;
    }

    /**
     * 保存关键字项表信息.
     * @param keyword keyword
     * @return object
     */
    @RequiresPermissions("SYS_MANAGE.KEYWORD.OPERATION.SAVE")
    @RequestMapping(value = "/saveKeyword", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "关键字管理", operateType = OperateType.修改, action = "保存关键字信息")
    public Object saveKeyword(@RequestBody Keyword keyword) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The session must hold a User under "user"; its id and true name become the creator
        // fields of a new row.
        User user = (User) session.getAttribute("user");
        // A null id means insert, so only creation fields are set. An existing id means update,
        // and only modifyTime is stamped, leaving the creation fields as the client sent them.
        if (keyword.getKeywordId() == null) {
            keyword.setCreateTime(new Date());
            keyword.setCreateUserId(user.getUserId());
            keyword.setCreateUserName(user.getTrueName());
        } else {
            keyword.setModifyTime(new Date());
        }
        try {
            // saveOrUpdate chooses insert or update from the id. A false return is reported as a
            // save failure, and on success the saved entity is returned so the client sees its id.
            boolean ret = keywordService.saveOrUpdate(keyword);
            if (ret) {
                return new AjaxResponse(keyword);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            // Any persistence exception is logged with its stack trace, and only its message goes
            // back to the client, with success false.
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 关键字项表删除方法.
     * @param idList idList
     * @return object
     */
    @RequiresPermissions("SYS_MANAGE.KEYWORD.OPERATION.DELETE")
    @RequestMapping(value = "/deleteKeyword", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "关键字管理", operateType = OperateType.删除, action = "删除关键字信息")
    public Object deleteKeyword(@RequestBody ArrayList<Long> idList) {
        try {
            // Keyword rows go first. Then the params whose keyword_id is in the same id list are
            // removed, so no params are left pointing at a deleted keyword.
            keywordService.removeByIds(idList);
            // 同步删除关键字项
            QueryWrapper<KeywordParam> query = new QueryWrapper<>();
            query.in("keyword_id", idList);
            paramService.remove(query);

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 根据参数类型查询.
     * @param keywordType keywordType
     * @param pageInput pageInput
     * @return object
     */
    @RequestMapping("/getKeywordList")
    @ResponseBody
    @RequiresUser
    public Object getKeywordList(String keywordType, PagedSortedAndFilteredInputDto pageInput) {
        // Unlike the paged overload, this returns every matching keyword of the type in one list,
        // ordered by sort_num descending. It ignores the page and row values in pageInput.
        QueryWrapper<Keyword> queryWrapper = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("keyword_name", searchText);
        }
        queryWrapper.eq("keyword_type", keywordType).orderByDesc("sort_num");
        List<Keyword> tableList = keywordService.list(queryWrapper);
        return tableList;
    }
}
