/*
 * Runs the attachment endpoints end to end with an admin session and a per-test module from
 * TestModule.design, whose JSON turns on the features each test needs. setUp points SystemConfig's
 * upload folder at a fresh temporary directory. tearDown restores the earlier path and drops the
 * module; tests that change other SystemConfig values restore them in finally blocks. Uploads go
 * through TestModule.upload. Encryption, OCR, video conversion and thumbnails complete after the
 * upload call returns, so those tests poll the Attach row through waitFor. Every input is
 * generated in code: random bytes, an image-only PDF, a short RealMedia clip and a blank PNG.
 */
package com.selvetec.wcp.web.controller.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvetec.wcp.ContextTestBase;
import com.selvetec.wcp.common.KGSurReadDCSUtil;
import com.selvetec.wcp.configsettting.SystemConfig;
import com.selvetec.wcp.data.entity.management.Attach;
import com.selvetec.wcp.service.management.AttachService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;

import javax.imageio.ImageIO;

import javax.servlet.http.Cookie;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

import standin.dcs.DcsServer;

/** A record's attachments uploaded, saved, listed, viewed, streamed and downloaded; encryption at rest; watermarks; OCR of a scanned PDF; a video converted to MP4; thumbnails; a conversion. */
public class AttachControllerTest extends ContextTestBase {

    /**
     * Sent as Referer with every view, stream and download request in these tests.
     */
    static final String REFERER = "http://localhost/general/list";
    /**
     * User-Agent header sent with the viewFile request.
     */
    static final String BROWSER = "Mozilla/5.0 (X11; Linux x86_64) Chrome/120.0 Safari/537.36";

    @Autowired
    private AttachService attachService;

    private Cookie[] cookies;
    /**
     * Assigned by each test through design; null before that, so tearDown drops it only when set.
     */
    private TestModule module;
    /**
     * The upload path in force before the test, restored in tearDown.
     */
    private String uploadPath;
    /**
     * Fresh temporary folder per test; it is the upload folder and also holds the generated video
     * clip.
     */
    private Path folder;

    @Before
    public void setUp() throws Exception {
        cookies = loginAdmin();
        uploadPath = SystemConfig.getInstance().getAttachUploadPath();
        folder = Files.createTempDirectory("wcp-attach");
        // the attachment folder is a system setting (its default is a Windows path)
        SystemConfig.getInstance().setAttachUploadPath(folder.toString());
    }

    @After
    public void tearDown() throws Exception {
        SystemConfig.getInstance().setAttachUploadPath(uploadPath);
        if (module != null) {
            module.drop(jdbcTemplate);
        }
    }

