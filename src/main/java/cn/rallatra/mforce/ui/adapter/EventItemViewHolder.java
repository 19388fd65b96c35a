package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.MessageItemHolder;
import cn.ixdevan.sxyf.R;

/**
 * The views of a message row. bindViews looks them up by id; a view the row's layout lacks stays
 * null. iconView is the row's icon (R.id.icon); contactIcon is the same view where it shows a
 * contact. The message views (state, reply, preview, badge) come from MessageItemHolder.
 */
public class EventItemViewHolder extends MessageItemHolder {
    public ImageView iconView;
    public ContactIcon contactIcon;
    public TextView nameView;
    public TextView timeView;
    public TextView contentView;
    public TextView textView;
    public TextView infoView;
    public TextView activityView;
    public View indicatorView;
    public View widgetContainer;

    public static void bindViews(View view, EventItemViewHolder holder) {
        MessageItemHolder.bindViews(view, holder);
        View icon = view.findViewById(R.id.icon);
        holder.iconView = icon instanceof ImageView ? (ImageView) icon : null;
        holder.contactIcon = icon instanceof ContactIcon ? (ContactIcon) icon : null;
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.contentView = (TextView) view.findViewById(R.id.content);
        holder.textView = (TextView) view.findViewById(R.id.text);
        holder.infoView = (TextView) view.findViewById(R.id.info);
        holder.indicatorView = view.findViewById(R.id.indicator);
    }
}
