/*
 * A Runnable that scrolls the owner fragment's R.id.scroll view back to the top, and does nothing
 * if the fragment's view or that child is missing.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;

import cn.ixdevan.sxyf.R;

final class ScrollToTopTask implements Runnable
{
    final ContactGroupFragment owner;

    ScrollToTopTask(ContactGroupFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        View v = this.owner.getView();

        if (v == null) {
            return;
        }

        View c = v.findViewById(R.id.scroll);

        if (c != null) {
            c.scrollTo(0, 0);
        }
    }
}
