package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerView;

/**
 * A tap on a voice message plays it (its local file is the view's tag), or stops it while it
 * plays; a voice message not downloaded yet does nothing.
 */
final class ChatItemClickListener implements View.OnClickListener {
    private final ChatFragment fragment;

    ChatItemClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Object path = v.getTag();
        if (path instanceof String && FileUtils.exists((String) path) && v instanceof AudioPlayerView) {
            fragment.showMessageMenu((String) path, (AudioPlayerView) v);
        }
    }
}
