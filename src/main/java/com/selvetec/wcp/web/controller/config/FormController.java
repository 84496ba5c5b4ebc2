/*
 * Spring MVC controller under /config/form that serves the form-configuration screens. It renders
 * the add, edit, design and select pages and offers JSON endpoints that list, save, reorder and
 * delete forms, their columns and their links to operations and subtabs. Reads build MyBatis-Plus
 * QueryWrapper conditions and hand them to the services, while writes stamp audit fields from the
 * User stored under the "user" attribute of the current Shiro session. Display order is an integer
 * sort_num, and new records take one more than the highest value under the same parent. Write
 * endpoints catch exceptions and return an AjaxResponse holding an ErrorInfo message and a false
 * flag, so failures reach the client as data rather than as HTTP errors.
 */
package com.selvetec.wcp.web.controller.config;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.SystemLog;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.FormOperation;
import com.selvetec.wcp.data.entity.config.FormSubtab;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.FormOperationVO;
import com.selvetec.wcp.data.vo.config.FormSubtabVO;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.FormOperationService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.FormSubtabService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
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
 * 表单定义 前端控制器
 */

@Controller
@RequestMapping("/config/form")
public class FormController {
    /**
     * Service for Form records, used here for wrapper-based listing, paging, loading by id,
     * saving, bulk updates and bulk removal.
     */
    @Autowired
    private FormService formService;
    @Autowired
    private FormColumnService formColumnService;
    /**
     * Service for the rows that link a form to an operation; endpoints below add, reorder and
     * delete them.
     */
    @Autowired
    private FormOperationService formOperationService;
    /**
     * Service for the rows that link a form to a subtab, handled the same way as the operation
     * links.
     */
    @Autowired
    private FormSubtabService formSubtabService;
    /**
     * Supplies module details copied into new forms and stores the module's main-form reference.
     */
    @Autowired
    private ModuleService moduleService;

    private static final Logger logger = LoggerFactory.getLogger(FormController.class);


    /**
     * Feeds a data grid by returning a DataTableVO with a total count and a page of rows. A module
     * id narrows the list to that module, search text filters by form name, and a validated sort
     * column replaces the default sort_num ordering. Paging applies only when both page and rows
     * are non-zero. For example, page=2 and rows=10 return the second ten matches, and the total
     * still counts every match.
     */
    @RequestMapping(value = "/getFormList")
    @ResponseBody
    @RequiresUser
    public Object getFormList(Long moduleId, PagedSortedAndFilteredInputDto pageInput) {
        QueryWrapper<Form> query = new QueryWrapper<>();
        if (moduleId != null) {
            query.eq("module_id", moduleId);
        }
        String searchText = pageInput.getSearchText();
        if (searchText != null && !searchText.isEmpty()) {
            // nested wraps the search condition in parentheses, so it is ANDed with the module_id
            // filter instead of standing as a separate OR branch.
            query.nested(i -> {
                i.like("form_name", searchText).or().like("form_name", searchText);
            });
        }
        String sort = pageInput.getSort();
        String order = pageInput.getOrder();
        // The sort value ends up as a column name in ORDER BY, so only values made entirely of
        // word characters (letters, digits, underscore) are accepted; anything else falls back to
        // sort_num.
        if (sort != null && !sort.isEmpty() && sort.matches("\\w+")) {
            sort = StringUtil.camel2Underline(sort);
            // The direction is ascending unless the order parameter is exactly "desc".
            query.orderBy(true, !order.equals("desc"), sort);

        } else {
            query.orderByAsc("sort_num");
        }
        DataTableVO<Form> dto = new DataTableVO<>();

        // A zero page or zero rows value means no paging, so the whole filtered list is returned
        // and its size becomes the total.
        if (pageInput.getPage() != 0 && pageInput.getRows() != 0) {
            Page<Form> page = new Page<Form>(pageInput.getPage(), pageInput.getRows());
            IPage<Form> formIPage = formService.page(page, query);

            dto.setTotal(formIPage.getTotal());
            dto.setRows(formIPage.getRecords());
        } else {
            List<Form> formList = formService.list(query);
            dto.setTotal(formList.size());
            dto.setRows(formList);
        }
        return dto;
    }

