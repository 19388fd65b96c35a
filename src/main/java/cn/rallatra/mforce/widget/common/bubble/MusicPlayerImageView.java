package cn.rallatra.mforce.widget.common.bubble;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.widget.common.audio.AudioPlayerView;
import cn.ixdevan.sxyf.R;

/**
 * The speaker of a voice bubble; it animates while its voice plays.
 */
public class MusicPlayerImageView extends ImageView implements AudioPlayerView {

    public MusicPlayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.ic_audio_paused);
    }

    @Override
    public void setPlaying(boolean playing) {
        setImageResource(playing ? R.drawable.anim_audio_playing : R.drawable.ic_audio_paused);
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
