/*
 * Posted task that calls loadCover on its cover view with a null key.
 */
package cn.rallatra.mforce.ui.view;

final class CoverPageResetTask
        implements Runnable
{
    final CoverPageView view;

    CoverPageResetTask(CoverPageView view)
    {
        this.view = view;
    }

    public final void run()
    {
        this.view.loadCover(null);
    }
}
