package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.MessageItemHolder;
import cn.ixdevan.sxyf.R;

/**
 * The views of a message row: those the row binders fill (MessageItemHolder) and the row's others.
 * bindViews looks them up by id; a view the row's layout lacks stays null. contactIcon is the
 * row's icon (R.id.icon) where it shows a contact.
 */
public class EventItemViewHolder extends MessageItemHolder {
    public ContactIcon contactIcon;
    public TextView contentView;
    public TextView infoView;
    public TextView activityView;
    public View widgetContainer;

    public static void bindViews(View view, EventItemViewHolder holder) {
        MessageItemHolder.bindViews(view, holder);
        View icon = view.findViewById(R.id.icon);
        holder.contactIcon = icon instanceof ContactIcon ? (ContactIcon) icon : null;
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.infoView = (TextView) view.findViewById(R.id.info);
    }
}
