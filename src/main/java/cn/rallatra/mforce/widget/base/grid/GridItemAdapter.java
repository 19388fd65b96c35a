package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridAdapter;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of contact cells (avatar and name) over a list of items.
 */
public abstract class GridItemAdapter<T> extends MemberGridAdapter {

    private List<T> items = new ArrayList<T>();

    protected abstract void onBindItem(GridViewHolder holder, int position);

    public void setData(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
        notifyDataSetChanged();
    }

    protected final List<T> getData() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
        View view = convertView;
        GridViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.widget_contact_grid_item, parent, false);
            holder = new GridViewHolder();
            holder.avatarView = (ContactIcon) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.iconView = (ImageView) view.findViewById(R.id.grid_icon);
            holder.titleView = (TextView) view.findViewById(R.id.grid_text);
            holder.dividerView = view.findViewById(R.id.divider);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        onBindItem(holder, position);
        return view;
    }

    @Override
    public void release() {
        items = new ArrayList<T>();
        super.release();
    }
}
