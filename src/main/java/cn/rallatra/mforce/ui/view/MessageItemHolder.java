package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

/**
 * The views of a message row that MessageItemBinder fills: its sending state, who replied, its
 * preview and its unread badge. A view the row's layout lacks stays null.
 */
public class MessageItemHolder {
    public TextView stateView;
    public TextView replyByView;
    public TextView previewView;
    public NotifyNumberView badgeView;

    public static void bindViews(View view, MessageItemHolder holder) {
        holder.stateView = (TextView) view.findViewById(R.id.state);
        holder.replyByView = (TextView) view.findViewById(R.id.reply_by);
        holder.previewView = (TextView) view.findViewById(R.id.preview);
        holder.badgeView = (NotifyNumberView) view.findViewById(R.id.notify_num);
    }
}
