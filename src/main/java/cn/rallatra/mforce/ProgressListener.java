package cn.rallatra.mforce;

/**
 * Told how far a transfer has got; taskId names the transfer (see MForceApp.notifyProgress).
 */
public interface ProgressListener {
    void onProgress(String taskId, long current, long total);
}
