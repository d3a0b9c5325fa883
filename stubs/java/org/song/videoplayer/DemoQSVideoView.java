// Stand-in for QSVideoView's DemoQSVideoView (org.song.videoplayer): a FrameLayout holding the
// platform's android.widget.VideoView, to which every call is handed on; as with the real player,
// play needs a setUp since the last release.
package org.song.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class DemoQSVideoView extends FrameLayout {
    private final VideoView videoView;
    private String path;

    public DemoQSVideoView(Context context) {
        this(context, null);
    }

    public DemoQSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUp(String path) {
        this.path = path;
        videoView.setVideoPath(path);
    }

    /** Plays only what setUp opened since the last release. */
    public void play() {
        if (path != null) {
            videoView.start();
        }
    }

    public void pause() {
        videoView.pause();
    }

    public void seekTo(int ms) {
        videoView.seekTo(ms);
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /** Stops playback and frees the player; a later setUp opens a new one. Safe to call twice. */
    public void release() {
        videoView.stopPlayback();
        path = null;
    }
}
