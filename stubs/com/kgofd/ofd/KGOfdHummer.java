/*
 * Stand-in for com.kgofd.ofd.KGOfdHummer of the OFD e-signature SDK (not served by the registries
 * here; the real one has a signature server seal the file, which can't be had). doExecute copies
 * the file through to the target and keeps the seal records beside it, in "<file>.seals"
 * (a properties file: name, key serial number, pages, place, time and the SHA-256 of the file);
 * DeleteSignature drops the records, OfdSignDetails reads them back.
 */
package com.kgofd.ofd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import com.kgofd.ofd.executes.DeleteSignature;
import com.kgofd.ofd.executes.OfdElectronicSeal4KG;
import com.kgofd.ofd.executes.OfdSignDetails;

public class KGOfdHummer {

    private final File source;

    /** Where doExecute writes the sealed copy; null for an instance that only reads. */
    private final File target;

    private final List<Object> executes = new ArrayList<>();

    private KGOfdHummer(File source, File target) throws FileNotFoundException {
        if (!source.isFile()) {
            throw new FileNotFoundException(source.getPath());
        }
        this.source = source;
        this.target = target;
    }

    /** Opens the file to read its seals (password: the file's password, or null; not used here). */
    public static KGOfdHummer createInstance(String source, Object password) throws IOException {
        return new KGOfdHummer(new File(source), null);
    }

    /** Opens the file to seal it or remove its seals, writing the result to target. */
    public static KGOfdHummer createInstance(String source, Object password, String target) throws IOException {
        return new KGOfdHummer(new File(source), new File(target));
    }

    public void addExecute(OfdElectronicSeal4KG execute) {
        executes.add(execute);
    }

    public void addExecute(DeleteSignature execute) {
        executes.add(execute);
    }

    public void addExecute(OfdSignDetails execute) {
        executes.add(execute);
    }

    /** Runs the added actions in order; writes the target when a seal was added or removed. */
    public void doExecute() throws IOException {
        Properties records = readRecords(source);
        String digest = digest(source);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        boolean changed = false;
        for (Object execute : executes) {
            if (execute instanceof DeleteSignature) {
                records.clear();
                changed = true;
            } else if (execute instanceof OfdElectronicSeal4KG) {
                int n = Integer.parseInt(records.getProperty("seal.count", "0")) + 1;
                ((OfdElectronicSeal4KG) execute).record(records, n, digest, time);
                records.setProperty("seal.count", String.valueOf(n));
                changed = true;
            } else if (execute instanceof OfdSignDetails) {
                ((OfdSignDetails) execute).read(records, digest);
            }
        }
        if (changed) {
            if (target == null) {
                throw new IllegalStateException("No target file to write");
            }
            if (!target.getCanonicalFile().equals(source.getCanonicalFile())) {
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            File recordFile = recordFile(target);
            if (records.isEmpty()) {
                Files.deleteIfExists(recordFile.toPath());
            } else {
                try (Writer out = new OutputStreamWriter(Files.newOutputStream(recordFile.toPath()), StandardCharsets.UTF_8)) {
                    records.store(out, "seals of " + target.getName());
                }
            }
        }
    }

    private static File recordFile(File file) {
        return new File(file.getPath() + ".seals");
    }

    private static Properties readRecords(File file) throws IOException {
        Properties records = new Properties();
        File recordFile = recordFile(file);
        if (recordFile.isFile()) {
            try (Reader in = new InputStreamReader(Files.newInputStream(recordFile.toPath()), StandardCharsets.UTF_8)) {
                records.load(in);
            }
        }
        return records;
    }

    private static String digest(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
