package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AppEntry;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

/**
 * The cells of a PopGridView, each as wide as a column: an entry's name under its icon. Loaded
 * apps (mode 1) show the icon at their notify icon's address; the items of a pop-up menu (mode 2)
 * carry a drawable id in their notify sort.
 */
final class PopGridAdapter extends BaseAdapter {

    private final PopGridView owner;
    private final LayoutInflater inflater;
    private final int itemWidth;
    private final int mode;
    private ArrayList<AppEntry> entries;

    PopGridAdapter(PopGridView owner, Context context, int itemWidth, int mode) {
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
        this.mode = mode;
    }

    /** Takes the entries to show (null shows none). */
    final void setData(ArrayList<AppEntry> entries) {
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entries != null && position >= 0 && position < entries.size() ? entries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.pop_grid_item, owner, false);
            view.setLayoutParams(new AbsListView.LayoutParams(itemWidth,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        AppEntry entry = entries.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (mode == 2) {
            icon.setImageResource(entry.getNotifySort());
        } else {
            ImageUtils2.loadAppIcon(icon, entry.getNotifyIcon());
        }
        String name = entry.getNotifyName();
        ((TextView) view.findViewById(R.id.name)).setText(name != null ? name : "");
        return view;
    }
}
