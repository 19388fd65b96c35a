package cn.rallatra.mforce.utils;

import android.content.Intent;

/**
 * Hears how a RequestManager's request ended.
 */
public interface RequestListener {
    /**
     * @param success 0 when the request worked, else 1
     * @param id the id the request was started with
     * @param result what came back (extra "result_code": the server's code)
     */
    void onLoadFinished2(RequestManager loader, int success, String id, Intent result);
}
