/*
 * Holds the settings for one seal in the list passed to digitalMultipleSignature. These are an
 * optional key serial and password (an empty keySN makes both fall back to the configured
 * defaults), the seal name, either text or an XYType with x and y, and the pages to seal.
 */
package com.selvetec.wcp.common;

import com.kinggrid.pdf.enmu.XYType;

/**
 * 金格数字签名
 */
public class KGiSignature {
    private String keySN;
    private String keyPassword;
    private String signName;
    private String text;
    /**
     * Comes from the PDF library's enum and is converted to the OFD enum by constant name, so only
     * names present in both enums work.
     */
    private XYType xyType;
    private float x;
    private float y;
    private int[] pages;
    public String getKeySN() {
        return keySN;
    }
    public void setKeySN(String keySN) {
        this.keySN = keySN;
    }
    public String getKeyPassword() {
        return keyPassword;
    }
    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }
    public String getSignName() {
        return signName;
    }
    public void setSignName(String signName) {
        this.signName = signName;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public XYType getXyType() {
        return xyType;
    }
    public void setXyType(XYType xyType) {
        this.xyType = xyType;
    }
    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }
    public int[] getPages() {
        return pages;
    }
    public void setPages(int[] pages) {
        this.pages = pages;
    }
}
