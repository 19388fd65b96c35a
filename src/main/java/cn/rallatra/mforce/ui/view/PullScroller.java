package cn.rallatra.mforce.ui.view;

import android.os.SystemClock;

/**
 * Springs a released PullView back from its offset to 0, one animation frame per run.
 */
final class PullScroller implements Runnable {

    private static final long DURATION = 300L;

    private final PullView view;
    private final int from;
    private final long start;
    private boolean stopped;

    PullScroller(PullView view, int from) {
        this.view = view;
        this.from = from;
        this.start = SystemClock.uptimeMillis();
    }

    @Override
    public void run() {
        if (stopped) {
            return;
        }
        float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) DURATION);
        int offset = Math.round(from * (1f - view.interpolator.getInterpolation(t)));
        view.scrollToOffset(offset);
        if (t < 1f) {
            view.post(this);
        }
    }

    void stop() {
        stopped = true;
        view.removeCallbacks(this);
    }
}
