/*
 * Stand-in for com.itextpdf.kernel.colors.Color of iText 7 (its licence rules it out here).
 * Only what PdfUtil's watermark methods reach: a colour as its component values, which the
 * stand-in PdfCanvas writes into the page with PDFBox.
 */
package com.itextpdf.kernel.colors;

public abstract class Color {

    /** Component values, each from 0 to 1. */
    protected final float[] colorValue;

    protected Color(float[] colorValue) {
        this.colorValue = colorValue;
    }

    public float[] getColorValue() {
        return colorValue;
    }
}
