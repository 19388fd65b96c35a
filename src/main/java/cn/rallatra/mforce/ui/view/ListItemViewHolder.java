package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

/**
 * The views of a message list row: icon, title, time, content, unread badge and the state of
 * the latest message (sending or failed). bind looks them up by id.
 */
public class ListItemViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView time;
    public TextView content;
    public NotifyNumberView notifyNumberView;
    public TextView sendStatus;

    public static void bind(View view, ListItemViewHolder holder) {
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.notifyNumberView = (NotifyNumberView) view.findViewById(R.id.notify_number);
        holder.sendStatus = (TextView) view.findViewById(R.id.send_status);
    }

    /**
     * Shows the latest message's state: for a chat (kind 0) 2 or 3 sending and 5 failed, for an
     * app's message (kind 1) -13 sending and -14 failed; nothing otherwise.
     */
    public final void updateSendStatus(int kind, int status) {
        boolean sending = kind == 0 ? status == 2 || status == 3 : status == -13;
        boolean failed = kind == 0 ? status == 5 : status == -14;
        sendStatus.setVisibility(sending || failed ? View.VISIBLE : View.GONE);
        sendStatus.setText(failed ? R.string.message_send_failed : R.string.message_sending);
    }
}
