package cn.rallatra.mforce.widget.common.audio;

/**
 * A view that shows whether its audio is playing.
 */
public interface AudioPlayerView {

    void setPlaying(boolean playing);
}
