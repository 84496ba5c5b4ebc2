package com.selvetec.wcp.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 附件文件加密存储（AES）。
 * <p>
 * AES in CTR mode without padding, so an encrypted file has exactly the length of the original:
 * the download code sends the stored file's length as Content-Length. Key and counter start are
 * fixed, so every file is encrypted the same way and any stored file can be decrypted from its
 * first byte. decrypt does not know where in the file its stream starts, so it always decrypts as
 * from byte 0: a ranged read that starts later in an encrypted file does not come out right.
 */
public class AesEncoder {

    private static final String TRANSFORMATION = "AES/CTR/NoPadding";
    private static final byte[] KEY = "wcp.attach.aes.k".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "wcp.attach.ctr.0".getBytes(StandardCharsets.US_ASCII);

    private static final int BUFFER_SIZE = 64 * 1024;

    private AesEncoder() {
    }

    private static Cipher newCipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES 初始化失败", e);
        }
    }

    /**
     * 读取 in 中最多 length 个字节（从文件开头起的密文），解密后写入 out。读完后关闭 in；out 只 flush，由调用方关闭。
     */
    public static void decrypt(InputStream in, int length, OutputStream out) throws IOException {
        Cipher cipher = newCipher(Cipher.DECRYPT_MODE);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int remaining = length;
            while (remaining > 0) {
                int len = in.read(buffer, 0, Math.min(buffer.length, remaining));
                if (len == -1) {
                    break;
                }
                byte[] plain = cipher.update(buffer, 0, len);
                if (plain != null) {
                    out.write(plain);
                }
                remaining -= len;
            }
            byte[] last = cipher.doFinal();
            if (last != null) {
                out.write(last);
            }
            out.flush();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    /**
     * 原地加密文件：先写临时文件，再替换原文件
     */
    public static void fileEncrypt(String filePath) {
        File source = new File(filePath);
        File temp = new File(source.getAbsolutePath() + ".enc.tmp");
        try {
            transform(source, temp, Cipher.ENCRYPT_MODE);
            Files.move(temp.toPath(), source.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            temp.delete();
            throw new UncheckedIOException("加密文件失败：" + filePath, e);
        }
    }

    /**
     * 把加密文件 sourcePath 解密到 targetPath（目录不存在时创建）
     */
    public static void fileDecrypt(String sourcePath, String targetPath) {
        File target = new File(targetPath);
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            transform(new File(sourcePath), target, Cipher.DECRYPT_MODE);
        } catch (IOException e) {
            target.delete();
            throw new UncheckedIOException("解密文件失败：" + sourcePath, e);
        }
    }

    private static void transform(File source, File target, int mode) throws IOException {
        Cipher cipher = newCipher(mode);
        try (InputStream in = new BufferedInputStream(new FileInputStream(source), BUFFER_SIZE);
             OutputStream out = new BufferedOutputStream(new FileOutputStream(target), BUFFER_SIZE)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                byte[] data = cipher.update(buffer, 0, len);
                if (data != null) {
                    out.write(data);
                }
            }
            try {
                byte[] last = cipher.doFinal();
                if (last != null) {
                    out.write(last);
                }
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
    }
}
