package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rallatra.mforce.logic.loader.SortableItem;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of QuestionDeleteListFragment: each item's summary over its sender's name.
 */
final class QuestionDeleteListAdapter extends BaseAdapter {

    final QuestionDeleteListFragment owner;
    private final LayoutInflater inflater;
    private final ContactLoader contacts;
    private List<SortableItem> items;

    QuestionDeleteListAdapter(QuestionDeleteListFragment owner, List<SortableItem> items, Context context,
            String userId) {
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
        this.contacts = ContactLoader.getInstance(context, userId);
        setItems(items);
    }

    void setItems(List<SortableItem> items) {
        this.items = items != null ? items : new ArrayList<SortableItem>();
    }

    /** Lets the items go; the list shows none until setItems. */
    void release() {
        items = new ArrayList<SortableItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        SortableItem item = items.get(position);
        ContactInfo2 sender = contacts != null ? contacts.getContact(item.getUserId()) : null;
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getTitle() != null ? item.getTitle() : "");
        ((TextView) view.findViewById(android.R.id.text2)).setText(sender != null ? sender.getName() : "");
        return view;
    }
}
