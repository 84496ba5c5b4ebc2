/*
 * Stand-in for it.sauronsoftware.jave.Encoder (JAVE, not served by the registries here). Only
 * getInfo(File), which AudioAndVideoUtils calls: it opens the file with javacv's FFmpegFrameGrabber
 * and reports its video stream's codec.
 */
package it.sauronsoftware.jave;

import java.io.File;
import java.io.IOException;

import org.bytedeco.javacv.FFmpegFrameGrabber;

public class Encoder {

    /** What FFmpeg reads from the file's header; the video is null when the file has no video stream. */
    public MultimediaInfo getInfo(File source) throws IOException {
        try (FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(source)) {
            grabber.start();
            VideoInfo video = null;
            if (grabber.hasVideo()) {
                video = new VideoInfo(grabber.getVideoCodecName());
            }
            grabber.stop();
            return new MultimediaInfo(video);
        }
    }
}
