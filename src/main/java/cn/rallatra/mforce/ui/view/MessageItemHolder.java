package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

/**
 * The views of a message row that the row binders fill: ItemViewBinder its title, subtitle, time,
 * icon and indicator, MessageItemBinder its sending state, who replied, its preview and its unread
 * badge. bindViews looks them up by id; a view the row's layout lacks stays null.
 */
public class MessageItemHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView timeView;
    public TextView textView;
    public View indicatorView;
    public TextView stateView;
    public TextView replyByView;
    public TextView previewView;
    public NotifyNumberView badgeView;

    public static void bindViews(View view, MessageItemHolder holder) {
        View icon = view.findViewById(R.id.icon);
        holder.iconView = icon instanceof ImageView ? (ImageView) icon : null;
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.timeView = (TextView) view.findViewById(R.id.time);
        holder.textView = (TextView) view.findViewById(R.id.text);
        holder.indicatorView = view.findViewById(R.id.indicator);
        holder.stateView = (TextView) view.findViewById(R.id.state);
        holder.replyByView = (TextView) view.findViewById(R.id.reply_by);
        holder.previewView = (TextView) view.findViewById(R.id.preview);
        holder.badgeView = (NotifyNumberView) view.findViewById(R.id.notify_num);
    }
}
