package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.rallatra.mforce.utils.ViewUtils;

/**
 * A sectioned list adapter. View type 0 is a section header; the other types are rows, built in
 * getView(position, convertView, parent, viewType). A row's background comes from
 * getDividerDrawable(position, divider), where divider is false when a section header follows
 * the row. Types run from 0 to VIEW_TYPE_COUNT - 1.
 */
public abstract class BaseListAdapter2 extends BaseAdapter {

    public static final int TYPE_SECTION = 0;

    public static final int TYPE_ITEM = 1;

    protected static final int VIEW_TYPE_COUNT = 8;

    public abstract View getView(int position, View convertView, ViewGroup parent, int viewType);

    /** The background of a row; 0 keeps the row layout's own. */
    protected int getDividerDrawable(int position, boolean divider) {
        return 0;
    }

    protected boolean isSectionType(int viewType) {
        return viewType == TYPE_SECTION;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Section headers can't be tapped. */
    @Override
    public boolean isEnabled(int position) {
        return !isSectionType(getItemViewType(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view = getView(position, convertView, parent, viewType);
        if (view != null && !isSectionType(viewType)) {
            boolean divider = position + 1 >= getCount() || !isSectionType(getItemViewType(position + 1));
            int background = getDividerDrawable(position, divider);
            if (background != 0) {
                ViewUtils.setBackground(view, background);
            }
        }
        return view;
    }
}