    @Test
    public void uploadSaveListViewStreamAndDownload() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true,\"attachFormatLimit\":\"*\"}", null);
        byte[] content = "plain text attachment".getBytes(StandardCharsets.UTF_8);
        // With autoSave 0 the upload is not yet bound to the record, and its id is negative until
        // saveAttachs stores it.
        JSONObject uploaded = upload("note.txt", content, 1L, 0);
        assertTrue(uploaded.getLong("attachId") < 0);

        // saveAttachs takes the uploaded entries under addAttachList and binds them to keyId 1 of
        // the module.
        JSONObject dto = new JSONObject();
        JSONArray added = new JSONArray();
        added.add(uploaded);
        dto.put("addAttachList", added);
        JSONObject saved = postJson(cookies, "/general/saveAttachs?moduleId=" + module.moduleId + "&keyId=1", dto);
        assertTrue(saved.toString(), saved.getBooleanValue("success"));

        JSONArray list = JSON.parseArray(postFormText(cookies, "/general/getAttachList", "moduleId", module.moduleId.toString(), "keyId", "1"));
        assertEquals(1, list.size());
        // The stored id is read from the list, not the negative id the upload returned.
        String attachId = list.getJSONObject(0).getString("attachId");

        ModelAndView page = mvc.perform(get("/general/viewFile").cookie(cookies).header("User-Agent", AttachControllerTest.BROWSER).param("attachId", attachId).header("Referer", REFERER))
                .andReturn().getModelAndView();
        // A .txt file opens in the text viewer page; the model is the assertion message, so a
        // different view shows why.
        assertEquals(String.valueOf(page.getModel()), "general/attach/viewTxt", page.getViewName());
        String streamUrl = (String) page.getModel().get("attachViewUrl");
        // The view URL is relative and starts with the stream path and the attachment id; it is
        // resolved under /general/ below.
        assertTrue(streamUrl, streamUrl.startsWith("getAttachStream.txt?attachId=" + attachId));

        assertArrayEquals(content, mvc.perform(get("/general/" + streamUrl).cookie(cookies).header("Referer", REFERER))
                .andReturn().getResponse().getContentAsByteArray());
        // a download is checked first, then streamed
        assertEquals("success", postFormText(cookies, "/general/beforeDownloadAttach", "attachId", attachId));
        assertArrayEquals(content, mvc.perform(get("/general/downloadAttach").cookie(cookies).param("attachId", attachId)
                .header("Referer", REFERER)).andReturn().getResponse().getContentAsByteArray());
    }

    @Test
    public void encryptedAtRestAndReadBackWhole() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true,\"enableAttachEncrypted\":true}", null);
        byte[] content = new byte[200_000];
        new Random(7).nextBytes(content);
        // autoSave 1 stores the upload at once; with encryption on, the stored file is rewritten
        // afterwards.
        Long attachId = upload("data.bin", content, 1L, 1).getLong("attachId");

        // Waits until the row reports isEncrypted true before reading the stored file.
        Attach attach = waitFor(attachId, a -> Boolean.TRUE.equals(a.getIsEncrypted()));
        byte[] stored = Files.readAllBytes(Paths.get(attach.getAttachUrl()));
        // The file on disk has the same length as the 200 000 random bytes but different content.
        assertEquals(content.length, stored.length);
        assertFalse(java.util.Arrays.equals(content, stored));

        // Streaming returns the original bytes from the encrypted file.
        assertArrayEquals(content, mvc.perform(get("/general/getAttachStream").cookie(cookies).param("attachId", attachId.toString())
                .header("Referer", REFERER)).andReturn().getResponse().getContentAsByteArray());
    }

    @Test
    public void scannedPdfGetsATextLayerThroughTesseract() throws Exception {
        // the OCR processor reads the language data from tessdata at the classpath root: Debian's tesseract-ocr data
        Path tessdata = Paths.get(SystemConfig.class.getResource("/").toURI()).resolve("tessdata");
        // The link is created only when tessdata is absent, so a later run reuses it.
        if (!Files.exists(tessdata)) {
            Files.createSymbolicLink(tessdata, Paths.get("/usr/share/tesseract-ocr/5/tessdata"));
        }
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true,\"attachConversionRules\":\"DoublePDF\"}", null);
        // The DoublePDF rule is given an image-only PDF showing "INVOICE 4711".
        Long attachId = upload("scan.pdf", scannedPdf("INVOICE 4711"), 1L, 1).getLong("attachId");

        // Tesseract reads the page in English and Chinese: it takes a while
        Attach attach = waitFor(attachId, a -> a.getConversionFilePath() != null, 180);
        // The OCR copy's path ends with _ocr.pdf, and its extracted text must contain both words.
        assertTrue(attach.getConversionFilePath(), attach.getConversionFilePath().endsWith("_ocr.pdf"));
        try (PDDocument ocr = PDDocument.load(new File(attach.getConversionFilePath()))) {
            String text = new PDFTextStripper().getText(ocr);
            assertTrue(text, text.contains("INVOICE") && text.contains("4711"));
        }
    }

    @Test
    public void realMediaVideoIsConvertedToMp4ThroughFFmpeg() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true,\"attachConversionRules\":\"VideoToMP4\"}", null);
        Path clip = folder.resolve("clip.rmvb");
        // Ten blank 64×48 frames at 10 fps in RealMedia with the RV20 codec make a one-second
        // clip.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(clip.toString(), 64, 48)) {
            recorder.setFormat("rm");
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_RV20);
            recorder.setFrameRate(10);
            recorder.start();
            for (int i = 0; i < 10; i++) {
                recorder.record(new Java2DFrameConverter().convert(new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR)));
            }
        }
        Long attachId = upload("clip.rmvb", Files.readAllBytes(clip), 1L, 1).getLong("attachId");

        Attach attach = waitFor(attachId, a -> a.getConversionFilePath() != null);
        // The conversion is recorded with the .mp4 extension and a non-empty output file.
        assertEquals(".mp4", attach.getConversionFileExtension());
        assertTrue(new File(attach.getConversionFilePath()).length() > 0);
    }

    @Test
    public void downloadedPdfCarriesTheModulesWatermark() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true,\"customWaterMark\":\"CONFIDENTIAL\"}", null);
        byte[] pdf = scannedPdf("PAGE");
        Long attachId = upload("page.pdf", pdf, 1L, 1).getLong("attachId");
        // Watermarking is switched on after the upload and before the download; the stored file is
        // checked afterwards to be unchanged.
        SystemConfig.getInstance().setEnableWatermark(true);
        // the watermark in the left top corner, drawn with a font of the PDF library (the other positions need /SIMYOU.TTF)
        String position = SystemConfig.getInstance().getWatermarkPosition();
        SystemConfig.getInstance().setWatermarkPosition("lefttop2");
        try {
            // action=download on the stream endpoint returns the file whose text must contain the
            // module's watermark.
            byte[] downloaded = mvc.perform(get("/general/getAttachStream").cookie(cookies).param("attachId", attachId.toString())
                    .param("action", "download").header("Referer", REFERER)).andReturn().getResponse().getContentAsByteArray();
            try (PDDocument document = PDDocument.load(downloaded)) {
                assertTrue(new PDFTextStripper().getText(document).contains("CONFIDENTIAL"));
            }
        } finally {
            // Both settings are restored even when the download fails, because SystemConfig is a
            // single instance read by every test.
            SystemConfig.getInstance().setEnableWatermark(false);
            SystemConfig.getInstance().setWatermarkPosition(position);
        }
        // the stored file stays as uploaded
        assertArrayEquals(pdf, Files.readAllBytes(Paths.get(attachService.getById(attachId).getAttachUrl())));
    }

    @Test
    public void pdfCopiedToOfdThroughTheConversionServer() throws Exception {
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true}", null);
        String attachId = upload("letter.pdf", scannedPdf("LETTER"), 1L, 1).getString("attachId");
        int port;
        // Port 0 makes the OS pick a free port; the socket closes at once so the conversion server
        // can listen on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the stand-in of stubs/ for the conversion server, in this JVM
        DcsServer.main(new String[] {String.valueOf(port)});
        // The previous conversion server URL, restored in finally.
        String serverUrl = SystemConfig.getInstance().getKgSurReadDCSServerUrl();
        SystemConfig.getInstance().setKgSurReadDCSServerUrl("http://127.0.0.1:" + port);
        try {
            // PDF2OFD takes a JSON array of attachment ids; the OFD is added as a second
            // attachment of the same record.
            JSONObject converted = postJson(cookies, "/general/fileToPdfAndOfd?optionType=PDF2OFD", "[\"" + attachId + "\"]");
            assertTrue(converted.toString(), converted.getBooleanValue("success"));
            // a result that cannot be written is a failure, not an empty (successful) answer
            String source = attachService.getById(Long.valueOf(attachId)).getAttachUrl();
            // The target sits in a subfolder that does not exist under the source's folder.
            assertNotEquals("", KGSurReadDCSUtil.PDFToOFD(source, new File(source).getParent() + "/missing/letter.ofd", "-", "-"));
        } finally {
            SystemConfig.getInstance().setKgSurReadDCSServerUrl(serverUrl);
        }
        JSONArray list = JSON.parseArray(postFormText(cookies, "/general/getAttachList", "moduleId", module.moduleId.toString(), "keyId", "1"));
        // The original PDF and the new OFD can be listed in either order, so the OFD is picked by
        // its extension.
        assertEquals(2, list.size());
        JSONObject ofd = list.getJSONObject(0).getString("extension").equals(".ofd") ? list.getJSONObject(0) : list.getJSONObject(1);
        // The OFD keeps the source's base name, letter.
        assertEquals("letter.ofd", ofd.getString("physicalName"));
        assertTrue(new File(ofd.getString("attachUrl")).length() > 0);
    }

    @Test
    public void pictureGetsAThumbnailThroughImageMagick() throws Exception {
        // A 100×50 thumbnail is requested for an 800×400 PNG, the same 2:1 ratio as the source.
        module = new TestModule(mvc, cookies).design("{\"enableAttach\":true,\"enableAttachThumbnail\":true,"
                + "\"attachThumbnailWidth\":100,\"attachThumbnailHeight\":50}", null);
        BufferedImage picture = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Long attachId = upload("picture.png", png.toByteArray(), 1L, 1).getLong("attachId");

        Attach attach = waitFor(attachId, a -> a.getThumbnailFilePath() != null);
        BufferedImage thumbnail = ImageIO.read(new File(attach.getThumbnailFilePath()));
        assertEquals(100, thumbnail.getWidth());
        assertEquals(50, thumbnail.getHeight());
        // The thumbnail stream is addressed by module and record, not by attachment id, and must
        // equal the stored thumbnail file byte for byte.
        byte[] streamed = mvc.perform(get("/general/getImageThumbnailStream").cookie(cookies)
                .param("moduleId", module.moduleId.toString()).param("keyId", "1")).andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(Files.readAllBytes(Paths.get(attach.getThumbnailFilePath())), streamed);
    }

    /** A PDF page that holds only a picture of the text, as a scanner makes it. */
    private static byte[] scannedPdf(String text) throws Exception {
        // A 1200×300 white image with black bold 96-point text, drawn scaled onto a 600×150 point
        // page, so the page holds the text only as pixels.
        BufferedImage image = new BufferedImage(1200, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 96));
        g.drawString(text, 40, 180);
        g.dispose();
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(new PDRectangle(600, 150));
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, 600, 150);
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Condition on a freshly loaded Attach that ends the wait.
     */
    interface Check {
        boolean done(Attach attach);
    }

    /** dealAttach works on the io task executor: waits for its result. */
    Attach waitFor(Long attachId, Check check) throws InterruptedException {
        // Waits 20 seconds by default.
        return waitFor(attachId, check, 20);
    }

    /**
     * Polls every 200 ms, seconds × 5 times (100 polls for 20 s). A row not yet present keeps the
     * wait going, and a timeout fails the test with an AssertionError.
     */
    Attach waitFor(Long attachId, Check check, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 5; i++) {
            Attach attach = attachService.getById(attachId);
            if (attach != null && check.done(attach)) {
                return attach;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("attachment " + attachId + " not processed");
    }

    /**
     * Delegates to the module that design built, so design must run first.
     */
    JSONObject upload(String name, byte[] content, Long keyId, int autoSave) throws Exception {
        return module.upload(name, content, keyId, autoSave);
    }
}
