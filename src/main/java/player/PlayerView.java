package player;

import android.view.View;

/** A video player behind the ad screens: the ExoPlayer engine (VideoAdPlayer) or the MediaPlayer one (VideoPlayerView). */
public interface PlayerView {
    View getPlayerView();

    boolean isDestroyed();

    long getPlaybackPosition();

    void play();

    void pause();

    void release();

    void setMute(boolean muted);
}
