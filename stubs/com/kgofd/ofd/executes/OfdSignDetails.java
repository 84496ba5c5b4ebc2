/*
 * Stand-in for com.kgofd.ofd.executes.OfdSignDetails of the OFD e-signature SDK (not served by the
 * registries here): the seals recorded for a file by KGOfdHummer, and the file's current digest to
 * verify them against.
 */
package com.kgofd.ofd.executes;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.kgofd.ofd.executes.entity.SignInfo;

public class OfdSignDetails {

    private final List<SignInfo> signInfos = new ArrayList<>();

    private String fileDigest;

    /** Reads the seal records kept beside the file whose digest is given. */
    public void read(Properties records, String fileDigest) {
        this.fileDigest = fileDigest;
        signInfos.clear();
        int count = Integer.parseInt(records.getProperty("seal.count", "0"));
        for (int n = 1; n <= count; n++) {
            String prefix = "seal." + n + ".";
            signInfos.add(new SignInfo(records.getProperty(prefix + "signName"), records.getProperty(prefix + "keySN"),
                    records.getProperty(prefix + "pages"), records.getProperty(prefix + "place"),
                    records.getProperty(prefix + "time"), records.getProperty(prefix + "digest")));
        }
    }

    public List<SignInfo> getSignInfos() {
        return signInfos;
    }

    /** SHA-256 of the file as it is now, in hex. */
    public String getFileDigest() {
        return fileDigest;
    }
}
