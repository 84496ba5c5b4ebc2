/*
 * Stand-in for com.kgofd.ofd.executes.OfdElectronicSeal4KG of the OFD e-signature SDK (not served by
 * the registries here; the real one has the signature server seal the file). KGOfdHummer.doExecute
 * copies the file through and records this seal (name, key serial number, pages, place, time and
 * the digest of the file) beside it, from where OfdSignDetails reads it back.
 */
package com.kgofd.ofd.executes;

import java.util.Arrays;
import java.util.Properties;

import com.kgofd.kgcore.enmu.KGServerTypeEnum;
import com.kgofd.ofd.enmu.XYType;
import com.kgofd.ofd.signinter.SignatureInterByServer;

public class OfdElectronicSeal4KG {

    private final String serverUrl;
    private final String keySN;
    private final String keyPassword;
    private final String signName;

    private KGServerTypeEnum type;
    private boolean verifySeal;
    private SignatureInterByServer infomation;
    private String text;
    private XYType xyType;
    private float x;
    private float y;
    private int[] pagen;

    public OfdElectronicSeal4KG(String serverUrl, String keySN, String keyPassword, String signName) {
        this.serverUrl = serverUrl;
        this.keySN = keySN;
        this.keyPassword = keyPassword;
        this.signName = signName;
    }

    public void setType(KGServerTypeEnum type) {
        this.type = type;
    }

    /** Whether the server should check the seal before using it. */
    public void setVerifySeal(boolean verifySeal) {
        this.verifySeal = verifySeal;
    }

    public void setInfomation(SignatureInterByServer infomation) {
        this.infomation = infomation;
    }

    /** Places the seal on this text. */
    public void setText(String text) {
        this.text = text;
    }

    public void setXY(XYType xyType, float x, float y) {
        this.xyType = xyType;
        this.x = x;
        this.y = y;
    }

    /** The pages (from 1) to seal; null or empty for every page. */
    public void setPagen(int[] pagen) {
        this.pagen = pagen;
    }

    /** Adds this seal's record, as number n, to the records kept beside the file. */
    public void record(Properties records, int n, String digest, String time) {
        if ((text == null || text.isEmpty()) && xyType == null) {
            throw new IllegalStateException("No seal position set: neither text nor x/y");
        }
        String prefix = "seal." + n + ".";
        records.setProperty(prefix + "signName", signName);
        records.setProperty(prefix + "keySN", keySN == null ? "" : keySN);
        records.setProperty(prefix + "pages", pagen == null ? "" : Arrays.toString(pagen).replaceAll("[\\[\\] ]", ""));
        records.setProperty(prefix + "place", text != null && !text.isEmpty() ? "text:" + text : xyType + ":" + x + "," + y);
        records.setProperty(prefix + "time", time);
        records.setProperty(prefix + "digest", digest);
    }
}
