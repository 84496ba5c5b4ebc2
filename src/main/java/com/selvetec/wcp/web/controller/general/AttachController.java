/*
 * Serves the attachment endpoints under /general: checked uploads, listing, saving and deleting,
 * permission-checked viewing and streaming, watermarking and sealing, zip batches, conversion and
 * signing. A new upload either goes to the attachment table at once or, without autoSave, waits in
 * the Shiro session under 'attach' plus a negative id until saveAttachs persists it. Session keys
 * link the calls: beforeDownloadAttach writes 'attach_'+id for downloadAttach, and viewFile writes
 * 'browse_'+id for doFilter and saveFileForPageOffice. Permission checks count the owning
 * main-table row under generated SQL conditions, with a reflective per-module hook as fallback.
 */
package com.selvetec.wcp.web.controller.general;

import DBstep.iMsgServer2000;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.itextpdf.text.DocumentException;
import com.kinggrid.pdf.enmu.XYType;
import com.selvetec.wcp.common.AesEncoder;
import com.selvetec.wcp.common.AuthorizeUtil;
import com.selvetec.wcp.common.BusinessLogUtil;
import com.selvetec.wcp.common.EncryptUtil;
import com.selvetec.wcp.common.FileCompressionUtil;
import com.selvetec.wcp.common.FileUtils;
import com.selvetec.wcp.common.IdGenerater;
import com.selvetec.wcp.common.ImageUtil;
import com.selvetec.wcp.common.JSONUtil;
import com.selvetec.wcp.common.KGSurReadDCSUtil;
import com.selvetec.wcp.common.KGiSignaturePDFUtil;
import com.selvetec.wcp.common.OperateType;
import com.selvetec.wcp.common.PdfUtil;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.excel.PoiUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Table;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.AttachTemplate;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.engine.form.IFormData;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.TableService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.service.management.AttachTemplateService;
import com.selvetec.wcp.service.management.PermissionDataSettingService;
import com.selvetec.wcp.web.annotation.RequireLogin;
import com.selvetec.wcp.web.api.GeneralController;
import com.selvetec.wcp.web.common.LicenseException;
import com.selvetec.wcp.web.common.UserFriendlyException;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.FormDataDto;
import com.zhuozhengsoft.pageoffice.FileSaver;
import com.zhuozhengsoft.pageoffice.OpenModeType;
import com.zhuozhengsoft.pageoffice.PDFCtrl;
import com.zhuozhengsoft.pageoffice.PageOfficeCtrl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/general")
public class AttachController {
	/**
	 * Supplies the file-level permission SQL fragment that isFileAuthorize appends when a module
	 * enables file permissions.
	 */
	@Autowired
	public IFormData iFormData;
	@Autowired
	public AttachService attachService;
	@Autowired
	public ModuleService moduleService;
	@Autowired
    private BusinessLogUtil businessLogUtil;  
	/**
	 * Returns the per-user data condition SQL fragments for a module and operation type; these are
	 * the base of every isFileAuthorize query.
	 */
	@Autowired
	private PermissionDataSettingService permissionDataSettingService;
	/**
	 * Runs the hand-built count query in isFileAuthorize and the row query that getWatermarkText
	 * uses to fill placeholders.
	 */
	@Autowired
	private JdbcTemplate jdbcTemplate;
	@Autowired
	private TableService tableService;
	/**
	 * Provides the templates copied by uploadAttachTemplate and the template list that
	 * editMainBody offers for workflow documents.
	 */
	@Autowired
	private AttachTemplateService attachTemplateService;
	
	
	@Resource(name = "ioTaskExecutor")
    private TaskExecutor ioTaskExecutor;
	
