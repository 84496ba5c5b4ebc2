/*
 * Spring MVC controller for the parameters (KeywordParam) of a keyword, which can form a
 * multi-level tree: each param points to a parent through parent_id, and 0 marks the top level.
 * Flat endpoints page, save and delete params. The tree endpoints build easyui TreeVO nodes
 * through the recursive loadSubItem, which runs one query per node. deleteMultiParam removes one
 * node and then its descendants through the recursive deleteLoadSubItem. Saving stamps creator or
 * modify fields from the Shiro session user, and write endpoints catch exceptions and return an
 * AjaxResponse flagged false.
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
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
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 关键字参数表.
 */
@Controller
@RequestMapping("/management/keywordParam")
public class KeywordParamController {
    @Autowired
    private KeywordParamService paramService;
    /**
     * Used only by selecParanIndex, to load the keyword shown on the parameter selection page.
     */
    @Autowired
    private KeywordService keywordService;

    private static final Logger logger = LoggerFactory.getLogger(KeywordParamController.class);
    /**
     * 参数项列表.
     * @param keywordId keywordId
     * @return mav
     * @throws Exception exception
     */
    @RequiresPermissions({"SYS_MANAGE.KEYWORD.ITEM"})
    @RequestMapping({"", "index"})
    public ModelAndView index(Long keywordId) throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/paramList");
        mav.addObject("keywordId", keywordId);
        return mav;
    }
    /**
     * 获取关键字参数列表.
     * @param pageInput pageInput
     * @param keywordId keywordId
     * @return object
     * @throws Exception exception
     */
    @RequestMapping("/getParamList")
    @ResponseBody
    @RequiresUser
    public Object getParamList(PagedSortedAndFilteredInputDto pageInput, Long keywordId) throws Exception {
        // Page number and row count come from the easyui grid request and go directly into the
        // MyBatis-Plus Page.
        Page<KeywordParam> page = new Page<>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        // An empty search lists every param of the keyword; otherwise param_name must contain the
        // text.
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("param_name", searchText);
        }
        // Params of one keyword are listed with the largest sort_num first, across all tree
        // levels.
        queryWrapper.eq("keyword_id", keywordId).orderByDesc("sort_num");

        IPage<KeywordParam> paramPage = paramService.page(page, queryWrapper);

        DataTableVO<KeywordParam> dataTable = new DataTableVO<>();
        dataTable.setTotal(paramPage.getTotal());
        dataTable.setRows(paramPage.getRecords());
        return dataTable;
    }
    /**
     * 新增或者编辑参数明细信息.
     * @param parid parid
     * @param keywordId keywordId
     * @return mav
     */
    @RequestMapping("/editParam")
    @RequiresPermissions("SYS_MANAGE.KEYWORD.ITEM.OPERATION.SAVEITEM")
    public ModelAndView editParam(Long parid, Long keywordId) throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/editParam");
        KeywordParam keywrodParam = null;
        //判断传过来的表示非0，有主键，查询出param
        if (parid != null && parid > 0) {
            keywrodParam = paramService.getById(parid);
        } else {
            keywrodParam = new KeywordParam();
            // A new param is tied to the keyword the page was opened for, so saving it needs no
            // extra keyword choice.
            keywrodParam.setKeywordId(keywordId);
            //设置最大顺序
            int sortNum = paramService.selectMaxSortNum(keywordId);
            // The next sort number is one past the largest for the whole keyword, not per parent;
            // for example, a maximum of 7 gives 8. Sibling-level numbering comes from
            // getMultiMaxSortNum instead.
            keywrodParam.setSortNum(sortNum + 1);
        }
        // The view reads the entity under this exact model key, spelling included.
        mav.addObject("keywrodParam", keywrodParam);
        return mav;
    }
    /**
     * 保存参数明细信息.
     * @param param param
     * @return object
     */
    @RequestMapping(value = "/saveParam", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_MANAGE.KEYWORD.ITEM.OPERATION.SAVEITEM")
    @SystemLog(moduleName = "参数管理", operateType = OperateType.修改, action = "保存参数信息")
    public Object saveParam(@RequestBody KeywordParam param) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // Spring's isEmpty is true for a null id (or an empty string), which marks an insert and
        // stamps the creator fields. Otherwise only modifyTime is set.
        if (StringUtils.isEmpty(param.getParamId())) {
            param.setCreateTime(new Date());
            param.setCreateUserId(user.getUserId());
            param.setCreateUserName(user.getTrueName());
        } else {
            param.setModifyTime(new Date());
        }

        try {
            // saveOrUpdate inserts or updates by id; false is reported as a save failure, and on
            // success the saved param, with any generated id, is returned.
            boolean ret = paramService.saveOrUpdate(param);
            if (ret) {
                return new AjaxResponse(param);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
    /**
     * 删除参数明细信息.
     * @param idList idList
     * @return object
     */
    @RequestMapping(value = "/deleteParam", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "参数管理", operateType = OperateType.删除, action = "删除参数信息")
    @RequiresPermissions("SYS_MANAGE.KEYWORD.ITEM.OPERATION.DELETEITEM")
    public Object deleteParam(@RequestBody ArrayList<Long> idList) {
        try {
            // Only the listed rows are removed; rows whose parent_id points at them stay as they
            // are. A false return from the service is reported as a delete failure.
            boolean ret = paramService.removeByIds(idList);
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
     * 根据keywordId和查询名称返回树形结构.
     * @param keywordId keywordId
     * @param searchText searchText
     * @return object
     */
    @RequestMapping("/listKeywordParamByTree")
    @ResponseBody
    @RequiresUser
    public Object listKeywordParamByTree(Long keywordId, String searchText) {
        List<TreeVO> list = new ArrayList<>();
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        //如果传来的参数查询名称不为空，则查询所有匹配数据，为空则先查询出所有父节点，再查找子节点
        if (!StringUtils.isEmpty(searchText)) {
            // With a search text, every matching param at any depth becomes a top-level node and
            // still gets its full subtree. A matching child of a matching parent therefore appears
            // both as a root and under that parent.
            queryWrapper.eq("keyword_id", keywordId);
            queryWrapper.like("param_name", searchText);
        } else {
            // Without a search text, only top-level params (parent_id 0) are roots, and the
            // recursion below attaches everything else.
            queryWrapper.eq("keyword_id", keywordId).eq("parent_id", 0);
        }
        // Tree endpoints order by ascending sort_num, while the paged grid orders the other way.
        queryWrapper.orderByAsc("sort_num");

        List<KeywordParam> itemList = paramService.list(queryWrapper);
        for (KeywordParam item : itemList) {
            TreeVO vo = new TreeVO();
            // Each node carries the param id as its id, the name as its text and the param value
            // in attributes.value, and every node is sent expanded.
            vo.setId(item.getParamId());
            vo.setText(item.getParamName());
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("value", item.getParamValue());
            vo.setAttributes(attributes);
            vo.setIconCls("fa fa-folder-o");
            vo.setState("open");

            // Fills this node's children recursively before it is added, so the response is the
            // whole nested tree.
            loadSubItem(vo, keywordId);

            list.add(vo);
        }
        return list;
    }
    /**
     * 根据keywordid和父类名称返回子类对象.
     * @param keywordId keywordId
     * @param parentId parentId
     * @param parentParamValue parentParamValue
     * @return object
     */
    @RequestMapping("/listKeywordParamByParent")
    @ResponseBody
    @RequiresUser
    public Object listKeywordParamByParent(Long keywordId, Long parentId, String parentParamValue) {
        List<KeywordParam> itemList = new ArrayList<>();
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("keyword_id", keywordId);
        // A null parentId makes the method find the parent by its param value within this keyword.
        // A null or empty value returns an empty list without querying.
        if (parentId == null) {
            if ("".equals(StringUtil.nullToEmpty(parentParamValue))) {
                return itemList;
            } else {
                QueryWrapper<KeywordParam> queryParentWrapper = new QueryWrapper<>();
                queryParentWrapper.eq("keyword_id", keywordId);
                queryParentWrapper.eq("param_value", parentParamValue);
                List<KeywordParam> parentList = paramService.list(queryParentWrapper);
                if (parentList.isEmpty()) {
                    return itemList;
                }
                // If several params share the value, the first row returned is taken as the
                // parent; for example, a value matched by param 12 lists the children of 12.
                parentId = parentList.get(0).getParamId();
            }
        }
        // Passing parentId 0 directly returns the top-level params of the keyword.
        queryWrapper.eq("parent_id", parentId);
        queryWrapper.orderByAsc("sort_num");

        itemList = paramService.list(queryWrapper);
        return itemList;
    }

    /**
     * 返回以根参数为根节点的参数树.
     * @param keywordId keywordId
     * @return object
     */
    @RequestMapping("/listKeywordParamByComboTree")
    @ResponseBody
    @RequiresUser
    public Object listKeywordParamByComboTree(Long keywordId) {
        List<TreeVO> list = new ArrayList<>();
        TreeVO vo = new TreeVO();
        // A synthetic root with id 0 and an empty value stands for "no parent", matching the
        // parent_id 0 of top-level params.
        vo.setId(0L);
        vo.setText("根参数");
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("value", "");
        vo.setAttributes(attributes);
        vo.setIconCls("fa fa-institution");
        vo.setState("open");

        // Because the root id is 0, the recursion attaches all top-level params and their subtrees
        // under this single node, so a combo tree can offer "root" as a parent choice.
        loadSubItem(vo, keywordId);

        list.add(vo);
        return list;
    }

    /**
     * 根据keywordId查询参数列表.
     * @param keywordId keywordId
     * @return object
     */
    @RequestMapping("/listKeywordParamBykeywordId")
    @ResponseBody
    @RequiresUser
    public Object listKeywordParamBykeywordId(Long keywordId) {
        // Returns every param of the keyword, regardless of level, as a flat list by ascending
        // sort_num.
        List<KeywordParam> itemList = new ArrayList<>();
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("keyword_id", keywordId);
        queryWrapper.orderByAsc("sort_num");

        itemList = paramService.list(queryWrapper);
        return itemList;
    }
    /**
     * 加载子类对象.
     * @param parentNode parentNode
     * @param keywordId keywordId
     */
    private void loadSubItem(TreeVO parentNode, Long keywordId) {
        // Each call queries the children of one node, so the number of queries grows with the node
        // count. The parent_id links must form a tree; a cycle would recurse until the stack
        // overflows.
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("keyword_Id", keywordId).eq("parent_id", parentNode.getId()).orderByAsc("sort_num");
        List<KeywordParam> itemList = paramService.list(queryWrapper);
        // Leaf nodes keep no children list at all rather than an empty one.
        if (itemList.size() > 0) {
            List<TreeVO> childrenList = new ArrayList<>();
             for (KeywordParam item : itemList) {
                TreeVO vo = new TreeVO();
                vo.setId(item.getParamId());
                vo.setText(item.getParamName());
                Map<String, Object> attributes = new HashMap<>();
                attributes.put("value", item.getParamValue());
                vo.setAttributes(attributes);
                vo.setIconCls("fa fa-folder-o");
                vo.setState("open");

                loadSubItem(vo, keywordId);

                childrenList.add(vo);
            }
            parentNode.setChildren(childrenList);
        }
    }
    /**
     * 根据paramId查询关键字参数.
     * @param keywordId keywordId
     * @return object
     */
    @RequestMapping("/getKeywordParamInfo")
    @ResponseBody
    @RequiresUser
    public Object getKeywordParamInfo(Long keywordId) {
        // The value is used as a KeywordParam primary key in getById; a null id returns null
        // without querying.
        if (keywordId != null) {
            KeywordParam keywordParam = paramService.getById(keywordId);
            return keywordParam;
        }
        return null;
    }
    /**
     * 查询多级关键字管理的当前参数的同级的最大排序值.
     * @param parentId parentId
     * @param keywordId keywordId
     * @return object
     */
    @RequestMapping("/getMultiMaxSortNum")
    @ResponseBody
    @RequiresUser
    public Object getMultiMaxSortNum(Long parentId, Long keywordId) {
        // Returns one past the largest sort number among siblings under parentId within the
        // keyword; for example, siblings up to 3 give 4.
        int sortNum = paramService.selectMultiMaxSortNum(parentId, keywordId);
        return sortNum + 1;
    }
    /**
     * 编辑多级关键字参数.
     * @param keywordId keywordId
     * @return ModelAndView mav
     * @throws Exception e
     */
    @RequestMapping("editMultiParam")
    @RequiresUser
    public ModelAndView editMultiParam(Long keywordId) throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/editMultiParam");
        mav.addObject("keywordId", keywordId);
        return mav;
    }

    /**
     * 删除多级关键字参数.
     * @param id id
     * @return object
     */
    @RequestMapping(value = "/deleteMultiParam", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "参数管理", operateType = OperateType.删除, action = "删除参数信息")
    @RequiresPermissions("SYS_MANAGE.KEYWORD.ITEM.OPERATION.DELETEITEM")
    public Object deleteMultiParam(@RequestBody Long id) {
        try {
            // The node row is removed first, and its descendants are then removed even when that
            // removal returned false. Only the first result decides the reply.
            boolean ret = paramService.removeById(id);
            deleteLoadSubItem(id);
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
     * 递归删除子参数.
     * @param id parentId
     */
    private void deleteLoadSubItem(Long id) {
        // Children are found by parent_id alone, without a keyword filter. Each child is deleted
        // and then its own children are visited, so a whole subtree goes one row at a time.
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("parent_id", id).orderByAsc("sort_num");
        List<KeywordParam> itemList = paramService.list(queryWrapper);
        for (KeywordParam item : itemList) {
            paramService.removeById(item.getParamId());
            deleteLoadSubItem(item.getParamId());
        }
    }

    /**
     * 多选多级参数.
     * @param multiSelect multiSelect
     * @param joinParentText joinParentText
     * @param keywordId keywordId
     * @return object
     */
    @RequestMapping("selecParamIndex")
    public ModelAndView selecParanIndex(Boolean multiSelect, Boolean joinParentText, Long keywordId) throws Exception {
        ModelAndView mav = new ModelAndView("management/keyword/selectMultiParam");
        // The keyword entity and its id are both passed to the view along with the two flags,
        // which stay null when the request omits them.
        Keyword keyword = keywordService.getById(keywordId);
        mav.addObject("keyword", keyword);
        mav.addObject("keywordId", keywordId);

        mav.addObject("multiSelect", multiSelect);
        mav.addObject("joinParentText", joinParentText);
        return mav;
    }
}
