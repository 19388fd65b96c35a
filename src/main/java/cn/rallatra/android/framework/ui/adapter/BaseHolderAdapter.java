package cn.rallatra.android.framework.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items whose rows keep their views in a ViewHolder. Subclasses
 * make the holder, inflate a row into it, and bind an item to it.
 */
public abstract class BaseHolderAdapter extends BaseAdapter
{

    private final Context context;

    private final LayoutInflater inflater;

    private List<?> data = new ArrayList<Object>();

    public BaseHolderAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public final Context getContext()
    {
        return context;
    }

    public final LayoutInflater getInflater()
    {
        return inflater;
    }

    /**
     * Replaces the items (null for none); call notifyDataSetChanged to redraw a shown list.
     */
    public void setData(List<?> data)
    {
        this.data = data != null ? data : new ArrayList<Object>();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = newHolder();
            view = newView(holder, parent, getItemViewType(position));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(holder, getItem(position), position);
        return view;
    }

    /**
     * A new, empty holder for a row.
     */
    public abstract ViewHolder newHolder();

    /**
     * Inflates a row of the given view type and stores its views in holder.
     */
    public abstract View newView(ViewHolder holder, ViewGroup parent, int type);

    /**
     * Shows item, at position, in the row whose views holder keeps.
     */
    public abstract void bindView(ViewHolder holder, Object item, int position);
}
