package cn.rallatra.mforce.utils;

/**
 * Told when a ListLoader's sends begin and end, e.g. to show a progress dialog meanwhile. Called on
 * the main thread.
 */
public interface ProgressListener {

    /** A send begins; showProgress is the flag the caller passed to ListLoader.send. */
    void onBegin(boolean showProgress);

    /** The answer (or the failure) of the message with this ref id came. */
    void onLoaded(ListLoader loader, String id);

    /** The send is over and its listener was told. */
    void onFinish();
}
