/*
 * Stand-in for com.kgofd.ofd.executes.entity.SignInfo of the OFD e-signature SDK (not served by the
 * registries here): one seal recorded by KGOfdHummer. It verifies when the file is still the one
 * it was recorded for.
 */
package com.kgofd.ofd.executes.entity;

import com.kgofd.ofd.executes.OfdSignDetails;

public class SignInfo {

    private final String signName;
    private final String keySN;
    private final String pages;
    private final String place;
    private final String time;
    private final String digest;

    private String failReason;

    public SignInfo(String signName, String keySN, String pages, String place, String time, String digest) {
        this.signName = signName;
        this.keySN = keySN;
        this.pages = pages;
        this.place = place;
        this.time = time;
        this.digest = digest;
    }

    /** True when the file has not changed since this seal was recorded; otherwise getFailReason says why. */
    public boolean verifySign(OfdSignDetails details) {
        if (digest != null && digest.equals(details.getFileDigest())) {
            failReason = null;
            return true;
        }
        failReason = "印章[" + signName + "]验证失败：文件在盖章后被修改";
        return false;
    }

    public String getFailReason() {
        return failReason;
    }

    @Override
    public String toString() {
        return signName + " (key " + keySN + ", pages " + (pages.isEmpty() ? "all" : pages) + ", " + place + ", " + time + ")";
    }
}
