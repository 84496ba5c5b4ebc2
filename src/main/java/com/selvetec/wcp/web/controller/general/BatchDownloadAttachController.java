/*
 * Turns a set of selected record ids into a zip download task and then builds the archive.
 * batchDownload checks the operation and view ids, requires the operation to belong to the view's
 * module and, when enabled, the current Shiro user's permission, then stores a BatchDownload
 * header with one BatchDownloadDetail per id through saveBathDownloadTask. Small batches are
 * zipped on the request thread and larger ones are handed to ioTaskExecutor, so the reply can come
 * before the archive exists. startZipFile reloads a stored task, marks it as compressing and zips
 * it synchronously. Both endpoints log errors and return an AjaxResponse with success false
 * instead of throwing.
 */
package com.selvetec.wcp.web.controller.general;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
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
import com.selvetec.wcp.web.model.AjaxResponse;
import com.selvetec.wcp.web.model.ErrorInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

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

@Controller
@RequestMapping("/general")
public class BatchDownloadAttachController {
    // region 字段
    @Autowired
    private ModuleService moduleService;

    @Autowired
    private ViewService viewService;

    @Autowired
    private OperationService operationService;

    @Autowired
    private BatchDownloadService batchDownloadService;

    @Autowired
    private BatchDownloadDetailService batchDownloadDetailService;

    /**
     * Bean chosen by name, and used only for batches larger than 20 ids.
     */
    @Resource(name = "ioTaskExecutor")
    private TaskExecutor ioTaskExecutor;

    private static final Logger logger = LoggerFactory.getLogger(BatchDownloadAttachController.class);

    // endregion


