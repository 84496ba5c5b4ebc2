/*
 * Stand-in for com.itextpdf.kernel.pdf.PdfWriter of iText 7 (its licence rules it out here):
 * the stream that PdfDocument.close() saves the document to, and then closes.
 */
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {

    final OutputStream outputStream;

    public PdfWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
