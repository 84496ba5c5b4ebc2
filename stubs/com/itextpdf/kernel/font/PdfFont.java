/*
 * Stand-in for com.itextpdf.kernel.font.PdfFont of iText 7 (its licence rules it out here).
 * A font as the PDF font dictionary that goes into a page's resources, and the encoding of text
 * into the bytes a Tj operator shows with it. Made by PdfFontFactory.
 */
package com.itextpdf.kernel.font;

import org.apache.pdfbox.cos.COSDictionary;

public abstract class PdfFont {

    /** The font dictionary put into the resources of each page that uses the font. */
    public abstract COSDictionary getPdfObject();

    /** The bytes that show the text in this font; characters the font cannot show are left out. */
    public abstract byte[] convertToBytes(String text);
}
