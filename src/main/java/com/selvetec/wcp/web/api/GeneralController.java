/*
 * Exposes HTTP endpoints under /api/general that create, update, delete and read business records
 * described by form and table configuration, list them through views, manage their file
 * attachments, and render an editable form page. Record writes go through IFormData, with audit
 * columns filled from the User held in the Shiro session. Successful creates, updates, attachment
 * additions and deletions, and views of existing records are written to the business log through
 * BusinessLogUtil. Attachment endpoints resolve a storage root from SystemConfig or from the
 * module's own settings, write the file to disk, persist Attach rows via AttachService, and pass a
 * row to dealAttach when the module enables post-processing or the file is .tif.
 */
package com.selvetec.wcp.web.api;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Form;
import com.selvetec.wcp.data.entity.config.FormColumn;
import com.selvetec.wcp.data.entity.config.FormColumnData;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.config.TableColumn;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.form.FormParseHandler;
import com.selvetec.wcp.engine.form.IFormData;
import com.selvetec.wcp.engine.view.IView;
import com.selvetec.wcp.service.config.FormColumnDataService;
import com.selvetec.wcp.service.config.FormColumnService;
import com.selvetec.wcp.service.config.FormService;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableColumnService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.controller.general.AttachController;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.FormDataDto;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

/**
 * 通用Controller
 */
@Controller
@RequestMapping("/api/general")
public class GeneralController {

    /**
     * Performs the form-driven insert, update and read-by-primary-key used by addDoc, uploadDoc
     * and editForm.
     */
    @Autowired
    private IFormData iFormData;
    @Autowired
    private FormService formService;
    @Autowired
    private TableService tableService;
    /**
     * Runs the direct select-by-key queries and is also handed to custom form scripts in editForm.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    public AttachService attachService;
    @Autowired
    private ViewService viewService;
    @Autowired
    private ModuleService moduleService;
    /**
     * Lists business data for a view and deletes business rows by module and table.
     */
    @Autowired
    private IView iView;
    @Autowired
    private FormColumnService formColumnService;
    @Autowired
    private FormColumnDataService formColumnDataService;
    @Autowired
    private TableColumnService tableColumnService;
    /**
     * Writes the business log entries that follow each successful write or view.
     */
    @Autowired
    private BusinessLogUtil businessLogUtil;
    private static final Logger logger = LoggerFactory.getLogger(GeneralController.class);

    /**
     * 新增文档
     * @param formId
     * @param formDataDto
     * @return
     */
    @RequestMapping("/addDoc")
    @ResponseBody
    public Object addDoc(Long formId, @RequestBody FormDataDto formDataDto) {
        // The session must hold a User under "user"; it is read before the try block, so a missing
        // user is not turned into an error response.
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        Map<String, Object> formData = formDataDto.getFormData();
        // create_time and modify_time receive the same formatted string, so a new row starts with
        // equal creation and modification times.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateNow = formatter.format(new Date());
        Form form = formService.getFormById(formId);
        if (form==null) {
            return new AjaxResponse(new ErrorInfo("参数错误！"), false);
        }

        // These audit keys overwrite any values the client sent under the same names in formData.
        formData.put("create_user_id", user.getUserId());
        formData.put("create_user_name", user.getTrueName());
        formData.put("create_dept_id", user.getDeptId());
        formData.put("create_dept_name", user.getDeptName());
        formData.put("create_time", dateNow);
        formData.put("modify_time", dateNow);
        Map<String, Object> result = null;
        try {
            result = iFormData.insert(form, formData);
            // The insert result must carry "keyId"; if it is missing or not numeric, the exception
            // is caught and "保存失败" is returned even though the insert itself has already run.
            Long keyId = Long.parseLong(result.get("keyId").toString());
            // 记录业务日志
            businessLogUtil.Info(form.getModuleId(), form.getModuleName(), keyId, OperateType.新增.toString(), "新增业务数据", "", formData);
            AjaxResponse ret = new AjaxResponse(true);
            ret.setResult(result);
            return ret;
        }
        catch (Exception e) {
            return new AjaxResponse(new ErrorInfo("保存失败！"), false);
        }
    }

