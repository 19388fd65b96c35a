package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;

/**
 * A cursor list's rows: each row is the layout getLayoutId() names, its views held by the holder
 * createHolder() makes, and filled through the list's ItemHelper.
 */
public class CursorItemAdapter extends CursorAdapter {

    private final ItemHelper helper;

    private final LayoutInflater inflater;

    public CursorItemAdapter(Context context, Cursor cursor, ItemHelper helper) {
        this(context, cursor, false, helper);
    }

    public CursorItemAdapter(Context context, Cursor cursor, boolean autoRequery, ItemHelper helper) {
        super(context, cursor, autoRequery);
        this.helper = helper;
        this.inflater = LayoutInflater.from(context);
    }

    protected final ItemHelper getItemHelper() {
        return helper;
    }

    protected int getLayoutId() {
        return R.layout.app_msg_list_item;
    }

    /** The icon a row shows while its helper gives none. */
    protected int getIconResId() {
        return R.drawable.ic_app_msg_default;
    }

    protected EventItemViewHolder createHolder() {
        return new EventItemViewHolder();
    }

    protected void bindHolder(EventItemViewHolder holder, View view) {
        EventItemViewHolder.bindViews(view, holder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        EventItemViewHolder holder = createHolder();
        bindHolder(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        EventItemViewHolder holder = (EventItemViewHolder) view.getTag();
        if (holder.iconView != null) {
            holder.iconView.setImageResource(getIconResId());
        }
        ItemViewBinder.bindItemView(context, holder, helper, cursor);
        MessageItemBinder.bindItemView(context, holder, helper, cursor);
    }

    @Override
    public boolean isEnabled(int position) {
        return helper == null || helper.isItemEnabled();
    }

    /** Drops what the rows keep between binds. */
    public void releaseCache() {
        changeCursor(null);
    }
}