    /**
     * Returns a plain list for a picker: always filtered by module_id, optionally narrowed by a
     * like on form_name, with no paging or sorting even though pageInput carries those fields.
     */
    @RequestMapping(value = "/getFormListForSelect", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object getFormListForSelect(Long moduleId, PagedSortedAndFilteredInputDto pageInput) {
        QueryWrapper<Form> query = new QueryWrapper<>();
        String searchText = pageInput.getSearchText();
        if (searchText != null && !searchText.isEmpty()) {
            query.eq("module_id", moduleId).like("form_name", searchText);
            return formService.list(query);

        } else {
            query.eq("module_id", moduleId);
            return formService.list(query);
        }
    }

    /**
     * 获取表单操作信息
     */
    @RequestMapping(value = "/getFormOperationByFormId")
    @ResponseBody
    @RequiresUser
    public Object getFormOperationByFormId(Long formId) {
        // Returns the service's view objects for the form's operation links as they are, with no
        // extra filtering.
        List<FormOperationVO> formOperationList = formOperationService.selectWithOperation(formId);
        return formOperationList;
    }

    @RequestMapping(value = "/getSubtabByFormId")
    @ResponseBody
    @RequiresUser
    public Object getFormSubtabByFormId(Long formId) {
        // Returns the service's view objects for the form's subtab links as they are.
        List<FormSubtabVO> formSubtabList = formSubtabService.selectWithSubtab(formId);
        return formSubtabList;
    }

    @RequestMapping(value = "/getFormColumnList")
    @ResponseBody
    @RequiresUser
    public Object getFormColumnList(Long formId) {
        // Lists the stored columns of one form as the service returns them.
        List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(formId);
        return formColumnList;
    }

    /**
     * Prepares an unsaved Form with defaults for the add page. The sort number is one past the
     * highest sort_num in the module: stored values 3 and 7 put 7 first in descending order, which
     * gives 8. If that top row has no sort number, the count plus one is used instead, and an
     * empty module gives 1.
     */
    @RequestMapping("/addForm")
    @RequiresUser
    public ModelAndView addForm(Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/form/addForm");
        Form form = new Form();
        QueryWrapper<Form> query = new QueryWrapper<>();
        query.eq("module_id", moduleId).orderByDesc("sort_num");
        List<Form> formList = formService.list(query);
        Integer sortNum = 1;
        if (formList.size() > 0) {
            sortNum = formList.get(0).getSortNum() == null ? formList.size() + 1 : formList.get(0).getSortNum() + 1;
        }
        // Module fields are copied only when the module is found; otherwise the new form carries
        // no module id or table information.
        Module module = moduleService.getByIdModule(moduleId);
        if (module != null) {
            form.setModuleId(moduleId);
            form.setModuleName(module.getModuleName());
            form.setMainTableName(module.getMainTableName());
            form.setMainTableId(module.getMainTableId());
        }
        form.setSortNum(sortNum);
        form.setEnableOtherTables(false);
        form.setEnableAutoClose(false);
        form.setFormStyle(0);
        form.setFrontViewType(0);

        mav.addObject("form", form);
        return mav;
    }

    /**
     * Loads the form when formId is positive. Otherwise it builds defaults like addForm, except
     * that it reads the top sortNum directly without the null fallback and leaves frontViewType
     * unset.
     */
    @RequestMapping("/editForm")
    @RequiresUser
    public ModelAndView editForm(Long formId,Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/form/editForm");
        Form form = new Form();
        if (!(formId == null || formId <= 0)) {
            form = formService.getFormById(formId);
        }else {
            QueryWrapper<Form> query = new QueryWrapper<>();
            query.eq("module_id", moduleId).orderByDesc("sort_num");
            List<Form> formList = formService.list(query);
            Integer sortNum = 1;
            if (formList.size() > 0) {
                sortNum = formList.get(0).getSortNum() + 1;
            }
            Module module = moduleService.getByIdModule(moduleId);
            if (module != null) {
                form.setModuleId(moduleId);
                form.setModuleName(module.getModuleName());
                form.setMainTableName(module.getMainTableName());
                form.setMainTableId(module.getMainTableId());
            }
            form.setSortNum(sortNum);
            form.setEnableOtherTables(false);
            form.setEnableAutoClose(false);
            form.setFormStyle(0);
        }
        mav.addObject("form", form);
        return mav;
    }

    /**
     * Opens the designer view for a stored form; a null or non-positive id gives an empty Form.
     */
    @RequestMapping("/designForm")
    @RequiresUser
    public ModelAndView designForm(Long formId) throws Exception {
        ModelAndView mav = new ModelAndView("config/form/designForm");
        Form form = new Form();
        if (!(formId == null || formId <= 0)) {
            form = formService.getFormById(formId);
        }
        mav.addObject("form", form);
        return mav;
    }

    /**
     * Opens the operation-link editor for a stored form; a null or non-positive id gives an empty
     * Form.
     */
    @RequestMapping("/editFormOperation")
    @RequiresUser
    public ModelAndView editFormOperation(Long formId) throws Exception {
        ModelAndView mav = new ModelAndView("config/form/editFormOperation");
        Form form = new Form();
        if (!(formId == null || formId <= 0)) {
            form = formService.getFormById(formId);
        }
        mav.addObject("form", form);
        return mav;
    }

    @RequestMapping(value = "/saveForm", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存表单信息")
    public Object saveForm(@RequestBody Form input) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The session must hold a User under "user"; its id and true name fill the audit fields
        // below.
        User user = (User) session.getAttribute("user");
        if (input.getFormId() == null) {
            input.setEnableOtherTables(false);
            input.setCreateTime(new Date());
            input.setCreateUserId(user.getUserId());
            input.setCreateUserName(user.getTrueName());
            input.setLastModifyTime(new Date());
            input.setLastModifyUserId(user.getUserId());
            input.setLastModifyUserName(user.getTrueName());
        } else {
            input.setLastModifyTime(new Date());
            input.setLastModifyUserId(user.getUserId());
            input.setLastModifyUserName(user.getTrueName());
        }

        try {
            boolean ret = formService.saveOrUpdateForm(input);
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

    @RequestMapping(value = "/saveFormHtml", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存表单Html信息")
    @RequiresUser
    public Object saveFormHtml(@RequestBody Form input) {
        try {
            boolean ret = formService.saveOrUpdateForm(input);
            if (ret) {
                return new AjaxResponse(ret);
            } else {
                return new AjaxResponse(new ErrorInfo("保存失败！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/deleteForm", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.删除, action = "删除表单")
    public Object deleteForm(@RequestBody ArrayList<Long> idList) {
        try {
            boolean ret = formService.removeFormByIds(idList);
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

    @RequestMapping(value = "/deleteFormOperation", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.删除, action = "删除表单操作")
    public Object deleteFormOperation(@RequestBody ArrayList<Long> idList) {
        try {
            boolean ret = formOperationService.removeByIds(idList);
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

    @RequestMapping(value = "/deleteFormSubtab", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.删除, action = "删除表单页签操作")
    public Object deleteFormSubtab(@RequestBody ArrayList<Long> idList) {
        try {
            boolean ret =formSubtabService.removeByIds(idList);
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

    @RequestMapping(value = "/saveSortNum", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存表单排序")
    public Object saveSortNum(@RequestBody ArrayList<String> id_SortNum_List) {
        try {
            // each entry has the form "id_sortNum"
            for (String id_SortNum : id_SortNum_List) {
                // The escaped underscore in the split pattern matches a literal underscore. Only
                // the first two pieces are read, so any text after a second underscore is ignored.
                Long formId = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                Form form = formService.getFormById(formId);
                form.setSortNum(sortNum);
                formService.saveOrUpdateForm(form);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/saveOperationSortNum", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存表单操作排序")
    public Object saveOperationSortNum(Long formId,@RequestBody ArrayList<String> id_SortNum_List) {
        try {
            for (String id_SortNum : id_SortNum_List) {
                Long id = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                FormOperation formOperation=new FormOperation();
                formOperation=formOperationService.getById(id);
                formOperation.setSortNum(sortNum);
                formOperationService.saveOrUpdate(formOperation);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/editFormColumn")
    @RequiresUser
    public ModelAndView editFormColumn(Long formId, String type) throws Exception {
        ModelAndView mav = new ModelAndView("config/form/columnConfig/" + type.toLowerCase());
        Form form = null;
        FormColumn formColumn = new FormColumn();
        if (!(formId == null || formId <= 0)) {
            form = formService.getFormById(formId);
        }
        formColumn.setTableName(form.getMainTableName());
        mav.addObject("formColumn", formColumn);
        mav.addObject("moduleId", form.getModuleId());
        return mav;
    }

    @RequestMapping(value = "/saveFormColumn", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @SystemLog(moduleName = "表单列管理", operateType = OperateType.修改, action = "保存表单列信息")
    @RequiresUser
    public Object saveFormColumn(Long formId, @RequestBody List<FormColumn> inputs) {
        boolean ret = true;
        // Collects one "保存表单列<name>异常！;" message per failed column, joined into a single error
        // text for the response.
        StringBuffer errorInfo = new StringBuffer();
        try {
            List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(formId);
            List<Long> existColumnIdList = new ArrayList<>();
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (FormColumn formColumn : inputs) {
                try {
                    formColumn.setFormId(formId);
                    String columnName = formColumn.getColumnName();
                    String controlType = formColumn.getControlType();
                    // The match is built from the list loaded before the loop, so columns inserted
                    // earlier in this request are not seen by later inputs.
                    List<FormColumn> fcList = formColumnList.stream().filter(s -> s.getColumnName().equals(columnName)
                            && s.getControlType().equals(controlType)).collect(Collectors.toList());
                    // Formula expressions arrive encoded and go through EncryptUtil's Base64Decode
                    // before storage; an empty expression is kept as it is.
                    if ("formula".equals(formColumn.getControlType())) {
                        String expression = formColumn.getExpression();
                        if (StringUtils.isNotEmpty(expression))
                            expression = EncryptUtil.getInstance().Base64Decode(expression);
                        formColumn.setExpression(expression);
                    }
                    // unescapeHtml turns HTML entities back into characters, for example "&amp;"
                    // into "&", before the hidden parameters are stored.
                    if (StringUtils.isNotEmpty(formColumn.getListHiddenParams()))
                        formColumn.setListHiddenParams(StringEscapeUtils.unescapeHtml(formColumn.getListHiddenParams()));
                    // If decoding the sub-items JSON fails, the error is only logged and the
                    // column is still saved with the value as received.
                    if (StringUtils.isNotEmpty(formColumn.getListSubItemsJson())) {
                        try {
                            String subItemsJSON = EncryptUtil.getInstance().Base64Decode(formColumn.getListSubItemsJson());
                            formColumn.setListSubItemsJson(subItemsJSON);
                        } catch (Exception ex) {
                            logger.error(ex.getMessage(), ex);
                        }
                    }
                    // In the update branch the creator fields are copied from the stored row, so a
                    // save keeps the original creator and creation time and only the modifier
                    // changes.
                    if (fcList.size() == 1) {
                        FormColumn fc = fcList.get(0);
                        formColumn.setFormColumnId(fc.getFormColumnId());
                        formColumn.setCreateUserId(fc.getCreateUserId());
                        formColumn.setCreateUserName(fc.getCreateUserName());
                        formColumn.setCreateTime(fc.getCreateTime());
                        formColumn.setLastModifyUserId(user.getUserId());
                        formColumn.setLastModifyUserName(user.getTrueName());
                        formColumnService.saveOrUpdateFormColumn(formColumn);
                        existColumnIdList.add(fc.getFormColumnId());
                    } else if (fcList.size() == 0) {
                        formColumn.setCreateUserId(user.getUserId());
                        formColumn.setCreateUserName(user.getTrueName());
                        formColumn.setCreateTime(new Date());
                        formColumn.setLastModifyUserId(user.getUserId());
                        formColumn.setLastModifyUserName(user.getTrueName());
                        formColumnService.saveOrUpdateFormColumn(formColumn);
                        // The new column's id is read back from the object after the save call and
                        // added to the keep list.
                        existColumnIdList.add(formColumn.getFormColumnId());
                    } else {
                        // When several stored columns share the pair, none of their ids is added
                        // to the keep list passed to the removal call below.
                        ret = false;
                        errorInfo.append("保存表单列" + columnName + "异常！;");
                    }
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    ret = false;
                    errorInfo.append("保存表单列" + formColumn.getColumnName() + "异常！;");
                    // After an exception, the stored columns with the same pair are still added to
                    // the keep list, so the removal step leaves the existing column in place.
                    // Objects.equals is used so null names or types do not throw here.
                    formColumnList.stream().filter(s -> Objects.equals(s.getColumnName(), formColumn.getColumnName())
                            && Objects.equals(s.getControlType(), formColumn.getControlType()))
                            .forEach(s -> existColumnIdList.add(s.getFormColumnId()));
                }
            }
            // The removal runs even when some columns failed, and it keeps only the ids gathered
            // above.
            formColumnService.removeNotInListFormColumnsByFormId(formId, existColumnIdList);
            if (ret) {
                return new AjaxResponse(true);
            } else {
                return new AjaxResponse(new ErrorInfo(errorInfo.toString()), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/saveFormOperation", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存表单操作")
    public Object saveFormOperation(Long formId, @RequestBody ArrayList<Long> operationIdList) {
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (Long operationId : operationIdList) {
                QueryWrapper<FormOperation> query = new QueryWrapper<>();
                query.eq("form_id", formId).eq("operation_id", operationId);
                if (formOperationService.list(query).size() == 0) {
                    QueryWrapper<FormOperation> q = new QueryWrapper<>();
                    // The highest sort_num is read again on each pass, so several new links get
                    // consecutive numbers: with a current maximum of 4, two new operations get 5
                    // and 6.
                    q.eq("form_id", formId).orderByDesc("sort_num");
                    List<FormOperation> fol = formOperationService.list(q);
                    Integer sortNum = 1;
                    if (fol.size() > 0) {
                        sortNum = fol.get(0).getSortNum() + 1;
                    }

                    FormOperation fo = new FormOperation();
                    fo.setFormId(formId);
                    fo.setOperationId(operationId);
                    fo.setLastModifyTime(new Date());
                    fo.setCreateTime(new Date());
                    fo.setLastModifyUserName(user.getTrueName());
                    fo.setLastModifyUserId(user.getUserId());
                    fo.setSortNum(sortNum);

                    formOperationService.saveOrUpdate(fo);
                }
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/saveFormSubtab", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存表单页签")
    public Object saveFormSubtab(Long formId, @RequestBody ArrayList<Long> subtabIdList) {
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            for (Long subtabId : subtabIdList) {
                QueryWrapper<FormSubtab> query = new QueryWrapper<>();
                query.eq("form_id", formId).eq("subtab_id", subtabId);
                if (formSubtabService.list(query).size() == 0) {
                    QueryWrapper<FormSubtab> q = new QueryWrapper<>();
                    q.eq("form_id", formId).orderByDesc("sort_num");
                    List<FormSubtab> fst = formSubtabService.list(q);
                    Integer sortNum = 1;
                    if (fst.size() > 0) {
                        sortNum = fst.get(0).getSortNum() + 1;
                    }

                    FormSubtab vs = new FormSubtab();
                    vs.setFormId(formId);
                    vs.setSubtabId(subtabId);
                    vs.setLastModifyTime(new Date());
                    vs.setCreateTime(new Date());
                    vs.setLastModifyUserName(user.getTrueName());
                    vs.setLastModifyUserId(user.getUserId());
                    vs.setSortNum(sortNum);

                    formSubtabService.saveOrUpdate(vs);
                }
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/saveSubtabSortNum", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "保存页签排序")
    public Object saveSubtabSortNum(@RequestBody ArrayList<String> id_SortNum_List) {
        try {
            for (String id_SortNum : id_SortNum_List) {
                Long id = Long.parseLong(id_SortNum.split("\\_")[0]);
                Integer sortNum = Integer.parseInt(id_SortNum.split("\\_")[1]);
                FormSubtab formSubtab=formSubtabService.getById(id);
                formSubtab.setSortNum(sortNum);
                formSubtabService.saveOrUpdate(formSubtab);
            }
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping("/selectForm")
    @RequiresUser
    public ModelAndView selectForm(Long moduleId, Boolean multiSelect, HttpServletRequest request, HttpServletResponse response) throws Exception {
        moduleId = moduleId == null ? 0L : moduleId;
        multiSelect = multiSelect == null ? true : multiSelect;
        ModelAndView mav = new ModelAndView("config/form/selectForm");
        mav.addObject("moduleId", moduleId);
        mav.addObject("multiSelect", multiSelect);
        return mav;
    }

    @RequestMapping("/selectFormColumn")
    @RequiresUser
    public ModelAndView selectFormColumn(Long formId, Boolean multiSelect, HttpServletRequest request, HttpServletResponse response) throws Exception {
        multiSelect = multiSelect == null ? true : multiSelect;
        ModelAndView mav = new ModelAndView("config/form/selectFormColumn");
        mav.addObject("formId", formId);
        mav.addObject("multiSelect", multiSelect);
        return mav;
    }

    @RequestMapping(value = "/setMainForm", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "表单管理", operateType = OperateType.修改, action = "修改表单信息")
    public Object setMainTable(Long moduleId, Long formId) {
        try {
            // A new Form with only the flag set serves as the update entity, so the wrapper's
            // module_id condition applies that change to every form in the module.
            Form form = new Form();
            form.setEnableSetMainForm(false);
            UpdateWrapper<Form> updateWrapper = new UpdateWrapper<>();
            updateWrapper.eq("module_id", moduleId);
            formService.update(form, updateWrapper);

            // The chosen form is reloaded in full before its flag is set, and its name is then
            // copied to the module's main-form fields.
            form = formService.getFormById(formId);
            form.setEnableSetMainForm(true);
            UpdateWrapper<Form> updateWrapperMain = new UpdateWrapper<>();
            updateWrapperMain.eq("form_id", formId);
            formService.update(form, updateWrapperMain);
            Module module = moduleService.getByIdModule(moduleId);
            module.setMainFormName(form.getFormName());
            module.setMainFormId(formId);
            moduleService.saveModule(module);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }
}
