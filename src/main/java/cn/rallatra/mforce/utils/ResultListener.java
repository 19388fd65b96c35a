package cn.rallatra.mforce.utils;

import android.content.Intent;

/**
 * Told the result code of each message a ListLoader sent, on the main thread.
 */
public interface ResultListener extends ListLoader.Listener {

    /**
     * @param resultCode {@link ListLoader#RESULT_OK}, {@link ListLoader#RESULT_NO_NETWORK} or
     *                   {@link ListLoader#RESULT_SERVER_ERROR}
     * @param id         the ref id of the message sent
     * @param data       {@link ListLoader#EXTRA_MSG_DATA}: the server's answer on success, the
     *                   message sent otherwise (so that it can be sent again)
     */
    void onResult(ListLoader loader, int resultCode, String id, Intent data);
}
