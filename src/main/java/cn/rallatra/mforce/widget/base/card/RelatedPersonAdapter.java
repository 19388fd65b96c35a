package cn.rallatra.mforce.widget.base.card;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.ContactItem;
import cn.rallatra.mforce.widget.base.grid.GridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridUpdater;
import cn.rallatra.mforce.widget.base.grid.GridViewHolder;

import java.util.ArrayList;

/**
 * The people a message names, avatar and name; the message's owner is marked.
 */
final class RelatedPersonAdapter extends GridItemAdapter<ContactItem> {
    private final String ownerId;
    private GridUpdater updater;

    RelatedPersonAdapter(Context context, String ownerId) {
        this.ownerId = ownerId;
    }

    void setUpdater(GridUpdater updater) {
        this.updater = updater;
    }

    void setItems(ArrayList<ContactItem> items) {
        setData(items);
        if (updater != null) {
            updater.update();
        }
    }

    @Override
    protected void onBindItem(GridViewHolder holder, int position) {
        ContactItem item = getItem(position);
        int type = StringUtils.isNumeric(item.getType()) ? Integer.parseInt(item.getType()) : 0;
        holder.avatarView.setContact(type, item.getId(), item.getAvatar());
        holder.nameView.setText(item.getName() != null ? item.getName() : "");
        holder.nameView.setSelected(StringUtils.isEqual(ownerId, item.getId()));
    }
}
