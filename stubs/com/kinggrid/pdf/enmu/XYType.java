/*
 * Stand-in for com.kinggrid.pdf.enmu.XYType of the PDF e-signature SDK (not served by the registries
 * here): the page corner that a seal's x and y are measured from.
 */
package com.kinggrid.pdf.enmu;

public enum XYType {
    /** x rightwards and y downwards from the page's top-left corner, to the seal's top-left corner. */
    TOP_LEFT
}
