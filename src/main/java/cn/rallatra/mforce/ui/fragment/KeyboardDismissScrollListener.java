/*
 * Hides the soft keyboard when the user starts dragging a list, by finding the focused view under
 * the list's root view and passing its window token to InputUtils.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import cn.rallatra.android.framework.util.InputUtils;

 final class KeyboardDismissScrollListener implements AbsListView.OnScrollListener {

        @Override
        public final void onScroll(AbsListView abslistview, int i, int j, int k)
        {
        }

        @Override
        public final void onScrollStateChanged(AbsListView abslistview, int i)
        {
            // SCROLL_STATE_TOUCH_SCROLL is 1, so this fires once when a drag starts; a new drag
            // after an idle or fling state fires again.
            if(i == SCROLL_STATE_TOUCH_SCROLL && lastScrollState != 1)
            {
                View view = abslistview.getRootView().findFocus();
                if(view != null)
                    InputUtils.hideSoftInput(view.getContext(), view.getWindowToken());
            }
            lastScrollState = i;
        }

        private int lastScrollState;
        final BaseListFragment2 owner;

        private KeyboardDismissScrollListener(BaseListFragment2 baselistfragment2)
        {
            owner = baselistfragment2;
        }

        KeyboardDismissScrollListener(BaseListFragment2 baselistfragment2, byte unused)
        {
            this(baselistfragment2);
        }

}
