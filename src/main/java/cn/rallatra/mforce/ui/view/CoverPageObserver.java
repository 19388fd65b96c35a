/*
 * Flags a cover page view for a forced reload on each content change, and posts a refresh when the
 * view is not visible.
 */
package cn.rallatra.mforce.ui.view;

import android.database.ContentObserver;
import android.view.View;

final class CoverPageObserver extends ContentObserver
{
    final CoverPageView coverView;

    public CoverPageObserver(CoverPageView view)
    {
        // With a null handler, onChange runs on the notifying thread, which is why the UI work is
        // posted.
        super(null);
        this.coverView = view;
    }

    public void onChange(boolean selfChange)
    {
        this.coverView.forceReload = true;

        if (this.coverView.getVisibility() != View.VISIBLE)
            this.coverView.post(new CoverPageRefreshTask(this));
    }
}
