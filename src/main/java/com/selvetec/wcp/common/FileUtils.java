/*
 * File helpers that work independently of one another: recursive deletion of a directory tree,
 * reading a whole text file as UTF-8, an MD5 hash of a file's content, and a check of an extension
 * against a fixed set of Office extensions. Only getFileMD5Code turns I/O failures into a logged
 * null. fileReader passes IOException to its caller, and deleteDirectory reports failure only
 * through its boolean.
 */
package com.selvetec.wcp.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件处理工具类
 */
public class FileUtils {
    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /** The extensions that the attachment pages open with the office plugins. */
    private static final Set<String> OFFICE_EXTENSIONS = new HashSet<>(Arrays.asList(
            ".doc", ".docx", ".docm", ".xls", ".xlsx", ".ppt", ".pptx", ".wps"));

    private FileUtils() {
    }

    /**
     * 删除目录及其下的全部文件和子目录
     *
     * @return 全部删除成功时为 true
     */
    public static boolean deleteDirectory(String path) {
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        // Deletion carries on past a failed child so that as much as possible is removed, and the
        // result is false if any child failed.
        boolean deleted = true;
        // Symbolic links are removed themselves, not followed.
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            // listFiles gives null on an I/O error, so no children are removed and deleting the
            // non-empty directory then fails.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleted &= deleteRecursively(child);
                }
            }
        }
        // file.delete() comes first, so the directory is still tried when a child failed; a path
        // that does not exist gives false.
        return file.delete() && deleted;
    }

    /**
     * 以 UTF-8 读取文本文件的全部内容
     */
    public static String fileReader(File file) throws IOException {
        // The whole file is held in memory, and bytes that are not valid UTF-8 become replacement
        // characters.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * 文件内容的 MD5 值（32 位小写十六进制）；文件读取失败时记录日志并返回 null
     */
    public static String getFileMD5Code(String filePath) {
        try (InputStream in = new DigestInputStream(Files.newInputStream(new File(filePath).toPath()),
                MessageDigest.getInstance("MD5"))) {
            byte[] buffer = new byte[64 * 1024];
            // Reading is what feeds the digest, and the bytes themselves are discarded.
            while (in.read(buffer) != -1) {
                // the digest stream hashes what is read
            }
            // The cast is needed because the resource is declared as a plain InputStream.
            byte[] digest = ((DigestInputStream) in).getMessageDigest().digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte to two digits, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            logger.error("计算文件MD5失败：" + filePath, e);
            return null;
        }
    }

    /**
     * 是否为 Office 文档（.doc、.docx、.docm、.xls、.xlsx、.ppt、.pptx、.wps），扩展名可带或不带"."
     */
    public static boolean isOfficeFile(String extension) {
        if (extension == null || extension.isEmpty()) {
            return false;
        }
        // The check ignores case and accepts either form, so "DOCX" and ".docx" both become
        // ".docx" and match, while "pdf" becomes ".pdf" and does not.
        String ext = extension.toLowerCase(Locale.ROOT);
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        return OFFICE_EXTENSIONS.contains(ext);
    }
}
