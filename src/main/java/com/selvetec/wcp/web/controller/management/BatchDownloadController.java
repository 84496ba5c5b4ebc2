/*
 * Manages per-user batch-download tasks. batchDownload checks that the requested operation belongs
 * to the view's module and, when the operation has permission enabled, that the current subject
 * holds that permission. It then has saveBathDownloadTask store one task row plus one detail row
 * per record id. ZipFileForBatchDownloadUtils builds the archive either in the request thread or
 * on the I/O executor. The other endpoints list the current user's tasks page by page, stream a
 * finished archive to its creator, rebuild an archive on demand, and delete tasks together with
 * their zip files and detail rows; each endpoint that needs the caller reads the User stored under
 * the session attribute "user".
 */
package com.selvetec.wcp.web.controller.management;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.selvetec.wcp.common.StringUtil;
import com.selvetec.wcp.common.ZipFileForBatchDownloadUtils;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.config.Operation;
import com.selvetec.wcp.data.entity.config.View;
import com.selvetec.wcp.data.entity.management.BatchDownload;
import com.selvetec.wcp.data.entity.management.BatchDownloadDetail;
import com.selvetec.wcp.data.entity.management.User;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.config.OperationService;
import com.selvetec.wcp.service.config.ViewService;
import com.selvetec.wcp.service.management.BatchDownloadDetailService;
import com.selvetec.wcp.service.management.BatchDownloadService;
import com.selvetec.wcp.web.annotation.RequireLogin;
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;
import com.selvetec.wcp.web.model.easyui.DataTableVO;
import com.selvetec.wcp.web.model.easyui.PagedSortedAndFilteredInputDto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/management/batchDownload")
public class BatchDownloadController {

	@Autowired
	private ModuleService moduleService;
	@Autowired
	private ViewService viewService;
	@Autowired
	private OperationService operationService;
	private static final Logger logger = LoggerFactory.getLogger(BatchDownloadController.class);

	@Autowired
	private BatchDownloadService batchDownloadService;

	@Autowired
	private BatchDownloadDetailService batchDownloadDetailService;

	/**
	 * Executor bean named ioTaskExecutor; batchDownload hands it the zipping of batches larger
	 * than 20 records, so the request can return before the archive exists.
	 */
	@Resource(name="ioTaskExecutor")
	private TaskExecutor ioTaskExecutor;

