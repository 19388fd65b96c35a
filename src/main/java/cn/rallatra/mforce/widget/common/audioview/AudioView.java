package cn.rallatra.mforce.widget.common.audioview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.widget.common.audio.AudioPlayerView;
import cn.ixdevan.sxyf.R;

/**
 * The icon of an audio cell in a media grid: paused or playing.
 */
public class AudioView extends ImageView implements AudioPlayerView {

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPlaying(boolean playing) {
        setImageResource(playing ? R.drawable.ic_audio_playing : R.drawable.ic_audio_paused);
    }
}
