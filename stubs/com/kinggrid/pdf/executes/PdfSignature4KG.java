/*
 * Stand-in for com.kinggrid.pdf.executes.PdfSignature4KG of the PDF e-signature SDK (not served by
 * the registries here; the real one fetches the seal from a signature server that can't be had).
 * It stamps a plain seal through PDFBox: a red framed stamp annotation with the seal name, on the
 * pages and at the place the caller asks for (by x/y, or centred on a text found on the page). The
 * annotation keeps the seal's record: name, key serial number, time, a SHA-256 digest of the
 * pages' content and that digest signed with the key of the hummer's certificate, so that the seal
 * list, the certificates and the verification can be read back from the file.
 */
package com.kinggrid.pdf.executes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.kinggrid.kgcore.enmu.KGServerTypeEnum;
import com.kinggrid.pdf.enmu.XYType;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class PdfSignature4KG {

    static final COSName SEAL_NAME = COSName.getPDFName("SealName");
    static final COSName SEAL_KEY_SN = COSName.getPDFName("SealKeySN");
    static final COSName SEAL_DATE = COSName.getPDFName("SealDate");
    static final COSName SEAL_DIGEST = COSName.getPDFName("SealDigest");
    static final COSName SEAL_SIGNATURE = COSName.getPDFName("SealSignature");
    static final COSName SEAL_CERTIFICATE = COSName.getPDFName("SealCertificate");

    /** Size of the seal name's characters, in points. */
    private static final float FONT_SIZE = 14;
    private static final float PADDING = 8;

    private final String serverUrl;
    private final KGServerTypeEnum serverType;
    private final String keySN;
    private final String keyPassword;
    private final String signName;

    private String text;
    private XYType xyType;
    private float x;
    private float y;
    private int[] pagen;

    /**
     * serverUrl, serverType and keyPassword name the seal on the signature server; the stand-in
     * keeps them but has no server to ask. The seal shows signName; keySN goes into its record.
     */
    public PdfSignature4KG(String serverUrl, KGServerTypeEnum serverType, String keySN, String keyPassword,
            String signName) {
        this.serverUrl = serverUrl;
        this.serverType = serverType;
        this.keySN = keySN;
        this.keyPassword = keyPassword;
        this.signName = signName;
    }

    /** Places the seal centred on this text, on each chosen page where it is found. */
    public void setText(String text) {
        this.text = text;
    }

    /** Places the seal's top-left corner x points right of and y points below the page's top-left corner. */
    public void setXY(XYType xyType, float x, float y) {
        this.xyType = xyType;
        this.x = x;
        this.y = y;
    }

    /** The page (from 1) to stamp; 0 stamps every page. */
    public void setPagen(int pagen) {
        this.pagen = pagen == 0 ? null : new int[] { pagen };
    }

    /** The pages (from 1) to stamp; null, empty or 0 stamps every page. */
    public void setPagen(int[] pagen) {
        this.pagen = pagen;
    }

    /** Stamps the seal into the document, signing its record with the key of the certificate. */
    public void execute(PDDocument document, PrivateKey key, X509Certificate certificate)
            throws IOException, GeneralSecurityException {
        if (key == null || certificate == null) {
            throw new IllegalStateException("No signing certificate set");
        }
        if ((text == null || text.isEmpty()) && xyType == null) {
            throw new IllegalStateException("No seal position set: neither text nor x/y");
        }
        byte[] digest = contentDigest(document);
        Signature signer = Signature.getInstance("SHA256with" + key.getAlgorithm());
        signer.initSign(key);
        signer.update(signedData(digest, signName));
        byte[] signature = signer.sign();

        float width = textWidth(signName) + 2 * PADDING;
        float height = FONT_SIZE + 2 * PADDING;
        int stamped = 0;
        for (int p : pages(document, pagen)) {
            PDPage page = document.getPage(p - 1);
            PDRectangle box = page.getCropBox();
            float left;
            float top;
            if (text != null && !text.isEmpty()) {
                float[] centre = findText(document, p, text);
                if (centre == null) {
                    continue;
                }
                left = box.getLowerLeftX() + centre[0] - width / 2;
                top = box.getUpperRightY() - centre[1] + height / 2;
            } else {
                left = box.getLowerLeftX() + x;
                top = box.getUpperRightY() - y;
            }
            PDAnnotationRubberStamp seal = new PDAnnotationRubberStamp();
            seal.setRectangle(new PDRectangle(left, top - height, width, height));
            seal.setContents(signName);
            seal.setPrinted(true);
            seal.setLocked(true);
            seal.setModifiedDate(Calendar.getInstance());
            PDAppearanceDictionary appearance = new PDAppearanceDictionary();
            appearance.setNormalAppearance(appearance(document, width, height));
            seal.setAppearance(appearance);
            COSDictionary record = seal.getCOSObject();
            record.setString(SEAL_NAME, signName);
            record.setString(SEAL_KEY_SN, keySN == null ? "" : keySN);
            record.setString(SEAL_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.setString(SEAL_DIGEST, hex(digest));
            record.setItem(SEAL_SIGNATURE, new COSString(signature));
            record.setItem(SEAL_CERTIFICATE, new COSString(certificate.getEncoded()));
            List<PDAnnotation> annotations = new ArrayList<>(page.getAnnotations());
            annotations.add(seal);
            page.setAnnotations(annotations);
            stamped++;
        }
        if (stamped == 0) {
            throw new IllegalArgumentException("Text to place the seal by not found: " + text);
        }
    }

    /** For KGPdfHummer.verifySignatures: one line per seal, or a note that the document has none. */
    public static String verifyAll(PDDocument document) throws IOException {
        byte[] digest = contentDigest(document);
        StringBuilder result = new StringBuilder();
        for (int p = 1; p <= document.getNumberOfPages(); p++) {
            for (PDAnnotation annotation : document.getPage(p - 1).getAnnotations()) {
                if (isSeal(annotation)) {
                    COSDictionary seal = annotation.getCOSObject();
                    String failure = verify(seal, digest);
                    result.append("第").append(p).append("页 印章[").append(seal.getString(SEAL_NAME)).append("] ")
                            .append(failure == null ? "验证通过" : "验证失败：" + failure).append(";");
                }
            }
        }
        return result.length() == 0 ? "文档中没有电子签章" : result.toString();
    }

    /** For KGPdfHummer.getSignatureCertificates: the certificate of each seal, in page order. */
    public static List<java.security.cert.Certificate> certificates(PDDocument document)
            throws IOException, GeneralSecurityException {
        List<java.security.cert.Certificate> certificates = new ArrayList<>();
        for (PDPage page : document.getPages()) {
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (isSeal(annotation)) {
                    certificates.add(certificate(annotation.getCOSObject()));
                }
            }
        }
        return certificates;
    }

    /** Null when the seal's record is intact and the pages' content unchanged since stamping, else why not. */
    private static String verify(COSDictionary seal, byte[] currentDigest) {
        try {
            X509Certificate certificate = certificate(seal);
            PublicKey publicKey = certificate.getPublicKey();
            Signature verifier = Signature.getInstance("SHA256with" + publicKey.getAlgorithm());
            verifier.initVerify(publicKey);
            verifier.update(signedData(unhex(seal.getString(SEAL_DIGEST)), seal.getString(SEAL_NAME)));
            if (!verifier.verify(((COSString) seal.getDictionaryObject(SEAL_SIGNATURE)).getBytes())) {
                return "签名值与印章记录不符";
            }
            if (!hex(currentDigest).equals(seal.getString(SEAL_DIGEST))) {
                return "文档内容在盖章后被修改";
            }
            return null;
        } catch (GeneralSecurityException | RuntimeException e) {
            return "印章记录无法验证：" + e.getMessage();
        }
    }

    static X509Certificate certificate(COSDictionary seal) throws GeneralSecurityException {
        byte[] der = ((COSString) seal.getDictionaryObject(SEAL_CERTIFICATE)).getBytes();
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }

    static boolean isSeal(PDAnnotation annotation) {
        return annotation instanceof PDAnnotationRubberStamp && annotation.getCOSObject().containsKey(SEAL_DIGEST);
    }

    /** The pages (from 1) named, or all pages for null, empty or 0. */
    static List<Integer> pages(PDDocument document, int[] pagen) {
        List<Integer> pages = new ArrayList<>();
        int count = document.getNumberOfPages();
        boolean all = pagen == null || pagen.length == 0;
        for (int p : all ? new int[0] : pagen) {
            if (p == 0) {
                all = true;
            } else if (p < 1 || p > count) {
                throw new IllegalArgumentException("Page " + p + " is not in the document (1-" + count + ")");
            } else if (!pages.contains(p)) {
                pages.add(p);
            }
        }
        if (all) {
            pages.clear();
            for (int p = 1; p <= count; p++) {
                pages.add(p);
            }
        }
        return pages;
    }

    /** SHA-256 of every page's content, in page order. */
    static byte[] contentDigest(PDDocument document) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (PDPage page : document.getPages()) {
                md.update((byte) 0);
                if (page.hasContents()) {
                    try (InputStream in = page.getContents()) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            md.update(buffer, 0, n);
                        }
                    }
                }
            }
            return md.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] signedData(byte[] digest, String signName) {
        byte[] name = signName.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[digest.length + name.length];
        System.arraycopy(digest, 0, data, 0, digest.length);
        System.arraycopy(name, 0, data, digest.length, name.length);
        return data;
    }

    /** Centre of the first place the text is shown on the page, from the page's top-left corner; null if absent. */
    private static float[] findText(PDDocument document, int page, String text) throws IOException {
        String wanted = text.replaceAll("\\s", "");
        StringBuilder shown = new StringBuilder();
        List<TextPosition> positions = new ArrayList<>();
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void writeString(String string, List<TextPosition> textPositions) {
                for (TextPosition position : textPositions) {
                    for (char c : position.getUnicode().toCharArray()) {
                        if (!Character.isWhitespace(c)) {
                            shown.append(c);
                            positions.add(position);
                        }
                    }
                }
            }
        };
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        stripper.getText(document);
        int at = shown.indexOf(wanted);
        if (wanted.isEmpty() || at < 0) {
            return null;
        }
        TextPosition first = positions.get(at);
        TextPosition last = positions.get(at + wanted.length() - 1);
        float left = first.getXDirAdj();
        float right = last.getXDirAdj() + last.getWidthDirAdj();
        return new float[] { (left + right) / 2, first.getYDirAdj() - first.getHeightDir() / 2 };
    }

    /** Width of the name in the seal's font: ideographs are square, ASCII half as wide. */
    private static float textWidth(String name) {
        float width = 0;
        for (char c : name.toCharArray()) {
            width += c < 0x80 ? FONT_SIZE / 2 : FONT_SIZE;
        }
        return width;
    }

    /** A red double frame with the seal name in the middle. */
    private PDAppearanceStream appearance(PDDocument document, float width, float height) throws IOException {
        PDAppearanceStream form = new PDAppearanceStream(document);
        form.setBBox(new PDRectangle(width, height));
        PDResources resources = new PDResources();
        COSDictionary fonts = new COSDictionary();
        fonts.setItem(COSName.getPDFName("F1"), sealFont());
        resources.getCOSObject().setItem(COSName.FONT, fonts);
        form.setResources(resources);
        StringBuilder name = new StringBuilder();
        for (byte b : signName.getBytes(StandardCharsets.UTF_16BE)) {
            name.append(String.format("%02X", b & 0xff));
        }
        String content = "q 0.85 0.1 0.1 RG 0.85 0.1 0.1 rg\n"
                + "2 w 1 1 " + f(width - 2) + " " + f(height - 2) + " re S\n"
                + "0.6 w 4 4 " + f(width - 8) + " " + f(height - 8) + " re S\n"
                + "BT /F1 " + f(FONT_SIZE) + " Tf " + f(PADDING) + " " + f(PADDING + FONT_SIZE * 0.15f) + " Td <"
                + name + "> Tj ET Q\n";
        try (OutputStream out = form.getStream().createOutputStream()) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return form;
    }

    private static String f(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** STSong-Light with the UniGB-UCS2-H CMap: a Chinese font PDF viewers supply themselves. */
    private static COSDictionary sealFont() {
        COSDictionary systemInfo = new COSDictionary();
        systemInfo.setString(COSName.REGISTRY, "Adobe");
        systemInfo.setString(COSName.ORDERING, "GB1");
        systemInfo.setInt(COSName.SUPPLEMENT, 4);
        COSDictionary descriptor = new COSDictionary();
        descriptor.setItem(COSName.TYPE, COSName.FONT_DESC);
        descriptor.setName(COSName.FONT_NAME, "STSong-Light");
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
        cidFont.setName(COSName.BASE_FONT, "STSong-Light");
        cidFont.setItem(COSName.CIDSYSTEMINFO, systemInfo);
        cidFont.setItem(COSName.FONT_DESC, descriptor);
        cidFont.setInt(COSName.DW, 1000);
        COSArray widths = new COSArray();
        widths.add(COSInteger.get(1));
        widths.add(COSInteger.get(95));
        widths.add(COSInteger.get(500));
        cidFont.setItem(COSName.W, widths);
        COSArray descendants = new COSArray();
        descendants.add(cidFont);
        COSDictionary font = new COSDictionary();
        font.setItem(COSName.TYPE, COSName.FONT);
        font.setItem(COSName.SUBTYPE, COSName.TYPE0);
        font.setName(COSName.BASE_FONT, "STSong-Light-UniGB-UCS2-H");
        font.setName(COSName.ENCODING, "UniGB-UCS2-H");
        font.setItem(COSName.DESCENDANT_FONTS, descendants);
        return font;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            out.write(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return out.toByteArray();
    }
}
