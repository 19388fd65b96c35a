package cn.rallatra.request.core;

/**
 * A task that its owner can stop. A cancelled task stops sending or receiving at the next chunk
 * and reports a cancelled response.
 */
public abstract class CancellableTask extends Task {

    private volatile boolean cancelled;

    public void cancelTask() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
