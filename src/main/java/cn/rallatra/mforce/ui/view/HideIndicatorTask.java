/*
 * Posted task that hides its SectionIndicator's text view.
 */
package cn.rallatra.mforce.ui.view;

final class HideIndicatorTask
        implements Runnable
{
    final SectionIndicator owner;

    HideIndicatorTask(SectionIndicator owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.hideView();
    }
}