	/**
	 * 显示列表
	 *
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = {"", "index"})
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView mav = new ModelAndView("management/batchDownload/index");
		return mav;
	}

	/**
	 * 查询批量下载列表
	 *
	 * @return
	 */
	@RequestMapping(value = "/getBatchDownloadList", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public Object getBatchDownloadList(PagedSortedAndFilteredInputDto pageInput) {
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		// Page number and page size come straight from the easyui grid input.
		Page<BatchDownload> page = new Page(pageInput.getPage(), pageInput.getRows());
		QueryWrapper<BatchDownload> query = new QueryWrapper();
		pageInput.getSearchText();
		String sort = pageInput.getSort();
		String order = pageInput.getOrder();
		// the sort column goes into ORDER BY as is, so only plain identifiers are accepted
		if (sort != null && sort.matches("\\w+")) {
			sort = StringUtil.camel2Underline(sort);
			// orderBy(condition, isAsc, column): only the exact string "desc" gives descending
			// order, while "asc" or any other value sorts ascending.
			query.orderBy(true, !order.equals("desc"), sort);
		} else {
			// Without a usable sort column, the newest tasks come first by descending download_id.
			query.orderByDesc("download_id");
		}
		// Restricts both the rows and the total count to tasks the session user created, so this
		// list shows no other user's tasks.
		query.eq("create_user_id", user.getUserId());
		IPage<BatchDownload> batchDownloadIPage;
		batchDownloadIPage = this.batchDownloadService.page(page, query);
		DataTableVO<BatchDownload> dto = new DataTableVO<>();
		// The grid needs the total across all pages plus only the current page's records.
		dto.setTotal(batchDownloadIPage.getTotal());
		dto.setRows(batchDownloadIPage.getRecords());
		return dto;
	}

	/**
	 * Streams a stored zip archive to its creator as an attachment. A missing task, or a task
	 * without a zip path, returns with an empty response. A task created by someone else raises
	 * UnauthorizedException before any output is written, outside the try below, so that exception
	 * is not swallowed by its catch.
	 */
	@RequestMapping(value = {"/downLoadZipFile"})
	@RequireLogin
	public void downLoadZipFile(Long id, HttpServletRequest request, HttpServletResponse response) throws Exception {
		BatchDownload batchDownload = batchDownloadService.getById(id);
		if (batchDownload == null || batchDownload.getZipFilePath() == null) {
			return;
		}
		User user = (User) SecurityUtils.getSubject().getSession().getAttribute("user");
		if (!Objects.equals(batchDownload.getCreateUserId(), user.getUserId())) {
			throw new UnauthorizedException();
		}
		File file = new File(batchDownload.getZipFilePath());
		try {
			// If the path no longer exists on disk, nothing is written and no header is set.
			if (file.exists()) {
				response.addHeader("Content-Disposition", "attachment ; filename=" + setFileDownloadHeader(request, batchDownload.getZipFileName()));
				// Try-with-resources closes both the file and the buffered response stream; errors
				// while streaming are logged and not rethrown.
				try (OutputStream os = new BufferedOutputStream(response.getOutputStream());
					 InputStream inputStream = new FileInputStream(file)) {
					// Copies in 1024-byte chunks and writes only the i bytes each read returned,
					// so a 2500-byte file goes out as 1024, 1024 and 452 bytes.
					byte[] body = new byte[1024];
					int i = -1;
					while ((i = inputStream.read(body)) != -1) {
						os.write(body, 0, i);
					}

					os.flush();
				}
			}
		} catch (Exception ex) {
			logger.error("error", ex);
		}
	}

	/**
	 * 删除批量下载任务
	 *
	 * @param idList
	 * @return
	 */
	@RequestMapping(value = "/deleteBatchDownload", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequireLogin
	public Object deleteBatchDownload(@RequestBody ArrayList<Long> idList) throws Exception {
		// Each id is handled in turn, and ids whose task belongs to another user are skipped
		// without failing the request. Any exception ends the loop and returns a failure response
		// carrying the exception message.
		try {
			User user = (User) SecurityUtils.getSubject().getSession().getAttribute("user");
			for (Long downloadId : idList) {
				BatchDownload batchDownload = batchDownloadService.getById(downloadId);
				if (!Objects.equals(batchDownload.getCreateUserId(), user.getUserId())) {
					continue;
				}
				// Deletes the archive file when a path is recorded and the file exists, before the
				// database rows are removed.
				if (batchDownload.getZipFilePath() != null){
					File file = new File(batchDownload.getZipFilePath());
					if (file.exists()){
						file.delete();
					}
				}
				// Removes the task row, then every detail row whose download_id matches it.
				batchDownloadService.removeById(downloadId);
				QueryWrapper<BatchDownloadDetail> queryWrapper = new QueryWrapper<BatchDownloadDetail>();
				queryWrapper.eq("download_id", downloadId);
				batchDownloadDetailService.remove(queryWrapper);
			}
			return new AjaxResponse(true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}

	}

	/**
	 * Builds the filename value for Content-Disposition from the User-Agent header. Agents
	 * containing firefox, chrome or safari get the name's bytes in the platform default charset
	 * re-read as ISO-8859-1, one header character per byte. Agents containing msie, and agents
	 * matching none of the listed names, get UTF-8 URL encoding. Opera gets the name unchanged,
	 * and with no User-Agent header the result is null.
	 */
	public String setFileDownloadHeader(HttpServletRequest request, String fileName) {
		String encodedfileName = null;
		try {
			String agent = request.getHeader("User-Agent");
			if (null != agent) {
				agent = agent.toLowerCase();
				if (agent.contains("firefox") || agent.contains("chrome") || agent.contains("safari")) {
					encodedfileName = new String(fileName.getBytes(), "ISO8859-1");
				} else if (agent.contains("msie")) {
					encodedfileName = URLEncoder.encode(fileName, "UTF-8");
				} else if (agent.contains("opera")) {
					encodedfileName = fileName;
				} else {
					encodedfileName = URLEncoder.encode(fileName, "UTF-8");
				}
			}
		} catch (UnsupportedEncodingException ex) {
			logger.error("error", ex);
		}
		return encodedfileName;
	}

	/**
	 * Builds the archive for a given task id in the request thread; any exception becomes a
	 * failure response with the exception message.
	 */
	@RequestMapping(value = "/startZipFile", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public AjaxResponse startZipFile(Long batchDownloadId) {
		try {
			BatchDownload batchDownload = batchDownloadService.getById(batchDownloadId);
			ZipFileForBatchDownloadUtils.zipFileForBatchDownload(batchDownload);
			return new AjaxResponse(true);

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}

	}

	/**
	 * 批量下载
	 * @param operationId
	 * @param viewId
	 * @param onlyMain
	 * @param addMark
	 * @param idList
	 * @return
	 */
	@RequestMapping(value = "/batchDownload", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
	@ResponseBody
	@RequiresUser
	public AjaxResponse batchDownload(Long operationId, Long viewId, Boolean onlyMain, Boolean addMark, @RequestBody ArrayList<Long> idList) {
		try {
			BatchDownload batchDownload;
			// A missing operationId is rejected before any lookup.
			if (operationId == null) {
				return new AjaxResponse(new ErrorInfo("参数错误！"), false);
			}
			// Only a positive viewId proceeds; null or 0 falls to the final else, which reports
			// that the view does not exist.
			if (viewId != null && viewId > 0) {
				View view = this.viewService.getViewById(viewId);
				Module module = this.moduleService.getByIdModule(view.getModuleId());
				Operation operation = this.operationService.getOperationById(operationId);
				if (operation == null) {
					return new AjaxResponse(new ErrorInfo("操作不存在，请确认参数是否正确！"), false);
				}
				//操作须属于视图的模块
				if (!operation.getModuleId().equals(view.getModuleId())) {
					// UnauthorizedException thrown here and at the permission check is caught by
					// the outer catch below, so the caller gets a failure response carrying its
					// message rather than a propagated exception.
					throw new UnauthorizedException();
				}
				// The Shiro permission check runs only when permission is enabled on the operation
				// and a non-empty permission name is set; otherwise any logged-in user may
				// proceed.
				if (operation.getEnablePermission() != null && operation.getEnablePermission()) {
					String permissionName = operation.getPermissionName();
					if ((permissionName != null) && !permissionName.equals("")) {
						Subject currentUser = SecurityUtils.getSubject();
						if (!currentUser.isPermitted(permissionName.toString())) {
							throw new UnauthorizedException();
						}
					}
				}
				// The task and its detail rows are saved before zipping starts; a null result
				// means saving failed and saveBathDownloadTask has already undone any partial
				// rows.
				batchDownload = this.saveBathDownloadTask(view.getModuleId(), module.getModuleName(), idList, onlyMain, addMark);
				if (batchDownload != null) {
					// Batches of up to 20 ids are zipped inside this request, so the response
					// waits for the archive. Larger batches, for example 21 ids, are queued on
					// ioTaskExecutor and the response returns at once.
					if (idList.size() <= 20){
						ZipFileForBatchDownloadUtils.zipFileForBatchDownload(batchDownload);
					}else{
						// batchDownload is assigned only once in this method, which keeps it
						// effectively final so the anonymous Runnable can capture it; a second
						// assignment would stop this from compiling.
						this.ioTaskExecutor.execute(new Runnable() {
							@Override
							public void run() {
								try{
									// The worker saves a new zip state on the task before zipping,
									// replacing the initial state written by saveBathDownloadTask.
									// Exceptions inside the worker are only logged, since no
									// caller is waiting for them.
									batchDownload.setZipState("压缩中");
									batchDownloadService.saveOrUpdate(batchDownload);
									ZipFileForBatchDownloadUtils.zipFileForBatchDownload(batchDownload);
								}catch (Exception e) {
									logger.error(e.getMessage(), e);
								}
							}
						});
					}
					return new AjaxResponse(true);
				} else {
					return new AjaxResponse(new ErrorInfo("保存批量下载任务错误"), false);
				}
			} else {
				return new AjaxResponse(new ErrorInfo("视图不存在，下载失败！"), false);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return new AjaxResponse(new ErrorInfo(e.getMessage()), false);
		}
	}

	/**
	 * Creates the task header and one detail row per id, returning the saved task or null on
	 * failure.
	 */
	private BatchDownload saveBathDownloadTask(Long moduleId, String moduleName, List<Long> idList, Boolean onlyMain, Boolean addMark) {
		String msg = "";
		Subject currentUser = SecurityUtils.getSubject();
		Session session = currentUser.getSession();
		User user = (User) session.getAttribute("user");
		SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");
		BatchDownload batchDownload = new BatchDownload();
		// The zip name joins the user's real name, the id count and today's date in yyyy-MM-dd
		// form; for 3 ids it contains "(3份" followed by the date.
		String zipFileName = user.getTrueName() + "的批量下载(" + idList.size() + "份" + dateNow.format(new Date()) + ").zip";
		batchDownload.setZipFileName(zipFileName);
		batchDownload.setModuleName(moduleName+"下载");
		batchDownload.setModuleId(moduleId);
		batchDownload.setEnableAddMark(addMark);
		batchDownload.setEnableOnlyMain(onlyMain);
		// Every new task starts in the same initial zip state; the background path in
		// batchDownload changes it before zipping.
		batchDownload.setZipState("未执行");
		batchDownload.setCreateUserId(user.getUserId());
		batchDownload.setCreateUserName(user.getTrueName());
		batchDownload.setCreateTime(new Date());
		batchDownload.setCreateDeptId(user.getDeptId());
		batchDownload.setCreateDeptName(user.getDeptName());
		try {
			// The header is saved first because each detail row below reads downloadId back from
			// the saved header as its link to the task.
			batchDownloadService.saveOrUpdate(batchDownload);
			for (Long keyId : idList) {
				BatchDownloadDetail batchDownloadDetail = new BatchDownloadDetail();
				batchDownloadDetail.setDownloadId(batchDownload.getDownloadId());
				batchDownloadDetail.setModuleId(moduleId);
				batchDownloadDetail.setKeyId(keyId);
				batchDownloadDetailService.saveOrUpdate(batchDownloadDetail);
			}
			return batchDownload;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Cleanup runs only when the header already got an id. It removes any detail rows
			// saved so far, then the header, so a half-saved task is not left behind.
			if (batchDownload.getDownloadId() != null) {
				QueryWrapper<BatchDownloadDetail> queryWrapper = new QueryWrapper<BatchDownloadDetail>();
				queryWrapper.eq("download_id", batchDownload.getDownloadId());
				batchDownloadDetailService.remove(queryWrapper);
				batchDownloadService.removeById(batchDownload.getDownloadId());
			}
			return null;
		}
	}
}
