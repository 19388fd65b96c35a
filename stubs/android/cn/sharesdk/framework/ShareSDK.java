package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK, a sharing and sign-in
 * service that no registry serves): only the member the app calls. The SDK is started by the first
 * share and stopped by stopSDK; here nothing is shared, so stopping only records that the SDK is
 * down.
 */
public final class ShareSDK {
    private static boolean started;

    private ShareSDK() {
    }

    /**
     * Releases the SDK; the app calls it when its sharing screen goes away.
     */
    public static synchronized void stopSDK(Context context) {
        started = false;
    }

    /**
     * Whether the SDK runs (never, in this stand-in, after stopSDK).
     */
    public static synchronized boolean isStarted() {
        return started;
    }
}
