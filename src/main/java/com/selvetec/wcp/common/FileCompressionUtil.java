/*
 * Copies, moves, deletes and zips files for callers that expect a status value rather than an
 * exception. copyFile returns an empty string or a message, deleteGeneralFile a boolean, and
 * zipFiles either the archive path or a message naming the file being handled when it failed.
 * zipFiles writes the sources in list order, and uniqueName keeps the entry names within one
 * archive distinct. Each I/O failure is logged before the message is returned.
 */
package com.selvetec.wcp.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件复制、删除与压缩
 */
public class FileCompressionUtil {
    private static final Logger logger = LoggerFactory.getLogger(FileCompressionUtil.class);

    private FileCompressionUtil() {
    }

    /**
     * 复制（mode 为 "copy"）或移动（mode 为 "move"）文件到 destPath，目标目录不存在时创建，已有同名文件时覆盖。
     *
     * @return 成功时为空串，失败时为错误信息
     */
    public static String copyFile(File source, String destPath, String mode) {
        // A directory or a missing path is refused before any target directory is created.
        if (source == null || !source.isFile()) {
            return "源文件不存在！";
        }
        File dest = new File(destPath);
        try {
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            // Any mode other than "move", null included, copies.
            if ("move".equals(mode)) {
                Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } else {
                Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return "";
        } catch (IOException e) {
            logger.error("复制文件失败：" + source.getPath() + " -> " + destPath, e);
            return "复制文件失败：" + e.getMessage();
        }
    }

    /**
     * 删除一个文件（不是目录）
     *
     * @return 文件已删除时为 true
     */
    public static boolean deleteGeneralFile(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        return file.delete();
    }

    /**
     * 把文件压缩到 zipFile（同名的文件在压缩包中加序号区分，如 "a(1).pdf"）。
     *
     * @return 成功时为压缩文件的路径；失败时为以"【文件名】"开头的错误信息
     */
    public static String zipFiles(List<File> srcFiles, File zipFile) {
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        // This set is shared by the whole loop, so same-named files from different folders get
        // numbered names.
        Set<String> entryNames = new HashSet<>();
        // The archive's own name is used until the first entry starts, so a failure to open the
        // archive names the archive.
        String current = zipFile.getName();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(zipFile));
             ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8)) {
            for (File file : srcFiles) {
                current = file.getName();
                // Only the file name goes into the entry, and folder paths are dropped, which is
                // why names can clash.
                zip.putNextEntry(new ZipEntry(uniqueName(file.getName(), entryNames)));
                // A missing or unreadable source throws here and ends the whole archive, not just
                // that entry.
                Files.copy(file.toPath(), zip);
                zip.closeEntry();
            }
        } catch (IOException e) {
            logger.error("压缩文件失败：" + zipFile.getPath(), e);
            // The streams are already closed when the catch runs, so the partly written archive
            // can be deleted.
            zipFile.delete();
            return "【" + current + "】压缩失败，" + e.getMessage();
        }
        return zipFile.getPath();
    }

    /** The name, or the name with "(n)" before its extension if the name is taken. */
    static String uniqueName(String name, Set<String> taken) {
        String candidate = name;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // taken.add is false for a name already present, so "a.pdf" twice more gives "a(1).pdf",
        // then "a(2).pdf". A name with no dot, or whose only dot is first, gets the number at the
        // end, as in ".bashrc(1)".
        for (int i = 1; !taken.add(candidate); i++) {
            candidate = base + "(" + i + ")" + ext;
        }
        return candidate;
    }
}
