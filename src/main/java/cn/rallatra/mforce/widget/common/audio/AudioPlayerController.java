package cn.rallatra.mforce.widget.common.audio;

import android.content.Context;
import android.media.MediaPlayer;

import cn.rallatra.mforce.widget.base.card.CardMediaListener;
import cn.rallatra.mforce.widget.common.imfooter.OnVoicePlayListener;

/**
 * Plays the audio of a list item and shows it on the item's view: playing the item that plays
 * stops it, playing another one moves the playing state there. The listener hears when playing
 * stops. A tap on another kind of media of a card (not a voice cell, type 7) stops the voice.
 */
public class AudioPlayerController implements MediaPlayer.OnCompletionListener, CardMediaListener {
    private final AudioPlayer player;
    private final OnVoicePlayListener listener;
    private AudioItem current;
    private AudioPlayerView currentView;

    public AudioPlayerController(Context context, AudioPlayer player, OnVoicePlayListener listener) {
        this.player = player;
        this.listener = listener;
    }

    public AudioPlayerController(Context context, AudioPlayer player) {
        this(context, player, null);
    }

    public void play(AudioItem item, AudioPlayerView view) {
        boolean same = current != null && current.getId() != null && current.getId().equals(item.getId());
        stop();
        if (same) {
            return;
        }
        if (player.play(item.getPath(), this)) {
            current = item;
            currentView = view;
            if (view != null) {
                view.setPlaying(true);
            }
        }
    }

    public void play(String path, AudioPlayerView view) {
        play(new AudioItem(path, path), view);
    }

    /**
     * The audio that plays now; null when none does.
     */
    public AudioItem getCurrentAudio() {
        return current;
    }

    public void stop() {
        boolean wasPlaying = current != null;
        player.stop();
        if (currentView != null) {
            currentView.setPlaying(false);
        }
        current = null;
        currentView = null;
        if (wasPlaying && listener != null) {
            listener.onStopPlaying();
        }
    }

    public void release() {
        stop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }

    @Override
    public boolean onMediaClick(int type, Object item) {
        if (type != 7) {
            stop();
        }
        return false;
    }
}