	private static final Logger logger = LoggerFactory.getLogger(AttachController.class);
	/**
	 * Commits a form's pending attachment changes for one module. Each added entry is inserted or
	 * updated and each deleted entry is removed, with a business log line for every successful
	 * insert and delete. A non-null keyId overrides the key on every added entry, which binds
	 * uploads made before the owning record had a key. Any exception is logged and returned as a
	 * failed AjaxResponse that carries its message.
	 */
	@RequestMapping(value = "/saveAttachs", produces = { "application/json; charset=utf-8" }, method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public Object saveAttachs(@RequestBody FormDataDto formDataDto, Long moduleId, Long keyId) {
		try {
			Module module = moduleService.getByIdModule(moduleId);
			Subject currentUser = SecurityUtils.getSubject();
			Session session = currentUser.getSession();
			User user = (User) session.getAttribute("user");
			if (formDataDto.getAddAttachList() != null) {
				ArrayList<Attach> attachList = formDataDto.getAddAttachList();
				for (Attach attach : attachList) {
					if (keyId != null) {
						attach.setKeyId(keyId);
					}
					
					// Temporary uploads carry negative ids (see saveNewAttach), for example -987.
					// Clearing a non-positive id makes isNew true, so saveOrUpdate inserts a fresh
					// row instead of looking for row -987.
					if (attach.getAttachId() != null && attach.getAttachId() <= 0) {
						attach.setAttachId(null);
					}
					
					boolean isNew = attach.getAttachId() == null;
					// For an existing row the stored path replaces the path the client sent, so an
					// update cannot repoint the record. A new row must have a path under the
					// module's attachment root. Otherwise the request stops with a parameter
					// error, and the entries after it are not processed.
					Attach stored = isNew ? null : attachService.getById(attach.getAttachId());
					if (stored != null) {
						attach.setAttachUrl(stored.getAttachUrl());
					} else if (!GeneralController.isUnderAttachRoot(attach.getAttachUrl(), module)) {
						return new AjaxResponse(new ErrorInfo("参数错误！"), false);
					}
					
					// Logging and post-processing run only for inserts that succeeded. dealAttach
					// is triggered when the module wants MD5 codes, has conversion rules or
					// thumbnails, or when the file is a .tif. Unlike the upload paths, the
					// module's encryption flag alone does not trigger it here.
					if (attachService.saveOrUpdate(attach) && isNew) {
						businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.新增.toString(), "新增附件", attach.getPhysicalName(), null);

						// 提取附件Md5与处理旧表数据
						if ((module.getEnableGetAttachMd5Code() != null && module.getEnableGetAttachMd5Code())
								|| (!StringUtils.isEmpty(module.getAttachConversionRules())) 
								|| attach.getExtension().toLowerCase().equals(".tif")
								|| (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail())) {
							attachService.dealAttach(module, attach, user);
						}
					}
				}

			}

			if (formDataDto.getDeleteAttachList() != null) {
				ArrayList<Attach> attachList = formDataDto.getDeleteAttachList();
				for (Attach attach : attachList) {
					// Each delete entry is reloaded by id, so the module, key and physical name in
					// the log come from the database rather than from the client payload.
					attach = attachService.getById(attach.getAttachId());
					if (attachService.deleteByAttach(module, attach)) {
						businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.删除.toString(), "删除附件", attach.getPhysicalName(), null);
					}
				}
			}

			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}

	}

	@RequestMapping(value = "/deleteAttachs", produces = { "application/json; charset=utf-8" }, method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public Object deleteAttachs(@RequestBody ArrayList<Attach> attachList) {
		try {
			Module module = null;
			for (Attach attach : attachList) {
				attach = attachService.getById(attach.getAttachId());
				if (module == null) {
					module = moduleService.getByIdModule(attach.getModuleId());
				}
				if (attachService.deleteByAttach(module, attach)) {
					businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.删除.toString(), "删除附件", attach.getPhysicalName(), null);
				}
			}
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

	/**
	 * 获取附件数据
	 * 
	 * @param moduleId
	 * @param keyId
	 * @return
	 */
	@RequestMapping(value = "/getAttachList", produces = { "application/json; charset=utf-8" }, method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public Object getAttachList(Long moduleId, Long keyId) {
		// Returns the record's attachments as a plain list. On error it returns an AjaxResponse
		// instead, so callers must handle both shapes.
		try {
			Module module = moduleService.getByIdModule(moduleId);

			QueryWrapper<Attach> query = new QueryWrapper<>();
			query.eq("module_id", moduleId).eq("key_id", keyId);

			// Sort keys apply in this order: the main attachment first when the module uses one,
			// then attach_type descending, then sort_num when sorting is enabled, and attach_id
			// last as a stable tiebreaker. For example, with both options off, two rows of equal
			// type come back in id order.
			if (module.getEnableMainAttach() != null && module.getEnableMainAttach()) {
				query.orderByDesc("is_main_attach");
			}

			query.orderByDesc("attach_type");

			if (module.getEnableAttachSort() != null && module.getEnableAttachSort()) {
				query.orderByAsc("sort_num");
			}

			query.orderByAsc("attach_id");

			List<Attach> attachList = attachService.list(query);
			return attachList;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}

	}

	/* WebUploader 附件上传start */
	/**
	 * 获取WebUploader 上传文件
	 * 
	 * @param file
	 * @param moduleId
	 * @param tableId
	 * @param keyId
	 * @param attachId
	 * @return
	 * @throws IOException
	 * @throws LicenseException
	 */
	@RequestMapping(value = "/uploadFile", produces = { "text/plain;charset=utf-8" })
	@ResponseBody
	@RequireLogin
	public Object uploadFile(@RequestParam("file") CommonsMultipartFile file, Long moduleId, Long tableId, Long keyId, Long attachId, Integer attachType, Integer autoSave)
			throws IOException, LicenseException {
		
		// Validates one uploaded file in a fixed order and returns the first failure as a JSON
		// string: a .jsp-style extension, the module's format list, the magic-number match, then
		// the size. A non-zero attachId replaces the content of an existing or temporary
		// attachment through updateAttach; otherwise saveNewAttach stores a new file. Responses
		// are serialised by hand because the mapping produces text/plain.
		SystemConfig config = SystemConfig.getInstance();
		
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		
		Module module = moduleService.getByIdModule(moduleId);
		String uploadName = file.getOriginalFilename();
		// Takes the text from the last dot onward, trimmed and lower-cased, and applies a prefix
		// test, so '.JSP', '.jspx' and '.jsp ' are all rejected. A name without a dot skips this
		// check.
		if (uploadName.lastIndexOf(".") >= 0 && uploadName.substring(uploadName.lastIndexOf(".")).trim().toLowerCase().startsWith(".jsp")) {
			return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("不允许上传该类型的文件！"), false));
		}
		// 规则:文件上传限制 (module 附件格式校验)
		if (StringUtils.isNotEmpty(module.getAttachFormatLimit()) && !"*".equals(module.getAttachFormatLimit())) {
			String formatLimit = "," + module.getAttachFormatLimit().toLowerCase() + ",";
			String fileName = file.getOriginalFilename();
			String fileExt = "," + (fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")).toLowerCase() : "") + ",";
			if (!formatLimit.contains(fileExt)) {
				return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("附件格式不正确，只允许上传" + module.getAttachFormatLimit() + "格式的文件。"), false));
			}
		}
		// 文件魔数值验证
		String fileMagicValues=config.getFileMagicValue()==null?"":config.getFileMagicValue();
		if(StringUtils.isNotEmpty(fileMagicValues)){
			// The configured value is a '|'-separated list of 'HEADER(extensions)' entries. Each
			// entry is split at '(' into a map from header text to the rest, so 'KEY(.a,.b)' maps
			// 'KEY' to '.a,.b)'. The whole check is skipped when nothing is configured.
			String[] fileMagicValueArray = fileMagicValues.split("\\|");
			Map<String, Object> mFileTypeMap=new HashMap<String,Object>();
			for(String fileMagicValue:fileMagicValueArray){
				mFileTypeMap.put(fileMagicValue.split("\\(")[0], fileMagicValue.split("\\(")[1]);					
			}
			// getFileHeader yields the first four bytes as eight upper-case hex digits, so map
			// keys must use that form to match. A header with no entry is rejected outright. A
			// read failure yields null, which also finds no entry.
			String fileHeaderMagicValue=getFileHeader(file);
			String fileExtension=mFileTypeMap.get(fileHeaderMagicValue)==null?"":mFileTypeMap.get(fileHeaderMagicValue).toString();
			if(!StringUtils.isNotEmpty(fileExtension)){
				return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("未配置魔数值："+fileHeaderMagicValue+"对应的后缀，不允许上传!"), false));
			}else{
				// Drops the trailing ')' left by the split. The file's own extension must then
				// appear in the list configured for that header, so a renamed file whose bytes
				// belong to another type is refused.
				fileExtension=fileExtension.substring(0, fileExtension.length()-1);
				String fileExt = file.getOriginalFilename().substring(file.getOriginalFilename().lastIndexOf(".")).toLowerCase();
				if(StringUtils.isNotEmpty(fileExtension)){
					if(!fileExtension.contains(fileExt)){
						return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("附件格式("+fileExtension+":"+fileHeaderMagicValue+")被篡改，不允许上传!"), false));
					}
				}				
			}
		}		
		
		// 规则:文件大小限制
		if (StringUtils.isNotEmpty(module.getAttachSizeLimit())) {
			try {
				Long sizeLimit = Long.parseLong(module.getAttachSizeLimit());
				Long limitValue = sizeLimit * 1024 * 1024;
				if (file.getSize() > limitValue) {
					return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("附件大小超过限制，附件大小需要小于" + module.getAttachSizeLimit() + "MB"), false));
				}
			} catch (Exception ex) {
			}
		}

		Object ret = null;

		// Positive ids are database rows and negative ids are session-held temporary uploads; both
		// go to updateAttach. Null or 0 means a brand-new attachment.
		if (attachId != null && attachId != 0) {
			ret = updateAttach(file, module, attachId, user, config);
		} else {
			ret = saveNewAttach(file, module, tableId, keyId, user, config, attachType, autoSave);
		}

		return ret;
	}

	/**
	 * Reads at most the first four bytes and renders the whole four-byte buffer as hex. A file
	 * shorter than four bytes leaves the unread slots at zero, which render as '00'. Any exception
	 * is swallowed and null is returned; the stream is closed in every case.
	 */
	public static String getFileHeader(MultipartFile file) {
		InputStream is = null;
		String value = null;
		try {
			is = file.getInputStream();
			byte[] b = new byte[4];
			/* int read() 从此输入流中读取一个数据字节。 int read(byte[] b) 从此输入流中将最多 b.length个字节的数据读入一个byte 数组中。 */
			is.read(b, 0, b.length);
			value = bytesToHexString(b);
		} catch (Exception e) {
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return value;
	}


	/**
	 * Masking with 0xFF turns each signed byte into 0..255 before formatting, and single digits
	 * are left-padded, so bytes 0x0A and 0xFF give '0AFF', not 'AFF'. A null or empty array
	 * returns null. The result is also printed to standard output.
	 */
	private static String bytesToHexString(byte[] src) {
		StringBuilder builder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为大写
			String hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
			if (hv.length() < 2) {
				builder.append(0);
			}
			builder.append(hv);
		}
		System.out.println("文件魔数值为："+builder.toString());
		return builder.toString();
	}


	/**
	 * Returns true on a case-insensitive exact match with any allowed entry. An empty array
	 * returns false.
	 */
	public static final boolean isAllowedExtension(String extension, String[] allowedExtension) {
		for (String str : allowedExtension) {
			if (str.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Overwrites the file behind an attachment in place, keeping its path and id, and refreshes
	 * the size and last-modifier fields. Positive ids are loaded from the database and guarded by
	 * module and permission checks; other ids are looked up in the session as temporary uploads.
	 * Only persisted attachments are saved and post-processed here; a temporary one is just
	 * returned with its new size.
	 */
	private Object updateAttach(CommonsMultipartFile file, Module module, Long attachId, User user, SystemConfig config) {
		Attach attach = null;
		if (attachId > 0) {
			attach = attachService.getById(attachId);
			// 只能更新本模块的附件；模块启用数据权限时，须有该主表记录的数据权限
			if (attach != null) {
				Table table = tableService.getTableById(attach.getTableId());
				// The attachment must belong to the uploading module. When the module uses data
				// authorization and the attachment's table is a main table, the user also needs
				// permission type 0 on the owning row, which is the type this message reports as
				// the right to modify. If the table record is missing, the permission part is
				// skipped.
				if (!attach.getModuleId().equals(module.getModuleId())
						|| (module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize() && table != null
						&& table.getEnableSetMainTable() != null && table.getEnableSetMainTable() && !isAttachAuthorize(module, attach, 0))) {
					return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("对不起，您无权限修改此附件！"), false));
				}
			}
		} else {// 临时附件如果更新了需要更新session
			Subject currentUser = SecurityUtils.getSubject();
			Session session = currentUser.getSession();
			// saveNewAttach stores temporary uploads under 'attach' plus the negative id, for
			// example 'attach-987'.
			if (session.getAttribute("attach" + attachId) != null) {
				attach = (Attach) session.getAttribute("attach" + attachId);
			}
		}
		if (attach != null) {
			try {

				file.transferTo(new File(attach.getAttachUrl()));
				attach.setFileSize(file.getSize());

				attach.setLastModifyDate(new Date());

				if (user != null) {
					attach.setLastModifyUserId(user.getUserId());
					attach.setLastModifyUserName(user.getTrueName());
				}

				// 正式附件直接保存更新内容
				if (attachId > 0) {
					// The path is built with backslashes and then normalised. On Linux, '/data'
					// becomes '/data\temp' and then '/data/temp'. On Windows, 'D:/att' ends as
					// 'D:\att\temp'.
					String tempPathDir = config.getAttachUploadPath();
					if (!tempPathDir.endsWith("\\")) {
						tempPathDir += "\\";
					}

					tempPathDir += "temp";
					tempPathDir = tempPathDir.replace("\\", File.separator).replace("/", File.separator);
					deleteTempFiles(attachId.toString(), tempPathDir);

					attachService.saveOrUpdate(attach);

					// 提取附件Md5与处理旧表数据
					if ((module.getEnableGetAttachMd5Code() != null && module.getEnableGetAttachMd5Code())
							|| (!org.springframework.util.StringUtils.isEmpty(module.getAttachConversionRules()))
							|| attach.getExtension().toLowerCase().equals(".tif")
							|| (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail()) 
							|| (module.getEnableAttachEncrypted() != null && module.getEnableAttachEncrypted())) {
						attachService.dealAttach(module, attach, user);
					}
				}

				return JSONUtil.obj2String(new AjaxResponse(attach));
			} catch (Exception e) {
				return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo(e.getMessage()), false));
			}

		}
		return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("附件不存在"), false));
	}

	/**
	 * Stores a new upload under the storage root and a dated sub-folder, then builds its Attach
	 * record. The sub-folder comes from the configured storage rule, default '${yyyy}/${yyyyMM}',
	 * which can use year, year-month, day, module name and module identifier as placeholders. A
	 * module with its own storage setting replaces both the physical and the view root.
	 */
	private Object saveNewAttach(CommonsMultipartFile file, Module module, Long tableId, Long keyId, User user, SystemConfig config, Integer attachType, Integer autoSave) {

		String fileName = file.getOriginalFilename();
		String rootPhysicalPath = config.getAttachUploadPath();
		String rootViewPath = config.getAttachViewPath();
		String savePath = config.getAttachStorageRule();
		if (savePath == null || "".equals(savePath)) {
			savePath = "${yyyy}/${yyyyMM}";
		}

		if (module.getEnableDefineAttachSave() != null && module.getEnableDefineAttachSave()) {
			rootPhysicalPath = module.getAttachUploadPath();
			rootViewPath = module.getAttachViewPath();
		}

		// Removes one trailing separator from each root so every later join adds exactly one. For
		// example, view root '/att/' becomes '/att', which gives '/att/<sub>/<name>'.
		if (rootPhysicalPath.endsWith(File.separator)) {
			rootPhysicalPath = rootPhysicalPath.substring(0, rootPhysicalPath.length() - 1);
		}

		if (rootViewPath.endsWith("/")) {
			rootViewPath = rootViewPath.substring(0, rootViewPath.length() - 1);
		}

		ExpressionParser expressionParser = new ExpressionParser();
		Date now = new Date();
		String year = new SimpleDateFormat("yyyy").format(now);
		String month = new SimpleDateFormat("yyyyMM").format(now);
		String day = new SimpleDateFormat("yyyyMMdd").format(now);
		expressionParser.put("yyyy", year);
		expressionParser.put("yyyyMM", month);
		expressionParser.put("yyyyMMdd", day);
		expressionParser.put("ModuleName", module.getModuleName());
		expressionParser.put("ModuleIdentify", module.getModuleIdentify());
		savePath = expressionParser.parsing(savePath);

		// The same expanded rule yields two forms: forward slashes for the browser view URL, and
		// the platform separator for the disk path.
		String viewPath = rootViewPath + "/" + savePath.replace("\\", "/");
		if (viewPath.endsWith("/")) {
			viewPath = viewPath.substring(0, viewPath.length() - 1);
		}

		savePath = savePath.replace("\\", File.separator).replace("/", File.separator);
		if (savePath.endsWith(File.separator)) {
			savePath = savePath.substring(0, savePath.length() - 1);
		}

		// 规则:文件重命名
		String fileExt = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";
		// Renaming to a generated id keeps stored names unique when users upload files with the
		// same name. The original extension is kept, and the original name is saved as
		// physicalName. A name without a dot gets no extension.
		fileName = IdGenerater.getId() + fileExt;

		// 创建文件目录
		File fileFolder = new File(rootPhysicalPath + File.separator + savePath);

		// The result of mkdirs is not checked. If the folder cannot be created, transferTo fails
		// and the catch returns its message as an error response.
		if (!fileFolder.exists() && !fileFolder.isDirectory()) {
			fileFolder.mkdirs();
		}

		// 获取文件全路径
		File targetFile = new File(fileFolder, fileName);
		try {
			// 上传
			file.transferTo(targetFile);

			String url = viewPath + "/" + fileName;

			// 保存附件信息
			Attach attach = new Attach();
			attach.setAttachType(attachType);
			attach.setFileSize(file.getSize());
			attach.setUploadName(fileName);
			attach.setPhysicalName(file.getOriginalFilename());
			attach.setModuleId(module.getModuleId());
			attach.setTableId(tableId);
			attach.setKeyId(keyId);
			attach.setAttachUrl(targetFile.getPath());
			attach.setMainAttach(false);
			attach.setExtension(fileExt);
			attach.setAttachViewUrl(url);

			attach.setCreateUserId(user.getUserId());
			attach.setCreateUserName(user.getTrueName());
			attach.setCreateDate(new Date());

			Map<String, Attach> map = new HashMap<String, Attach>();
			map.put("attach", attach);

			// With autoSave=1 the row is written now and post-processed. Otherwise the attachment
			// gets the negation of a fresh generated id (987 becomes -987) and is kept in the
			// session under 'attach-987'. saveAttachs later turns the negative id into an insert;
			// until then the stream, view and download handlers read the attachment from the
			// session.
			if (autoSave != null && autoSave == 1) {
				attachService.saveOrUpdate(attach);

				// 提取附件Md5与处理旧表数据
				if ((module.getEnableGetAttachMd5Code() != null && module.getEnableGetAttachMd5Code())
						|| (!org.springframework.util.StringUtils.isEmpty(module.getAttachConversionRules()))
						|| attach.getExtension().toLowerCase().equals(".tif")
						|| (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail())
						|| (module.getEnableAttachEncrypted() != null && module.getEnableAttachEncrypted())) {
					attachService.dealAttach(module, attach, user);
				}
			} else {
				attach.setAttachId(-IdGenerater.getId());
				Subject currentUser = SecurityUtils.getSubject();
				Session session = currentUser.getSession();
				session.setAttribute("attach" + attach.getAttachId(), attach);
			}

			return JSONUtil.obj2String(new AjaxResponse(attach));
		} catch (Exception e) {
			return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo(e.getMessage()), false));
		}
		
	}

	/**
	 * Walks the folder tree depth-first and deletes each plain file whose name starts with the
	 * given id. A missing or unreadable folder makes listFiles return null, and the method returns
	 * quietly. Failures on single deletes are ignored.
	 */
	public static void deleteTempFiles(String attachId, String filePath) {
		File file = new File(filePath);
		File[] fs = file.listFiles();
		if (fs == null) {
			return;
		}

		for (File f : fs) {
			if (!f.isDirectory()) {
				if (f.getName().startsWith(attachId)) {
					try {
						f.delete();
					} catch (Exception ex) {
					}
				}
			} else {
				deleteTempFiles(attachId, f.getPath());
			}

		}
	}

	/* WebUploader 附件上传end */

	@RequestMapping(value = "/uploadAttachTemplate", produces = { "text/plain;charset=utf-8" })
	@ResponseBody
	@RequiresUser
	public Object uploadAttachTemplate(Long moduleId, Long tableId, Long keyId, Long templateId, Integer attachType, Integer autoSave) throws IOException, LicenseException {
		// Creates an attachment by copying a stored template file instead of receiving an upload.
		// The target folder follows the same root and storage-rule logic as saveNewAttach. The
		// copy keeps the template's upload name rather than a generated one, and no
		// post-processing runs. The source is read from the web application's
		// upload/attachTemplate folder.
		SystemConfig config = SystemConfig.getInstance();
		String rootPhysicalPath = config.getAttachUploadPath();
		String rootViewPath = config.getAttachViewPath();
		String savePath = config.getAttachStorageRule();

		if (savePath == null || "".equals(savePath)) {
			savePath = "${yyyy}/${yyyyMM}";
		}

		Module module = moduleService.getByIdModule(moduleId);

		if (module.getEnableDefineAttachSave() != null && module.getEnableDefineAttachSave()) {
			rootPhysicalPath = module.getAttachUploadPath();
			rootViewPath = module.getAttachViewPath();
		}

		if (rootPhysicalPath.endsWith(File.separator)) {
			rootPhysicalPath = rootPhysicalPath.substring(0, rootPhysicalPath.length() - 1);
		}

		if (rootViewPath.endsWith("/")) {
			rootViewPath = rootViewPath.substring(0, rootViewPath.length() - 1);
		}

		ExpressionParser expressionParser = new ExpressionParser();
		Date now = new Date();
		String year = new SimpleDateFormat("yyyy").format(now);
		String month = new SimpleDateFormat("yyyyMM").format(now);
		String day = new SimpleDateFormat("yyyyMMdd").format(now);
		expressionParser.put("yyyy", year);
		expressionParser.put("yyyyMM", month);
		expressionParser.put("yyyyMMdd", day);
		expressionParser.put("ModuleName", module.getModuleName());
		expressionParser.put("ModuleIdentify", module.getModuleIdentify());
		savePath = expressionParser.parsing(savePath);

		String viewPath = rootViewPath + "/" + savePath.replace("\\", "/");
		if (viewPath.endsWith("/")) {
			viewPath = viewPath.substring(0, viewPath.length() - 1);
		}

		savePath = savePath.replace("\\", File.separator).replace("/", File.separator);
		if (savePath.endsWith(File.separator)) {
			savePath = savePath.substring(0, savePath.length() - 1);
		}

		QueryWrapper<AttachTemplate> queryWrapper = new QueryWrapper<>();
		queryWrapper.eq("id", templateId);
		// Looks the template up by id. Its upload name is both the source file name and the stored
		// file name.
		AttachTemplate template = attachTemplateService.getOne(queryWrapper);

		String fileName = template.getUploadName();

		// 规则:文件重命名
		String fileExt = fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf("."), fileName.length()) : "";

		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String path = request.getSession().getServletContext().getRealPath("upload/attachTemplate");

		// 创建文件目录
		File fileFolder = new File(rootPhysicalPath + File.separator + savePath);

		if (!fileFolder.exists() && !fileFolder.isDirectory()) {
			fileFolder.mkdirs();
		}

		File file = new File(path + "/" + fileName);

		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");

		try {

			String destPath = rootPhysicalPath + File.separator + savePath + "\\" + fileName;
			// A non-empty message from copyFile is returned as a failed response; the code treats
			// an empty return as a successful copy.
			String str = FileCompressionUtil.copyFile(file, destPath, "copy");
			if (!StringUtils.isEmpty(str)) {
				return JSON.toJSONString(new AjaxResponse(new ErrorInfo(str), false));
			}

			String url = viewPath + "/" + fileName;

			// 保存附件信息
			Attach attach = new Attach();
			attach.setAttachType(attachType);
			// The size is read from the source template file.
			attach.setFileSize(file.length());
			attach.setUploadName(fileName);
			attach.setPhysicalName(template.getPhysicalName());
			attach.setModuleId(moduleId);
			attach.setTableId(tableId);
			attach.setKeyId(keyId);
			attach.setAttachUrl(destPath);
			attach.setExtension(fileExt);
			attach.setAttachViewUrl(url);

			attach.setCreateUserId(user.getUserId());
			attach.setCreateUserName(user.getTrueName());
			attach.setCreateDate(new Date());

			Map<String, Attach> map = new HashMap<String, Attach>();
			map.put("attach", attach);

			// Persistence follows the same autoSave rule as saveNewAttach: save now, or keep the
			// attachment in the session under a negative id.
			if (autoSave != null && autoSave == 1) {
				attachService.saveOrUpdate(attach);
			} else {
				attach.setAttachId(-IdGenerater.getId());
				session.setAttribute("attach" + attach.getAttachId(), attach);
			}

			return JSONUtil.obj2String(new AjaxResponse(attach));
		} catch (Exception e) {
			return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo(e.getMessage()), false));
		}

	}

	@RequestMapping("/beforeDownloadAttach")
	@ResponseBody
	@RequireLogin
	public String beforeDownloadAttach(Long attachId, HttpServletRequest request, HttpSession session) throws UserFriendlyException {
		// Pre-checks a download and records the verdict in the session under 'attach_' plus the
		// id, returning the same word: 'success', 'noFile' or 'noAuthorize'. downloadAttach
		// refuses any persisted attachment without this entry, so the page must call this first.
		// Permission is examined only when the module uses data and attachment authorization and
		// the table is a main table; otherwise an existing file gets 'success'.
		Attach attach = attachService.getById(attachId);
		// Key ids are made positive before the permission queries, which look up the owning row by
		// key id.
		if (attach.getKeyId() != null && attach.getKeyId() != 0) {
			try {
				attach.setKeyId(Math.abs(attach.getKeyId()));
			} catch (Exception e) {
			}
		}
		//获取下载类型，有0无水印，1是有水印。
		String downWater = StringUtil.nullToEmpty(request.getParameter("downWater"));
		File file = new File(attach.getAttachUrl());
		String validationResult = "success";

		if (!file.exists()) {
			validationResult = "noFile";
		} else {
			Module module = moduleService.getByIdModule(attach.getModuleId());
			//判断表是否为主表
			Table table = tableService.getTableById(attach.getTableId());
			boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();
			//判断是否有无水印或者有水印类型权限
			Integer selectType =3;
			if(module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize() && isMainTable){ //只有数据权限才可做权限控制
				if (module.getEnableAttachAuthorize() != null && module.getEnableAttachAuthorize()) {
					// With no downWater parameter, the user passes with either plain download
					// (type 3) or watermarked download (type 6). '0' checks type 3 and '1' checks
					// type 6; any other value keeps type 3.
					boolean result=true;
					//开启了下载或下载水印权限时，两个都判断下载或下载水印任意一个开启了就有权限，通过。
					if("".equals(downWater)){
						//无附带参数
						if(!isAttachAuthorize(module, attach, 3)){
							result =isAttachAuthorize(module, attach, 6);
						}
					}else{
						if("0".equals(downWater)){
							selectType =3;
						}
						if("1".equals(downWater)){
							selectType =6;
						}
						result=isAttachAuthorize(module, attach, selectType);
					}
					// When the standard check fails, the module's custom hook decides. If the page
					// sent 'from', the JSON overload receives from, attachId and extension;
					// otherwise the three-argument form is used. In the no-parameter case the hook
					// is asked about type 3 only.
					if(!result){
						if(!"".equals(StringUtil.nullToEmpty(request.getParameter("from")))){
							JSONObject paramJson = new JSONObject();
							paramJson.put("from", StringUtil.nullToEmpty(request.getParameter("from")));
							paramJson.put("attachId", attach.getAttachId());
							paramJson.put("attachExtension", attach.getExtension());
							//扩展自定义验证
							if(!isAttachCustomAuthorize(module, attach, selectType, paramJson)){
								validationResult="noAuthorize";
							}
						}else if(!isAttachCustomAuthorize(module, attach, selectType)){
							validationResult="noAuthorize";
						}
					}
				}
			}
		}

		session.setAttribute("attach_" + attachId, validationResult);
		return validationResult;
	}
	/**
	 * 文件批量下载
	 * @param ids
	 * @param request
	 * @param response
	 * @throws UserFriendlyException
	 * @throws LicenseException
	 * @throws IOException
	 * @throws DocumentException
	 */
	@RequestMapping("/batchDownloadAttach")
	@RequireLogin
	public void batchDownloadAttach(String ids, HttpServletRequest request, HttpServletResponse response) throws UserFriendlyException, LicenseException, IOException, DocumentException {
		// Streams a zip of several attachments as a file download. Ids come from a comma-separated
		// 'ids' parameter ('12,15' gives [12, 15]). When that parameter is absent, they come from
		// the 'idList' request attribute that downloadAttachByKeyId sets before forwarding here. A
		// non-numeric id makes parseLong throw.
		List<Long> idList = null;
		// 接收拼接后的ids
		if (!StringUtils.isEmpty(ids)) {
			idList = new ArrayList<Long>();
			String[] idArr = ids.split(",");
			for (String id : idArr) {
				idList.add(Long.parseLong(id));
			}
		}
		//如不使用ids,将上一次的idlist传递下来
		if (idList==null && request.getAttribute("idList")!=null) {
			idList = (List<Long>) request.getAttribute("idList");
		}
		if (idList == null || idList.size() == 0) {
			throw new UserFriendlyException("请选择要下载的附件");
		}

		String validationResult = this.compressAttachs(idList, StringUtil.nullToEmpty(request.getParameter("downWater")));
		// compressAttachs starts every error message with '【'. A result containing it is therefore
		// an error, and anything else is the zip path.
		if (validationResult.contains("【")) {
			throw new UserFriendlyException(validationResult);
		}

		File file = new File(validationResult);
		response.addHeader("Content-Disposition", "attachment ; filename=" + setFileDownloadHeader(request, file.getName()));// 加上格式，解决乱码问题
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		InputStream inputStream = new FileInputStream(file);
		byte[] body = new byte[1024];
		int i = -1;
		while ((i = inputStream.read(body)) != -1) {
			os.write(body, 0, i);
		}
		inputStream.close();
		os.flush();
		os.close();

	}
	
	/**
	 * @param idList 附件ID集合
	 * @return
	 * @throws UserFriendlyException
	 * @throws LicenseException
	 * @throws IOException
	 * @throws DocumentException
	 */
	@RequestMapping("/downloadAttachBatch")
	@ResponseBody
	@RequireLogin
	public Object downloadAttachBatch(@RequestBody List<Long> idList,HttpServletRequest request) throws UserFriendlyException, LicenseException, IOException, DocumentException {
		// Builds the same zip as batchDownloadAttach but returns its server path in the JSON
		// response instead of streaming it. The path lies under the upload root, so it passes the
		// isUnderUploadPath check in download.
		if (idList == null || idList.size() == 0) {
			return new AjaxResponse(new ErrorInfo("请选择要下载的附件"), false);
		}
		//获取下载类型，有0无水印，1是有水印。
		String downWater = StringUtil.nullToEmpty(request.getParameter("downWater"));
		String validationResult = this.compressAttachs(idList, downWater);
		if (validationResult.contains("【")) {
			return new AjaxResponse(new ErrorInfo(validationResult), false);
		}
		return new AjaxResponse(validationResult);
	}

	/**
	 * 压缩文件
	 * 
	 * @param idList
	 * @return
	 * @throws LicenseException
	 * @throws IOException
	 * @throws DocumentException
	 */
	private String compressAttachs(List<Long> idList,String downWater) throws LicenseException, IOException, DocumentException {
		// Copies each attachment into a fresh folder, temp/downloadAttachBatch/<new id>/ under the
		// upload root, and zips that set into <new id>.zip beside it. Processing stops at the
		// first missing file, copy failure or denied permission, and returns a message that starts
		// with '【' and the attachment name. On success the zipFiles result is returned, which
		// callers use as the zip path.
		int zipStyle = 2;
		List<File> srcFiles = new ArrayList<File>();

		Long attachId = IdGenerater.getId();

		SystemConfig config = SystemConfig.getInstance();
		String targetPathDir = config.getAttachUploadPath();
		if (!targetPathDir.endsWith("\\")) {
			targetPathDir += "\\";
		}
		targetPathDir += "temp\\downloadAttachBatch\\";
		targetPathDir = targetPathDir.replace("\\", File.separator).replace("/", File.separator);

		// 创建文件目录
		File fileDir = new File(targetPathDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		String tempFolder = targetPathDir + attachId + "/";
		File folderDir = null;
		File folderZip = null;

		String validationResult = "";

		for (int i = 0; i < idList.size(); i++) {
			Attach attach = attachService.getById(idList.get(i));
			File file = new File(attach.getAttachUrl());

			if (!file.exists()) {
				validationResult = "【" + attach.getPhysicalName() + "】该附件不存在！";
				break;
			}

			if (folderDir == null) {
				folderDir = new File(tempFolder);
				if (!folderDir.exists()) {
					folderDir.mkdirs();
				}
			}
			//获取下载类型，有0无水印，1是有水印。
			String attachUrl="";
			// For PDFs and images, a watermarked copy from addWartermark replaces the original
			// when watermarking is enabled and downWater is not '0'. An empty downWater also gets
			// the watermarked copy.
			if (!"0".equals(downWater) && config.getEnableWatermark() && (".pdf".equals(attach.getExtension().toLowerCase()) || ImageUtil.isImg(attach.getExtension().toLowerCase()))) {
				attachUrl=addWartermark(attach, false);
			}
			
			if (!"".equals(StringUtil.nullToStr(attachUrl))) {
				file=new File(attachUrl);
			}
			
			// Duplicate names inside the zip get the loop index as a prefix. If 'a.pdf' already
			// exists, the third entry named 'a.pdf' is written as '2_a.pdf'.
			File targetFile = new File(tempFolder + attach.getPhysicalName());
			if (targetFile.exists()) {
				targetFile = new File(tempFolder + i + "_" + attach.getPhysicalName());
			}
			try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(targetFile)) {
				byte[] arr = new byte[1024];
				int len;
				while ((len = in.read(arr)) != -1) {
					out.write(arr, 0, len);
				}
				srcFiles.add(targetFile);
			} catch (Exception e) {
				validationResult = "【" + attach.getPhysicalName() + "】附件操作失败，" + e.getMessage();
				logger.error(e.getMessage(), e);
				srcFiles.clear();
				break;
			}

			if (attach != null) {
				Module module = moduleService.getByIdModule(attach.getModuleId());
				Table table = tableService.getTableById(attach.getTableId());
				boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();
				Integer selectType = 3;
				if("1".equals(downWater)) selectType = 6;
				// The same permission rule as beforeDownloadAttach applies: type 6 when downWater
				// is '1', otherwise type 3, with the custom hook as fallback. A denial ends the
				// loop before zipping, so no zip is produced.
				if (module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize() && isMainTable) {
					if (module.getEnableAttachAuthorize() != null && module.getEnableAttachAuthorize()) {
						if (!isAttachAuthorize(module, attach, selectType) && !isAttachCustomAuthorize(module, attach, selectType)) {
							validationResult = "【" + attach.getPhysicalName() + "】对不起，您无权限下载此附件！";
							break;
						}

					}
				}

			}

		}

		if (validationResult != null && !"".equals(validationResult)) {
			return validationResult;
		}

		folderZip = new File(targetPathDir + attachId + ".zip");
		
			
		validationResult = FileCompressionUtil.zipFiles(srcFiles, folderZip);
		
		return validationResult;
	}

	@RequestMapping("/getImageThumbnailStream")
	@RequiresUser
	@ResponseBody
	public void getImageThumbnailStream(Long moduleId, Long keyId, HttpServletRequest request, HttpServletResponse response)
			throws UserFriendlyException, NumberFormatException, ServletException, IOException {
		// Streams the thumbnail of the record's first attachment, by ascending id, that has a
		// thumbnail path. When none exists or its file is missing, the web application's static
		// nothing.png is sent instead. The content type follows the conversion extension when
		// present, else '.jpg'.
		if (moduleId == null || moduleId <= 0 || keyId == null || keyId <= 0) {
			throw new UserFriendlyException("错误提示", "请求数据无缩略图！");
		}
		QueryWrapper<Attach> query = new QueryWrapper<>();
		query.eq("module_id", moduleId).eq("key_id", keyId).orderByAsc("attach_id");
		List<Attach> attachList = attachService.list(query);

		Attach attach = null;
		for (Attach att : attachList) {
			if (att.getThumbnailFilePath() != null && !"".equals(att.getThumbnailFilePath())) {
				attach = att;
				break;
			}
		}

		String attachUrl = request.getServletContext().getRealPath("/static/styles/images/nothing.png");
		String extension = ".png";

		if (attach != null) {
			File file = new File(attach.getThumbnailFilePath());
			if (file.exists()) {
				attachUrl = attach.getThumbnailFilePath();
				if (attach.getConversionFileExtension() != null && !"".equals(attach.getConversionFileExtension())) {
					extension = attach.getConversionFileExtension().toLowerCase();
				} else {
					extension = ".jpg";
				}
			}

		}

		File file = new File(attachUrl);
		BufferedInputStream bis = null;
		OutputStream os = null;
		BufferedOutputStream bos = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			bis = new BufferedInputStream(is);

			os = response.getOutputStream();

			// 开始下载位置
			int startByte = 0;
			// 结束下载位置
			int endByte = 0;
			// 文件总大小
			int totalByte = 0;
			// 需要下载的大小，不能超过该值
			int length = 0;
			// 断点续传需要判断的参数。
			if (request != null && request.getHeader("range") != null) {
				// The Range header is stripped to digits and dashes and then split.
				// 'bytes=100-199' gives start 100 and end 199. 'bytes=100-' gives only '100',
				// because split drops the empty tail, so the end becomes the last byte.
				String[] range = request.getHeader("range").replaceAll("[^0-9\\-]", "").split("-");
				// available() on a freshly opened FileInputStream gives the remaining bytes, which
				// here is the file size.
				totalByte = is.available();
				startByte = Integer.parseInt(range[0]);
				if (range.length > 1) {
					endByte = Integer.parseInt(range[1]);
				} else {
					endByte = totalByte - 1;
				}

				response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);

			} else {
				totalByte = is.available();
				startByte = 0;
				endByte = totalByte - 1;
				response.setHeader("Accept-Ranges", "bytes");
				response.setStatus(HttpServletResponse.SC_OK);
			}

			// Example: bytes 100 to 199 of a 1000-byte file give length 100 and 'Content-Range:
			// bytes 100-199/1000'. The input is then skipped to the start byte before copying.
			length = endByte - startByte + 1;
			response.setHeader("Accept-Ranges", "bytes");
			response.setHeader("Content-Range", "bytes " + startByte + "-" + endByte + "/" + totalByte);
			response = setContentType(response, extension);
			response.setContentLength(length);
			// 读取流
			bis.skip(startByte);

			// Encrypted thumbnails are decrypted on the fly by AesEncoder.decrypt for the computed
			// length. Errors are only logged, because the response has already started.
			if (attach != null && attach.getIsEncrypted() != null && attach.getIsEncrypted()) {
				try {
					AesEncoder.decrypt(bis, length, os);
				} catch (Exception ex) {
					logger.error("下载中断", ex);
				}
			} else {
				int len = 0;
				byte[] buff = new byte[64 * 1024];
				bos = new BufferedOutputStream(os);
				while ((len = bis.read(buff, 0, buff.length)) != -1) {
					// Copies until length bytes are written. With length 100000 and a 64 KiB
					// buffer, the first read writes 65536 and leaves 34464; the next read writes
					// only those 34464 bytes and stops, even if more were read.
					if (length <= len) {
						bos.write(buff, 0, length);
						break;
					} else {
						length -= len;
						bos.write(buff, 0, len);
					}
				}
			}

		} catch (IOException ex) {
			logger.error("下载中断", ex);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}

				if (os != null) {
					os.close();
				}

				if (bis != null) {
					bis.close();
				}

				if (is != null) {
					is.close();
				}

			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
			}
		}

	}

	@RequestMapping("/getAttachStream")
	@RequireLogin
	public void getAttachStream(Long attachId, String controlType, String attachViewUrl, String action, HttpServletRequest request, HttpServletResponse response) throws UserFriendlyException, NumberFormatException, ServletException, IOException, DocumentException, LicenseException {
		//水印类别：shoukong 加水印并盖章，1 只加水印，2 只盖章，其他不处理
		logger.error("======in：");
		String watermark=StringUtil.nullToStr(request.getParameter("watermark"));
		// watermarkStyle picks the layout: '2' is a four-line text block, '3' is free text with a
		// font size, and anything else uses the module or system text.
		String watermarkStyle=StringUtil.nullToStr(request.getParameter("watermarkStyle"));
		
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		
		// 控件防二度开发,通过控件直接请求时不做拦截
		if ((attachId != null && attachId != 0) || attachViewUrl != null && !attachViewUrl.equals("")) {
			String attachUrl = "";
			
			String extension="";
			String attachFileName="";
			SystemConfig config = SystemConfig.getInstance();
			boolean isEncrypted=false;
			if (attachId != null && attachId > 0) {
				Attach attach = attachService.getById(attachId);
				attachUrl = attach.getAttachUrl();
				extension=attach.getExtension();
				attachFileName=attach.getPhysicalName();
				
				// A converted copy, such as a PDF made from a Word file, is served instead of the
				// original unless showOriginal=1. The offered name swaps the extension, so
				// 'a.docx' with conversion '.pdf' is offered as 'a.pdf'.
				if (attach.getConversionFilePath() != null && !"".equals(attach.getConversionFilePath()) && !"1".equals(StringUtil.nullToEmpty(request.getParameter("showOriginal")))) {
					attachUrl = attach.getConversionFilePath();
					extension=attach.getConversionFileExtension().toLowerCase();
					attachFileName = attach.getPhysicalName().replace(attach.getExtension(), attach.getConversionFileExtension());
				}

				isEncrypted = (attach.getIsEncrypted() != null && attach.getIsEncrypted()) ? true : false;
				
				// A watermarked copy replaces the source for PDF downloads. It also replaces it
				// for plain viewing (no action) of images, and of PDFs when print-with-watermark
				// is enabled. The copy is already decrypted, so isEncrypted is cleared.
				if (action != null && action.equals("download") && config.getEnableWatermark() && ".pdf".equalsIgnoreCase(extension)) {
					attachUrl = addWartermark(attach, true);
					isEncrypted = false;
				}
				if (action == null && config.getEnableWatermark() && (ImageUtil.isImg(extension.toLowerCase()) || (".pdf".equalsIgnoreCase(extension) && config.getEnablePrintWithWatermark()))) {
					attachUrl = addWartermark(attach, true);
					isEncrypted = false;
				}
			} else {
				
				// Negative ids are temporary uploads held in the session. Their files are streamed
				// as stored, with no conversion and no automatic watermark.
				if(attachId != null && attachId < 0 && session.getAttribute("attach" + attachId) != null) {
					Attach attach = (Attach) session.getAttribute("attach" + attachId);
					attachUrl = attach.getAttachUrl();
					extension=attach.getExtension();
					attachFileName=attach.getPhysicalName();
				}
				
				if(attachUrl.equals("")) {
					// A view URL is mapped back to disk by swapping the configured view prefix for
					// the upload root. With view '/att' and upload 'D:\files', the URL
					// '/att/x/a.pdf' becomes 'D:\files/x/a.pdf', and on Windows
					// 'D:\files\x\a.pdf'. The result must lie under the upload root, or the
					// request is refused.
					if (attachViewUrl.contains(config.getAttachViewPath())) {
						attachUrl = attachViewUrl.replace(config.getAttachViewPath(), config.getAttachUploadPath());
						if (System.getProperty("os.name").toLowerCase().contains("windows")) {
							attachUrl = attachUrl.replace('/', '\\');
						}
						if (!isUnderUploadPath(attachUrl, config)) {
							throw new UserFriendlyException("错误提示", "请求地址非法！");
						}
					} else if (config.getExternalVirtualDirectory() != null && !"".equals(config.getExternalVirtualDirectory())) {
						// External virtual directories are configured as 'physicalRoot|viewPrefix'
						// pairs separated by ';'. The first pair whose view prefix appears in the
						// URL is substituted. A URL matching neither form is resolved inside the
						// web application.
						String[] dirs = config.getExternalVirtualDirectory().split(";");
						for (String dir : dirs) {
							String[] dirArr = dir.split("\\|");
							if (dirArr.length == 2 && attachViewUrl.contains(dirArr[1])) {
								attachUrl = attachViewUrl.replace(dirArr[1], dirArr[0]);
								break;
							}
						}
	
						if (System.getProperty("os.name").toLowerCase().contains("windows")) {
							attachUrl = attachUrl.replace('/', '\\');
						}
	
					} else {
						attachUrl = request.getSession().getServletContext().getRealPath(attachViewUrl);
					}
					
					// The extension and name are cut from the resolved path. The name is the text
					// after the last backslash, or the whole path when there is none.
					extension=attachUrl.substring(attachUrl.lastIndexOf('.'));
					attachFileName=attachUrl.substring(attachUrl.lastIndexOf('\\')+1);
				}
			}
			
			
			
			File file = null;
			// Watermark and seal pipeline, working in temp/watermarkFile under the upload root.
			// Files that are neither PDF nor image are first converted to a timestamp-named PDF. A
			// non-empty return from WpsToPDF is an error message, and the original is then
			// streamed. Images skip the pipeline and are streamed unchanged.
			if ("shoukong".equals(watermark) || "1".equals(watermark) || "2".equals(watermark)) {
				String targetPathDir = config.getAttachUploadPath();
				if (!targetPathDir.endsWith("\\")) {
					targetPathDir += "\\";
				}
				targetPathDir += "temp\\watermarkFile\\";
				targetPathDir = targetPathDir.replace("\\", File.separator).replace("/", File.separator);
				// 创建文件目录
				File fileDir = new File(targetPathDir);
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}

				String pdfFile=attachUrl;
				if (!".pdf".equalsIgnoreCase(extension) && !ImageUtil.isImg(extension.toLowerCase())) {
					pdfFile = targetPathDir + (new Date().getTime()) + ".pdf";
					String ret = KGSurReadDCSUtil.WpsToPDF(attachUrl, pdfFile, "438", "手工盖章");
					if (!"".equals(ret)) {
						logger.error("{}转pdf失败，失败原因：{}", attachUrl, ret);
						pdfFile = null;
					}
				}
				if(ImageUtil.isImg(extension.toLowerCase())) pdfFile = null;//图片不需转WPS流，直接读取原文件即可
				if (pdfFile != null) {
					try {
						if ("shoukong".equals(watermark) || "1".equals(watermark)) {
							// Style 2 writes four lines: department, 'true name(login name)', date
							// and a tracking code. When a deptName parameter is sent, it is
							// URL-decoded and used, and the user line is dropped, leaving
							// department, date, code and an empty line. The code is MMddHHmmss
							// plus a number from 100 to 999, because (int)(random*900) spans 0 to
							// 899.
							if ("2".equals(watermarkStyle)) {//样式2
								//获取部门属性
								String deptName = StringUtil.nullToStr(request.getParameter("deptName"));
								Boolean showUser=true;
								if(!"".equals(deptName)) {
									showUser=false;
									deptName = URLDecoder.decode(deptName, "utf-8");
								}else {
									deptName = user.getDivisionName();
								}
								//加水印
								String watermarkFile = targetPathDir + user.getUserId() + "_watermark.pdf";							
								SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
								SimpleDateFormat myDateFormat2 = new SimpleDateFormat("MMddHHmmss");
								String uuid= myDateFormat2.format(new java.util.Date()).concat(((int)(Math.random()*900)+100) + "");
								String[] watermarkStr=new String[4];
								if(showUser) {
									watermarkStr[0] = deptName;
									watermarkStr[1] = user.getTrueName() + "(" + user.getUserName() + ")";
									watermarkStr[2] = myDateFormat.format(new java.util.Date());	
									watermarkStr[3] = uuid;
								}else {
									watermarkStr[0] = deptName;
									watermarkStr[1] = myDateFormat.format(new java.util.Date());	
									watermarkStr[2] = uuid;
									watermarkStr[3] = "";
								}
								PdfUtil.setWatermark(pdfFile, watermarkFile, watermarkStr);
								// The tracking code is stored in the session under 'uuid' + user
								// id + attachment id, replacing any earlier code for the same
								// pair.
								request.getSession().setAttribute("uuid" + user.getUserId() + attachId, uuid);
								pdfFile = watermarkFile;
							}else if ("3".equals(watermarkStyle)) {
								//加水印
								String watermarkFile = targetPathDir + user.getUserId() + "_watermark.pdf";	
								SimpleDateFormat myDateFormat2 = new SimpleDateFormat("MMddHHmmss");
								String uuid= myDateFormat2.format(new java.util.Date()).concat(((int)(Math.random()*900)+100) + "");
								FileInputStream fis = new FileInputStream(pdfFile);
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(watermarkFile)));
								// Style 3 takes the text and font size from the request. Empty
								// text falls back to getWatermarkText for the attachment, and an
								// empty size falls back to '0', which is handed to PdfUtil as is.
								String watermarkText = StringUtil.nullToEmpty(request.getParameter("watermarkText"));
								String fontSize = StringUtil.nullToEmpty(request.getParameter("fontSize"));
								if("".equals(watermarkText)) {
									Attach attach = attachService.getById(attachId);
									watermarkText = getWatermarkText(attach);
								}
								if("".equals(fontSize)) {
									fontSize = "0";
								}
								PdfUtil.setWatermark(fis, bos, watermarkText,Integer.parseInt(fontSize));
								request.getSession().setAttribute("uuid" + user.getUserId() + attachId, uuid);
								pdfFile = watermarkFile;
							}else {
								
								String watermarkFile = targetPathDir + user.getUserId() + "_watermark.pdf";	
								Attach attach = attachService.getById(attachId);
								String watermarkText = getWatermarkText(attach);
								
								PdfUtil.setWatermark(pdfFile, watermarkFile, watermarkText);
								pdfFile = watermarkFile;
							}							
							
						}
					} catch (Exception e) {
						// A watermark failure is only logged. pdfFile still points at the
						// unwatermarked PDF, which goes on to sealing and streaming.
						logger.error("======加水印失败：" + e.getMessage(), e);
						logger.error("======pdfFile：{}",pdfFile);
					}
					
					try {
						// Sealing stamps a named signature at x, y measured from the top-left,
						// defaulting to 58 and 25. 'pages' is a comma list: '1,3' gives [1, 3],
						// and without it null is passed. The seal name may arrive URL-encoded. The
						// key serial and password come from system configuration. Only a
						// successful signature replaces pdfFile with '<userId>_sign.pdf'.
						if ("shoukong".equals(watermark) || "2".equals(watermark)) {
							
							//盖章
							String targetFile = targetPathDir + user.getUserId() + "_sign.pdf";				 
												
							Float x = 58f;
							Float y = 25f;
							int[] pages=null;
							SystemConfig systemConfig = SystemConfig.getInstance();
							String keySn = systemConfig.getKgiSignaturePDFKeySN();
							String keyPassword = systemConfig.getKgiSignaturePDFPassword();
							String signName="受控文件章";
							if(!"".equals(StringUtil.nullToEmpty(request.getParameter("x")))) {
								x=Float.valueOf(request.getParameter("x")); 
							}
							if(!"".equals(StringUtil.nullToEmpty(request.getParameter("y")))) {
								y=Float.valueOf(request.getParameter("y")); 
							}
							
							
							if(!"".equals(StringUtil.nullToEmpty(request.getParameter("pages")))) {
								String[] pagesStr=StringUtil.nullToStr(request.getParameter("pages")).split(",");
								pages=new int[pagesStr.length];
								for(int i=0;i<pagesStr.length;i++) {
									pages[i]=Integer.parseInt(pagesStr[i]);
								}
							}
							if(!"".equals(StringUtil.nullToEmpty(request.getParameter("signName")))) {
								signName = StringUtil.nullToEmpty(request.getParameter("signName"));
								try {
									signName = URLDecoder.decode(signName, "utf-8");
								} catch (UnsupportedEncodingException e) {
								}
								
							}	
							logger.error("======pdfFile前="+pdfFile);
							logger.error("======targetFile="+targetFile);
							boolean isOk = KGiSignaturePDFUtil.digitalSignatureByXY(pdfFile, targetFile,keySn,keyPassword,signName, XYType.TOP_LEFT,x,y,pages);
							
							logger.error("======isOk="+isOk);
							if (isOk) {
								pdfFile = targetFile;
							}
							logger.error("======pdfFile="+pdfFile);
						}
					} catch (Exception e) {
						logger.error("======盖受控章失败：" + e.getMessage(), e);
						logger.error("======pdfFile：{}",pdfFile);
					}
					// When the conversion failed, pdfFile is null and the unconverted original is
					// streamed instead.
					file = new File(pdfFile);
				} else {
					file = new File(attachUrl);
				}
			}else {
				file = new File(attachUrl);
			}
			

			if (file == null) {
				throw new UserFriendlyException("错误提示", "请求文件不存在！");
			}
			logger.error("================");
			// doFilter blocks attachments that viewFile marked as not browsable. Except for
			// ActiveX controls, it also blocks requests whose Referer does not contain this
			// server's name. A refusal becomes an 'illegal address' error.
			if (doFilter(attachId, controlType, request, response)) {
				BufferedInputStream bis = null;
				OutputStream os = null;
				BufferedOutputStream bos = null;
				InputStream is = null;
				
				try {

					is = new FileInputStream(file);
					bis = new BufferedInputStream(is);
					
					os = response.getOutputStream();
					
					// 开始下载位置
					int startByte = 0;
					// 结束下载位置
					int endByte = 0;
					// 文件总大小
					int totalByte = 0;
					// 需要下载的大小，不能超过该值
					int length = 0;
					// 断点续传需要判断的参数。
					if (request != null && request.getHeader("range") != null) {
						String[] range = request.getHeader("range").replaceAll("[^0-9\\-]", "").split("-");
						totalByte = is.available();
						startByte = Integer.parseInt(range[0]);
						if (range.length > 1) {
							endByte = Integer.parseInt(range[1]);
						} else {
							endByte = totalByte - 1;
						}

						response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);

					} else {
						totalByte = is.available();
						startByte = 0;
						endByte = totalByte - 1;
						response.setHeader("Accept-Ranges", "bytes");
						response.setStatus(HttpServletResponse.SC_OK);
					}
					
					length = endByte - startByte + 1;
					response.setHeader("Accept-Ranges", "bytes");
					response.setHeader("Content-Range", "bytes " + startByte + "-" + endByte + "/" + totalByte);
					// Exposing Content-Disposition lets cross-origin scripts read the file name.
					// Text files are sent inline so browsers display them; everything else is
					// marked as an attachment.
					response.addHeader("Access-Control-Expose-Headers", "Content-Disposition");
					
					if(".txt".equals(extension.toLowerCase())) {
						response.addHeader("Content-Disposition", "inline;filename=" + setFileDownloadHeader(request, attachFileName));
					}else {
						response.addHeader("Content-Disposition", "attachment;filename=" + setFileDownloadHeader(request, attachFileName));
					}
					
					response = setContentType(response, extension);
					response.setContentLength(length);
					// 读取流
					bis.skip(startByte);

					// isEncrypted is false whenever a watermarked copy replaced the source,
					// because addWartermark works from a decrypted copy.
					if (isEncrypted) {
						try {
							AesEncoder.decrypt(bis, length, os);
						} catch (Exception ex) {
							logger.error("下载中断", ex);
						}
					} else {
						int len = 0;
						byte[] buff = new byte[64 * 1024];
						bos = new BufferedOutputStream(os);
						while ((len = bis.read(buff, 0, buff.length)) != -1) {
							if (length <= len) {
								bos.write(buff, 0, length);
								break;
							} else {
								length -= len;
								bos.write(buff, 0, len);
							}
						}
					}

				} catch (IOException ex) {
					logger.error("下载中断", ex);
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}

						if (os != null) {
							os.close();
						}

						if (bis != null) {
							bis.close();
						}

						if (is != null) {
							is.close();
						}

					} catch (Exception ex) {
						logger.error(ex.getMessage(), ex);
					}
				}
			} else {
				throw new UserFriendlyException("错误提示", "请求地址非法！");
			}

		}

	}
	
	/**
	 * Returns false in two cases. The first is when the session holds 'browse_' + id explicitly
	 * set to false, which viewFile does for missing files and denied browsing. The second is when
	 * the control type is not 'activex' and the Referer is absent or lacks the server name. An id
	 * never opened by viewFile has no entry and passes the first test.
	 */
	public Boolean doFilter(Long attachId, String controlType, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		
        boolean filterResult = true;

        if (filterResult) {
            if (session.getAttribute("browse_" + attachId) != null && !(boolean) session.getAttribute("browse_" + attachId)) {
                filterResult = false;
            }

            if (filterResult) {
                // editMainBody builds stream URLs with controlType=activex, so requests from
                // office controls are exempt from the Referer test.
                if (controlType == null || (controlType != null && !"activex".equals(controlType))) {
                    String referer = request.getHeader("Referer");
                    String serverName = request.getServerName();
                    if (referer == null || !referer.contains(serverName)) {
                        filterResult = false;
                    }
                }

            }
        }

        return filterResult;
    }


	/**
	 * Maps a lower-cased extension to a MIME type and returns the same response for chaining.
	 * Unknown extensions get application/octet-stream. '.doc' and '.docx' share
	 * application/msword, and only '.jpg', not '.jpeg', maps to image/jpeg.
	 */
	private HttpServletResponse setContentType(HttpServletResponse response, String extention) {

		switch (extention.toLowerCase()) {
		case ".doc":
		case ".docx":
			response.setContentType("application/msword");
			break;
		case ".xls":
			response.setContentType("application/vnd.ms-excel");
			break;
		case ".xlsx":
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			break;
		case ".ppt":
			response.setContentType("application/vnd.ms-powerpoint");
			break;
		case ".pptx":
			response.setContentType("application/vnd.openxmlformats-officedocument.presentationml.presentation");
			break;
		case ".pdf":
			response.setContentType("application/pdf");
			break;
		case ".mpeg":
		case ".mpe":
		case ".mpg":
			response.setContentType("video/mpeg");
			break;
		case ".mpg4":
			response.setContentType("video/mp4");
			break;
		case ".tif":
		case ".tiff":
			response.setContentType("image/tiff");
			break;
		case ".jpg":
			response.setContentType("image/jpeg");
			break;
		case ".png":
			response.setContentType("image/png");
			break;
		case ".zip":
			response.setContentType("application/zip");
			break;
		case ".ofd":
			response.setContentType("application/ofd");
			break;
		case ".txt":
			response.setContentType("text/plain");
			break;
		default:
			response.setContentType("application/octet-stream");
			break;
		}
		return response;
	}

	/**
	 * 单个文件下载
	 * 
	 * @param attachId
	 * @param attachUrl
	 * @param physicalName
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping({ "/downLoadAttach", "downloadAttach" })
	@RequireLogin
	public void downloadAttach(Long attachId, String attachUrl, String physicalName, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Sends one attachment as a file download. It handles three sources: a negative id read
		// from the session, a positive id loaded from the database after the beforeDownloadAttach
		// verdict, and a raw path under the upload root when no id is given. Encrypted files are
		// decrypted while streaming unless a watermarked copy is sent instead.
		String referer = request.getHeader("Referer");
		String serverName = request.getServerName();
		// Requests whose Referer is missing or lacks the server name are refused before anything
		// else.
		if (referer == null || !referer.contains(serverName)) {
			throw new UserFriendlyException("错误提示", "非法下载附件！");
		}

		File file = null;
		String fileName = "";
		Attach attach = null;
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		//下载标识，0无水印，1有水印。
		String downWater = StringUtil.nullToEmpty(request.getParameter("downWater"));
		SystemConfig config = SystemConfig.getInstance();
		boolean needDecryptFile = false;
		//水印类别：shoukong 加水印并盖章，1 只加水印，2 只盖章，其他不处理
		String watermark=StringUtil.nullToStr(request.getParameter("watermark"));
		String watermarkStyle=StringUtil.nullToStr(request.getParameter("watermarkStyle"));
		
		// When the request is forwarded from downloadAttachByKeyId, the id arrives as a request
		// attribute rather than a parameter.
		if (attachId == null && request.getAttribute("attachId") != null) {
			attachId = Long.parseLong(request.getAttribute("attachId").toString());
		}

		if (attachId != null && attachId != 0 || "".equals(attachUrl)) {
			// 临时附件没落地需要从session中取
			if (attachId != null && attachId < 0) {
				if (session.getAttribute("attach" + attachId) != null) {
					attach = (Attach) session.getAttribute("attach" + attachId);

					if (attach != null) {
						file = new File(attach.getAttachUrl());
						fileName = attach.getPhysicalName();
					}
				}
			} else {
				// 正式附件直接在数据库取

				if (attachId != null) {
					String validationResult = "success";
					// The verdict left by beforeDownloadAttach, or set to 'success' by
					// downloadAttachByKeyId, must exist and be 'success'. 'noAuthorize' and
					// 'noFile' become readable messages, and a missing entry is reported as an
					// unchecked download. The entry is not removed, so later downloads of the same
					// id in this session reuse it.
					if (session.getAttribute("attach_" + attachId) != null) {
						validationResult = session.getAttribute("attach_" + attachId).toString();

						if (!"success".contentEquals(validationResult)) {
							if ("noAuthorize".contentEquals(validationResult)) {
								validationResult = "对不起，您无权限下载此附件！";
							} else if ("noFile".contentEquals(validationResult)) {
								validationResult = "对不起，不存在此附件！";
							}
						}

					} else {
						validationResult = "对不起，下载附件非法：附件权限未进行验证！";
					}

					if (!"success".equals(validationResult)) {
						throw new UserFriendlyException("错误提示", validationResult);
					}

					attach = attachService.getById(attachId);

					attachUrl = attach.getAttachUrl();
					fileName = attach.getPhysicalName();
					needDecryptFile = attach.getEncrypted() == null ? false : attach.getEncrypted();

					// The automatic watermark applies only when all of these hold: no explicit
					// 'watermark' pipeline was requested, downWater is not '0', watermarking is
					// enabled, and the file is a PDF or image.
					if (!"0".equals(downWater) && "".equals(watermark) && config.getEnableWatermark() && (".pdf".equals(attach.getExtension().toLowerCase()) || ImageUtil.isImg(attach.getExtension().toLowerCase()))) {
						attachUrl = addWartermark(attach, false);
						needDecryptFile = false;
					}
					
					// This is the same watermark and seal pipeline as in getAttachStream, with two
					// differences. The extension comes from the current path, and images are not
					// exempt, so every non-PDF file goes through WpsToPDF first. Style 3 here
					// stamps a fixed text with no font size.
					if ("shoukong".equals(watermark) || "1".equals(watermark) || "2".equals(watermark)) {
						String targetPathDir = config.getAttachUploadPath();
						if (!targetPathDir.endsWith("\\")) {
							targetPathDir += "\\";
						}
						targetPathDir += "temp\\watermarkFile\\";
						targetPathDir = targetPathDir.replace("\\", File.separator).replace("/", File.separator);
						// 创建文件目录
						File fileDir = new File(targetPathDir);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						String extension=attachUrl.substring(attachUrl.lastIndexOf('.'));
						
						String pdfFile=attachUrl;
						if (!".pdf".equalsIgnoreCase(extension)) {
							pdfFile = targetPathDir + (new Date().getTime()) + ".pdf";
							String ret = KGSurReadDCSUtil.WpsToPDF(attachUrl, pdfFile, "438", "手工盖章");
							if (!"".equals(ret)) {
								logger.error("{}转pdf失败，失败原因：{}", attachUrl, ret);
								pdfFile = null;
							}
						}
						
						if (pdfFile != null) {
							try {
								if ("shoukong".equals(watermark) || "1".equals(watermark)) {
									if ("2".equals(watermarkStyle)) {//样式2
										//获取部门属性
										String deptName = StringUtil.nullToStr(request.getParameter("deptName"));
										Boolean showUser=true;
										if(!"".equals(deptName)) {
											showUser=false;
											deptName = URLDecoder.decode(deptName, "utf-8");
										}else {
											deptName = user.getDivisionName();
										}
										//加水印
										String watermarkFile = targetPathDir + user.getUserId() + "_watermark.pdf";		
										SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
										SimpleDateFormat myDateFormat2 = new SimpleDateFormat("MMddHHmmss");
										String uuid= myDateFormat2.format(new java.util.Date()).concat(((int)(Math.random()*900)+100) + "");
										String[] watermarkStr=new String[4];
										if(showUser) {
											watermarkStr[0] = deptName;
											watermarkStr[1] = user.getTrueName() + "(" + user.getUserName() + ")";
											watermarkStr[2] = myDateFormat.format(new java.util.Date());	
											watermarkStr[3] = uuid;
										}else {
											watermarkStr[0] = deptName;
											watermarkStr[1] = myDateFormat.format(new java.util.Date());	
											watermarkStr[2] = uuid;
											watermarkStr[3] = "";
										}
										PdfUtil.setWatermark(pdfFile, watermarkFile, watermarkStr);
										request.getSession().setAttribute("uuid" + user.getUserId() + attachId, uuid);
										pdfFile = watermarkFile;
									}else if ("3".equals(watermarkStyle)) {
										//加水印
										String watermarkFile = targetPathDir + user.getUserId() + "_watermark.pdf";	
										SimpleDateFormat myDateFormat2 = new SimpleDateFormat("MMddHHmmss");
										String uuid= myDateFormat2.format(new java.util.Date()).concat(((int)(Math.random()*900)+100) + "");
										FileInputStream fis = new FileInputStream(pdfFile);
										BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(watermarkFile)));
										PdfUtil.setWatermark(fis, bos, "Contoso参考文件");
										request.getSession().setAttribute("uuid" + user.getUserId() + attachId, uuid);
										pdfFile = watermarkFile;
									}else {
										
										String watermarkFile = targetPathDir + user.getUserId() + "_watermark.pdf";	
										String watermarkText = getWatermarkText(attach);
										PdfUtil.setWatermark(pdfFile, watermarkFile, watermarkText);
										pdfFile = watermarkFile;
									}							
									
								}
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}
							
							try {
								if ("shoukong".equals(watermark) || "2".equals(watermark) ) {
									//盖章
									String targetFile = targetPathDir + user.getUserId() + "_sign.pdf";				 
														
									Float x = 58f;
									Float y = 25f;
									int[] pages=null;
									SystemConfig systemConfig = SystemConfig.getInstance();
									String keySn = systemConfig.getKgiSignaturePDFKeySN();
									String keyPassword = systemConfig.getKgiSignaturePDFPassword();
									String signName="受控文件章";
									if(!"".equals(StringUtil.nullToEmpty(request.getParameter("x")))) {
										x=Float.valueOf(request.getParameter("x")); 
									}
									if(!"".equals(StringUtil.nullToEmpty(request.getParameter("y")))) {
										y=Float.valueOf(request.getParameter("y")); 
									}								
									
									if(!"".equals(StringUtil.nullToEmpty(request.getParameter("pages")))) {
										String[] pagesStr=StringUtil.nullToStr(request.getParameter("pages")).split(",");
										pages=new int[pagesStr.length];
										for(int i=0;i<pagesStr.length;i++) {
											pages[i]=Integer.parseInt(pagesStr[i]);
										}
									}
									if(!"".equals(StringUtil.nullToEmpty(request.getParameter("signName")))) {
										signName = StringUtil.nullToEmpty(request.getParameter("signName"));
										try {
											signName = URLDecoder.decode(signName, "utf-8");
										} catch (UnsupportedEncodingException e) {
										}
										
									}							
									boolean isOk = KGiSignaturePDFUtil.digitalSignatureByXY(pdfFile, targetFile,keySn,keyPassword, signName, XYType.TOP_LEFT,x,y,pages);
									if (isOk) {
										pdfFile = targetFile;
									}
								}
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}
							// Whatever the pipeline produced last, whether converted, watermarked
							// or sealed, becomes the file to send.
							attachUrl=pdfFile;
						}
					}
					
					file = new File(attachUrl);

					Module module = null;
					if (attach != null) {
						// Only database-backed downloads are logged. The module is looked up here
						// just for the log entry.
						module = moduleService.getByIdModule(attach.getModuleId());
						// 记录下载操作日志
						businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.下载.toString(), "下载附件", attach.getPhysicalName(), null);
					}
					
				}
			}

		} else {
			// 无附件ID时按传入的路径直接下载
			if (!isUnderUploadPath(attachUrl, config)) {
				throw new UserFriendlyException("错误提示", "非法下载附件！");
			}
			file = new File(attachUrl);

			Attach attachTemp = new Attach();
			attachTemp.setAttachId(user.getUserId());
			attachTemp.setAttachUrl(attachUrl);

			if (config.getEnableWatermark() && attachUrl.toLowerCase().contains(".pdf")) {
				attachUrl = addWartermark(attachTemp, false);
				file = new File(attachUrl);
				needDecryptFile = false;
			}
			fileName = physicalName;
		}

		// setFileDownloadHeader percent-encodes the name for most browsers, so names with
		// non-ASCII characters can be carried in the header.
		response.addHeader("Content-Disposition", "attachment ; filename=" + setFileDownloadHeader(request, fileName));// 加上格式，解决乱码问题
		OutputStream os = new BufferedOutputStream(response.getOutputStream());
		InputStream inputStream = new FileInputStream(file);
		try {
			if (attach != null && needDecryptFile) {
				// inputStream.available() gives the file length here, and AesEncoder.decrypt uses
				// it as the amount to process.
				AesEncoder.decrypt(inputStream, inputStream.available(), os);
			} else {
				byte[] body = new byte[1024];
				int i = -1;
				while ((i = inputStream.read(body)) != -1) {
					os.write(body, 0, i);
				}
			}
		} finally {
			inputStream.close();
		}

		os.flush();
		os.close();
	}

	@RequestMapping("downloadAttachByKeyId")
	@RequireLogin
	public void downloadAttachByKeyId(Long moduleId, Long tableId, Long keyId, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Downloads all attachments of one record after a type 3 permission check, under the same
		// conditions as beforeDownloadAttach. A single attachment is forwarded to downloadAttach
		// with its verdict preset to 'success' in the session. Several are forwarded to
		// batchDownloadAttach as an 'idList' attribute, and none raises an error. Missing or
		// non-positive module or key ids return without output.
		if (moduleId != null && moduleId > 0 && keyId != null && keyId > 0) {

			// 增加下载权限验证
			Module module = moduleService.getByIdModule(moduleId);
			Table table = tableService.getTableById(tableId);
			boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();

			if (module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize() && isMainTable) {
				if (module.getEnableAttachAuthorize() != null && module.getEnableAttachAuthorize()) {
					if (!isFileAuthorize(module, tableId, keyId, 3) && !isFileCustomAuthorize(module, keyId, 3)) {
						throw new UserFriendlyException("对不起,您无权下载该文件的附件!");
					}
				}

			}

			QueryWrapper<Attach> query = new QueryWrapper<>();
			query.eq("module_id", moduleId).eq("key_id", keyId);

			if (tableId != null && tableId > 0) {
				query.eq("table_id", tableId);
			}

			query.orderByAsc("attach_id");
			List<Attach> attachList = attachService.list(query);

			if (attachList.size() == 1) {
				Long attachId = attachList.get(0).getAttachId();
				request.setAttribute("attachId", attachId);
				request.getSession().setAttribute("attach_" + attachId, "success");
				// The relative forward target resolves against the current /general/ path.
				request.getRequestDispatcher("downloadAttach").forward(request, response);
			} else if (attachList.size() > 1) {
				List<Long> attIds = attachList.stream().map(Attach::getAttachId).collect(Collectors.toList());
				request.setAttribute("idList", attIds);
				request.getRequestDispatcher("batchDownloadAttach").forward(request, response);
			} else {
				throw new UserFriendlyException("该文件当前没有附件！");
			}

		}
	}

	@RequestMapping("/download")
	@RequireLogin
	public void download(HttpServletRequest request, HttpServletResponse response, String fileName) {
		// Streams any file under the upload root, such as a zip path returned by
		// downloadAttachBatch. The download name is the last segment after either kind of slash,
		// so 'D:\att\temp\5.zip' gives '5.zip'. The content type is always the Excel type. Errors,
		// including a path outside the root, are only logged and leave the response empty.
		try {
			if (!isUnderUploadPath(fileName, SystemConfig.getInstance())) {
				throw new IOException("请求地址非法！");
			}
			InputStream inStream = new FileInputStream(fileName);
			response.reset();
			String userAgent = request.getHeader("User-Agent");
			String downName = fileName.substring(fileName.lastIndexOf("\\") + 1);
			downName = downName.substring(downName.lastIndexOf("/") + 1);
			String encodeFilename = PoiUtil.encodeDownloadFilename(downName, userAgent);
			response.setHeader("content-disposition", "filename=" + encodeFilename);
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");

			byte[] b = new byte[100];
			int len;
			while ((len = inStream.read(b)) > 0) {
				response.getOutputStream().write(b, 0, len);
			}
			inStream.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private boolean isUnderUploadPath(String path, SystemConfig config) throws IOException {
		// Canonical paths resolve '..', '.' and symbolic links before the prefix test. Appending
		// the separator to the root rejects the root itself and any sibling that shares its
		// prefix. With root 'D:\files', 'D:\files\..\x' becomes 'D:\x', and 'D:\files2\a' does not
		// start with 'D:\files\', so both fail.
		String root = new File(config.getAttachUploadPath()).getCanonicalPath();
		return new File(path).getCanonicalPath().startsWith(root + File.separator);
	}

	public String setFileDownloadHeader(HttpServletRequest request, String fileName) {

		// Every browser except Opera gets the name URL-encoded as UTF-8. URLEncoder turns spaces
		// into '+', which is then replaced by '%20', so 'a b.pdf' becomes 'a%20b.pdf'. Opera gets
		// the raw name. Without a User-Agent header the method returns null, and the caller's
		// header then reads 'filename=null'.
		String encodedfileName = null;
		try {

			String agent = request.getHeader("User-Agent");
			if (null != agent) {
				agent = agent.toLowerCase();
				// FF
				if (agent.contains("firefox")) {

					encodedfileName = URLEncoder.encode(fileName, "UTF-8");

				} else if (agent.contains("chrome")) { // google

					encodedfileName = URLEncoder.encode(fileName, "UTF-8");

				} else if (agent.contains("safari")) { // safari

					encodedfileName = URLEncoder.encode(fileName, "UTF-8");

				} else if (agent.contains("msie")) {
					// ie

					encodedfileName = URLEncoder.encode(fileName, "UTF-8");

				} else if (agent.contains("opera")) {
					// opera

					encodedfileName = fileName;

				} else {

					encodedfileName = URLEncoder.encode(fileName, "UTF-8");

				}

				encodedfileName = encodedfileName.replace("+", "%20");
			}

		} catch (UnsupportedEncodingException e) {
		}

		return encodedfileName;
	}



	@RequestMapping("/viewFileForPageOffice")
	@RequireLogin
	public ModelAndView viewFileForPageOffice(String param, HttpServletRequest request, HttpServletResponse response, Map<String, Object> map) throws Exception {		
		// Unpacks 'id@isEdit' or 'id@isEdit@viewUrl' and delegates to viewFile with an empty
		// secret page number. For example, '15@1' opens attachment 15 for editing with an empty
		// view URL.
		String[] paramArray=param.split("@");
		Long attachId=Long.parseLong(paramArray[0]); 
		Integer isEidt=Integer.parseInt(paramArray[1]); 
		String attachViewUrl = ""; 
		if(paramArray.length==3) {
			attachViewUrl =paramArray[2]; 
		}	
		return viewFile(attachId,isEidt,attachViewUrl, map, "", request, response);
		
	}
	@RequestMapping("/saveFileForPageOffice")
	@RequireLogin
	public void saveFileForPageOffice(HttpServletRequest request,HttpServletResponse response)  throws Exception {
		// Receives a document saved from the PageOffice control and writes it over the
		// attachment's stored file. The session must hold 'browse_' + id set to true by viewFile,
		// so only documents opened through viewFile in this session can be saved.
		Long attachId=Long.parseLong(request.getParameter("attachId")); 
		Attach attach = attachService.getById(attachId);
		Object browse = SecurityUtils.getSubject().getSession().getAttribute("browse_" + attachId);
		if (!Boolean.TRUE.equals(browse)) {
			throw new UserFriendlyException("错误提示", "请求地址非法！");
		}
		FileSaver fs = new FileSaver(request, response);
		// 把文件保存到指定的路径
		fs.saveToFile(attach.getAttachUrl());
		fs.close();
	}
	
	@RequestMapping("/viewFile")
	@RequireLogin
	public ModelAndView viewFile(Long attachId, Integer isEdit, String attachViewUrl, Map<String, Object> map, String secretPageNumber, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Chooses and fills the viewer page for an attachment. Positive ids are loaded from the
		// database, checked for existence and browse permission, and given print and download
		// flags. Negative ids come from the session. Id 0 with a view URL builds a transient
		// record from that URL. The page then gets the viewer name, watermark settings, flags and
		// a getAttachStream URL, plus the control HTML for PageOffice-opened files.
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		String agent = request.getHeader("User-Agent").toLowerCase();// 浏览器类型
		
		SystemConfig config = SystemConfig.getInstance();
		Attach attach = null;
		String attachUrl = "";

		boolean printPermission = false;
		boolean printWaterPermission = false;
		boolean downloadPermission = false;
		boolean downloadWaterPermission = false;

		session.setAttribute("random_" + attachId, 0);
		if (attachId != null && attachId > 0) {
			// Marks the attachment browsable before any check, so doFilter and
			// saveFileForPageOffice accept it. The flag is set back to false when the file is
			// missing or browsing is denied.
			session.setAttribute("browse_" + attachId, true);// 只允许在应用程序里面浏览，不允许直接访问

			attach = attachService.getById(attachId);
			if (attach.getKeyId() != null && attach.getKeyId() != 0) {
				try {
					attach.setKeyId(Math.abs(attach.getKeyId()));
				} catch (Exception e) {
				}
			}

			attachUrl = attach.getAttachUrl();

			File file = new File(attach.getAttachUrl());

			String validationResult = "success";

			Module module = moduleService.getByIdModule(attach.getModuleId());
			Table table = tableService.getTableById(attach.getTableId());
			boolean isMainTable = table.getEnableSetMainTable() == null ? false : table.getEnableSetMainTable();
			
			if (!file.exists()) {
				validationResult = "该附件不存在！";
				session.setAttribute("browse_" + attachId, false);
				throw new UserFriendlyException("错误提示", validationResult);
			}

			// Permission types here are 1 browse, 2 print, 5 print with watermark, 3 download and
			// 6 download with watermark. Each is tried first through the data permission query and
			// then through the custom hook. With authorization off, print and download are granted
			// and both watermark flags stay false.
			if (module.getEnableDataAuthorize() != null && module.getEnableDataAuthorize() && isMainTable) {
				if (module.getEnableAttachAuthorize() != null && module.getEnableAttachAuthorize()) {
					if (!isAttachAuthorize(module, attach, 1) && !isAttachCustomAuthorize(module, attach, 1)) {  
						validationResult = "对不起，您无权限浏览此附件！";
						session.setAttribute("browse_" + attachId, false);
					}

					if ("success".equals(validationResult)) {
						if (isAttachAuthorize(module, attach, 2)) {
							printPermission = true;
						} else {
							printPermission = isAttachCustomAuthorize(module, attach, 2);
						}
						if (isAttachAuthorize(module, attach, 5)) {
							printWaterPermission = true;
						} else {
							printWaterPermission = isAttachCustomAuthorize(module, attach, 5);
						}
						if (isAttachAuthorize(module, attach, 3)) {
							downloadPermission = true;
						} else {
							// When the page passes 'from', the custom hook gets the JSON overload
							// with from, attachId and extension, the same as in
							// beforeDownloadAttach.
							if(!"".equals(StringUtil.nullToEmpty(request.getParameter("from")))){
								JSONObject paramJson = new JSONObject();
								paramJson.put("from", StringUtil.nullToEmpty(request.getParameter("from")));
								paramJson.put("attachId", attach.getAttachId());
								paramJson.put("attachExtension", attach.getExtension());
								if(isAttachCustomAuthorize(module, attach, 3,paramJson)){
									downloadPermission=true;
								}
							}else {
								downloadPermission = isAttachCustomAuthorize(module, attach, 3);
							}
						}
						//判断水印下载权限
						if (isAttachAuthorize(module, attach, 6)) {
							downloadWaterPermission = true;
						} else {
							if(!"".equals(StringUtil.nullToEmpty(request.getParameter("from")))){
								JSONObject paramJson = new JSONObject();
								paramJson.put("from", StringUtil.nullToEmpty(request.getParameter("from")));
								paramJson.put("attachId", attach.getAttachId());
								paramJson.put("attachExtension", attach.getExtension());
								if(isAttachCustomAuthorize(module, attach, 6,paramJson)){
									downloadWaterPermission=true;
								}
							}else {
								downloadWaterPermission = isAttachCustomAuthorize(module, attach, 6);
							}
						}
					}
				} else {
					printPermission = true;
					downloadPermission = true;
				}

			} else {
				printPermission = true;
				downloadPermission = true;
			}

			if (!"success".equals(validationResult)) {

				// A module may name its own failure view, which receives the attachment, module
				// id, key id and type 1. Without one, the user gets an error page.
				if (module.getCustomValidationFailView() != null && !"".equals(module.getCustomValidationFailView())) {
					ModelAndView customMav = new ModelAndView(module.getCustomValidationFailView());
					customMav.addObject("attach", attach);
					customMav.addObject("moduleId", module.getModuleId());
					customMav.addObject("keyId", attach.getKeyId());
					customMav.addObject("type", 1);
					return customMav;
				} else {
					throw new UserFriendlyException("错误提示", validationResult);
				}
			}

			// 记录浏览操作日志
			businessLogUtil.Info(attach.getModuleId(), module.getModuleName(), attach.getKeyId(), OperateType.查看.toString(), "浏览附件", attach.getPhysicalName(), null);
		} else if (attachId != null && attachId != 0 || "".equals(attachViewUrl)) {
			// 从session里面获取附件信息
			if (attachId != null && attachId < 0) {
				if (session.getAttribute("attach" + attachId) != null) {
					attach = (Attach) session.getAttribute("attach" + attachId);
					session.setAttribute("browse_" + attachId, true);
					attachUrl = attach.getAttachUrl();
				}
			}

		} else {
			// View-URL-only requests get a transient attachment with id 0, so the page later
			// receives a stream URL built from the view URL instead of an id. The URL is mapped to
			// disk as in getAttachStream, but without the upload-root check.
			attach = new Attach();
			attach.setAttachId(0L);
			attach.setExtension(attachViewUrl.substring(attachViewUrl.lastIndexOf(".")));
			attach.setAttachViewUrl(attachViewUrl);
			if (attachViewUrl.contains(config.getAttachViewPath())) {
				attachUrl = attachViewUrl.replace(config.getAttachViewPath(), config.getAttachUploadPath());
				if (System.getProperty("os.name").toLowerCase().contains("windows")) {
					attachUrl = attachUrl.replace('/', '\\');
				}
			} else if (config.getExternalVirtualDirectory() != null && !"".equals(config.getExternalVirtualDirectory())) {
				String[] dirs = config.getExternalVirtualDirectory().split(";");
				for (String dir : dirs) {
					String[] dirArr = dir.split("\\|");
					if (dirArr.length == 2 && attachViewUrl.contains(dirArr[1])) {
						attachUrl = attachViewUrl.replace(dirArr[1], dirArr[0]);
						break;
					}
				}

				if (System.getProperty("os.name").toLowerCase().contains("windows")) {
					attachUrl = attachUrl.replace('/', '\\');
				}

			} else {
				attachUrl = request.getSession().getServletContext().getRealPath(attachViewUrl);
			}

			attach.setAttachUrl(attachUrl);
		}

		String viewUrl = "";
		// From here on the record's own view URL replaces the attachViewUrl parameter.
		attachViewUrl = attach.getAttachViewUrl();
		String attachExtension = attach.getExtension().toLowerCase();
		String offcePlugin = SystemConfig.getInstance().getOfficePlugin() == null ? "" : SystemConfig.getInstance().getOfficePlugin();
		String pdfPlugin = SystemConfig.getInstance().getPdfPlugin() == null ? "" : SystemConfig.getInstance().getPdfPlugin();
		
		// Files shown through the browser, meaning everything not opened in PageOffice, need a
		// Referer from this server.
		if ((!FileUtils.isOfficeFile(attachExtension) && !".pdf".equals(attachExtension))
				|| (FileUtils.isOfficeFile(attachExtension) && !"PageOffice".equals(offcePlugin))
				|| (".pdf".equals(attachExtension) && !"PageOffice".equals(pdfPlugin))) {
			String referer = request.getHeader("Referer");
			String serverName = request.getServerName();
			if (referer == null || !referer.contains(serverName)) {
				throw new UserFriendlyException("错误提示", "非法打开附件！");
			}
		}

		if (attach.getConversionFilePath() != null && !"".equals(attach.getConversionFilePath()) && !"1".equals(StringUtil.nullToEmpty(request.getParameter("showOriginal")))) {
			attachUrl = attach.getConversionFilePath();
			attachViewUrl = attach.getConversionFileViewUrl();
			attachExtension = attach.getConversionFileExtension().toLowerCase();
		}

		
		SystemConfig systemConfig = SystemConfig.getInstance();
		// A configured script may pick the view. An empty result or any error falls back to the
		// built-in mapping in getAttachView.
		if (systemConfig.getEnableCustomAttachViewScript()) {
			try {
				viewUrl = getAttachViewBySrcipt(attachExtension, agent, systemConfig, request);
				if ("".equals(viewUrl)) {
					viewUrl = getAttachView(attachExtension, agent);
				}
			} catch (Exception e) {
				viewUrl = getAttachView(attachExtension, agent);
			}
		} else {
			viewUrl = getAttachView(attachExtension, agent);
		}
		
		String watermarkText = "";
		Integer watermark = 0;
		if (systemConfig.getEnableWatermark()) {
			watermarkText = getWatermarkText(attach);
			if ((attachExtension != null && ImageUtil.isImg(attachExtension))) {
			}
		}
				
		if ((FileUtils.isOfficeFile(attachExtension) && "PageOffice".equals(offcePlugin)) || (".pdf".equals(attachExtension) && "PageOffice".equals(pdfPlugin))) {
			PageOfficeCtrl poCtrl = new PageOfficeCtrl(request);
			poCtrl.setCaption(attach.getPhysicalName());

			// Saves from the control post back to saveFileForPageOffice with the same id.
			poCtrl.setSaveFilePage("saveFileForPageOffice?attachId="+attachId);

			
			PDFCtrl pdfCtrl = new PDFCtrl(request);
			pdfCtrl.setCaption(attach.getPhysicalName());
			
			if (attach.getEncrypted() != null && attach.getEncrypted()) {
				attachUrl=getDecryptFile(attach,false);
			}

			if (System.getProperty("os.name").toLowerCase().contains("linux")) {
				attachUrl = "file://" + attachUrl;
			}

			switch (attachExtension) {
			case ".docx":
			case ".doc":
			case ".wps":
				if (isEdit == 1) {
					poCtrl.webOpen(attachUrl, OpenModeType.docNormalEdit, "编辑");
				} else {
					poCtrl.webOpen(attachUrl, OpenModeType.docReadOnly, "浏览");
				}						
				break;
			case ".xlsx":
			case ".xls":				
				if (isEdit == 1) {
					poCtrl.webOpen(attachUrl, OpenModeType.xlsNormalEdit, "编辑");
				} else {
					poCtrl.webOpen(attachUrl, OpenModeType.xlsReadOnly, "浏览");
				}
				break;
			case ".pptx":
			case ".ppt":				
				if (isEdit == 1) {
					poCtrl.webOpen(attachUrl, OpenModeType.pptNormalEdit, "编辑");
				} else {
					poCtrl.webOpen(attachUrl, OpenModeType.pptReadOnly, "浏览");
				}
				break;
			case ".pdf":
				if(SystemConfig.getInstance().getEnableWatermark()) {
					attachUrl =addWartermark(attach,true);
				}
				pdfCtrl.webOpen(attachUrl);
				break;
			}

			map.put("pageoffice", ".pdf".equals(attachExtension) ? pdfCtrl.getHtmlCode("PDFCtrl1"): poCtrl.getHtmlCode("PageOfficeCtrl1"));
		}
		ModelAndView mav = new ModelAndView(viewUrl);
		
		mav.addObject("enableWatermark", systemConfig.getEnableWatermark());
		// With print-with-watermark enabled, the page gets no overlay text; for plain viewing,
		// getAttachStream then serves PDFs already watermarked on the server.
		mav.addObject("watermarkText", systemConfig.getEnablePrintWithWatermark() ? "" : watermarkText);
		mav.addObject("watermarkTransparency", systemConfig.getWatermarkTransparency());
		mav.addObject("watermarkFontsize", systemConfig.getWatermarkFontsize());
		mav.addObject("watermarkPosition", systemConfig.getWatermarkPosition());
		mav.addObject("watermarkAngle", systemConfig.getWatermarkAngle());
		mav.addObject("secretPageNumber", secretPageNumber);
		mav.addObject("attach", attach);

		// On Windows the disk path is URL-encoded in GB2312 before it goes to the page.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			mav.addObject("attachUrl", URLEncoder.encode(attachUrl, "gb2312"));
		} else {
			mav.addObject("attachUrl", attachUrl);
		}

		String flag = request.getParameter("flag");
		// Database and session attachments get a stream URL keyed by id: id 15 with '.pdf' gives
		// 'getAttachStream.pdf?attachId=15&extention=.pdf&...', and watermark is always 0 here.
		// Id-0 attachments get a URL that carries the view URL, with the extension recomputed from
		// it.
		if (attach != null && !(attach.getAttachId() == 0)) {
			mav.addObject("attachViewUrl", "getAttachStream" + attachExtension + "?attachId=" + attach.getAttachId() + "&extention=" + attachExtension + "&flag=" + flag + "&watermark=" + watermark+"&showOriginal="+StringUtil.nullToEmpty(request.getParameter("showOriginal")));
		} else {
			attachExtension = attachViewUrl.substring(attachViewUrl.lastIndexOf('.')).toLowerCase();
			mav.addObject("attachViewUrl", "getAttachStream" + attachExtension + "?attachViewUrl=" + attachViewUrl + "&flag=" + flag);
		}

		mav.addObject("isEdit", isEdit);
		mav.addObject("printPermission", printPermission);
		mav.addObject("printWaterPermission", printWaterPermission);
		mav.addObject("downloadPermission", downloadPermission);
		mav.addObject("downloadWaterPermission", downloadWaterPermission);
		mav.addObject("from", StringUtil.nullToEmpty(request.getParameter("from")));
		mav.addObject("showOriginal", StringUtil.nullToEmpty(request.getParameter("showOriginal")));		
		return mav;
	}

	/**
	 * Maps a lower-cased extension to a view name under 'general/attach/', using the browser as
	 * well for PDFs and videos. Any other extension raises a 'not supported' error.
	 */
	private String getAttachView(String attachExtension, String agent) throws UserFriendlyException, LicenseException {
		String viewUrl = "general/attach/";

		switch (attachExtension) {
		case ".jpg":
		case ".png":
		case ".bmp":
		case ".jpeg":
		case ".gif":
			viewUrl += "viewImage";
			break;
		case ".tif":
		case ".tiff":
			viewUrl += "viewTiff";
			break;
		case ".pdf":
			String pdfPlugin = SystemConfig.getInstance().getPdfPlugin() == null ? "" : SystemConfig.getInstance().getPdfPlugin();					
			if ("PageOffice".equals(pdfPlugin)) {
				viewUrl += "viewPdf_pageoffice";				
			} else if (agent.indexOf("msie") > -1) {				
				viewUrl += "viewPdf";
			} else if (agent.indexOf("trident/7.") > -1) {
				viewUrl += "viewPdf_pdfjs";
			}else {		
				// For other browsers the Chrome major version is read from 'chrome/<digits>.'.
				// 'chrome/75.0.3770' matches 'chrome/75.', which gives 75; that is below 76, so
				// the older pdf.js view is used. 'chrome/120.0' gives 120 and the newest view.
				// Without a Chrome token the newest view is used.
				Pattern p = Pattern.compile("chrome/\\d+\\.?");
				Matcher m = p.matcher(agent);
				if(m.find()) {
					String str = m.group().replace("chrome/", "").replace(".", "");
					int ver = Integer.parseInt(str);
					if(ver < 76) {
						viewUrl += "viewPdf_pdfjs";
					} else {
						viewUrl += "viewPdf_pdfjs_newest";
					}
				} else {
					viewUrl += "viewPdf_pdfjs_newest";
				}
								
			}			
			break;
		case ".doc":
		case ".docm":
		case ".xls":
		case ".ppt":
		case ".xlsx":
		case ".docx":
		case ".pptx":
		case ".wps":
			String offcePlugin = SystemConfig.getInstance().getOfficePlugin() == null ? "" : SystemConfig.getInstance().getOfficePlugin();
			// An empty plugin setting gives the plain office view, and the two recognised plugin
			// names give their own views. Any other value leaves only the folder prefix
			// 'general/attach/' as the view name.
			if ("".equals(offcePlugin)) {
				viewUrl += "viewOffice";
			}

			if ("NTKO".equals(offcePlugin)) {
				viewUrl += "viewOffice_ntko";
			}
			if ("PageOffice".equals(offcePlugin)) {
				viewUrl += "viewOffice_pageoffice";
			}

			break;
		case ".mp4":
		case ".webm":
		case ".ogv":
		case ".mov":
		case ".qt":
		case ".mkv":
		case ".wmv":
		case ".m4v":
			if (agent.indexOf("msie") > -1) {
				viewUrl += "viewVideoIE";
			} else {
				viewUrl += "viewVideo";
			}

			break;
		case ".mp3":
		case ".ogg":
		case ".m3u8":
			viewUrl += "viewAudio";
			break;
		case ".txt":
		case ".xml":
			viewUrl += "viewTxt";
			break;
		case ".ofd":
			viewUrl += "viewOfd";
			break;
		case ".3dm":
		case ".3ds":
		case ".3mf":
		case ".amf":
		case ".bim":
		case ".brep":
		case ".dae":
		case ".fbx":
		case ".fcstd":
		case ".gltf":
		case ".ifc":
		case ".iges":
		case ".stp":
		case ".step":
		case ".stl":
		case ".obj":
		case ".off":
		case ".ply":
		case ".wrl":
			viewUrl += "view3D";
			break;
		default:
			throw new UserFriendlyException("错误提示", "不支持该附件浏览！");
		}

		return viewUrl;
	}

	/* 附件权限验证 */
	/**
	 * 是否拥有操作权限
	 * 
	 * @param module
	 * @param attach
	 * @param selectType
	 * @return
	 */
	private boolean isAttachAuthorize(Module module, Attach attach, Integer selectType) {
		// Checks permission on the row that owns the attachment, using the attachment's table id
		// and key id.
		return isFileAuthorize(module, attach.getTableId(), attach.getKeyId(), selectType);
	}

	/**
	 * 是否拥有操作权限
	 * 
	 * @param module
	 * @param tableId
	 * @param keyId
	 * @param selectType
	 * @return
	 */
	private boolean isFileAuthorize(Module module, Long tableId, Long keyId, Integer selectType) {
		// Counts the owning row under the user's permission conditions, as 'select count(1) from
		// <table> where <pk>=<keyId>' plus the conditions, and grants access when the count is
		// above 0. If there are no data conditions at all, the fragment becomes ' and 1<>1', which
		// matches nothing, so only file-level permission can then grant access.
		boolean authorizeResult = false;

		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");

		StringBuilder sbrSql = new StringBuilder();
		Table table = tableService.getTableById(tableId);
		sbrSql.append("select count(1) from " + table.getTableName() + " where " + table.getPrimaryKey() + "=" + keyId);
		// 普通数据权限控制
		List<String> conditionSqlList = permissionDataSettingService.selectDataConditionSql(module.getModuleId(), user.getUserId(), selectType);
		String conditionSql = AuthorizeUtil.parseConditionSql(conditionSqlList);
		if ("".equals(conditionSql)) {
			conditionSql = " and 1<>1";
		}
		// 文件级权限验证
		if (module.getEnableFilePermission() != null && module.getEnableFilePermission()) {

			if (!conditionSql.equals("")) {
				conditionSql = conditionSql.substring(5) + " or ";
			} else {
				conditionSql = " and";
			}
			try {
				conditionSql += iFormData.getFilePermissionSqlStr(module.getModuleId(), tableId, keyId, user, selectType);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}

		if (!conditionSql.equals("")) {

			if (!conditionSql.startsWith(" and ")) {
				conditionSql = " and (" + conditionSql + ")";
			}

			sbrSql.append(conditionSql);
		}

		Integer total = jdbcTemplate.queryForObject(sbrSql.toString(), Integer.class);
		// sql查询结果大于0说明可以对该条附件做该操作
		if (total > 0) {
			authorizeResult = true;
		}
		return authorizeResult;
	}

	/**
	 * 是否拥有操作权限
	 * 
	 * @param module
	 * @param attach
	 * @param type
	 * @return
	 */
	private boolean isAttachCustomAuthorize(Module module, Attach attach, Integer type) {
		return isFileCustomAuthorize(module, attach.getKeyId(), type);
	}

	/**
	 * 是否拥有操作权限
	 * 
	 * @param module
	 * @param attach
	 * @param type
	 * @param paramJson
	 * @return
	 */
	private boolean isAttachCustomAuthorize(Module module, Attach attach, Integer type, JSONObject paramJson) {
		return isFileCustomAuthorize(module, attach.getKeyId(), type, paramJson);
	}

	/**
	 * Calls the module's custom hook, named as 'package.Class.method'. The text before the last
	 * dot is the class, which is instantiated through its no-argument constructor on every call.
	 * The method must take (Long moduleId, Long keyId, Integer type). A missing setting, a null
	 * return or any exception (which is logged) yields false.
	 */
	private boolean isFileCustomAuthorize(Module module, Long keyId, Integer type) {
		boolean result = false;
		try {
			String name = module.getCustomAttachAuthorize();
			if (name != null && !"".equals(name)) {
				String className = "";
				String methodName = "";
				className = name.substring(0, name.lastIndexOf("."));
				methodName = name.substring(name.lastIndexOf(".") + 1);
				Class<?> cls = Class.forName(className);
				Object obj = cls.newInstance();
				Method setFunc = cls.getMethod(methodName, Long.class, Long.class, Integer.class);
				Object ret = setFunc.invoke(obj, module.getModuleId(), keyId, type);
				if (ret != null) {
					result = (boolean) ret;
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		return result;
	}

	/**
	 * Resolves the hook the same way, for a method that also takes a JSONObject of request
	 * context. A class that offers only the three-argument form fails getMethod and yields false.
	 */
	private boolean isFileCustomAuthorize(Module module, Long keyId, Integer type, JSONObject jsonObject) {
		boolean result = false;
		try {
			String name = module.getCustomAttachAuthorize();
			if (name != null && !"".equals(name)) {
				String className = "";
				String methodName = "";
				className = name.substring(0, name.lastIndexOf("."));
				methodName = name.substring(name.lastIndexOf(".") + 1);
				Class<?> cls = Class.forName(className);
				Object obj = cls.newInstance();
				Method setFunc = cls.getMethod(methodName, Long.class, Long.class, Integer.class, JSONObject.class);
				Object ret = setFunc.invoke(obj, module.getModuleId(), keyId, type, jsonObject);
				if (ret != null) {
					result = (boolean) ret;
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		return result;
	}

	/* 附件权限验证 end */

	private String getAttachViewBySrcipt(String attachExtension, String agent, SystemConfig systemConfig, HttpServletRequest request) throws ScriptException, NoSuchMethodException {
		// Runs the configured script body as 'function fun(){...}' in the JavaScript engine named
		// 'nashorn', with attachExtension, agent and request visible as variables, and returns the
		// result as text. If the engine is unavailable or the script returns nothing, a
		// NullPointerException reaches the caller, which falls back to getAttachView.
		ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");
		ScriptContext scriptContext = new SimpleScriptContext();

		scriptContext.setAttribute("attachExtension", attachExtension, ScriptContext.ENGINE_SCOPE);
		scriptContext.setAttribute("agent", agent, ScriptContext.ENGINE_SCOPE);
		scriptContext.setAttribute("request", request, ScriptContext.ENGINE_SCOPE);

		engine.setContext(scriptContext);
		engine.eval("function fun(){" + systemConfig.getCustomAttachViewScript() + "}");
		Invocable invocable = (Invocable) engine;
		Object result = invocable.invokeFunction("fun");
		return result.toString();
	}

	private String getDecryptFile(Attach attach,boolean isConvertFile) throws LicenseException {
		// Decrypts the original or converted file into temp/decryptFile as '<id><ext>' or
		// '<id>_conv<ext>' and returns that path. An existing copy is reused as is. updateAttach
		// and uploadFileKG remove such copies through deleteTempFiles, because their names start
		// with the id.
		SystemConfig config = SystemConfig.getInstance();
		String targetPathDir = config.getAttachUploadPath();
		if (!targetPathDir.endsWith("\\")) {
			targetPathDir += "\\";
		}
		targetPathDir += "temp\\decryptFile\\";
		targetPathDir = targetPathDir.replace("\\", File.separator).replace("/", File.separator);
		// 创建文件目录
		File fileDir = new File(targetPathDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		
		String extension=isConvertFile?attach.getConversionFileExtension():attach.getExtension();
		String targetFileName = attach.getAttachId()+(isConvertFile?"_conv":"")  + extension;
		String sourceFile = isConvertFile?attach.getConversionFilePath():attach.getAttachUrl();
		String targetPath = targetPathDir + targetFileName;
		File file = new File(targetPath);
		if (file.exists() == false) {
			AesEncoder.fileDecrypt(sourceFile, targetPath);
		}		
		return targetPath;
	}
	
	private String getWatermarkText(Attach attach) throws LicenseException {
		// Chooses the module's custom watermark text, else the system text, then expands '${...}'
		// placeholders. parsing(text, false) first fills what the parser knows without record
		// data. Placeholders still left are filled from the owning main-table row when the
		// attachment has a table and a positive key id, with null columns becoming empty strings.
		String watermarkText = "";

		SystemConfig systemConfig = SystemConfig.getInstance();
		if (attach != null && attach.getModuleId() != null) {
			Module module = moduleService.getByIdModule(attach.getModuleId());
			watermarkText = module.getCustomWaterMark();
		}
		if (StringUtils.isEmpty(watermarkText)) {
			watermarkText = systemConfig.getWatermarkText();
		}

		if (watermarkText.contains("${")) {
			ExpressionParser parser = new ExpressionParser();
			watermarkText = parser.parsing(watermarkText, false);

			if (watermarkText.contains("${") && attach.getTableId() != null && attach.getKeyId() > 0) {
				Table table = tableService.getTableById(attach.getTableId());
				if (table != null) {
					String strSql = "select * from " + table.getTableName() + " where " + table.getPrimaryKey() + " = " + attach.getKeyId();

					// queryForMap expects exactly one row for that key.
					Map<String, Object> map = jdbcTemplate.queryForMap(strSql);
					
					try {
						// The optional dictionary 'column::code:label,code:label;...' swaps raw
						// column values for labels before substitution. With
						// 'status::1:Draft,2:Final' and a row whose status is 2, '${status}'
						// renders as 'Final'. Columns absent from the row are skipped, and a
						// malformed entry ends the dictionary step without an error.
						if(!"".equals(StringUtil.nullToEmpty(systemConfig.getWatermarkTextDic()))) {
							String[] keyDics =systemConfig.getWatermarkTextDic().split(";");
							Arrays.stream(keyDics).forEach(keyDic ->{	
								String[] keyDicArr = keyDic.split("::");
								String[] keyValues= keyDicArr[1].split(",");
								Map<String, Object> mapDic = new HashMap<String, Object>();	
								if(map.containsKey(keyDicArr[0])) {
									Arrays.stream(keyValues).forEach(keyValue ->{	
										String[] temp= keyValue.split(":");
										mapDic.put(temp[0], temp[1]);	
									});
									if(mapDic.containsKey(map.get(keyDicArr[0]).toString())) {
										String newValue = mapDic.get(map.get(keyDicArr[0]).toString()).toString();
										map.put(keyDicArr[0], newValue);
										
									}	
								}
							});
						}
					}catch(Exception e) {
						
					}
					
					for (String key : map.keySet()) {
						if (map.get(key) != null) {
							parser.put(key, map.get(key).toString());
						} else {
							parser.put(key, "");
						}
					}
					watermarkText = parser.parsing(watermarkText, true);
				}
			}
		}
		return watermarkText;
	}
	
	//pdf加水印
	public String addWartermark(Attach attach,boolean needConvertFile) throws IOException, DocumentException, LicenseException {
		//获取已转换文件并判断是否已经转换
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		
		// Produces a watermarked copy of an attachment and returns its path, reusing an earlier
		// copy when one exists. The source is the converted file when requested and showOriginal
		// is not '1'; encrypted sources are decrypted first. The copy is stored in
		// temp/watermarkFile as '<id>_<MD5 of text><ext>', so a changed watermark text yields a
		// new file while the same text reuses the old one. The method needs a current request on
		// this thread.
		String source = attach.getAttachUrl();
		Boolean isConvertFile = false;
		if (needConvertFile && attach.getConversionFilePath() != null && !"".equals(attach.getConversionFilePath()) && !"1".equals(StringUtil.nullToEmpty(request.getParameter("showOriginal")))) {
			source = attach.getConversionFilePath();
			isConvertFile=true;
		}
		//加密附件先解密
		if (attach.getIsEncrypted() != null && attach.getIsEncrypted()) {
			source = getDecryptFile(attach,isConvertFile);
		}
		SystemConfig config = SystemConfig.getInstance();
		//获取水印临时文件路径
		String targetPathDir = config.getAttachUploadPath();
		if (!targetPathDir.endsWith("\\")) {
			targetPathDir += "\\";
		}
		targetPathDir += "temp\\watermarkFile\\";
		targetPathDir = targetPathDir.replace("\\", File.separator).replace("/", File.separator);
		// 创建文件目录
		File fileDir = new File(targetPathDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		String watermarkText = getWatermarkText(attach);
		String extension = source.substring(source.lastIndexOf("."));
		String targetFileName = attach.getAttachId()+"_"+EncryptUtil.getInstance().MD5(watermarkText) + extension;
		String targetPath = targetPathDir + targetFileName;
		File file = new File(targetPath);
		if (file.exists() == false) {
			// Images are stamped by ImageUtil, and everything else is treated as a PDF.
			if ((extension != null && ImageUtil.isImg(extension))) {
				ImageUtil.addWaterMark2Img(source, targetPath, watermarkText);
			} else {
				PdfUtil.setWatermark(source, targetPath, watermarkText);
			}
		}
		
		return targetPath;
	}

	/**
	 * 在线编辑正文
	 * 
	 * @param moduleId
	 * @return
	 */
	@RequestMapping("/editMainBody")
	@ResponseBody
	@RequiresUser
	public ModelAndView editMainBody(Long moduleId, Long tableId, Long keyId, Long flowDefinitionId, Boolean isSave, Long openAttachId) {
		// Prepares the online editor page for a record's main-body document. A workflow definition
		// supplies the template list and its first template as the starting file, named '正文' plus
		// the template's extension. An explicit openAttachId then takes over module, table, key
		// and file; otherwise the record's main attachment does, if one exists. attachId in the
		// model is set only in the main-attachment case.
		ModelAndView mav = new ModelAndView("general/attach/editMainBody");
		Long attachId = 0L;
		String fileUrl = "";
		String fileName = "";
		isSave = isSave == null ? true : isSave;

		if (flowDefinitionId != null) {// 工作流打开正文模板
			List<AttachTemplate> templateList = attachTemplateService.getTemplateListByModuleId(moduleId, flowDefinitionId);
			mav.addObject("templateList", JSONUtil.obj2String(templateList));
			if (templateList != null && templateList.size() > 0) {
				AttachTemplate templateFile = templateList.get(0);
				fileUrl = templateFile.getAttachUrl();
				String fileExt = templateFile.getUploadName().substring(templateFile.getUploadName().lastIndexOf("."), templateFile.getUploadName().length());
				fileName = "正文" + fileExt;
			}
		}

		if (openAttachId != null) {
			Attach attach = attachService.getById(openAttachId);
			moduleId = attach.getModuleId();
			tableId = attach.getTableId();
			keyId = attach.getKeyId();

			// controlType=activex in these stream URLs exempts them from the Referer test in
			// doFilter.
			fileUrl = "general/getAttachStream" + attach.getExtension() + "?attachId=" + attach.getAttachId() + "&extention=" + attach.getExtension() + "&controlType=activex";

			fileName = attach.getPhysicalName();

		} else if (keyId != null && keyId > 0 && openAttachId == null) {
			Attach attach = attachService.getMainAttach(tableId, keyId);
			if (attach != null) {
				attachId = attach.getAttachId();
				fileUrl = "general/getAttachStream" + attach.getExtension() + "?attachId=" + attach.getAttachId() + "&extention=" + attach.getExtension() + "&controlType=activex";
				fileName = attach.getPhysicalName();
			}

		}

		mav.addObject("moduleId", moduleId);
		mav.addObject("tableId", tableId);
		mav.addObject("keyId", keyId);
		mav.addObject("attachId", attachId);
		mav.addObject("fileUrl", fileUrl);
		mav.addObject("fileName", fileName);
		mav.addObject("isSave", isSave);

		return mav;
	}

	@RequestMapping("/attachManage")
	@ResponseBody
	@RequiresUser
	public ModelAndView attachManage(Long moduleId, Long tableId, Long keyId, Long relationModuleId, Long relationTableId, Long relationKeyId, String customParam, Boolean isSave) {
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		// Opens the attachment manager page. When module, table and key are all null, the relation
		// ids are used instead, and isSave defaults to true. The download and print authorisation
		// parameters are passed through to the page as text.
		ModelAndView mav = new ModelAndView("general/attach/attachManage");
		
		isSave = isSave == null ? true : isSave;
		
		if (moduleId == null && tableId == null && keyId == null) {
			moduleId = relationModuleId;
			tableId = relationTableId;
			keyId = relationKeyId;
		}
		customParam = customParam == null ? "" : customParam;
		
		Module module = moduleService.getByIdModule(moduleId);
		mav.addObject("module", module);
		mav.addObject("tableId", tableId);
		mav.addObject("keyId", keyId);
		mav.addObject("customParam", customParam);
		mav.addObject("isSave", isSave);
		/** 下载权限校验 **/
		mav.addObject("downloadAuth", StringUtil.nullToEmpty(request.getParameter("downloadAuth")));
		/** 打印权限校验 **/
		mav.addObject("printAuth", StringUtil.nullToEmpty(request.getParameter("printAuth")));
		return mav;
	}

	/**
	 * 附件转换pdf或ofd
	 * 
	 * @param idList
	 * @return
	 */
	@RequestMapping("/fileToPdfAndOfd")
	@ResponseBody
	@RequiresUser
	public Object fileToPdfAndOfd(@RequestBody List<Long> idList) {
		// Converts each listed attachment through attachService.fileToPdfOrOfd using optionType,
		// default 'PDFOFD'. The return inside the lambda only ends that element, so every id is
		// attempted, and the response fails if any conversion returned false.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		String optionType = "PDFOFD";
		if (!StringUtils.isEmpty(request.getParameter("optionType"))) {
			optionType = request.getParameter("optionType");
		}
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		try {
			AtomicReference<String> errMsg = new AtomicReference<String>("");
			AtomicReference<String> atomicOptionType = new AtomicReference<String>(optionType);
			ArrayList<Attach> addAttachList = new ArrayList<Attach>();
			AtomicReference<Boolean> atomicIsoK = new AtomicReference<Boolean>(true);
			idList.stream().forEach(id -> {// 多个文件自动转换
				boolean isOk = attachService.fileToPdfOrOfd(id, atomicOptionType.get());
				if (!isOk) {
					atomicIsoK.set(false);
					return;
				}
			});
			if (!atomicIsoK.get()) {
				return new AjaxResponse(new ErrorInfo("转换失败:保存新的附件失败"), false);
			}
			return new AjaxResponse(true);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

			return new AjaxResponse(new ErrorInfo("转换失败：" + ex.getMessage()), false);
		}
	}

	/**
	 * Pdf数字签名
	 * 
	 * @param attachId
	 * @return
	 */
	@RequestMapping("/pdfSign")
	@ResponseBody
	@RequiresUser
	public Object pdfSign(Long attachId) {
		// Signs a PDF attachment by text and registers the signed file as a new attachment of the
		// same record. The signed file is the original path with '.pdf' appended, so 'x.pdf'
		// becomes 'x.pdf.pdf', and the signature goes on page 2. The new record copies the
		// original's size, names and keys and gets attach type 0. Unknown ids and non-PDF files
		// are rejected before signing.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		String _extension=".pdf";
		try {
			Attach attach = attachService.getById(attachId);
			if (attach == null || !attach.getExtension().equalsIgnoreCase(_extension)) {
				return new AjaxResponse(new ErrorInfo("请选择PDF格式文件"), false);
			}
			
			String targetFile = attach.getAttachUrl() + _extension;
			Boolean ret = KGiSignaturePDFUtil.digitalSignatureByText(attach.getAttachUrl(), targetFile,"张三","SIGNATURE_KEY_PLACEHOLDER",new int[]{2});
			if(!ret) {
				return new AjaxResponse(new ErrorInfo("签名失败："), false);
			}
			
			// 保存附件信息
			Attach attachAdd = new Attach();
			attachAdd.setAttachType(0);
			attachAdd.setFileSize(attach.getFileSize());
			attachAdd.setUploadName(attach.getUploadName().substring(0, attach.getUploadName().lastIndexOf("."))+ _extension);
			attachAdd.setPhysicalName(attach.getPhysicalName());
			attachAdd.setModuleId(attach.getModuleId());
			attachAdd.setTableId(attach.getTableId());
			attachAdd.setKeyId(attach.getKeyId());
			attachAdd.setAttachUrl(attach.getAttachUrl() + _extension);
			attachAdd.setMainAttach(false);
			attachAdd.setExtension(_extension);
			attachAdd.setAttachViewUrl(attach.getAttachViewUrl() + _extension);

			attachAdd.setCreateUserId(user.getUserId());
			attachAdd.setCreateUserName(user.getTrueName());
			attachAdd.setCreateDate(new Date());
			attachService.save(attachAdd);
			return new AjaxResponse(true);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

			return new AjaxResponse(new ErrorInfo("转换失败：" + ex.getMessage()), false);
		}
	}

	/**
	 * Pdf数字签名界面
	 * 
	 * @param attachId
	 * @return
	 */
	@RequestMapping("/signPdfView")
	@ResponseBody
	@RequiresUser
	public ModelAndView signPdfView(Long attachId) {
		// Opens the signing page with the attachment id, its module and the current session id.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
		Attach attach = attachService.getById(attachId);
		ModelAndView mav = new ModelAndView("general/attach/signPdf");
		mav.addObject("attachId", attachId);
		mav.addObject("moduleId", attach.getModuleId());
		mav.addObject("sessionId", request.getSession().getId());
		return mav;
	}
	
	/* 上传附件 */
	@RequestMapping("/uploadFileKG")
	@ResponseBody
	@RequiresUser
	public Object uploadFileKG(HttpServletRequest request) {

		// Receives a document saved by the iMsgServer2000 control, where RECORDID carries the
		// attachment id and EXTPARAM the module id. The content is written over the attachment's
		// stored file, and its size and modifier are updated. For persisted attachments, cached
		// derivatives are cleared, the row is saved and post-processing runs as in updateAttach.
		// Ids that cannot be parsed are logged and lead to 'attachment not found'.
		iMsgServer2000 msgObj = new iMsgServer2000();
		msgObj.Load(request);// 加载页面传递过来的参数
		String recordId = msgObj.GetMsgByName("RECORDID");// 获取"记录"的ID,开发者任意定义名称
		String moduleIdStr = msgObj.GetMsgByName("EXTPARAM");
		Long attachId=null;
		Long moduleId = null;
		Attach attach=null;
		if (StringUtils.isNotEmpty(recordId)) {
			try {
				attachId=Long.parseLong(recordId);
				attach = attachService.getById(attachId);
				moduleId = Long.parseLong(moduleIdStr);
			}catch(Exception ex) {
				logger.error(ex.getMessage(),ex);
			}			
		}
		if (attach != null) {
			try {
				String filePath = attach.getAttachUrl();
				msgObj.MsgFileSave(filePath);
				attach.setFileSize((long) msgObj.MsgFileSize());
				
				attach.setLastModifyDate(new Date());
				
				SystemConfig config = SystemConfig.getInstance();
				Subject currentUser = SecurityUtils.getSubject();
				Session session = currentUser.getSession();
				User user = (User) session.getAttribute("user");
				Module module = moduleService.getByIdModule(moduleId);
				if (user != null) {
					attach.setLastModifyUserId(user.getUserId());
					attach.setLastModifyUserName(user.getTrueName());
				}

				// 正式附件直接保存更新内容
				if (attachId > 0) {
					String tempPathDir = config.getAttachUploadPath();
					if (!tempPathDir.endsWith("\\")) {
						tempPathDir += "\\";
					}

					tempPathDir += "temp";
					tempPathDir = tempPathDir.replace("\\", File.separator).replace("/", File.separator);
					deleteTempFiles(attachId.toString(), tempPathDir);

					attachService.saveOrUpdate(attach);

					// 提取附件Md5与处理旧表数据
					if ((module.getEnableGetAttachMd5Code() != null && module.getEnableGetAttachMd5Code())
							|| (!org.springframework.util.StringUtils.isEmpty(module.getAttachConversionRules()))
							|| attach.getExtension().toLowerCase().equals(".tif")
							|| (module.getEnableAttachThumbnail() != null && module.getEnableAttachThumbnail()) 
							|| (module.getEnableAttachEncrypted() != null && module.getEnableAttachEncrypted())) {
						attachService.dealAttach(module, attach, user);
					}
				}

				return JSONUtil.obj2String(new AjaxResponse(attach));
			} catch (Exception e) {
				return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo(e.getMessage()), false));
			}

		}
		return JSONUtil.obj2String(new AjaxResponse(new ErrorInfo("附件不存在"), false));
	}
}