    /**
     * 修改文档
     * @param formId
     * @param keyId
     * @param formDataDto
     * @return
     */
    @RequestMapping("/uploadDoc")
    @ResponseBody
    public Object uploadDoc(Long formId, Long keyId, @RequestBody FormDataDto formDataDto) {
        // Only modify_time is stamped here; the creation audit columns are left as the client sent
        // them or as stored.
        Map<String, Object> formData = formDataDto.getFormData();
        Form form = formService.getFormById(formId);
        if (form==null) {
            return new AjaxResponse(new ErrorInfo("参数错误！"), false);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateNow = formatter.format(new Date());
        formData.put("modify_time", dateNow);
        Map<String, Object> result = null;
        try {
            result = iFormData.update(form, formData, keyId);
            // 记录业务日志
            businessLogUtil.Info(form.getModuleId(), form.getModuleName(), keyId, OperateType.修改.toString(), "保存业务数据", "", formData);
            AjaxResponse ret = new AjaxResponse(true);
            ret.setResult(result);
            return ret;
        }
        catch (Exception e) {
            return new AjaxResponse(new ErrorInfo("修改失败！"), false);
        }
    }

    /**
     * 删除文档
     * @param tableId
     * @param keyId
     * @return
     */
    @RequestMapping("/deleteDoc")
    @ResponseBody
    public Object deleteDoc(Long tableId, Long keyId) {
        // Finds the module whose main table is tableId; the module id is needed by
        // deleteBusinessDatas together with the table id.
        QueryWrapper<Module> query = new QueryWrapper<>();
        query.eq("main_table_id", tableId);
        Module module = moduleService.getOne(query);
        if (module == null) {
            return new AjaxResponse(new ErrorInfo("参数错误！"), false);
        }
        try {
            // deleteBusinessDatas takes a batch of keys, so the single keyId is wrapped in a
            // one-element list.
            List<Long> list = new ArrayList<Long>();
            list.add(keyId);
            iView.deleteBusinessDatas(module.getModuleId(), tableId, list);
            return new AjaxResponse("删除成功！");
        }
        catch (Exception e) {
            return new AjaxResponse(new ErrorInfo("删除失败！"), false);
        }
    }

    /**
     * 按表单配置获取数据内容
     * @param formId
     * @param keyId
     * @return
     */
    @RequestMapping("/getDocInfoByForm")
    @ResponseBody
    public Object getDocInfoByForm(Long formId, Long keyId) {
        Form form = formService.getFormById(formId);
        // The table is looked up only when the form exists, so a missing form or a missing main
        // table both end in the same "参数错误" response.
        Table table = form == null ? null : tableService.getTableById(form.getMainTableId());
        if (form == null || table == null) {
            return new AjaxResponse(new ErrorInfo("参数错误！"), false);
        }
        // The query uses the form's main table name and the table's primary key column, with keyId
        // quoted as a literal; for table t_doc, key id and keyId 42 it reads: select * from t_doc
        // where id = '42'.
        String sql = "select * from " + form.getMainTableName() + " where " + table.getPrimaryKey() + " = '" + keyId + "'";
        Map<String, Object> result = null;
        try {
            // queryForMap expects exactly one row; zero or several rows raise an exception, which
            // is caught and reported as "查询失败".
            result = jdbcTemplate.queryForMap(sql);
            AjaxResponse ret = new AjaxResponse(true);
            ret.setResult(result);
            return ret;
        }
        catch (Exception e) {
            return new AjaxResponse(new ErrorInfo("查询失败！"), false);
        }
    }

    /**
     * 按主表配置获取数据内容
     * @param tableId
     * @param keyId
     * @return
     */
    @RequestMapping("/getDocInfoByTable")
    @ResponseBody
    public Object getDocInfoByTable(Long tableId, Long keyId) {
        Table table = tableService.getTableById(tableId);
        if (table == null) {
            return new AjaxResponse(new ErrorInfo("参数错误！"), false);
        }
        // Same lookup as getDocInfoByForm, but the table name comes straight from the table
        // configuration instead of a form.
        String sql = "select * from " + table.getTableName() + " where " + table.getPrimaryKey() + " = '" + keyId + "'";
        Map<String, Object> result = null;
        try {
            result = jdbcTemplate.queryForMap(sql);
            AjaxResponse ret = new AjaxResponse(true);
            ret.setResult(result);
            return ret;
        }
        catch (Exception e) {
            return new AjaxResponse(new ErrorInfo("查询失败！"), false);
        }
    }

    /**
     * 获取文档附件列表
     * @param tableId
     * @param keyId
     * @return
     */
    @RequestMapping("/getDocAttList")
    @ResponseBody
    public Object getDocAttList(Long tableId, Long keyId) {
        // Attachments are matched on both table_id and key_id; with no match the response is still
        // successful and carries an empty list.
        QueryWrapper<Attach> query = new QueryWrapper<>();
        query.eq("table_id", tableId);
        query.eq("key_id", keyId);
        List<Attach> list = attachService.list(query);
        AjaxResponse ret = new AjaxResponse(true);
        ret.setResult(list);
        return ret;
    }

    /**
     * 按主表配置获取数据列表
     * @param tableId
     * @param pageInput
     * @return
     * @throws NoSuchMethodException
     * @throws ScriptException
     */
    @RequestMapping("/getDocListByTableInfo")
    @ResponseBody
    public Object getDocListByTableInfo(Long tableId, PagedSortedAndFilteredInputDto pageInput) throws NoSuchMethodException, ScriptException {
        QueryWrapper<View> query = new QueryWrapper<>();
        query.eq("main_table_id", tableId);
        List<View> list = viewService.list(query);
        // No view configured on this main table is treated as a bad parameter.
        if (list.size() == 0) {
            return new AjaxResponse(new ErrorInfo("参数错误！"), false);
        }
        // When several views share the main table, the first one in the list returned by the
        // service is used.
        View view = list.get(0);
        DataTableVO<Map<String, Object>> queryData = iView.getBusinessDatas(view.getViewId(), pageInput, null, null, null, null, null, null, null, null);
        // Unlike getDocListByViewId, the DataTableVO is returned directly rather than wrapped in
        // an AjaxResponse.
        return queryData;
    }

    /**
     * 取业务数据列表
     * @param viewId
     * @param pageInput
     * @return
     * @throws NoSuchMethodException
     * @throws ScriptException
     */
    @RequestMapping("/getDocListByViewId")
    @ResponseBody
    public Object getDocListByViewId(Long viewId, PagedSortedAndFilteredInputDto pageInput) throws NoSuchMethodException, ScriptException {
        DataTableVO<Map<String, Object>> queryData = iView.getBusinessDatas(viewId,pageInput,null, null, null, null, null, null, null, null);
        AjaxResponse ret = new AjaxResponse(true);
        ret.setResult(queryData);
        return ret;
    }

    /**
     * 上传附件
     * @param file
     * @param moduleId
     * @param tableId
     * @param keyId
     * @param attachType
     * @param saveToDB
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/uploadFile")
    public Object uploadFile(@RequestParam("file") CommonsMultipartFile file,  Long moduleId, Long tableId, Long keyId, Integer attachType, boolean saveToDB) throws IOException, LicenseException {
        // Path resolution and the module lookup happen before the try block, so their exceptions
        // propagate instead of becoming an error response.
        SystemConfig config = SystemConfig.getInstance();

        // 上传时的原始文件名
        String fileName = file.getOriginalFilename();

        // 附件保存路径
        String rootPhysicalPath = config.getAttachUploadPath();
        String rootViewPath     = config.getAttachViewPath();
        String savePath         = config.getAttachStorageRule();
        // An empty storage rule falls back to one folder per year with a year-month subfolder
        // beneath it.
        if (savePath == null || "".equals(savePath)) {
            // 默认附件保存路径
            savePath         = "${yyyy}/${yyyyMM}";
        }

        // The module must exist; its settings decide the storage roots and later post-processing.
        Module module = moduleService.getByIdModule(moduleId);
        // 若启用自定义附件存储目录
        if (module.getEnableDefineAttachSave() != null && module.getEnableDefineAttachSave()) {
            // Only the physical and view roots are replaced; the storage rule template still comes
            // from the global configuration.
            rootPhysicalPath = module.getAttachUploadPath();
            rootViewPath     = module.getAttachViewPath();
        }

        // 文件显示路径
        if (rootViewPath.endsWith("/")) {
            // Drops one trailing slash so the join below does not produce a double slash.
            rootViewPath = rootViewPath.substring(0, rootViewPath.length()-1);
        }

        // Placeholders in the storage rule are replaced from this parser; for the rule
        // "${ModuleIdentify}/${yyyyMM}", the result is the module identifier followed by a folder
        // named with the six-digit year and month.
        ExpressionParser expressionParser = new ExpressionParser();
        Date now                          = new Date();
        String year                       = new SimpleDateFormat("yyyy").format(now);
        String month                      = new SimpleDateFormat("yyyyMM").format(now);
        String day                        = new SimpleDateFormat("yyyyMMdd").format(now);

        // 替换自定义路径变量
        expressionParser.put("yyyy", year);
        expressionParser.put("yyyyMM", month);
        expressionParser.put("yyyyMMdd", day);
        expressionParser.put("ModuleName", module.getModuleName());
        expressionParser.put("ModuleIdentify", module.getModuleIdentify());
        savePath = expressionParser.parsing(savePath);
        // The view URL always uses forward slashes; with rootViewPath "/attach" and savePath
        // "docs\sub", viewPath becomes "/attach/docs/sub".
        String viewPath = rootViewPath + "/" + savePath.replace("\\", "/");
        if (viewPath.endsWith("/")) {
            viewPath = viewPath.substring(0, viewPath.length()-1);
        }
        // The physical path instead uses the platform separator, so the same rule works on Windows
        // and Unix file systems.
        savePath = savePath.replace("\\", File.separator).replace("/", File.separator);
        if (savePath.endsWith(File.separator)) {
            savePath = savePath.substring(0, savePath.length()-1);
        }

        // 获取文件的后缀名
        String fileExt = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
        // The comparison is trimmed and lower-cased, so ".JSP", ".jspx" and ".jsp " are all
        // rejected.
        if (fileExt.trim().toLowerCase().startsWith(".jsp")) {
            return new AjaxResponse(new ErrorInfo("不允许上传该类型的文件！"), false);
        }
        // 将文件名设置为ID
        fileName = IdGenerater.getId() + fileExt;
        // 设置要存储的文件地址
        File fileFolder = new File(rootPhysicalPath + File.separator + savePath);
        //判断当前文件夹是否存在，没有则新建文件夹
        if (!fileFolder.exists() && !fileFolder.isDirectory()) {
            // Creates every missing folder along the resolved rule path under the root.
            fileFolder.mkdirs();
        }
        File targetFile = new File(fileFolder, fileName);

        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The User is read here and dereferenced only when saveToDB is true.
        User user = (User) session.getAttribute("user");

        // 存储文件
        try {
            file.transferTo(targetFile);
            // The returned URL is the view path plus the generated file name, not the physical
            // location.
            String url = viewPath + "/" + fileName;
            AjaxResponse ret = new AjaxResponse(true);
            if (saveToDB) {
                // A missing keyId is treated as 0, meaning the file does not yet belong to a saved
                // record.
                keyId = keyId==null ? 0L : keyId.longValue();
                Attach attach = new Attach();
                attach.setAttachType(attachType);
                attach.setFileSize(file.getSize());
                attach.setUploadName(fileName);
                attach.setPhysicalName(file.getOriginalFilename());
                attach.setModuleId(moduleId);
                attach.setTableId(tableId);
                attach.setKeyId(keyId);
                // attachUrl stores the physical file path, which uploadModifyFile later overwrites
                // in place and saveAttachs checks against the storage roots.
                attach.setAttachUrl(targetFile.getPath());
                attach.setExtension(fileExt);
                attach.setAttachViewUrl(url);
                attach.setCreateUserId(user.getUserId());
                attach.setCreateUserName(user.getTrueName());
                attach.setCreateDate(new Date());

                // With keyId 0, the Attach is only built and returned, not persisted or logged;
                // with a positive keyId it is saved, logged and possibly post-processed.
                if (keyId>0) {
                    attachService.saveOrUpdate(attach);
                    // 记录业务日志
                    businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.新增.toString(), "新增附件", attach.getPhysicalName(), null);

                    // 启用md5、附件转换、缩略图、加密或为tif文件时，对附件做后续处理
                    if ((module.getEnableGetAttachMd5Code()!=null && module.getEnableGetAttachMd5Code())
                            || !StringUtils.isEmpty(module.getAttachConversionRules())
                            || attach.getExtension().toLowerCase().equals(".tif")
                            || (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail())
                            || (module.getEnableAttachEncrypted() != null && module.getEnableAttachEncrypted())
                    ) {
                        // Runs when any module option asks for MD5, conversion, thumbnails or
                        // encryption, or when the extension is exactly ".tif"; ".tiff" does not
                        // trigger it.
                        attachService.dealAttach(module, attach, user);
                    }
                }
                ret.setResult(attach);
            }
            else {
                // Without saveToDB, only the view URL is returned and no Attach row exists.
                Map<String, String> map = new HashMap<String, String>();
                map.put("attachUrl", url);
                ret.setResult(map);
            }
            return ret;
        }
        catch (Exception e) {
            // The raw exception message becomes the error text shown to the caller.
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 在线修改附件
     * @param file
     * @param attachId
     * @return
     * @throws IOException
     */
    @ResponseBody
    @RequestMapping(value = "/uploadModifyFile")
    public Object uploadModifyFile(@RequestParam("file") CommonsMultipartFile file,  Long attachId) throws IOException, LicenseException {

        // This lookup sits outside the try block; an unknown id returns "附件不存在".
        Attach attach = attachService.getById(attachId);
        if (attach == null) {
            return new AjaxResponse(new ErrorInfo("附件不存在"), false);
        }

        try {
            // The new upload overwrites the existing file at its stored physical path, so the
            // attachment's URL, name and extension stay unchanged.
            file.transferTo(new File(attach.getAttachUrl()));
            attach.setFileSize(file.getSize());
            attach.setLastModifyDate(new Date());
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");
            // Unlike uploadFile, a missing session user is tolerated here, and the last-modifier
            // fields are simply left as they were.
            if (user != null) {
                attach.setLastModifyUserId(user.getUserId());
                attach.setLastModifyUserName(user.getTrueName());
            }

            // Builds the temp folder under the global upload root: "/data/attach" becomes
            // "/data/attach\temp" and then "/data/attach/temp" after separator normalisation on
            // Unix.
            SystemConfig config = SystemConfig.getInstance();
            String tempPathDir  = config.getAttachUploadPath();
            if (!tempPathDir.endsWith("\\")) {
                tempPathDir += "\\";
            }
            tempPathDir += "temp";
            tempPathDir = tempPathDir.replace("\\", File.separator).replace("/", File.separator);
            // 删除该附件的临时文件
            AttachController.deleteTempFiles(attachId.toString(), tempPathDir);

            // The row is saved before post-processing, so dealAttach sees the updated size and
            // modification fields.
            attachService.saveOrUpdate(attach);
            // The module comes from the attachment's own moduleId; if it cannot be found, the
            // exception is caught and returned as an error response.
            Module module = moduleService.getByIdModule(attach.getModuleId());
            // 启用md5、附件转换、缩略图、加密或为tif文件时，对附件做后续处理
            if ((module.getEnableGetAttachMd5Code()!=null && module.getEnableGetAttachMd5Code())
                    || !StringUtils.isEmpty(module.getAttachConversionRules())
                    || attach.getExtension().toLowerCase().equals(".tif")
                    || (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail())
                    || (module.getEnableAttachEncrypted() != null && module.getEnableAttachEncrypted())
            ) {
                // Post-processing reruns on every modification when the module settings or the
                // .tif extension call for it, not only for new files.
                attachService.dealAttach(module, attach, user);
            }
            return new AjaxResponse(true);
        }
        catch (Exception e) {
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 保存附件列表
     * @param attachList
     * @param keyId
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/saveAttachs", produces="application/json; charset=utf-8",method= RequestMethod.POST)
    public Object saveAttachs(@RequestBody ArrayList<Attach> attachList, Long keyId) {
        try {
            Subject currentUser = SecurityUtils.getSubject();
            Session session = currentUser.getSession();
            User user = (User) session.getAttribute("user");

            // A null or empty list is a successful no-op.
            if (attachList == null || attachList.size() == 0) {
                return new AjaxResponse(true);
            }

            // The first attachment's module supplies the log module name and the post-processing
            // settings for every item in the list.
            Module module = moduleService.getByIdModule(attachList.get(0).getModuleId());

            for (Attach attach : attachList) {
                // A non-null keyId overrides each attachment's own key, attaching them all to one
                // record.
                if (keyId != null) {
                    attach.setKeyId(keyId);
                }

                // Ids of zero or less are cleared, so saveOrUpdate treats those rows as inserts.
                if (attach.getAttachId() != null && attach.getAttachId() <= 0) {
                    attach.setAttachId(null);
                }

                boolean isNew = (attach.getAttachId()==null);
                // For a row already stored, the client-supplied attachUrl is replaced by the
                // stored one, so the recorded file path of an existing attachment cannot be
                // changed through this call.
                Attach stored = isNew ? null : attachService.getById(attach.getAttachId());
                if (stored != null) {
                    attach.setAttachUrl(stored.getAttachUrl());
                } else if (!isUnderAttachRoot(attach.getAttachUrl(), moduleService.getByIdModule(attach.getModuleId()))) {
                    return new AjaxResponse(new ErrorInfo("参数错误！"), false);
                }
                // Only successful inserts are logged and post-processed; updates of existing rows
                // are saved silently.
                if (attachService.saveOrUpdate(attach) && isNew) {
                    // 记录业务日志
                    businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.新增.toString(), "新增附件", attach.getPhysicalName(), null);

                    // 启用md5、附件转换、缩略图、加密或为tif文件时，对附件做后续处理
                    if ((module.getEnableGetAttachMd5Code()!=null && module.getEnableGetAttachMd5Code())
                            || !StringUtils.isEmpty(module.getAttachConversionRules())
                            || attach.getExtension().toLowerCase().equals(".tif")
                            || (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail())
                            || (module.getEnableAttachEncrypted() != null && module.getEnableAttachEncrypted())
                    ) {
                        attachService.dealAttach(module, attach, user);
                    }
                }
            }
            return new AjaxResponse(true);
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 判断路径是否位于附件存储目录下
     */
    public static boolean isUnderAttachRoot(String path, Module module) throws IOException, LicenseException {
        // A null path passes the check, so rows without a physical path are accepted.
        if (path == null) {
            return true;
        }
        // The canonical path resolves ".." segments and symbolic links before comparing, so
        // "/data/attach/../etc" is compared as "/data/etc".
        String target = new File(path).getCanonicalPath();
        List<String> roots = new ArrayList<String>();
        // The global upload root is always a candidate; the module's own root is added only when
        // its custom storage is enabled.
        roots.add(SystemConfig.getInstance().getAttachUploadPath());
        if (module != null && module.getEnableDefineAttachSave() != null && module.getEnableDefineAttachSave()) {
            roots.add(module.getAttachUploadPath());
        }
        for (String root : roots) {
            // Appending the separator means the root folder itself does not match, and a sibling
            // such as "/data/attach2" does not match the root "/data/attach".
            if (root != null && !root.isEmpty() && target.startsWith(new File(root).getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除附件列表
     * @param attachList
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/deleteAttachs", produces="application/json; charset=utf-8",method=RequestMethod.POST)
    public Object deleteAttachs(@RequestBody ArrayList<Attach> attachList) {
        try {
            Module module = null;
            for (Attach attach : attachList) {
                // Each client item supplies only an id; the stored row is loaded and used for the
                // delete and the log, and a missing row aborts the loop with earlier deletions
                // kept.
                attach = attachService.getById(attach.getAttachId());

                // The module of the first attachment is reused for every later item, in the same
                // way as in saveAttachs.
                if (module == null) {
                    module = moduleService.getByIdModule(attach.getModuleId());
                }

                // A log entry is written only when deleteByAttach reports success.
                if (attachService.deleteByAttach(module, attach)) {
                    // 记录业务日志
                    businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.删除.toString(), "删除附件", attach.getPhysicalName(), null);
                }
            }
            return new AjaxResponse(true);
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
        }
    }

    /**
     * 浏览文档
     * @param formId
     * @param keyId
     * @param request
     * @return
     * @throws Exception
     */
    @RequestMapping("/editForm")
    public ModelAndView editForm(Long formId, Long keyId, HttpServletRequest request) throws Exception {
        // Renders the api/editForm view with the generated form HTML under "editFormDataHtml".
        ModelAndView mv = new ModelAndView("api/editForm");
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        User user = (User) session.getAttribute("user");
        Form form = null;
        // Only a positive formId loads a form; anything else reaches the else branch and throws
        // UserFriendlyException.
        if (form == null && formId != null && formId > 0) {
            form = formService.getFormById(formId);
        }
        if (form != null) {
            // A null keyId becomes 0, which means a new document: formData stays empty and no view
            // is logged.
            keyId = (keyId==null ? 0 :keyId);
            Map<String, Object> formData = new HashMap<String, Object>();
            if (keyId != null && keyId > 0) {
                formData = iFormData.getDataByPrimaryKey(form, keyId);
            }
            List<FormColumn> formColumnList = formColumnService.getFormColumnListByFormId(form.getFormId());
            // 执行表单的自定义表达式
            String customExpression = form.getCustomExpression();
            if (customExpression != null && !org.apache.commons.lang.StringUtils.isEmpty(customExpression.trim())) {
                ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
                ScriptContext scriptContext = new SimpleScriptContext();
                // 设置变量提供给自定义表达式中使用
                scriptContext.setAttribute("jdbcTemplate", jdbcTemplate, ScriptContext.ENGINE_SCOPE);
                scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE);
                scriptContext.setAttribute("user", user, ScriptContext.ENGINE_SCOPE);
                scriptContext.setAttribute("keyId", keyId, ScriptContext.ENGINE_SCOPE);
                scriptContext.setAttribute("form", form, ScriptContext.ENGINE_SCOPE);
                scriptContext.setAttribute("formData", formData, ScriptContext.ENGINE_SCOPE);
                scriptContext.setAttribute("formColumnList", formColumnList, ScriptContext.ENGINE_SCOPE);
                engine.setContext(scriptContext);

                try {
                    // Script errors are logged and rendering continues with whatever state the
                    // script left.
                    engine.eval(customExpression.trim());
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // 保留的表单字段数据
            Map<String, Object> keepFormColumnData = null;
            // 如果开启了录入数据时，将字段数据保留
            if (form.getEnableKeepColumnData() != null && form.getEnableKeepColumnData()) {
                // When enabled, the JSON this user saved for this form is parsed into a map and
                // passed to parseForm as kept column data.
                FormColumnData formColumnData = new FormColumnData();
                QueryWrapper<FormColumnData> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("create_user_id", user.getUserId()).eq("form_id", formId);
                formColumnData = formColumnDataService.getOne(queryWrapper);
                if (formColumnData != null && formColumnData.getColumnDataJson() != null) {
                    keepFormColumnData = (Map<String, Object>) JSONObject.parse(formColumnData.getColumnDataJson());
                }
            }
            //表单字段
            List<TableColumn> tableColumnList = tableColumnService.getColumnListByTableId(form.getMainTableId());
            // Builds the form HTML from the form, its columns, the record data, any kept data and
            // the main table's columns.
            String editFormDataHtml = FormParseHandler.parseForm(form, formColumnList, keyId,
                    formData, keepFormColumnData, tableColumnList,null);

            // Only existing records are logged as views; the document title is computed from the
            // table's keyword expression using the record's field values.
            if (keyId > 0) {
                Table table = tableService.getTableById(form.getMainTableId());
                String documentTitle = null;
                if (!StringUtils.isEmpty(table.getKeyword())) {
                    ExpressionParser expressionParser = new ExpressionParser();
                    expressionParser.putMap(formData, true);
                    documentTitle = expressionParser.parsing(table.getKeyword());
                }
                // 记录业务日志
                businessLogUtil.Info(form.getModuleId(), form.getModuleName(), keyId, OperateType.查看.toString(), "浏览业务数据", documentTitle, null);
            }
            mv.addObject("editFormDataHtml", editFormDataHtml);
            return mv;
        } else {
            logger.info("表单不存在, 请确认参数是否正确！");
            // Reached when formId is null or not positive, or when no form exists for it; the
            // exception carries the message shown to the user.
            throw new UserFriendlyException("表单不存在, 请确认参数是否正确！");
        }
    }
}
