/*
 * Stand-in for com.itextpdf.kernel.pdf.PdfReader of iText 7 (its licence rules it out here).
 * Opens the PDF with PDFBox (an encrypted one with the empty user password). With unethical reading
 * off, a PdfDocument refuses to change an encrypted document that was not opened with owner rights.
 */
package com.itextpdf.kernel.pdf;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfReader {

    final PDDocument document;

    boolean unethicalReading;

    public PdfReader(String filename) throws IOException {
        this.document = PDDocument.load(new File(filename));
    }

    public PdfReader setUnethicalReading(boolean unethicalReading) {
        this.unethicalReading = unethicalReading;
        return this;
    }
}
