package cn.rallatra.mforce.widget.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * The top of a behavior: its widgets one under the other. A widget whose view is or holds a list
 * takes the height that is left.
 */
final class PageWidget extends ContainerWidget {

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            LinearLayout page = new LinearLayout(inflater.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            setContainer(page);
            view = page;
        }
        return view;
    }

    @Override
    protected void addViewFromWidget(View view, Widget widget) {
        if (view != null && view.getParent() == null && holdsList(view)) {
            getContainer().addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        } else if (view != null) {
            super.addViewFromWidget(view, widget);
        }
    }

    private static boolean holdsList(View view) {
        if (view instanceof AbsListView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holdsList(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
