/*
 * Stand-in for the EpMedia video editor's VideoHandle.EpVideo (that library is not served by any
 * registry): a video file and the edits asked of it.
 */
package VideoHandle;

public class EpVideo {

    private final String mVideoPath;
    private int mRotation;
    private boolean mMirror;

    public EpVideo(String videoPath) {
        mVideoPath = videoPath;
    }

    /** Asks for the picture turned by rotation degrees (mirrored when mirror is set). */
    public EpVideo rotation(int rotation, boolean mirror) {
        mRotation = rotation;
        mMirror = mirror;
        return this;
    }

    String getVideoPath() {
        return mVideoPath;
    }
}
