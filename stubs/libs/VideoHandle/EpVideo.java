// Stand-in for the EpMedia (ffmpeg) video to edit: the input file. There is no ffmpeg here, so no
// edit is applied.
package VideoHandle;

public class EpVideo {

    private final String videoPath;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Asked for, but not applied: there is no ffmpeg here. */
    public EpVideo rotation(int rotation, boolean mirror) {
        return this;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
