/*
 * Cover load that applies only if the view's lastKey still equals the key the task was created
 * with; mode 0 loads that key, and any other mode loads null.
 */
package cn.rallatra.mforce.ui.view;

import cn.rallatra.android.framework.util.StringUtils;

final class CoverPageUpdateTask
        implements Runnable
{
    final int mode;
    final CoverPageView view;
    final String pageKey;

    CoverPageUpdateTask(CoverPageView view, String pageKey, int mode)
    {
        this.view = view;
        this.pageKey = pageKey;
        this.mode = mode;
    }

    public final void run()
    {
        // A task whose key no longer matches does nothing.
        if (!StringUtils.isEqual(this.pageKey, this.view.lastKey)) return;

        if (this.mode == 0)
        {
            this.view.loadCover(this.pageKey);
        }
        else
        {
            this.view.loadCover(null);
        }
    }
}
