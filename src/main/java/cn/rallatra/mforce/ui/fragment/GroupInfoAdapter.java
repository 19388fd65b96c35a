/*
 * Adapts a list of LocalContact groups to rows that show each group's name. The base adapter asks
 * newHolder for an empty GroupInfoViewHolder, newView inflates a row and fills the holder's views,
 * and bindView then writes one item into them.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.BaseHolderAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.LocalContact;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

final class GroupInfoAdapter extends BaseHolderAdapter {

    public GroupInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(ViewHolder viewHolder, ViewGroup parent, int pos) {
        GroupInfoViewHolder holder = (GroupInfoViewHolder)viewHolder;
        LayoutInflater inflater = getInflater();
        View convertView = inflater.inflate(R.layout.group_info_item, parent, false);
        holder.groupView = convertView.findViewById(R.id.group);
        holder.keyView = (TextView) convertView.findViewById(R.id.key);
        return convertView;
    }

    @Override
    public ViewHolder newHolder() {
        return new GroupInfoViewHolder();
    }

    @Override
    public void bindView(ViewHolder viewHolder, Object o, int position) {
        GroupInfoViewHolder holder = (GroupInfoViewHolder)viewHolder;
        LocalContact groupInfo = (LocalContact)o;

        int count = getCount();
        // The background is picked from the row's index and the total item count, so it depends on
        // where the row sits in the whole list, not on the item alone.
        ViewUtils.setItemBackground(holder.groupView, position, count);

        String key = groupInfo.getName();
        holder.keyView.setText(key != null ? key : "");
    }
}
