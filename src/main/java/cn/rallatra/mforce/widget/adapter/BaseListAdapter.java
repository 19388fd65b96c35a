package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import cn.rallatra.mforce.ui.fragment.BaseViewHolder;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * Adapter of a message list widget: its rows are the items the widget loaded (BaseListWidget
 * hands them over with setItems). A row layout (getLayoutId) is looked up once into a holder
 * (createHolder, bindHolderViews) that the row keeps as its tag; subclasses bind it in getView.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private final BaseListWidget owner;

    private final WidgetContext widgetContext;

    private final LayoutInflater inflater;

    /** Whether a tap on a row goes to the list (its item click). */
    private final boolean rowsEnabled;

    protected BaseListAdapter(BaseListWidget owner, WidgetContext widgetContext, boolean rowsEnabled) {
        this.owner = owner;
        this.widgetContext = widgetContext;
        this.inflater = widgetContext.getInflater();
        this.rowsEnabled = rowsEnabled;
    }

    /** The row layout. */
    protected abstract int getLayoutId();

    /** A new holder for a row of getLayoutId. */
    protected abstract BaseViewHolder newEventHolder();

    protected BaseViewHolder createHolder() {
        return newEventHolder();
    }

    /** Looks up the row's views into the holder. */
    protected abstract void bindHolderViews(BaseViewHolder holder, View view);

    protected final LayoutInflater getInflater() {
        return inflater;
    }

    protected final Context getContext() {
        return widgetContext.getContext();
    }

    @Override
    public int getCount() {
        return owner.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < getCount() ? owner.getItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return rowsEnabled;
    }

    @Override
    public boolean isEnabled(int position) {
        return rowsEnabled;
    }
}
