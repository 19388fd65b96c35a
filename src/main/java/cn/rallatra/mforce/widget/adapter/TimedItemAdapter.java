/*
 * Binds message list rows and, for certain item states, replaces the base time text with a
 * formatted time from the group model.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.rallatra.mforce.utils.DateUtils;

import java.util.ArrayList;

public final class TimedItemAdapter extends ExpandableItemAdapter {
    private Context context;
    final MsgListFragment owner;

    public TimedItemAdapter(MsgListFragment owner, Context context, ArrayList map, ItemHelper dataProvider) {
        super(owner, context, map, dataProvider);
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected final void bindChild(View v, EventItemViewHolder holder, Object group, Object child, int groupPos, int childPos) {
        // The base binding runs first so that the time set below is not overwritten by it.
        super.bindChild(v, holder, group, child, groupPos, childPos);
        if(child instanceof AppMsgItem) {
            int ceNode = this.getGroupModel().getItemState(child);
            // Only item states -12, -13 and -14 are overridden, and only for a positive time. A 0
            // from an empty or unparseable time leaves the base text in place.
            if(-12 == ceNode || -13 == ceNode || -14 == ceNode) {
                long newTime = this.getGroupModel().getItemTime(child);
                if(newTime > 0) {
                    holder.timeView.setText(DateUtils.formatTime(context, newTime));
                }
            }
        }
    }
}
