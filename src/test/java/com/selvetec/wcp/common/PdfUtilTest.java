/*
 * Builds a two-page PDF with PDFBox, runs a PdfUtil watermark method on it and reads each page's
 * text back with PDFBox to see where the mark landed. setWatermarkLefTop2 must mark both pages and
 * keep their body text; setWatermarkTopCenter2 must mark the first page and leave the second
 * unmarked.
 */
package com.selvetec.wcp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The watermark methods written for iText 7 put their text on the pages of the output PDF. */
public class PdfUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void leftTopWatermarkIsOnEveryPage() throws Exception {
        File source = twoPagePdf();
        File target = new File(folder.getRoot(), "lefttop.pdf");

        PdfUtil.setWatermarkLefTop2(source.getPath(), target.getPath(), "内部资料 WCP-0042");

        try (PDDocument document = PDDocument.load(target)) {
            // The page count is unchanged, so the mark is added to existing pages, not as new
            // ones.
            assertEquals(2, document.getNumberOfPages());
            for (int page = 1; page <= 2; page++) {
                String text = pageText(document, page);
                assertTrue(text, text.contains("内部资料 WCP-0042"));
                // The body text must survive, so the mark has to be drawn over the page rather
                // than replace its content.
                assertTrue(text, text.contains("Body of page " + page));
            }
        }
    }

    @Test
    public void topCenterWatermarkIsOnTheFirstPageOnly() throws Exception {
        File source = twoPagePdf();
        File target = new File(folder.getRoot(), "topcenter.pdf");

        PdfUtil.setWatermarkTopCenter2(source.getPath(), target.getPath(), "WCP-0042 copy");

        try (PDDocument document = PDDocument.load(target)) {
            assertTrue(pageText(document, 1).contains("WCP-0042 copy"));
            // Looks for the shorter WCP-0042, so even part of the mark on page 2 fails the test.
            assertFalse(pageText(document, 2).contains("WCP-0042"));
        }
    }

    private File twoPagePdf() throws Exception {
        // newFile fails if source.pdf already exists, so twoPagePdf can be called only once per
        // test.
        File file = folder.newFile("source.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int page = 1; page <= 2; page++) {
                PDPage pdPage = new PDPage();
                document.addPage(pdPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdPage)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    // 72 points is one inch from the left edge, and 400 points up from the bottom
                    // of the default page.
                    content.newLineAtOffset(72, 400);
                    content.showText("Body of page " + page);
                    content.endText();
                }
            }
            document.save(file);
        }
        return file;
    }

    private static String pageText(PDDocument document, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // Pages are 1-based and the range is inclusive, so equal start and end select a single
        // page.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(document);
    }
}
