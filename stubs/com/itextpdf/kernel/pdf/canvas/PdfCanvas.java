/*
 * Stand-in for com.itextpdf.kernel.pdf.canvas.PdfCanvas of iText 7 (its licence rules it out here).
 * Writes each call as its PDF operator, with PDFBox's ContentStreamWriter, into a new content
 * stream drawn after the page's own content (the stream goes into the page when the document is
 * closed).
 */
package com.itextpdf.kernel.pdf.canvas;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.extgstate.PdfExtGState;

import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;

public class PdfCanvas {

    private final PdfPage page;

    private ContentStreamWriter writer;

    private PdfFont font;

    public PdfCanvas(PdfPage page) {
        this.page = page;
        this.writer = new ContentStreamWriter(page.newContentStreamAfter());
    }

    public PdfCanvas setExtGState(PdfExtGState extGState) {
        return write(page.addExtGState(extGState), "gs");
    }

    public PdfCanvas saveState() {
        return write("q");
    }

    public PdfCanvas restoreState() {
        return write("Q");
    }

    public PdfCanvas setFillColor(Color color) {
        float[] value = color.getColorValue();
        return write(new COSFloat(value[0]), new COSFloat(value[1]), new COSFloat(value[2]), "rg");
    }

    public PdfCanvas concatMatrix(double a, double b, double c, double d, double e, double f) {
        return write(new COSFloat((float) a), new COSFloat((float) b), new COSFloat((float) c),
                new COSFloat((float) d), new COSFloat((float) e), new COSFloat((float) f), "cm");
    }

    public PdfCanvas beginText() {
        return write("BT");
    }

    public PdfCanvas endText() {
        return write("ET");
    }

    public PdfCanvas setFontAndSize(PdfFont font, float size) {
        this.font = font;
        return write(page.addFont(font), new COSFloat(size), "Tf");
    }

    public PdfCanvas setTextMatrix(float a, float b, float c, float d, float x, float y) {
        return write(new COSFloat(a), new COSFloat(b), new COSFloat(c), new COSFloat(d), new COSFloat(x),
                new COSFloat(y), "Tm");
    }

    public PdfCanvas showText(String text) {
        if (font == null) {
            throw new IllegalStateException("Font and size must be set before writing any text");
        }
        return write(new COSString(font.convertToBytes(text)), "Tj");
    }

    /** Ends the work with this canvas; its content stays in the page. */
    public void release() {
        writer = null;
    }

    /** Writes the operands, then the operator named by the last argument. */
    private PdfCanvas write(Object... operandsAndOperator) {
        try {
            for (int i = 0; i < operandsAndOperator.length - 1; i++) {
                writer.writeTokens(operandsAndOperator[i]);
            }
            writer.writeTokens(Operator.getOperator((String) operandsAndOperator[operandsAndOperator.length - 1]));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }
}
