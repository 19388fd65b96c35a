package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Told when a voice message stops playing.
 */
public interface OnVoicePlayListener {

    void onStopPlaying();
}
