package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.rallatra.mforce.widget.common.audio.AudioItem;
import cn.rallatra.mforce.widget.common.audio.AudioPlayerController;
import cn.rallatra.mforce.widget.common.audioview.AudioView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

/**
 * A grid of the images, voices, videos and files of a message; voices play in place.
 */
public class MFMediaGrid extends MemberGridView {
    private AudioPlayerController audioController;

    public MFMediaGrid(Context context) {
        super(context);
        setEditable(false);
    }

    public MFMediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEditable(false);
    }

    public MFMediaGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEditable(false);
    }

    public void setAudioController(AudioPlayerController controller) {
        this.audioController = controller;
    }

    /**
     * Plays the voice on the cell's icon, or stops it when it plays already.
     */
    protected final void playAudio(Context context, AudioView view, AudioItem item) {
        if (audioController == null) {
            return;
        }
        audioController.play(item, view);
        refreshGrid();
    }

    /**
     * Whether cells take taps.
     */
    public void setSelectable(boolean selectable) {
        setMemberClickEnabled(selectable);
    }

    protected final void refreshGrid() {
        refresh();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Draws the cells again, for a grid that comes back on screen.
     */
    public void attach() {
        show();
        refreshGrid();
    }

    @Override
    public void release() {
        if (audioController != null) {
            audioController.stop();
        }
        super.release();
    }
}
