package cn.rallatra.mforce.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.extend.school.report.Publisher;
import cn.rallatra.mforce.logic.model.SchoolEntityInfo;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.ixdevan.sxyf.R;

/**
 * Rows of school list entries (SchoolEntityInfo, e.g. the messages of a query): the publisher's
 * avatar and name, the title, the text, the time and the unread count. Entries the signed-in user
 * published show no publisher name.
 */
public class SimpleListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final String userId;
    private List<? extends SchoolEntityInfo> items = new ArrayList<SchoolEntityInfo>();

    private static final class Holder {
        ContactIcon iconView;
        TextView nameView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView countView;
    }

    public SimpleListAdapter(Context context, String userId) {
        this.inflater = LayoutInflater.from(context);
        this.userId = userId;
    }

    /** Replaces the entries (null for none); call notifyDataSetChanged to redraw. */
    public void setItems(List<? extends SchoolEntityInfo> items) {
        this.items = items != null ? items : new ArrayList<SchoolEntityInfo>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SchoolEntityInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.simple_list_item, parent, false);
            holder = new Holder();
            holder.iconView = (ContactIcon) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.contentView = (TextView) view.findViewById(R.id.content);
            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.countView = (TextView) view.findViewById(R.id.count);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        SchoolEntityInfo item = getItem(position);
        Publisher publisher = item.getCurrentTerm();
        if (publisher != null) {
            holder.iconView.setContact(0, publisher.getId(), publisher.getAvatar());
            holder.nameView.setText(TextUtils.equals(publisher.getId(), userId) ? "" : publisher.getName());
        } else {
            holder.iconView.setDefault();
            holder.nameView.setText("");
        }
        holder.titleView.setText(item.getIcon());
        holder.contentView.setText(item.getDescription());
        holder.timeView.setText(item.getSummary());
        int count = item.getCount();
        holder.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.countView.setText(String.valueOf(count));
        return view;
    }
}
