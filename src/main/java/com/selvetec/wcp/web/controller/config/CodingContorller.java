/*
 * Serves the coding configuration pages and JSON endpoints under /config/coding, covering three
 * related records: a Coding, its ordered CodingSection rows and the CodingSn serial records. View
 * methods return a ModelAndView for a template, and data methods return either the raw result or
 * an AjaxResponse. Most write endpoints catch exceptions, log them and turn the message into a
 * failed AjaxResponse. Section reads in this controller order by sort_num, and saveSectionSortNum
 * rewrites that order. Code generation is delegated to CodingSnService, and
 * getCodingSnPopupToCache stores the analysed format, an lsm count and the code value in the local
 * cache.
 */
package com.selvetec.wcp.web.controller.config;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.ConfigLog;
import com.selvetec.wcp.common.EhCacheUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.data.entity.config.Coding;
import com.selvetec.wcp.data.entity.config.CodingSection;
import com.selvetec.wcp.data.entity.config.CodingSn;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.KeywordParam;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.enums.CodingSectionTypeEnum;
import com.selvetec.wcp.service.config.CodingSectionService;
import com.selvetec.wcp.service.config.CodingService;
import com.selvetec.wcp.service.config.CodingSnService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.KeywordParamService;
import com.selvetec.wcp.service.management.KeywordService;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.util.ArrayList;
import java.util.Date;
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
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 编码配置
 */
@Controller
@RequestMapping("/config/coding")
public class CodingContorller {

    /**
     * Reads and writes Coding rows, the top-level code definition that owns a module id and
     * sections.
     */
    @Autowired
    private CodingService codingService;
    /**
     * Produces, previews and persists serial numbers; also pages and updates CodingSn rows.
     */
    @Autowired
    private CodingSnService codingSnService;
    @Autowired
    private ModuleService moduleService;
    @Autowired
    private KeywordService keywordService;
    @Autowired
    private KeywordParamService keyWordParamService;
    /**
     * Lists, saves, reorders and deletes the sections that make up a coding.
     */
    @Autowired
    private CodingSectionService codingSectionService;
    /**
     * Local cache, used in this controller only by getCodingSnPopupToCache.
     */
    @Autowired
    private EhCacheUtil ehCacheUtil;

    private static final Logger logger = LoggerFactory.getLogger(CodingContorller.class);

    /**
     * Renders the coding list page; moduleId is handed to the view unchanged and may be null when
     * no module filter is wanted.
     */
    @RequestMapping({"", "index"})
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING")
    public ModelAndView index(Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/coding/codingList");
        mav.addObject("moduleId", moduleId);
        return mav;
    }

    @RequestMapping("/designCodingSection")
    public ModelAndView designCodingSection(Long codingId) throws Exception {
        // Opens the section designer for one coding; the page loads its rows through
        // getCodingSectionList.
        ModelAndView mav = new ModelAndView("config/coding/designCodingSection");
        mav.addObject("codingId", codingId);
        return mav;
    }

    // 获取编码段功能流程
    @RequestMapping("/getCodingSectionList")
    @ResponseBody
    public Object getCodingSectionList(Long codingId) throws Exception {
        QueryWrapper<CodingSection> queryWrapper = new QueryWrapper<CodingSection>();
        // A missing or zero codingId yields an empty list without querying, so the designer can
        // open for a coding that is not saved yet.
        if (codingId == null || codingId == 0L) {
            return new ArrayList<CodingSection>();
        }

        queryWrapper.eq("coding_id", codingId);
        // Ascending sort_num is the order the sections are composed in, and saveSectionSortNum
        // rewrites it.
        queryWrapper.orderByAsc("sort_num");
        List<CodingSection> codingSectionList = codingSectionService.list(queryWrapper);
        return codingSectionList;
    }

