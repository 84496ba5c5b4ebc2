/*
 * Converts audio to MP3 and video to H.264/AAC MP4 with JavaCV's FFmpeg grabber and recorder,
 * decides whether a file qualifies for conversion, and saves a JPEG still from a random second of
 * a video. The check methods match a dot-prefixed extension against the two static format lists,
 * and the video check also asks JAVE whether the stream is already H.264. Each conversion opens a
 * grabber and then a recorder through the start helpers and copies frames until grab returns null.
 * Once the grabber has started, both are released through the stop helpers in a finally block, and
 * conversion failures are logged and reported as false.
 */
package com.selvetec.wcp.common;

import it.sauronsoftware.jave.Encoder;
import it.sauronsoftware.jave.MultimediaInfo;
import it.sauronsoftware.jave.VideoInfo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioAndVideoUtils {

    /**
     * 记录日志
     */
    private static Logger log = LoggerFactory.getLogger(AudioAndVideoUtils.class);

    /**
     * 存储支持的视频格式
     */
    public static List<String> videoFormatList = new ArrayList<>();

    /**
     * 存储支持的音频格式
     */
    public static List<String> audioFormatList = new ArrayList<>();

    static {
        // 将支持的视频文件类型添加到List
        videoFormatList.add(".avi");
        // Entries are lowercase with a leading dot because the check methods lowercase the
        // caller's extension and test membership with contains, so ".MP4" matches but "mp4" does
        // not.
        videoFormatList.add(".mpg");
        videoFormatList.add(".wmv");
        videoFormatList.add(".mkv");
        videoFormatList.add(".3gp");
        videoFormatList.add(".asf");
        videoFormatList.add(".mov");
        videoFormatList.add(".flv");
        videoFormatList.add(".mp4");
        videoFormatList.add(".dat");
        videoFormatList.add(".wmv9");
        videoFormatList.add(".rm");
        videoFormatList.add(".rmvb");
        videoFormatList.add(".m4v");

        // 将支持的音频文件类型添加到List
        audioFormatList.add(".aac");
        audioFormatList.add(".ac3");
        audioFormatList.add(".flac");
        audioFormatList.add(".ape");
        audioFormatList.add(".m4a");
        audioFormatList.add(".m4r");
        audioFormatList.add(".ogg");
        audioFormatList.add(".wav");
        audioFormatList.add(".wma");
        audioFormatList.add(".mp3");
    }

    /**
     * @Title: checkIsAudioFile
     * @Description: 校验是否是音频文件
     * @param extension 文件扩展名
     * @return: boolean
     */
    public static boolean checkIsAudioFile(String extension) {
        // The argument must include the leading dot; a null extension throws NullPointerException
        // from toLowerCase.
        return audioFormatList.contains(extension.toLowerCase());
    }

    /**
     * @Title: checkIsVideoFile
     * @Description: 校验是否是可转换的视频文件
     * @param extension 文件扩展名
     * @return: boolean
     */
    public static boolean checkIsVideoFile(String extension) {
        return videoFormatList.contains(extension.toLowerCase());
    }

    /**
     * 音频校验，扩展名
     */
    public static boolean checkedAudioCanConvert(String filePath, String targetFileType) {
        boolean flag = true;
        // The extension is taken from the last dot, dot included, so "a.b.MP3" yields ".MP3"; a
        // path with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
        String extension = filePath.substring(filePath.lastIndexOf("."));
        boolean b = checkIsAudioFile(extension);
        if (!b) {
            flag = false;
        }
        // Compared exactly, without lowercasing, so a source ".MP3" against target ".mp3" still
        // counts as convertible, while the list check above ignores case.
        if (extension.equals(targetFileType)) {
            flag = false;
        }
        return flag;
    }

    /**
     * 视频校验，h264编码，扩展名
     */
    public static boolean checkedVideoCanConvert(String filePath, String targetFileType) {
        // Starts from the opposite of the H.264 probe, so a file JAVE reports as H.264 is never
        // convertible; a probe that fails returns false there and leaves the file eligible.
        boolean flag = !checkVideoIsH264(filePath);
        String extension = filePath.substring(filePath.lastIndexOf("."));
        boolean b = checkIsVideoFile(extension);
        if (!b) {
            flag = false;
        }
        // The target comparison runs only while the flag is still true; a non-H.264 "clip.wmv"
        // with target ".mp4" passes all three tests and returns true.
        if (flag) {
            if (extension.equals(targetFileType)) {
                flag = false;
            }
        }
        return flag;
    }

    /***
     * 转换为标准mp3
     *
     * @param sourceFilePath          待转换文件路径名称
     * @param targetFilePath          转换后文件路径
     * @param sampleRate              采样率
     * @param audioBitrate            比特率
     * @param audioChannels           通道，1 单通道，2双通道
     */
    public static boolean audieConvertMp3(String sourceFilePath, String targetFilePath, int sampleRate, int audioBitrate, int audioChannels) {
        boolean flag = false;
        Frame audioSamples = null;
        FFmpegFrameRecorder recorder = null;
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(sourceFilePath);
        if (start(grabber)) {
            try {
                // The recorder is opened on the target path with the requested channel count and
                // no video size; the settings below take effect when start(recorder) opens the
                // output.
                recorder = new FFmpegFrameRecorder(targetFilePath, audioChannels);
                // 视频CRF参数代表视频质量，数值越小质量越高过度模糊需要调整码率，否则即使高质量也只是模糊的。
                recorder.setAudioOption("crf", "0");
                // 音频编码器利用特定的技术降低音频中的冗余信息，常见的AAC、AC3被称为有损压缩。
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_MP3);
                // 码率：每秒传送的比特(bit)数,单位为：位/秒（bit/s）,码率越高音频质量越高
                recorder.setAudioBitrate(audioBitrate);
                recorder.setAudioChannels(audioChannels);
                // 采样率：每秒处理多少帧音频，采样率越高音质越好，声音也越大，文件体积也越大。
                recorder.setSampleRate(sampleRate);
                // 设置音频质量（压缩比）[0-9],数值越小音质越好
                recorder.setAudioQuality(0);
                recorder.setAudioOption("aq", "10");

                if (start(recorder)) {
                    // Each frame gets the grabber's current timestamp before recording, so output
                    // timing follows the source position.
                    while ((audioSamples = grabber.grab()) != null) {
                        recorder.setTimestamp(grabber.getTimestamp());
                        recorder.record(audioSamples);
                    }
                    // Set only after grab returns null, so an exception mid-stream leaves it false
                    // even though part of the output may already be written.
                    flag = true;
                    log.info(sourceFilePath + "\t音频转换完成");
                }
            } catch (FrameGrabber.Exception e1) {
                log.error("音频抓取失败", e1);
            } catch (FrameRecorder.Exception e) {
                log.error("音频录制失败", e);
            } finally {
                stop(grabber);
                stop(recorder);
            }
        }
        return flag;
    }

    /***
     * 视频转mp4
     *
     * @param sourceFilePath         待转换文件路径名称
     * @param targetFilePath          转换后文件路径
     */
    public static boolean videoConvertMp4(String sourceFilePath, String targetFilePath) {
        boolean flag = false;
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(sourceFilePath);
        Frame captured_frame = null;
        FFmpegFrameRecorder recorder = null;
        if (start(grabber)) {
            try {
                // Width, height and audio channel count come from the opened source, which is why
                // the grabber must start before the recorder is built.
                recorder = new FFmpegFrameRecorder(targetFilePath, grabber.getImageWidth(), grabber.getImageHeight(), grabber.getAudioChannels());
                recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
                recorder.setFormat("mp4");
                // Frame rate and video bitrate follow the source, while audio is fixed at 192000
                // bit/s, 44100 Hz and AAC whatever the input.
                recorder.setFrameRate(grabber.getFrameRate());
                recorder.setVideoBitrate(grabber.getVideoBitrate());
                recorder.setAudioBitrate(192000);
                recorder.setAudioOptions(grabber.getAudioOptions());
                // 设置音频质量（压缩比）[0-9],数值越小音质越好
                recorder.setAudioQuality(0);
                recorder.setSampleRate(44100);
                recorder.setAudioCodec(avcodec.AV_CODEC_ID_AAC);
                if (start(recorder)) {
                    // grabFrame returns audio and video frames in stream order, so one loop feeds
                    // both tracks; unlike the MP3 path, no timestamp is set here.
                    while ((captured_frame = grabber.grabFrame()) != null) {
                        recorder.record(captured_frame);
                    }

                    flag = true;
                    log.info(sourceFilePath + "\t视频转换完成");
                }
            } catch (FrameGrabber.Exception e1) {
                log.error("视频抓取失败", e1);
            } catch (FrameRecorder.Exception e) {
                log.error("视频录制失败", e);
            } finally {
                stop(grabber);
                stop(recorder);
            }
        }
        return flag;
    }

    /**
     * 尝试开启抓取器，若开启失败，则重启抓取器，若重启失败，则关闭抓取器，返回false。<br>
     * 若开启成功返回true
     */
    private static boolean start(FrameGrabber grabber) {
        // Returns true as soon as start or restart succeeds; only when both fail is the grabber
        // stopped and false returned, and the callers shown then skip their own stop.
        try {
            grabber.start();
            return true;
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e2) {
            try {
                log.info("首次打开抓取器失败，准备重启抓取器...");
                grabber.restart();
                return true;
            } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                try {
                    log.info("重启抓取器失败，正在关闭抓取器...");
                    grabber.stop();
                } catch (org.bytedeco.javacv.FrameGrabber.Exception e1) {
                    log.info("停止抓取器失败！");
                }
                return false;
            }
        }
    }

    /**
     * 尝试开启录制器，若开启失败，则重启录制器，若重启失败，则关闭录制器，返回false。<br>
     * 若开启成功返回true
     */
    private static boolean start(FrameRecorder recorder) {
        try {
            recorder.start();
            return true;
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e2) {
            try {
                log.info("首次打开录制器失败！准备重启录制器...");
                recorder.stop();
                recorder.start();
                return true;
            } catch (Exception e) {
                // The restart throws NullPointerException once the failed start has released the
                // recorder. A recorder that did not start is released, not stopped: stopping it
                // writes a trailer to an output that was never opened and crashes the JVM.
                try {
                    log.info("重启录制器失败！正在停止录制器...");
                    recorder.release();
                } catch (org.bytedeco.javacv.FrameRecorder.Exception e1) {
                    log.info("关闭录制器失败！");
                }
                return false;
            }
        }
    }

    /**
     * 尝试停止抓取器，成功返回true，失败返回false。<br>
     * 若失败，说明：1、底层已经关闭；2、底层多次尝试后也无法关闭（不可抗因素）。
     */
    private static boolean stop(FrameGrabber grabber) {
        try {
            // The finally block calls close again even after a successful return, so close runs
            // twice on success and still runs once when flush or the first close throws.
            grabber.flush();
            grabber.close();
            return true;
        } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
            return false;
        } finally {
            try {
                grabber.close();
            } catch (org.bytedeco.javacv.FrameGrabber.Exception e) {
                log.info("关闭抓取器失败");
            }
        }
    }

    /**
     * 尝试停止录制器，成功返回true，失败返回false。<br>
     * 若失败，说明：1、底层已经关闭；2、底层多次尝试后也无法关闭（不可抗因素）。
     */
    private static boolean stop(FrameRecorder recorder) {
        try {
            // The first close decides the return value; the finally block then calls stop and
            // close again in every case, logging instead of throwing if they fail.
            recorder.close();
            return true;
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            return false;
        } finally {
            try {
                recorder.stop();
                recorder.close();
            } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
                log.info("关闭复制器失败");
            }
        }
    }

    /**
     * Writes one JPEG still from the video to filePath; nothing is written when the grabber cannot
     * start, and any error after that is logged, not thrown.
     */
    public static void snapshotVideo(File file, String filePath) {
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(file);
        if (start(grabber)) {
            try {
                // getLengthInTime is in microseconds, so this is the length in whole seconds,
                // truncated.
                long delayedTime = grabber.getLengthInTime() / 1000000L;

                Random random = new Random();
                // Seeks to a random whole second inside the video: for a 10 s file nextInt(9)
                // gives 0 to 8, plus 1 is 1 to 9, times 1000000 is 1000000 to 9000000
                // microseconds. Under 2 s the bound is zero or negative, nextInt throws
                // IllegalArgumentException, and the catch logs it.
                grabber.setTimestamp((random.nextInt((int) delayedTime - 1) + 1) * 1000000L);

                Frame frame = grabber.grabImage();

                // The frame's own size is passed, so the JPEG keeps the source resolution.
                saveFrameToImage(frame, filePath, frame.imageWidth, frame.imageHeight);
            } catch (Exception e) {
                log.error("保存帧到图片出错", e);
            } finally {
                stop(grabber);
            }
        }
    }

    private static void saveFrameToImage(Frame frame, String targetFilePath, int width, int height) throws IOException {
        if (frame == null || frame.image == null) {
            return;
        }
        Java2DFrameConverter converter = new Java2DFrameConverter();
        String imageFormat = "jpg";
        String fileName = targetFilePath;

        BufferedImage srcImage = converter.getBufferedImage(frame);
        // The converted picture is scaled to width by height and drawn onto a fresh image, so the
        // saved file always has exactly those dimensions.
        BufferedImage bi = new BufferedImage(width, height, 5);
        Image image = srcImage.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        bi.getGraphics().drawImage(image, 0, 0, null);
        File output = new File(fileName);
        try {
            // Always written as jpg to the path as given, whatever its extension; a write error is
            // logged, not thrown.
            ImageIO.write(bi, imageFormat, output);
        } catch (Exception e) {
            log.error("保存帧到图片出错", e);
        }
    }

    public static boolean checkVideoIsH264(String filePath) {
        File file = new File(filePath);
        try {
            Encoder encoder = new Encoder();
            // JAVE probes the file and reports the video decoder name, which is compared to "h264"
            // ignoring case.
            MultimediaInfo info = encoder.getInfo(file);
            VideoInfo video = info.getVideo();
            String decoder = video.getDecoder();
            if (decoder.equalsIgnoreCase("h264")) {
                return true;
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return false;
    }

    public static void main(String[] args) {
        String base_path = "D:\\setup\\111\\Wildlife.wmv";
        String target = "D:\\setup\\111\\Wildlife.mp4";
        AudioAndVideoUtils.videoConvertMp4(base_path, target);
    }
}
