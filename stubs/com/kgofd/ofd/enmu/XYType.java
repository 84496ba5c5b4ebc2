/*
 * Stand-in for com.kgofd.ofd.enmu.XYType of the OFD e-signature SDK (not served by the registries
 * here): the page corner that a seal's x and y are measured from. Its constants carry the names of
 * the PDF SDK's XYType, which KGiSignatureOFDUtil maps by name.
 */
package com.kgofd.ofd.enmu;

public enum XYType {
    /** x rightwards and y downwards from the page's top-left corner. */
    TOP_LEFT
}
