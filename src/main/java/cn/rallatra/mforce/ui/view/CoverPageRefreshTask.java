/*
 * Refreshes the observer's cover view on the UI thread, checking visibility again because it may
 * have changed since the task was posted.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;

final class CoverPageRefreshTask
        implements Runnable
{
    final CoverPageObserver observer;

    CoverPageRefreshTask(CoverPageObserver observer)
    {
        this.observer = observer;
    }

    public final void run()
    {
        if (this.observer.coverView.getVisibility() != View.VISIBLE)
            this.observer.coverView.refresh();
    }
}
