/*
 * Posted by ContactSelectFragment, it scrolls the R.id.scroll view back to the top. It does
 * nothing if the fragment has no view when it runs.
 */
package cn.rallatra.mforce.extend.school.ui.fragment;

import cn.ixdevan.sxyf.R;

final class ScrollToTopTask implements Runnable {
    final ContactSelectFragment fragment;

    ScrollToTopTask(ContactSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (this.fragment.getView() != null) {
            this.fragment.getView().findViewById(R.id.scroll)
                    .scrollTo(0, 0);
        }
    }
}
