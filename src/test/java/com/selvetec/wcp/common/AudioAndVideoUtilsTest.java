/*
 * Records tiny synthetic videos with JavaCV's FFmpeg recorder and hands them to
 * AudioAndVideoUtils. An H.264 MP4 must pass the H.264 check; an MPEG-4 AVI must fail it but still
 * count as convertible to MP4; converting into a folder that does not exist must return false.
 * Each test records its own clip in a temporary folder, so the tests do not share files.
 */
package com.selvetec.wcp.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The codec check reads the codec of the video stream: H.264 is recognised, MPEG-4 part 2 is not. */
public class AudioAndVideoUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void h264VideoIsRecognised() throws Exception {
        File video = record("clip.mp4", "mp4", avcodec.AV_CODEC_ID_H264);
        assertTrue(AudioAndVideoUtils.checkVideoIsH264(video.getPath()));
    }

    @Test
    public void mpeg4VideoIsNotH264() throws Exception {
        File video = record("clip.avi", "avi", avcodec.AV_CODEC_ID_MPEG4);
        assertFalse(AudioAndVideoUtils.checkVideoIsH264(video.getPath()));
        // The target extension is passed with its leading dot.
        assertTrue(AudioAndVideoUtils.checkedVideoCanConvert(video.getPath(), ".mp4"));
    }

    @Test
    public void conversionWhoseTargetCannotBeWrittenFails() throws Exception {
        File video = record("clip.avi", "avi", avcodec.AV_CODEC_ID_MPEG4);
        // Nothing creates the missing folder, so the output cannot be written, and the method must
        // report this as false rather than throw.
        File target = new File(folder.getRoot(), "missing/clip_conv.mp4");
        assertFalse(AudioAndVideoUtils.videoConvertMp4(video.getPath(), target.getPath()));
    }

    /** One second of a moving square, 64x48 at 10 frames a second. */
    private File record(String name, String format, int codec) throws Exception {
        File file = new File(folder.getRoot(), name);
        // Width 64 and height 48 are even, which YUV 4:2:0 needs because it halves the chroma in
        // both directions.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 64, 48);
        recorder.setFormat(format);
        recorder.setVideoCodec(codec);
        recorder.setPixelFormat(avutil.AV_PIX_FMT_YUV420P);
        recorder.setFrameRate(10);
        recorder.start();
        Java2DFrameConverter converter = new Java2DFrameConverter();
        // Ten frames at 10 frames a second give the one-second clip.
        for (int i = 0; i < 10; i++) {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_3BYTE_BGR);
            Graphics g = image.getGraphics();
            g.setColor(Color.WHITE);
            // The square moves 5 pixels a frame, x from 0 to 45, so 45 + 16 = 61 stays inside the
            // 64-pixel width and every frame differs.
            g.fillRect(i * 5, 16, 16, 16);
            g.dispose();
            recorder.record(converter.convert(image));
        }
        // stop finishes the container and release frees the native resources; the file is only
        // complete after stop.
        recorder.stop();
        recorder.release();
        return file;
    }
}