    // 编辑编码段功能流程
    @RequestMapping("/editCodingSection")
    public ModelAndView eidtCodingSection(Long codingId, Long sectionId) throws Exception {
        ModelAndView mav = new ModelAndView("config/coding/editCodingSection");
        // sectionId may point at no row, in which case the view gets a null section and acts as an
        // add form.
        CodingSection codingSection = codingSectionService.getById(sectionId);
        Coding coding = codingService.getById(codingId);

        mav.addObject("codingSection", codingSection);
        mav.addObject("codingId", codingId);
        // The coding must exist, because its module id is read here and passed to the view.
        mav.addObject("moduleId", coding.getModuleId());
        return mav;
    }

    // 保存编码段
    @RequestMapping(value = "/saveCodingSection", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object saveCodingSection(@RequestBody CodingSection codingSection) {
        try {
            // 控制连续号功能流程只能添加一个
            if (codingSection.getSectionId() == null || codingSection.getSectionId() == 0
                    || codingSection.getSectionType() != null) {
                if (codingSection.getSectionType().equals(CodingSectionTypeEnum.SERIAL.getCode())) {
                    QueryWrapper<CodingSection> queryWrapper = new QueryWrapper<>();
                    queryWrapper.eq("coding_id", codingSection.getCodingId());
                    queryWrapper.eq("section_type", CodingSectionTypeEnum.SERIAL.getCode());
                    // On an edit, the section being saved is excluded so re-saving the existing
                    // serial section does not count against itself; for example, if coding 5
                    // already has serial section 12, saving 12 again finds no other row and
                    // passes, while a new serial section finds 12 and is rejected.
                    if (codingSection.getSectionId() != null && codingSection.getSectionId() != 0) {
                        queryWrapper.ne("section_id", codingSection.getSectionId());
                    }
                    List<CodingSection> codingSectionList = codingSectionService.list(queryWrapper);
                    // Any other serial section on the same coding blocks the save, so each coding
                    // keeps at most one serial section.
                    if (codingSectionList != null && codingSectionList.size() > 0) {
                        return new AjaxResponse(new ErrorInfo(CodingSectionTypeEnum.SERIAL.getMsg()
                                + " 已存在！"), false);
                    }
                }
            }
            // Reached for non-serial sections or when no conflict was found; saveOrUpdate inserts
            // when there is no id and updates otherwise.
            codingSectionService.saveOrUpdate(codingSection);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    // 删除编码段
    @RequestMapping(value = "/deleteCodingSection", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    public Object deleteCodingSection(@RequestBody ArrayList<Long> idList) {
        try {
            // removeByIds reports false when nothing was removed, which is turned into the
            // delete-failed message below.
            boolean ret = codingSectionService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            }
            return new AjaxResponse(new ErrorInfo("删除失败！"), false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    // 保存片段顺序
    @RequestMapping(value = "/saveSectionSortNum", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public Object saveSectionSortNum(@RequestBody ArrayList<String> id_SortNum_List) {
        try {
            // An empty or null list fails here with IllegalStateException, and the catch below
            // returns its message to the client.
            Assert.state(id_SortNum_List != null && id_SortNum_List.size() > 0, "排序内容不能为空");
            // Each entry is "sectionId_sortNum", for example "12_3" gives section 12 sort number
            // 3. The entries are updated one by one, so a malformed entry later in the list throws
            // after the earlier ones are already written.
            id_SortNum_List.stream().forEach(idSortNum -> {
                // The new entity carries only the id and sort number, so only the order is meant
                // to change.
                CodingSection codingSection = new CodingSection();
                codingSection.setSectionId(Long.parseLong(idSortNum.split("\\_")[0]));
                codingSection.setSortNum(Integer.parseInt(idSortNum.split("\\_")[1]));
                codingSectionService.updateById(codingSection);
            });

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    // 获取默认值
    @RequestMapping("/getDefaultValueList")
    @ResponseBody
    @RequiresUser
    public Object getDefaultValueList(Long keywordId) {
        // Returns the parameter rows of one keyword, which the section editor offers as default
        // values.
        List<KeywordParam> keyWordParamList = new ArrayList<KeywordParam>();
        QueryWrapper<KeywordParam> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("keyword_id", keywordId);
        keyWordParamList = keyWordParamService.list(queryWrapper);
        return keyWordParamList;
    }

    ////////////////////////////////////////////////////////////////
    // 维护编码
    ////////////////////////////////////////////////////////////////
    // 分页获取编码列表
    @RequestMapping("/getCodingPageList")
    @ResponseBody
    @RequiresUser
    public Object getCodingPageList(PagedSortedAndFilteredInputDto pageInput, Long moduleId) throws Exception {
        // The page number and page size come from the easyui grid request.
        Page<Coding> page = new Page<Coding>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<Coding> queryWrapper = new QueryWrapper<Coding>();

        String searchText = pageInput.getSearchText();
        // The name search is a LIKE match and is applied only when text is given; a null or zero
        // moduleId lists codings of every module.
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("coding_name", searchText);
        }
        if (moduleId != null && moduleId != 0) {
            queryWrapper.eq("module_id", moduleId);
        }
        // Newest codings come first.
        queryWrapper.orderByDesc("create_time");

        IPage<Coding> codingIPage = codingService.page(page, queryWrapper);
        // DataTableVO carries the total and the current page's rows in the shape the easyui grid
        // expects.
        DataTableVO<Coding> dataTable = new DataTableVO<Coding>();
        dataTable.setTotal(codingIPage.getTotal());
        dataTable.setRows(codingIPage.getRecords());
        return dataTable;
    }

    @RequestMapping("/editCoding")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.SAVE")
    public ModelAndView editCoding(Long codingId, Long moduleId) throws Exception {
        ModelAndView mav = new ModelAndView("config/coding/editCoding");
        Coding coding = null;
        // A positive codingId edits an existing record; otherwise a fresh Coding is shown with
        // enableRecount preset to "1".
        if (codingId != null && codingId > 0) {
            coding = codingService.getById(codingId);
        } else {
            coding = new Coding();
            coding.setEnableRecount("1");
        }

        // 传入模块id时带出模块名称
        if (!StringUtils.isEmpty(moduleId) && moduleId > 0) {
            Module module = moduleService.getByIdModule(moduleId);
            mav.addObject("moduleName", module.getModuleName());
            mav.addObject("moduleId", module.getModuleId());
        }

        mav.addObject("coding", coding);
        return mav;
    }

    // 编码保存
    @RequestMapping(value = "/saveCoding", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "编码配置管理", operateType = OperateType.修改, action = "保存编码配置信息")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.SAVE")
    public Object saveCoding(@RequestBody Coding coding) {
        // The logged-in user is read from the Shiro session attribute "user". This happens before
        // the try, so a missing user raises an exception outside the AjaxResponse handling.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        // A null id means a new coding, which gets creation time and creator; an existing one only
        // gets its modify time.
        if (coding.getCodingId() == null) {
            coding.setCreateTime(new Date());
            coding.setCreateUserId(user.getUserId());
            coding.setCreateUserName(user.getTrueName());
        } else {
            coding.setModifyTime(new Date());
        }
        try {
            boolean ret = codingService.saveOrUpdate(coding);
            if (ret) {
                // On success the saved entity itself is returned to the client rather than a bare
                // flag.
                return new AjaxResponse(coding);
            }
            return new AjaxResponse(new ErrorInfo("保存失败！"), false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    // 删除编码配置
    @RequestMapping(value = "/deleteCoding", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @ConfigLog(moduleName = "编码管理", operateType = OperateType.删除, action = "删除编码信息")
    @RequiresPermissions("SYS_CONFIG.MODULE.OPERATION.CONFIG.CODING.DELETE")
    public Object deleteCoding(@RequestBody ArrayList<Long> idList) {
        try {
            // Removes only the Coding rows named in idList.
            boolean ret = codingService.removeByIds(idList);
            if (ret) {
                return new AjaxResponse(true);
            }
            return new AjaxResponse(new ErrorInfo("删除失败！"), false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //   获取编码
    ///////////////////////////////////////////////////////////////////////////

    // SN获取接口
    @RequestMapping("/getCodingSn")
    @ResponseBody
    public Object getCodingSn(Long codingId, @RequestBody Map<String, Object> map) {
        // Request parameters are logged before and after generation, so each issued value can be
        // traced.
        logger.info("codingId={}", codingId);
        logger.info("map={}", map);

        try {
            // The map from the request body is passed to the service together with the coding id
            // to build the value.
            String codeFormat = codingSnService.getCodingSn(codingId, map);
            logger.info("codeFormat={}", codeFormat);
            // On success the bare string is returned, and on failure an AjaxResponse, so callers
            // must tell the two apart by shape.
            return codeFormat;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }

    }

    // 示例编码
    @RequestMapping("/showCode")
    @ResponseBody
    public Object showCode(@RequestBody Coding coding) {
        String codeFormat = coding.getCodingFormat();
        try {
            // The format is analysed with a null map, so no caller values are supplied, and the
            // result is expanded into sample codes.
            codeFormat = codingSnService.analysisCoding(codeFormat, null);
            List<String> shouCode = codingSnService.showCodingSn(codeFormat);
            // An empty sample list is treated as an invalid format and reported to the user.
            if (shouCode.size() != 0) {

                return shouCode;
            } else {
                return new AjaxResponse(new ErrorInfo("请输入正确的编码格式！"), false);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    // 保存编码值
    @RequestMapping("/saveCodingSn")
    @ResponseBody
    public Object saveCodingSn(Long codingId, String codeValue) {

        try {
            // Delegates storage of a produced value for a coding, passing null as the third
            // argument.
            codingSnService.saveCodingSn(codingId, codeValue, null);
            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //   维护SN
    ///////////////////////////////////////////////////////////////////////////
    // 编辑sn弹窗
    @RequestMapping("/editCodingSn")
    public ModelAndView editCodingSn(Long codingId) {
        // Opens the serial-number maintenance dialog for one coding.
        ModelAndView mav = new ModelAndView("config/coding/editCodingSn");
        mav.addObject("codingId", codingId);
        return mav;
    }

    // 分页获取SN列表
    @RequestMapping("/getSnLsit")
    @ResponseBody
    public Object getSnLsit(PagedSortedAndFilteredInputDto pageInput, Long codingId) {

        // Mirrors getCodingPageList, but searches coding_format on CodingSn rows and filters by
        // coding instead of module.
        Page<CodingSn> page = new Page<CodingSn>(pageInput.getPage(), pageInput.getRows());
        QueryWrapper<CodingSn> queryWrapper = new QueryWrapper<CodingSn>();

        String searchText = pageInput.getSearchText();
        if (!StringUtils.isEmpty(searchText)) {
            queryWrapper.like("coding_format", searchText);
        }
        if (codingId != null && codingId != 0) {
            queryWrapper.eq("coding_id", codingId);
        }
        queryWrapper.orderByDesc("create_time");

        IPage<CodingSn> snIPage = codingSnService.page(page, queryWrapper);
        DataTableVO<CodingSn> dataTable = new DataTableVO<CodingSn>();
        dataTable.setTotal(snIPage.getTotal());
        dataTable.setRows(snIPage.getRecords());
        return dataTable;
    }

    // SN更新
    @RequestMapping("/updateSn")
    @ResponseBody
    public Object updateSn(@RequestBody CodingSn coding) {
        // Every update is stamped with the session user and the current time before saving.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        coding.setModifyTime(new Date());
        coding.setModifyUserId(user.getUserId());
        coding.setModifyUserName(user.getTrueName());
        try {
            // saveOrUpdate inserts when the record has no id, so this endpoint can also create
            // rows.
            boolean ret = codingSnService.saveOrUpdate(coding);
            if (ret) {
                return new AjaxResponse(true);
            }
            return new AjaxResponse(new ErrorInfo("保存失败！"), false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    ///////////////////////////////////////////////////////
    //   获取编码弹窗
    //////////////////////////////////////////////////////
    @RequestMapping("/getCodingList")
    @ResponseBody
    public Object getCodingList(Long moduleId) throws Exception {
        // Returns the codings of one module, or all of them when moduleId is null or zero, without
        // paging.
        QueryWrapper<Coding> queryWrapper = new QueryWrapper<Coding>();
        if (moduleId != null && moduleId != 0) {
            queryWrapper.eq("module_id", moduleId);
        }
        List<Coding> codingList = codingService.list(queryWrapper);
        return codingList;
    }

    // 获取编码弹窗
    @RequestMapping("/getCodingSnPopup")
    public ModelAndView getCodingSnPopup(Long codingId) {
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");

        ModelAndView mav = new ModelAndView("config/coding/getCodingSnPopup");
        // Both checks throw IllegalStateException, which this method does not catch, so an invalid
        // id fails the whole request.
        Assert.state(codingId != null && codingId != 0, "参数不全！");
        Coding coding = codingService.getById(codingId);
        Assert.state(coding != null, "无效的编码配置信息！");
        // -- 获取编码段功能流程
        QueryWrapper<CodingSection> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("coding_id", codingId);
        queryWrapper.orderByAsc("sort_num");
        // Sections are passed in sort order so the popup can build its inputs in the order the
        // code is assembled.
        List<CodingSection> codingSectionList = codingSectionService.list(queryWrapper);

        mav.addObject("codingSectionList", codingSectionList);
        mav.addObject("coding", coding);
        return mav;
    }

    // 将编码格式写入缓存
    @RequestMapping("/getCodingSnPopupToCache")
    @ResponseBody
    public Object getCodingSnPopupToCache(Long codingId, String codeValue, @RequestBody Map<String, Object> map) {
        try {
            // A codeValue in the query string wins; the "_codeValue" body entry is only a
            // fallback.
            if (StringUtils.isEmpty(codeValue)) // 未传参数时从请求体取值
            {
                if (map.containsKey("_codeValue")) {
                    codeValue = map.get("_codeValue").toString();
                }
            }
            QueryWrapper<CodingSection> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("coding_id", codingId);
            queryWrapper.orderByAsc("sort_num");
            List<CodingSection> codingSectionList = codingSectionService.list(queryWrapper);
            // A coding without sections cannot be analysed, so nothing is cached.
            if (codingSectionList == null || codingSectionList.size() == 0) {
                return new AjaxResponse(new ErrorInfo("无效的编码配置"), false);
            }

            // The analysis returns JSON holding codeFormat and, when present, an lsmInput value.
            JSONObject codeFormatJson = codingSnService.analysisCoding(codingSectionList, map);
            JSONObject ehCacheValueJson = new JSONObject();
            ehCacheValueJson.put("codeFormat", codeFormatJson.getString("codeFormat"));
            // lsmInput must be numeric text, since Integer.parseInt throws on anything else;
            // without it, lsm defaults to 1.
            if (codeFormatJson.containsKey("lsmInput")) {
                ehCacheValueJson.put("lsm", Integer.parseInt(codeFormatJson.getString("lsmInput")));
            } else {
                ehCacheValueJson.put("lsm", 1);
            }
            ehCacheValueJson.put("code", codeValue);
            // The key is string concatenation, for example codingId 7 and codeValue "A01" give
            // "7A01", and a null codeValue gives "7null". The stored value is the JSON text, with
            // expiry argument 3600 * 24 = 86400.
            ehCacheUtil.setLocalCache(codingId + codeValue, ehCacheValueJson.toJSONString(), 3600 * 24);

            return new AjaxResponse(true);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

}
