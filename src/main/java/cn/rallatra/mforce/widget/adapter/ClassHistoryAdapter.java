/*
 * Inflates a fixed starred-history row layout and binds each cursor row into it by taking the
 * EventItemViewHolder stored as the row view's tag and handing it, the cursor and the item helper
 * given at construction to MessageItemBinder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.ixdevan.sxyf.R;

public final class ClassHistoryAdapter extends CursorItemAdapter {
    private ItemHelper<Cursor> itemHelper;

    public ClassHistoryAdapter(Context context, Cursor c, ItemHelper<Cursor> itemHelper) {
        super(context, c, itemHelper);
        this.itemHelper = itemHelper;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        EventItemViewHolder holder = (EventItemViewHolder) view.getTag();
        MessageItemBinder.bindItemView(context, holder, this.itemHelper, cursor);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.app_msg_class_contes_history_list_item_starred;
    }

}
