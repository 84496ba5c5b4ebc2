/*
 * Stand-in for com.itextpdf.kernel.colors.DeviceRgb of iText 7 (its licence rules it out here):
 * an RGB colour given as 0-255 components, kept as 0-1 values.
 */
package com.itextpdf.kernel.colors;

public class DeviceRgb extends Color {

    public DeviceRgb(int r, int g, int b) {
        super(new float[] { r / 255f, g / 255f, b / 255f });
    }
}
