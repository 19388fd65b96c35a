/*
 * Called by SwipeBackLayout when a rightward fling passes its distance and speed tests.
 */
package cn.rallatra.mforce.ui.view;

public abstract interface OnSwipeBackListener
{
    public abstract void onSwipeBack();
}
