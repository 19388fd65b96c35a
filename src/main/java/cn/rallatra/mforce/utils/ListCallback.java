package cn.rallatra.mforce.utils;

/**
 * Told the outcome of each message a ListLoader sent, on the main thread.
 */
public interface ListCallback extends ListLoader.Listener {

    /**
     * @param id     the ref id of the message sent
     * @param result the server's answer (a message in JSON); null or empty when the send failed
     */
    void onLoadResult(ListLoader loader, String id, String result);
}
