package cn.rallatra.mforce.widget.common.membergrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The items of a MemberGridView. Subclasses draw a cell in getView(convertView, inflater, parent,
 * position).
 */
public abstract class MemberGridAdapter extends BaseAdapter {

    public abstract View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getView(convertView, LayoutInflater.from(parent.getContext()), parent, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The action a tap on the item reports; 2 for a member.
     */
    public int getItemType(int position) {
        return MemberGridView.ACTION_ITEM;
    }

    /**
     * Whether the item takes taps and can be removed.
     */
    protected boolean isSelectable(int position) {
        return true;
    }

    final boolean isItemSelectable(int position) {
        return isSelectable(position);
    }

    /**
     * Drops the items once the grid is gone.
     */
    public void release() {
        notifyDataSetInvalidated();
    }
}
