/*
 * Stand-in for it.sauronsoftware.jave.MultimediaInfo (JAVE, not served by the registries here):
 * what Encoder.getInfo(File) read from a file. Only the video part, which AudioAndVideoUtils reads.
 */
package it.sauronsoftware.jave;

public class MultimediaInfo {

    private final VideoInfo video;

    MultimediaInfo(VideoInfo video) {
        this.video = video;
    }

    /** The video stream, or null when the file has none. */
    public VideoInfo getVideo() {
        return video;
    }
}
