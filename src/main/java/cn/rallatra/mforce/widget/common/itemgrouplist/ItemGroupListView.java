package cn.rallatra.mforce.widget.common.itemgrouplist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.AnswerData;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists groups one after the other: a title row for each titled group, then its entries. Entries
 * are the list's items; title rows are not.
 */
public class ItemGroupListView extends ListView {

    private final GroupRowsAdapter adapter = new GroupRowsAdapter();

    public ItemGroupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setItemGroups(List<ItemGroup> groups) {
        adapter.rows.clear();
        if (groups != null) {
            for (ItemGroup group : groups) {
                if (group.getTitle() != null) {
                    adapter.rows.add(new Title(group.getTitle()));
                }
                adapter.rows.addAll(group.getItems());
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void release() {
        adapter.rows.clear();
        adapter.notifyDataSetChanged();
    }

    private static final class Title {
        final String text;

        Title(String text) {
            this.text = text;
        }
    }

    private final class GroupRowsAdapter extends BaseAdapter {
        final List<Object> rows = new ArrayList<Object>();

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            Object row = rows.get(position);
            return row instanceof Title ? null : row;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !(rows.get(position) instanceof Title);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof Title ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        row instanceof Title ? R.layout.item_group_title : R.layout.item_group_entry, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(R.id.title);
            if (row instanceof Title) {
                text.setText(((Title) row).text);
            } else if (row instanceof AppMessage) {
                text.setText(((AppMessage) row).getSummary());
            } else if (row instanceof AnswerData) {
                text.setText(((AnswerData) row).getInfoText());
            } else {
                text.setText(String.valueOf(row));
            }
            return convertView;
        }
    }
}
