package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.common.imfooter.OnVoicePlayListener;

/**
 * Clears a ReplyListFragment's playing state when its voice stops.
 */
final class PlayerListener implements OnVoicePlayListener {
    final ReplyListFragment owner;

    PlayerListener(ReplyListFragment owner, byte unused) {
        this.owner = owner;
    }

    @Override
    public void onStopPlaying() {
        owner.resetAudioPath();
    }
}
