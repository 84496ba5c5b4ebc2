/*
 * Serves the admin pages and JSON endpoints for import templates, their column definitions and
 * their file rules, all persisted through the four injected services. Page handlers return views
 * with the template or module they need, while JSON handlers query, save, copy or delete rows.
 * Column flags travel to the client as display labels and are stored as codes:
 * selectImportColumnList turns codes into labels, and enableValue turns them back before save or
 * update writes the columns. Saving always writes the template first, because each new column
 * takes the template's id from the saved template object.
 */
package com.selvetec.wcp.web.controller.config;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.data.entity.config.ImportColumn;
import com.selvetec.wcp.data.entity.config.ImportTemplate;
import com.selvetec.wcp.data.entity.config.ImportTemplateFileRule;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.data.vo.config.ImportTemplateAndColumnListVO;
import com.selvetec.wcp.service.config.ImportColumnService;
import com.selvetec.wcp.service.config.ImportTemplateFileRuleService;
import com.selvetec.wcp.service.config.ImportTemplateService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * (ImportTemplate)controller
 */
@Controller
@RequestMapping("/config/importTemplate")
public class ImprotTemplateContorller {

	@Autowired
	private ImportTemplateService importTemplateService;

	@Autowired
	private ImportColumnService importColumnService;

	@Autowired
	private ModuleService moduleService;

	@Autowired
	private ImportTemplateFileRuleService importTemplateFileRuleService;

	private static final Logger logger = LoggerFactory.getLogger(ImprotTemplateContorller.class);

	/**
	 * Only passes moduleId through to the list view; the view then loads its rows from
	 * getImportTemplatePageList.
	 */
	@RequestMapping({ "", "index" })
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT")
	public ModelAndView index(Long moduleId) throws Exception {
		ModelAndView mav = new ModelAndView("config/importTemplate/importTemplateList");
		mav.addObject("moduleId",moduleId);
		return mav;
	}

	@RequestMapping("/editImportTemplate")
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE")
	public ModelAndView editImportTemplate(Long importTemplateId,Long moduleId) throws Exception {
		ModelAndView mav = new ModelAndView("config/importTemplate/editImportTemplate");
		ImportTemplate importTemplate = null;
		// An id that is null, zero or negative opens a blank template whose importType defaults to
		// "0"; a positive id loads the stored template.
		if(importTemplateId!=null && importTemplateId>0){
			importTemplate = importTemplateService.getByIdImportTemplate(importTemplateId);
		}else{
			importTemplate = new ImportTemplate();
			importTemplate.setImportType("0");
		}

		// Spring's StringUtils.isEmpty(Object) is true only for null or "", so for this Long it is
		// a null check; the module name and id are added only when a positive moduleId is given.
		if(!StringUtils.isEmpty(moduleId) && moduleId>0){
			Module module=moduleService.getByIdModule(moduleId);
			mav.addObject("moduleName",module.getModuleName());
			mav.addObject("moduleId",module.getModuleId());
		}

		mav.addObject("importTemplate",importTemplate);
		return mav;
	}

	@RequestMapping("/linkedData")
	public ModelAndView linkedData(String type,String tableName,String linkedType) throws Exception {
		ModelAndView mav = new ModelAndView();

		// type picks the view: "1" shows the parameter page and also passes tableName, "2" shows
		// the table page, and any other value leaves the view name unset.
		if("1".equals(type)){
			mav.setViewName("config/importTemplate/linkedParam");
			mav.addObject("tableName",tableName);
		}else if("2".equals(type)){
			mav.setViewName("config/importTemplate/linkedTable");
		}

		if(!StringUtils.isEmpty(linkedType)){
			// linkedType is a pipe-separated string that must have at least two segments, and a
			// third when type is "2". For example, "a|b|c" with type "2" yields linked1=a,
			// linked2=b and linked3=c.
			String[] linked = linkedType.split("\\|");
			mav.addObject("linked1",linked[0]);
			mav.addObject("linked2",linked[1]);
			if("2".equals(type)){
				mav.addObject("linked3",linked[2]);
			}
		}

		return mav;
	}


	@RequestMapping("/getImportTemplatePageList")
	@ResponseBody
	@RequiresUser
	public Object getImportTemplatePageList(PagedSortedAndFilteredInputDto pageInput,Long moduleId) throws Exception {
		// Page number and page size come straight from the grid input. The search text does a LIKE
		// match on table_name, and moduleId only filters when it is positive. Results are ordered
		// by sort_num, highest first, and returned as total plus rows.
		Page<ImportTemplate> page = new Page<>(pageInput.getPage(), pageInput.getRows());
		QueryWrapper<ImportTemplate> queryWrapper = new QueryWrapper<>();
		String searchText = pageInput.getSearchText();
		if (!StringUtils.isEmpty(searchText)) {
			queryWrapper.like("table_name", searchText);
		}
		if(moduleId!=null && moduleId>0){
			queryWrapper.eq("module_id", moduleId);
		}
		queryWrapper.orderByDesc("sort_num");
		IPage<ImportTemplate> IPage = importTemplateService.page(page, queryWrapper);
		DataTableVO<ImportTemplate> dataTable = new DataTableVO<>();
		dataTable.setTotal(IPage.getTotal());
		dataTable.setRows(IPage.getRecords());
		return dataTable;
	}

