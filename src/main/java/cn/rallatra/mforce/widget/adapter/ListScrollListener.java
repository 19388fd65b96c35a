/*
 * Scroll listener for the pull list that hides the soft keyboard as a touch drag begins and
 * forwards every scroll callback to the owning widget.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.AbsListView;

import cn.rallatra.android.framework.util.InputUtils;

final class ListScrollListener implements AbsListView.OnScrollListener {

        final PullListWidget owner;

        /**
         * Lets the keyboard be hidden only on the switch into touch scrolling, not on every
         * repeated touch-scroll report.
         */
        private int lastScrollState;

        ListScrollListener(PullListWidget owner) {
            this.owner = owner;
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            // hide the soft keyboard when the user starts dragging the list
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL &&
                    lastScrollState != SCROLL_STATE_TOUCH_SCROLL) {
                // Whichever view holds focus in the window supplies the token; with no focused
                // view there is no keyboard to hide.
                final View current = view.getRootView().findFocus();
                if (current != null) {
                    InputUtils.hideSoftInput(current.getContext(), current.getWindowToken());
                }
            }
            // Recorded for every state, idle and fling included, before the owner is told.
            lastScrollState = scrollState;
            owner.onScrollStateChanged(view, scrollState);
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            owner.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
