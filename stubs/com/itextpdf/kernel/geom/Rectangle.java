/*
 * Stand-in for com.itextpdf.kernel.geom.Rectangle of iText 7 (its licence rules it out here):
 * a page box given by its lower-left corner, width and height.
 */
package com.itextpdf.kernel.geom;

public class Rectangle {

    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y + height;
    }

    public float getWidth() {
        return width;
    }
}
