/*
 * Builds one zip for a batch download task. It marks the task as zipping, gathers the attachments
 * of each detail record, prepares each file in a per-task work folder (decrypting, watermarking or
 * renaming it), zips them, and records the zip path and final state. The task row is saved before
 * the work starts and again on success or failure, so its state follows progress. Services come
 * from SpringContextUtil, so callers need not be Spring beans. The work folder is deleted whatever
 * the outcome.
 */
package com.selvetec.wcp.common;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.config.Module;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.data.entity.management.BatchDownload;
import com.selvetec.wcp.data.entity.management.BatchDownloadDetail;
import com.selvetec.wcp.engine.ExpressionParser;
import com.selvetec.wcp.service.config.ModuleService;
import com.selvetec.wcp.service.management.AttachService;
import com.selvetec.wcp.service.management.BatchDownloadDetailService;
import com.selvetec.wcp.service.management.BatchDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 批量下载：把批量下载任务中各条记录的附件压缩成一个 zip 文件。
 */
public class ZipFileForBatchDownloadUtils {
    private static final Logger logger = LoggerFactory.getLogger(ZipFileForBatchDownloadUtils.class);

    /**
     * Values written to the task's zipState at each stage.
     */
    public static final String STATE_ZIPPING = "压缩中";
    public static final String STATE_DONE = "压缩完成";
    public static final String STATE_FAILED = "压缩失败";

    private ZipFileForBatchDownloadUtils() {
    }

    /**
     * 压缩任务的全部附件（enableOnlyMain 时只取各记录的主附件，enableAddMark 时 PDF 和图片加水印，加密附件先解密）。
     * 压缩文件存为 {附件上传目录}/batchDownload/{downloadId}.zip，完成后任务记下 zipFilePath 和状态"压缩完成"；
     * 失败时状态为"压缩失败"并抛出异常。
     */
    public static void zipFileForBatchDownload(BatchDownload batchDownload) throws Exception {
        BatchDownloadService batchDownloadService = SpringContextUtil.getBean(BatchDownloadService.class);
        BatchDownloadDetailService detailService = SpringContextUtil.getBean(BatchDownloadDetailService.class);
        AttachService attachService = SpringContextUtil.getBean(AttachService.class);
        ModuleService moduleService = SpringContextUtil.getBean(ModuleService.class);

        SystemConfig config = SystemConfig.getInstance();
        // Both slash kinds become the platform separator and a trailing one is ensured, so on
        // Windows "D:/files" becomes "D:\files\".
        String uploadPath = config.getAttachUploadPath().replace("\\", File.separator).replace("/", File.separator);
        if (!uploadPath.endsWith(File.separator)) {
            uploadPath += File.separator;
        }
        Long downloadId = batchDownload.getDownloadId();
        // Decrypted and watermarked copies go under temp, which TempFileJob clears; the zip stays
        // outside it until the task is deleted.
        File workDir = new File(uploadPath + "temp" + File.separator + "batchDownload" + File.separator + downloadId);
        File zipFile = new File(uploadPath + "batchDownload" + File.separator + downloadId + ".zip");

        // Saved before any work so that a long-running zip already shows as in progress.
        batchDownload.setZipState(STATE_ZIPPING);
        batchDownloadService.saveOrUpdate(batchDownload);
        try {
            QueryWrapper<BatchDownloadDetail> detailQuery = new QueryWrapper<>();
            detailQuery.eq("download_id", downloadId);
            List<BatchDownloadDetail> details = detailService.list(detailQuery);

            String watermarkText = null;
            if (Boolean.TRUE.equals(batchDownload.getEnableAddMark())) {
                // Resolved once per task, so every file in one zip carries the same text.
                watermarkText = getWatermarkText(moduleService, batchDownload.getModuleId(), config);
            }

            List<File> files = new ArrayList<>();
            for (BatchDownloadDetail detail : details) {
                QueryWrapper<Attach> attachQuery = new QueryWrapper<>();
                attachQuery.eq("module_id", detail.getModuleId()).eq("key_id", detail.getKeyId());
                // With enableOnlyMain, only rows flagged as the main attachment are taken for each
                // record.
                if (Boolean.TRUE.equals(batchDownload.getEnableOnlyMain())) {
                    attachQuery.eq("is_main_attach", 1);
                }
                // Ordering by sort_num and then attach_id keeps the file order in the zip stable.
                attachQuery.orderByAsc("sort_num", "attach_id");
                for (Attach attach : attachService.list(attachQuery)) {
                    File file = prepareFile(attach, workDir, watermarkText);
                    if (file != null) {
                        files.add(file);
                    }
                }
            }

            String result = FileCompressionUtil.zipFiles(files, zipFile);
            // zipFiles reports problems inside its returned text. Any "【" in it is treated as
            // failure and sent to the catch below.
            if (result.contains("【")) {
                throw new IllegalStateException(result);
            }
            batchDownload.setZipFilePath(zipFile.getPath());
            batchDownload.setZipState(STATE_DONE);
            batchDownloadService.saveOrUpdate(batchDownload);
        } catch (Exception e) {
            batchDownload.setZipState(STATE_FAILED);
            batchDownloadService.saveOrUpdate(batchDownload);
            throw e;
        } finally {
            // Runs on both paths, so decrypted and watermarked copies never outlive the call.
            FileUtils.deleteDirectory(workDir.getPath());
        }
    }

