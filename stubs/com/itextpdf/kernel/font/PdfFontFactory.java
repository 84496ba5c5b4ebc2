/*
 * Stand-in for com.itextpdf.kernel.font.PdfFontFactory of iText 7 (its licence rules it out here).
 * createFont() gives the standard Helvetica font (WinAnsiEncoding); createFont(name, encoding,
 * embedded) gives an Adobe CJK font by name with one of the UCS-2 CMaps (such as STSongStd-Light
 * with UniGB-UCS2-H), written unembedded as PDF viewers expect for those fonts.
 */
package com.itextpdf.kernel.font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class PdfFontFactory {

    /** CIDSystemInfo ordering and supplement of each UCS-2 CMap. */
    private static final Map<String, Object[]> CJK_CMAPS = new HashMap<>();
    static {
        CJK_CMAPS.put("UniGB-UCS2-H", new Object[] { "GB1", 4 });
        CJK_CMAPS.put("UniCNS-UCS2-H", new Object[] { "CNS1", 4 });
        CJK_CMAPS.put("UniJIS-UCS2-H", new Object[] { "Japan1", 4 });
        CJK_CMAPS.put("UniKS-UCS2-H", new Object[] { "Korea1", 2 });
    }

    private PdfFontFactory() {
    }

    /** The standard Helvetica font. */
    public static PdfFont createFont() throws IOException {
        return new PdfFont() {
            private final PDType1Font font = PDType1Font.HELVETICA;

            @Override
            public COSDictionary getPdfObject() {
                return font.getCOSObject();
            }

            @Override
            public byte[] convertToBytes(String text) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                text.codePoints().forEach(cp -> {
                    try {
                        out.write(font.encode(new String(Character.toChars(cp))));
                    } catch (IllegalArgumentException | IOException e) {
                        // not in WinAnsiEncoding: left out
                    }
                });
                return out.toByteArray();
            }
        };
    }

    /**
     * An Adobe CJK font (fontProgram, e.g. "STSongStd-Light") with a UCS-2 CMap (encoding, e.g.
     * "UniGB-UCS2-H"). Such fonts are never embedded, so the embedded flag changes nothing.
     */
    public static PdfFont createFont(String fontProgram, String encoding, boolean embedded) throws IOException {
        Object[] systemInfo = CJK_CMAPS.get(encoding);
        if (systemInfo == null) {
            throw new IOException("Font " + fontProgram + " with encoding " + encoding + " is not available");
        }
        COSDictionary cidSystemInfo = new COSDictionary();
        cidSystemInfo.setString(COSName.REGISTRY, "Adobe");
        cidSystemInfo.setString(COSName.ORDERING, (String) systemInfo[0]);
        cidSystemInfo.setInt(COSName.SUPPLEMENT, (Integer) systemInfo[1]);

        COSDictionary descriptor = new COSDictionary();
        descriptor.setItem(COSName.TYPE, COSName.FONT_DESC);
        descriptor.setName(COSName.FONT_NAME, fontProgram);
        descriptor.setInt(COSName.FLAGS, 6);
        COSArray bbox = new COSArray();
        for (int v : new int[] { -25, -254, 1000, 880 }) {
            bbox.add(COSInteger.get(v));
        }
        descriptor.setItem(COSName.FONT_BBOX, bbox);
        descriptor.setInt(COSName.ITALIC_ANGLE, 0);
        descriptor.setInt(COSName.ASCENT, 880);
        descriptor.setInt(COSName.DESCENT, -120);
        descriptor.setInt(COSName.CAP_HEIGHT, 880);
        descriptor.setInt(COSName.STEM_V, 93);

        COSDictionary cidFont = new COSDictionary();
        cidFont.setItem(COSName.TYPE, COSName.FONT);
        cidFont.setItem(COSName.SUBTYPE, COSName.CID_FONT_TYPE0);
        cidFont.setName(COSName.BASE_FONT, fontProgram);
        cidFont.setItem(COSName.CIDSYSTEMINFO, cidSystemInfo);
        cidFont.setItem(COSName.FONT_DESC, descriptor);
        cidFont.setInt(COSName.DW, 1000);
        // the CMaps map printable ASCII to CIDs 1-95, which are half as wide as the ideographs
        COSArray widths = new COSArray();
        widths.add(COSInteger.get(1));
        widths.add(COSInteger.get(95));
        widths.add(COSInteger.get(500));
        cidFont.setItem(COSName.W, widths);
        COSArray descendants = new COSArray();
        descendants.add(cidFont);

        COSDictionary type0 = new COSDictionary();
        type0.setItem(COSName.TYPE, COSName.FONT);
        type0.setItem(COSName.SUBTYPE, COSName.TYPE0);
        type0.setName(COSName.BASE_FONT, fontProgram + "-" + encoding);
        type0.setName(COSName.ENCODING, encoding);
        type0.setItem(COSName.DESCENDANT_FONTS, descendants);

        return new PdfFont() {
            @Override
            public COSDictionary getPdfObject() {
                return type0;
            }

            @Override
            public byte[] convertToBytes(String text) {
                // a UCS-2 CMap takes each character as its two-byte UCS-2 code
                StringBuilder bmp = new StringBuilder();
                text.chars().filter(c -> !Character.isSurrogate((char) c)).forEach(c -> bmp.append((char) c));
                return bmp.toString().getBytes(StandardCharsets.UTF_16BE);
            }
        };
    }
}
