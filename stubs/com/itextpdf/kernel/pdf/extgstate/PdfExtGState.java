/*
 * Stand-in for com.itextpdf.kernel.pdf.extgstate.PdfExtGState of iText 7 (its licence rules it out
 * here): a graphics state parameter dictionary, here a PDFBox PDExtendedGraphicsState.
 */
package com.itextpdf.kernel.pdf.extgstate;

import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

public class PdfExtGState {

    private final PDExtendedGraphicsState state = new PDExtendedGraphicsState();

    /** Opacity of filling (text included), from 0 to 1: the ca entry. */
    public PdfExtGState setFillOpacity(float fillOpacity) {
        state.setNonStrokingAlphaConstant(fillOpacity);
        return this;
    }

    public PDExtendedGraphicsState getPdfObject() {
        return state;
    }
}