	@RequestMapping(value="/saveImportTemplate", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
	@ResponseBody
	@ConfigLog(moduleName = "导入模板管理", operateType = OperateType.修改, action = "修改导入模板信息")
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE")
	@Transactional
	public Object saveImportTemplate(@RequestBody ImportTemplateAndColumnListVO input) {
		// The acting user is read from the Shiro session attribute "user" so the creation audit
		// fields can be filled. A template with no id goes to save; any id, even zero, goes to
		// update.
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User)session.getAttribute("user");
		ImportTemplate importTemplate = input.getImportTemplate();
		Long importTemplateId = importTemplate.getImportTemplateId();
		if(importTemplateId==null){
			return save(input, user, importTemplate);
		}else {
			return update(input, user, importTemplate);
		}
	}

	@Transactional
	public Object save(ImportTemplateAndColumnListVO input, User user, ImportTemplate importTemplate){
		List<ImportColumn> columnList = input.getColumnList();

		importTemplate.setCreateTime(new Date());
		importTemplate.setCreateUserId(user.getUserId());
		importTemplate.setCreateUserName(user.getTrueName());
		try {
			boolean ret = importTemplateService.saveImportTemplate(importTemplate);

			boolean res = false;
			// Each column is normalised by enableValue and stamped before the batch call. The
			// template id is read only after saveImportTemplate has run, so this relies on that
			// save putting the generated id on the same object.
			for(int i=0;i<columnList.size();i++){
				ImportColumn column = columnList.get(i);
				enableValue(column);
				column.setImportTemplateId(importTemplate.getImportTemplateId());
				column.setCreateTime(new Date());
				column.setCreateUserId(user.getUserId());
				column.setCreateUserName(user.getTrueName());
			}
			res = importColumnService.saveImportColumn(columnList,importTemplate.getImportTemplateId());

			// Success needs both the template write and the column write to report true. If either
			// reports false, the response is an error, but nothing is rolled back because no
			// exception was thrown.
			if (ret && res) {
				return new AjaxResponse(importTemplate);
			} else {
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

	@Transactional
	public Object update(ImportTemplateAndColumnListVO input,User user,ImportTemplate importTemplate){
		List<ImportColumn> columnList = input.getColumnList();
		Long[] deleteFields = input.getDeleteFields();

		importTemplate.setModifyTime(new Date());
		try {
			boolean ret = importTemplateService.saveImportTemplate(importTemplate);

			boolean res = false;
			for(int i=0;i<columnList.size();i++){
				ImportColumn column = columnList.get(i);
				Long columnId = column.getImportColumnId();
				enableValue(column);
				if(columnId==null){
					column.setImportTemplateId(importTemplate.getImportTemplateId());
					column.setCreateTime(new Date());
					column.setCreateUserId(user.getUserId());
					column.setCreateUserName(user.getTrueName());
				}else{
					column.setModifyTime(new Date());
				}
			}
			res = importColumnService.saveImportColumn(columnList, importTemplate.getImportTemplateId());

			// deleteFields must not be null; an empty array skips deletion. The delete result is
			// not checked, so the response depends only on the template and column writes.
			if (deleteFields.length > 0) {
				boolean result = importColumnService.deleteImportColumn(deleteFields,importTemplate.getImportTemplateId());
			}

			if (ret && res) {
				return new AjaxResponse(importTemplate);
			} else {
				return new AjaxResponse(new ErrorInfo("保存失败！"), false);
			}
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

	/**
	 * Converts client labels into stored codes in place. Each of the five boolean flags becomes
	 * "1" only for the exact affirmative label, and anything else, including null, becomes "0".
	 * linkedData maps its four labels to "0" through "3", and an unrecognised value is left
	 * unchanged rather than defaulted.
	 */
	public void enableValue(ImportColumn column){
		if("是".equals(column.getEnableUnique())){
			column.setEnableUnique("1");
		}else{
			column.setEnableUnique("0");
		}
		if("是".equals(column.getEnableNotNull())){
			column.setEnableNotNull("1");
		}else{
			column.setEnableNotNull("0");
		}
		if("是".equals(column.getEnableDefaultColumn())){
			column.setEnableDefaultColumn("1");
		}else{
			column.setEnableDefaultColumn("0");
		}
		if("是".equals(column.getEnableCoding())){
			column.setEnableCoding("1");
		}else{
			column.setEnableCoding("0");
		}
		if("是".equals(column.getEnableFormula())){
			column.setEnableFormula("1");
		}else{
			column.setEnableFormula("0");
		}
		if ("不关联".equals(column.getLinkedData())) {
			column.setLinkedData("0");
		} else if ("关联参数".equals(column.getLinkedData())) {
			column.setLinkedData("1");
		} else if ("关联表数据".equals(column.getLinkedData())) {
			column.setLinkedData("2");
		} else if ("关联页签条件".equals(column.getLinkedData())) {
			column.setLinkedData("3");
		}
	}

	@RequestMapping("/copyImportTemplate")
	@ResponseBody
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE")
	public Object copyImportTemplate(@RequestBody ImportTemplate input) throws Exception {
		// Copies a template: the stored source is loaded, its id is cleared so the save creates a
		// new row, and it is stamped with the current user and the requested name. Its columns are
		// then re-read by the source id, their ids are cleared, and they are pointed at the copy's
		// id, which the save is expected to have set.
		ImportTemplate importTemplate = importTemplateService.getByIdImportTemplate(input.getImportTemplateId());
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		importTemplate.setCreateTime(new Date());
		importTemplate.setCreateUserId(user.getUserId());
		importTemplate.setCreateUserName(user.getTrueName());
		importTemplate.setImportTemplateId(null);
		importTemplate.setImportTemplateName(input.getImportTemplateName());
		Boolean isOk = importTemplateService.saveImportTemplate(importTemplate);
		if (isOk) {
			List<ImportColumn> columnList = importColumnService.getImportTemplateIdColumn(input.getImportTemplateId());
			// Without clearing importColumnId, saveBatch would address the source template's
			// existing column rows instead of creating copies.
			columnList.stream().forEach(importColumn -> {
				importColumn.setImportColumnId(null);
				importColumn.setImportTemplateId(importTemplate.getImportTemplateId());
			});
			importColumnService.saveBatch(columnList);
			return new AjaxResponse(true);
		}
		return new AjaxResponse(new ErrorInfo("保存失败！"), false);
	}

	@RequestMapping("/selectImportColumnList")
	@ResponseBody
	public Object selectImportColumnList(Long importTemplateId) {
		// Reverses enableValue for display: each flag code "1" becomes the affirmative label and
		// any other value becomes the negative one. linkedData codes "0" to "3" get their labels,
		// and other values stay as they are.
		List<ImportColumn> columnList = importColumnService.getImportTemplateIdColumn(importTemplateId);
		for(int i=0;i<columnList.size();i++){
			ImportColumn column = columnList.get(i);
			if("1".equals(column.getEnableUnique())){
				column.setEnableUnique("是");
			}else{
				column.setEnableUnique("否");
			}
			if("1".equals(column.getEnableNotNull())){
				column.setEnableNotNull("是");
			}else{
				column.setEnableNotNull("否");
			}
			if("1".equals(column.getEnableDefaultColumn())){
				column.setEnableDefaultColumn("是");
			}else{
				column.setEnableDefaultColumn("否");
			}
			if("1".equals(column.getEnableCoding())){
				column.setEnableCoding("是");
			}else{
				column.setEnableCoding("否");
			}
			if("1".equals(column.getEnableFormula())){
				column.setEnableFormula("是");
			}else{
				column.setEnableFormula("否");
			}
			if ("0".equals(column.getLinkedData())) {
				column.setLinkedData("不关联");
			} else if ("1".equals(column.getLinkedData())) {
				column.setLinkedData("关联参数");
			} else if ("2".equals(column.getLinkedData())) {
				column.setLinkedData("关联表数据");
			} else if ("3".equals(column.getLinkedData())) {
				column.setLinkedData("关联页签条件");
			}
		}
		return columnList;
	}

	@RequestMapping("/selectImportTemplateList")
	@ResponseBody
	public Object selectImportTemplateList(Long moduleId,String scene) {
		// The scene filter falls back to "1" through StringUtil.nullToStr when none is sent. The
		// rows are matched by module and ordered by sort_num, highest first.
		QueryWrapper<ImportTemplate> query=new QueryWrapper<>();
		query.eq("module_id", moduleId);
		query.eq("scene", StringUtil.nullToStr(scene,"1"));
		query.orderByDesc("sort_num");
		List<ImportTemplate> importTemplateList = importTemplateService.list(query);
		for (int i = 0; i < importTemplateList.size(); i++) {
			// startRowNum is the first data row of an import file: 2 at the least, plus one for
			// each enabled header option. For example, with both show-name and add-mark true it is
			// 2+1+1 = 4, and a null flag counts as off.
			Integer startRowNum = 2;// 最小值
			if (importTemplateList.get(i).getEnableShowName() != null && importTemplateList.get(i).getEnableShowName()) {
				startRowNum++;
			}
			if (importTemplateList.get(i).getEnableAddMark() != null && importTemplateList.get(i).getEnableAddMark()) {
				startRowNum++;
			}
			importTemplateList.get(i).setStartRowNum(startRowNum);
		}
		return importTemplateList;
	}

	@RequestMapping(value="/deleteImportTemplate", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
	@ResponseBody
	@ConfigLog(moduleName = "导入模板管理", operateType = OperateType.删除, action = "删除导入模板信息")
	@RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.DELETE")
	public Object deleteImportTemplate(@RequestBody ArrayList<Long> idList) {
		// For each id the template is deleted and then its columns. There is no transaction here,
		// so if one id throws, the ids handled before it stay deleted and the loop stops at the
		// error.
		try {
			for (Long importTemplateId : idList) {
				importTemplateService.deleteImportTemplate(importTemplateId);
				importColumnService.deleteByImportTemplateId(importTemplateId);
			}
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}


    @RequestMapping("/ruleConfigListShow")
    public ModelAndView ruleConfigListShow(Long importTemplateId) throws Exception {
        // Loads the template so the rule list view can show it; the rows themselves come from
        // ruleConfigList.
        ImportTemplate importTemplate = importTemplateService.getByIdImportTemplate(importTemplateId);
        ModelAndView mav = new ModelAndView("config/importTemplate/ruleConfigListShow");
        mav.addObject("importTemplate", importTemplate);
        return mav;
    }

    @RequestMapping("/ruleConfigList")
    @ResponseBody
    public Object ruleConfigList(PagedSortedAndFilteredInputDto pageInput,Long importTemplateId,@RequestBody(required=false) JSONObject jsonData) throws Exception {
        // Rules are always limited to one template. The search text matches rule_name with LIKE,
        // and ruleType filters only when the optional JSON body contains it. The result is a plain
        // list, not paged.
        QueryWrapper<ImportTemplateFileRule> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("import_template_id",importTemplateId);
        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("rule_name", searchText);
        }
        if (jsonData != null && jsonData.containsKey("ruleType")) {
            queryWrapper.eq("rule_type", jsonData.getInteger("ruleType"));
        }
        return  importTemplateFileRuleService.list(queryWrapper);
    	
    }

    @RequestMapping("/editRule")
    public ModelAndView editRule(Long importTemplateId,Long ruleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/importTemplate/ruleConfigEdit");
        // The template is loaded by importTemplateId and supplies the module, id and name to the
        // view. fileRule may be absent when ruleId is null or has no row, which lets the same view
        // create a new rule.
        ImportTemplate importTemplate = importTemplateService.getByIdImportTemplate(importTemplateId);
        ImportTemplateFileRule fileRule = importTemplateFileRuleService.getById(ruleId);
        mav.addObject("fileRule", fileRule);
        mav.addObject("moduleId", importTemplate.getModuleId());
        mav.addObject("importTemplateId", importTemplate.getImportTemplateId());
        mav.addObject("importTemplateName", importTemplate.getImportTemplateName());
        return mav;
    }
    
    

    @RequestMapping(value = "/saveRule", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.SAVE")
    public Object saveRule(@RequestBody ImportTemplateFileRule importTemplateFileRule) {
        try {
        	// A rule counts as new when its id is null or 0. A new rule is refused if the template
        	// already has any rule, so a template holds at most one rule through this endpoint,
        	// while updates to an existing rule skip the check.
        	if(importTemplateFileRule.getRuleId()==null || importTemplateFileRule.getRuleId()==0) {
        		QueryWrapper<ImportTemplateFileRule> queryWrapper = new QueryWrapper<>();
            	queryWrapper.eq("import_template_id",importTemplateFileRule.getImportTemplateId());
            	List<ImportTemplateFileRule> ruleList = importTemplateFileRuleService.list(queryWrapper);
            	if(ruleList!=null && ruleList.size()>0) {
            		return new AjaxResponse(new ErrorInfo("已经存在一个规则了，请直接编辑规则！"), false);
            	}
        	}
            importTemplateFileRuleService.saveOrUpdate(importTemplateFileRule);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    @RequestMapping(value = "/deleteRule", produces = {"application/json; charset=utf-8"}, method = RequestMethod.POST)
    @ResponseBody
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.IMPORT.DELETE")
    public Object deleteRule(@RequestBody ArrayList<Long> idList) {

        try {
            // Deletes all given rule ids in one call, and any false result from the service is
            // reported as a failure.
            boolean ret = importTemplateFileRuleService.removeByIds(idList);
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
	
	
	
}