    /**
     * The file to put in the zip under the attachment's name (physicalName): the stored file
     * itself, or a copy in workDir when it must be decrypted, watermarked or renamed. Null for a
     * missing file, which is logged and left out.
     */
    private static File prepareFile(Attach attach, File workDir, String watermarkText) throws Exception {
        // attachUrl is used directly as a file-system path.
        File stored = new File(attach.getAttachUrl());
        // A missing file is skipped so that one lost attachment does not fail the whole task.
        if (!stored.isFile()) {
            logger.warn("批量下载：附件文件不存在，已跳过：" + attach.getAttachUrl());
            return null;
        }
        String name = StringUtils.isNotEmpty(attach.getPhysicalName()) ? attach.getPhysicalName() : stored.getName();
        // Keeps only the last path part, so "a/b/report.pdf" becomes "report.pdf" and the copy
        // stays inside its own folder.
        name = new File(name).getName();
        // Each copy gets its own folder, so two attachments with one name do not overwrite each
        // other; zipFiles numbers the second one in the zip.
        File dir = new File(workDir, String.valueOf(attach.getAttachId()));
        dir.mkdirs();

        String source = stored.getPath();
        if (Boolean.TRUE.equals(attach.getIsEncrypted())) {
            // The prefix keeps the decrypted file from taking the final name, which the watermark
            // or copy step writes to next.
            File decrypted = new File(dir, "decrypted_" + name);
            AesEncoder.fileDecrypt(source, decrypted.getPath());
            source = decrypted.getPath();
        }
        // Lower-case with the dot: "Scan.JPG" gives ".jpg". A name without a dot gives "".
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        File target = new File(dir, name);
        // Only PDFs and the extensions ImageUtil.isImg accepts are watermarked. Every other type,
        // and every file when there is no watermark text, is copied unchanged.
        if (watermarkText != null && !watermarkText.isEmpty() && (".pdf".equals(extension) || ImageUtil.isImg(extension))) {
            if (ImageUtil.isImg(extension)) {
                ImageUtil.addWaterMark2Img(source, target.getPath(), watermarkText);
            } else {
                PdfUtil.setWatermark(source, target.getPath(), watermarkText);
            }
        } else {
            // An empty result means the copy worked. Any other text is taken as the error message
            // and stops the task.
            String copied = FileCompressionUtil.copyFile(new File(source), target.getPath(), "copy");
            if (!copied.isEmpty()) {
                throw new IllegalStateException("【" + name + "】" + copied);
            }
        }
        return target;
    }

    /**
     * The module's own watermark text, or else the system's, with ${...} expressions (current user,
     * date) filled in.
     */
    private static String getWatermarkText(ModuleService moduleService, Long moduleId, SystemConfig config) {
        String text = null;
        if (moduleId != null) {
            // The module's own watermark comes first; an empty one falls back to the system
            // setting.
            Module module = moduleService.getByIdModule(moduleId);
            if (module != null) {
                text = module.getCustomWaterMark();
            }
        }
        if (StringUtils.isEmpty(text)) {
            text = config.getWatermarkText();
        }
        if (text != null && text.contains("${")) {
            // The text is parsed only when it contains "${", so plain text is used as it is.
            text = new ExpressionParser().parsing(text, false);
        }
        return text;
    }
}
