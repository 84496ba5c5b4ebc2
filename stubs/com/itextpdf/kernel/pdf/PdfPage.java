/*
 * Stand-in for com.itextpdf.kernel.pdf.PdfPage of iText 7 (its licence rules it out here):
 * a page of a PdfDocument, backed by a PDFBox PDPage. Besides getPageSize() it offers PdfCanvas
 * what it needs: a new content stream after the page's own, and names for fonts and graphics
 * states in the page's resources.
 */
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {

    private final PdfDocument document;

    private final PDPage page;

    PdfPage(PdfDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    /** The page's media box. */
    public Rectangle getPageSize() {
        PDRectangle box = page.getMediaBox();
        return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
    }

    /** A content stream drawn after the page's own content; written into the page when the document is closed. */
    public OutputStream newContentStreamAfter() {
        return document.newContentStreamAfter(page);
    }

    /** The resource name of the font on this page, adding it when it is not there yet. */
    public COSName addFont(PdfFont font) {
        COSDictionary resources = resources().getCOSObject();
        COSBase fonts = resources.getDictionaryObject(COSName.FONT);
        if (!(fonts instanceof COSDictionary)) {
            fonts = new COSDictionary();
            resources.setItem(COSName.FONT, fonts);
        }
        COSDictionary fontDict = (COSDictionary) fonts;
        for (COSName key : fontDict.keySet()) {
            if (fontDict.getDictionaryObject(key) == font.getPdfObject()) {
                return key;
            }
        }
        int n = 1;
        COSName name = COSName.getPDFName("F" + n);
        while (fontDict.containsKey(name)) {
            name = COSName.getPDFName("F" + (++n));
        }
        fontDict.setItem(name, font.getPdfObject());
        return name;
    }

    /** The resource name of the graphics state on this page, adding it when it is not there yet. */
    public COSName addExtGState(PdfExtGState extGState) {
        return resources().add(extGState.getPdfObject());
    }

    private PDResources resources() {
        PDResources resources = page.getResources();
        if (resources == null) {
            resources = new PDResources();
            page.setResources(resources);
        }
        return resources;
    }
}
