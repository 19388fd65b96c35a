package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.rallatra.mforce.utils.ViewUtils;

/**
 * A list adapter whose rows all share one background (getDividerResId, 0 keeps the layout's)
 * and may be left disabled (isItemEnabled). Subclasses build the rows in getItemView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** The background of every row; 0 keeps the row layout's own. */
    protected int getDividerResId() {
        return 0;
    }

    /** Disabled rows can't be tapped or selected. */
    protected boolean isItemEnabled(int position) {
        return true;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        int background = getDividerResId();
        if (view != null && background != 0) {
            ViewUtils.setBackground(view, background);
        }
        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final boolean isEnabled(int position) {
        return isItemEnabled(position);
    }
}
