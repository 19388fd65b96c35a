package cn.rallatra.mforce.widget.common.imfooter;

/**
 * Told of a finished voice recording: its file and its length.
 */
public interface OnVoiceRecordListener {

    void onVoiceRecorded(String path, int seconds);
}
