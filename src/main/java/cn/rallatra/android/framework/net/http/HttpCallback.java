package cn.rallatra.android.framework.net.http;

/**
 * Follows one HTTP exchange while its body is transferred.
 */
public interface HttpCallback {

    /**
     * @return true when the exchange should stop at the next chunk
     */
    boolean isCancelled();

    /**
     * @param current bytes transferred so far
     * @param total   bytes expected, or -1 when unknown
     */
    void onProgress(long current, long total);
}
