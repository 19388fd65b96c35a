package cn.rallatra.mforce.widget.common.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.rallatra.mforce.utils.Logger;

import java.io.IOException;

/**
 * Plays one audio file at a time through the music stream.
 */
public class AudioPlayer {
    private final Context context;
    private MediaPlayer player;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stops what is playing and starts the file; false when it cannot be played.
     */
    public boolean play(String path, MediaPlayer.OnCompletionListener listener) {
        stop();
        MediaPlayer newPlayer = new MediaPlayer();
        try {
            newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            newPlayer.setDataSource(path);
            newPlayer.setOnCompletionListener(listener);
            newPlayer.prepare();
            newPlayer.start();
        } catch (IOException | RuntimeException e) {
            Logger.warn("AudioPlayer", "Cannot play " + path, e);
            newPlayer.release();
            return false;
        }
        player = newPlayer;
        return true;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Logger.warn("AudioPlayer", "stop", e);
            }
            player.release();
            player = null;
        }
    }

    Context getContext() {
        return context;
    }
}