    /**
     * 选中的文件，生成压缩
     */
    @RequestMapping(value = "/batchDownload", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public AjaxResponse batchDownload(Long operationId, Long viewId, Boolean onlyMain, Boolean addMark,
                                      @RequestBody ArrayList<Long> idList) {
        AjaxResponse ajaxResponse = null;
        try {

            // A null operation id fails here, before any service lookup.
            if (operationId == null) {
                ajaxResponse = new AjaxResponse(new ErrorInfo("参数错误！"), Boolean.valueOf(false));
                return ajaxResponse;
            }

            // Zero and negative view ids are rejected like null ones.
            if (viewId == null || viewId <= 0) {
                ajaxResponse = new AjaxResponse(new ErrorInfo("视图不存在，下载失败！"), Boolean.valueOf(false));
                return ajaxResponse;
            }

            //获取视图信息
            View view = viewService.getViewById(viewId);

            //获取模块
            Module module = moduleService.getByIdModule(view.getModuleId());

            //检查权限
            Operation operation = operationService.getOperationById(operationId);
            if (operation == null) {
                ajaxResponse = new AjaxResponse(new ErrorInfo("操作不存在，请确认参数是否正确！"), Boolean.valueOf(false));
                return ajaxResponse;
            }
            //操作须属于视图的模块
            if (!operation.getModuleId().equals(view.getModuleId())) {
                throw new UnauthorizedException();
            }

            // The permission is checked only when enablePermission is TRUE and permissionName is
            // non-empty; otherwise any logged-in user allowed by @RequiresUser gets through.
            if (operation.getEnablePermission() != null && operation.getEnablePermission() == true) {
                String permissionName = operation.getPermissionName();
                if (permissionName != null && !permissionName.equals("")) {
                    Subject currentUser = SecurityUtils.getSubject();
                    if (!currentUser.isPermitted(permissionName)) {
                        throw new UnauthorizedException();
                    }
                }
            }

            //保存到数据库
            BatchDownload batchDownload = saveBathDownloadTask(view.getModuleId(), module.getModuleName(), idList, onlyMain, addMark);

            // A null task means the save failed and saveBathDownloadTask has already deleted what
            // it wrote.
            if (batchDownload != null) {
                //如果id数量小于等于20，则直接生成zip文件
                if (idList.size() <= 20) {
                    // With 20 ids the zip is built before replying; with 21 it goes to the
                    // executor instead.
                    ZipFileForBatchDownloadUtils.zipFileForBatchDownload(batchDownload);
                } else {
                    //调用异步方法，生成zip文件
                    ioTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The reply does not wait for this task, so a failure here appears
                            // only in the log.
                            try {
                                ZipFileForBatchDownloadUtils.zipFileForBatchDownload(batchDownload);
                            } catch (Exception ex) {
                                logger.error(ex.getMessage(), ex);
                            }
                        }
                    });
                }

                // Success means the task was saved and the zip was built or queued, not that the
                // archive is ready.
                ajaxResponse = new AjaxResponse(Boolean.valueOf(true));
            } else {
                ajaxResponse = new AjaxResponse(new ErrorInfo("保存批量下载任务错误"), Boolean.valueOf(false));
            }
            return ajaxResponse;
        } catch (Exception ex) {

            logger.error(ex.getMessage(), ex);
            ajaxResponse = new AjaxResponse(new ErrorInfo(ex.getMessage()), Boolean.valueOf(false));
            return ajaxResponse;
        }
    }

    /**
     * 开始执行压缩文件
     */
    @RequestMapping(value = "/startZipFile", produces = "application/json; charset=utf-8", method = RequestMethod.POST)
    @ResponseBody
    @RequiresUser
    public AjaxResponse startZipFile(Long batchDownloadId){
        // An id that matches no record ends in the catch below as a failure response.
        AjaxResponse ajaxResponse = null;
        try {
            //设置压缩状态（压缩中）
            BatchDownload batchDownload = batchDownloadService.getById(batchDownloadId);
            // The state is stored before zipping starts, so the saved task reads as compressing
            // while the work runs.
            batchDownload.setZipState("压缩中");
            batchDownloadService.saveOrUpdate(batchDownload);

            //调用压缩方法
            ZipFileForBatchDownloadUtils.zipFileForBatchDownload(batchDownload);
            ajaxResponse = new AjaxResponse(Boolean.valueOf(true));
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            ajaxResponse = new AjaxResponse(new ErrorInfo(ex.getMessage()), Boolean.valueOf(false));
        }
        return ajaxResponse;
    }


    //region 私有方法
    private BatchDownload saveBathDownloadTask(Long moduleId, String moduleName, List<Long> idList, Boolean onlyMain, Boolean addMark) {
        String domain = "";

        //获取当前用户信息
        Subject currentUser = SecurityUtils.getSubject();
        Session session = currentUser.getSession();
        // The method needs a User stored under the session key "user"; its name, id and department
        // fill the header.
        User user = (User) session.getAttribute("user");
        SimpleDateFormat dateNow = new SimpleDateFormat("yyyy-MM-dd");

        //保存到批量下载主表
        BatchDownload batchDownload = new BatchDownload();
        // For 3 ids the name is the user's true name followed by 的批量下载(3份 and the current day as
        // yyyy-MM-dd, then ).zip; an empty list gives 0份 and a header with no detail rows.
        String zipFileName = user.getTrueName() + "的批量下载" + "(" + idList.size() + "份" + dateNow.format(new Date()) + ").zip";
        batchDownload.setZipFileName(zipFileName);
        batchDownload.setModuleName(moduleName + "下载");
        batchDownload.setModuleId(moduleId);
        batchDownload.setEnableAddMark(addMark);
        batchDownload.setEnableOnlyMain(onlyMain);
        // Every new task starts in the 未执行 state; startZipFile later moves it to 压缩中.
        batchDownload.setZipState("未执行");
        batchDownload.setCreateUserId(user.getUserId());
        batchDownload.setCreateUserName(user.getTrueName());
        batchDownload.setCreateTime(new Date());
        batchDownload.setCreateDeptId(user.getDeptId());
        batchDownload.setCreateDeptName(user.getDeptName());
        try {
            // The header is saved first because saving it supplies the downloadId that each detail
            // row copies.
            batchDownloadService.saveOrUpdate(batchDownload);

            //保存到批量下载明细表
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
            // This is a manual rollback: detail rows matching download_id are removed first, then
            // the header, but only if the header was given an id; returning null makes the caller
            // report a save error.
            if (batchDownload.getDownloadId() != null) {
                QueryWrapper<BatchDownloadDetail> queryWrapper = new QueryWrapper<BatchDownloadDetail>();
                queryWrapper.eq("download_id", batchDownload.getDownloadId());
                batchDownloadDetailService.remove(queryWrapper);
                batchDownloadService.removeById(batchDownload.getDownloadId());
            }
            return null;
        }
    }

    //endregion
}
