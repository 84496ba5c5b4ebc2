/*
 * Stand-in for com.kinggrid.pdf.executes.DeleteSignature of the PDF e-signature SDK (not served by
 * the registries here): removes the seals a PdfSignature4KG stamped from the hummer's pages.
 */
package com.kinggrid.pdf.executes;

import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class DeleteSignature {

    /** Removes the seals from the given page (from 1), or from every page for 0. */
    public void execute(PDDocument document, int pagen) throws java.io.IOException {
        for (int p : PdfSignature4KG.pages(document, pagen == 0 ? null : new int[] { pagen })) {
            PDPage page = document.getPage(p - 1);
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.removeIf(PdfSignature4KG::isSeal);
            page.setAnnotations(annotations);
        }
    }
}
