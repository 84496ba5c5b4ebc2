/*
 * Stand-in for com.itextpdf.kernel.pdf.PdfDocument of iText 7 (its licence rules it out here),
 * in stamping mode: a document read by a PdfReader, changed page by page through PdfCanvas, and
 * saved with PDFBox to the PdfWriter's stream by close(). An encrypted source is saved unencrypted
 * (PDFBox cannot re-encrypt without the owner password).
 */
package com.itextpdf.kernel.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PdfDocument {

    private final PDDocument document;

    private final PdfWriter writer;

    /** Content streams added through PdfPage.newContentStreamAfter(), written out by close(). */
    private final List<PDPage> pendingPages = new ArrayList<>();
    private final List<ByteArrayOutputStream> pendingContents = new ArrayList<>();

    public PdfDocument(PdfReader reader, PdfWriter writer) throws IOException {
        this.document = reader.document;
        this.writer = writer;
        if (document.isEncrypted()) {
            if (!reader.unethicalReading && !document.getCurrentAccessPermission().isOwnerPermission()) {
                document.close();
                throw new IOException("PdfReader is not opened with owner password");
            }
            document.setAllSecurityToBeRemoved(true);
        }
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    /** Page by number, from 1. */
    public PdfPage getPage(int pageNum) {
        return new PdfPage(this, document.getPage(pageNum - 1));
    }

    OutputStream newContentStreamAfter(PDPage page) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        pendingPages.add(page);
        pendingContents.add(content);
        return content;
    }

    /** Appends the new content streams to their pages, saves the document to the writer and closes both. */
    public void close() throws IOException {
        try {
            for (int i = 0; i < pendingPages.size(); i++) {
                PDPage page = pendingPages.get(i);
                COSStream stream = document.getDocument().createCOSStream();
                try (OutputStream out = stream.createOutputStream(COSName.FLATE_DECODE)) {
                    pendingContents.get(i).writeTo(out);
                }
                COSBase contents = page.getCOSObject().getDictionaryObject(COSName.CONTENTS);
                COSArray array;
                if (contents instanceof COSArray) {
                    array = (COSArray) contents;
                } else {
                    array = new COSArray();
                    if (contents != null) {
                        array.add(page.getCOSObject().getItem(COSName.CONTENTS));
                    }
                    page.getCOSObject().setItem(COSName.CONTENTS, array);
                }
                array.add(stream);
            }
            document.save(writer.outputStream);
        } finally {
            document.close();
            writer.outputStream.close();
        }
    }
}
