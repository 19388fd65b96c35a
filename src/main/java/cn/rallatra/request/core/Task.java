package cn.rallatra.request.core;

/**
 * One request run by a handler off the caller's thread.
 */
public abstract class Task implements Runnable {

    private volatile boolean done;

    /**
     * @return true once the request was sent and its listener called
     */
    public final boolean isDone() {
        return done;
    }

    protected final void setDone() {
        done = true;
    }
}
