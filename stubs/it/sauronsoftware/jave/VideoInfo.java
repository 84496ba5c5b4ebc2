/*
 * Stand-in for it.sauronsoftware.jave.VideoInfo (JAVE, not served by the registries here):
 * a file's video stream. Only its decoder, which AudioAndVideoUtils reads.
 */
package it.sauronsoftware.jave;

public class VideoInfo {

    private final String decoder;

    VideoInfo(String decoder) {
        this.decoder = decoder;
    }

    /** FFmpeg's name of the stream's codec, such as "h264" or "mpeg4". */
    public String getDecoder() {
        return decoder;
    }
}
