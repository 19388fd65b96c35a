package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.widget.common.imfooter.OnVoicePlayListener;

/**
 * When a voice message stops playing, the chat leaves its playing state and redraws the rows.
 */
final class AudioPlayListener implements OnVoicePlayListener {
    private final ChatFragment fragment;

    AudioPlayListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStopPlaying() {
        fragment.resetState();
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
