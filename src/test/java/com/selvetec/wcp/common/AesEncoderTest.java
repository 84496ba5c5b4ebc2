/*
 * Round-trips random bytes through AesEncoder: the file is encrypted in place, then decrypted once
 * to a new file and once through streams, and each result is compared with the original.
 */
package com.selvetec.wcp.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** An attachment encrypted at rest comes back unchanged, through the file and the stream path. */
public class AesEncoderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptThenDecryptGivesTheOriginal() throws Exception {
        // 200003 is 3 past a multiple of 16, so the data does not fill whole AES blocks; the fixed
        // seed makes a failure repeatable.
        byte[] original = new byte[200_003];
        new Random(7).nextBytes(original);
        File file = folder.newFile("a.bin");
        Files.write(file.toPath(), original);

        AesEncoder.fileEncrypt(file.getPath());
        byte[] stored = Files.readAllBytes(file.toPath());
        // Encryption keeps the length, so the stored size can be given to the stream decryption
        // below.
        assertEquals(original.length, stored.length);
        // Comparing the first 64 bytes is enough to show the content was changed.
        assertFalse(Arrays.equals(Arrays.copyOf(original, 64), Arrays.copyOf(stored, 64)));

        // The out folder does not exist yet, so the test passes only if fileDecrypt creates it.
        File target = new File(folder.getRoot(), "out/a.bin");
        AesEncoder.fileDecrypt(file.getPath(), target.getPath());
        assertArrayEquals(original, Files.readAllBytes(target.toPath()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AesEncoder.decrypt(new ByteArrayInputStream(stored), stored.length, out);
        assertArrayEquals(original, out.toByteArray());
    }
}
