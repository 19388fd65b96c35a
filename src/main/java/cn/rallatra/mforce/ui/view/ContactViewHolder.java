/*
 * Caches the child views of one contact row so an adapter finds them once with bind and then
 * updates them. The send-status icon is chosen from a message type and a status code.
 */
package cn.rallatra.mforce.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;

public class ContactViewHolder {
    public ContactIcon icon;
    public TextView title;
    public TextView time;
    public TextView content;
    public ImageView sendStatusView;
    public NotifyNumberView notifyNumberView;

    /**
     * Each field gets the child with the matching id, or null when the layout has none.
     */
    public static void bind(View view, ContactViewHolder holder) {
        holder.icon = (ContactIcon) view.findViewById(R.id.icon);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.time = (TextView) view.findViewById(R.id.time);
        holder.content = (TextView) view.findViewById(R.id.content);
        holder.sendStatusView = (ImageView) view.findViewById(R.id.send_status);
        holder.notifyNumberView = (NotifyNumberView) view.findViewById(R.id.notify_num);
    }

    /**
     * Type 0 shows the sending icon for statuses 2 and 3 and the fail icon for 5. Any other type
     * uses -12 and -13 for sending and -14 for fail. Every other status hides the icon; for
     * example, type 1 with status -14 shows the fail drawable.
     */
    public final void updateSendStatus(int msgType, int status)
    {
        if (msgType == 0)
        {
            switch (status)
            {
                case 2:
                case 3:
                    // 0 and 8 are View.VISIBLE and View.GONE.
                    this.sendStatusView.setVisibility(0);
                    this.sendStatusView.setImageResource(R.drawable.ico_sending);
                    break;

                case 5:
                    this.sendStatusView.setVisibility(0);
                    this.sendStatusView.setImageResource(R.drawable.ico_fail);
                    break;

                default:
                    this.sendStatusView.setVisibility(8);
                    break;
            }
        }
        else
        {
            switch (status)
            {
                case -13:
                case -12:
                    this.sendStatusView.setVisibility(0);
                    this.sendStatusView.setImageResource(R.drawable.ico_sending);
                    break;

                case -14:
                    this.sendStatusView.setVisibility(0);
                    this.sendStatusView.setImageResource(R.drawable.ico_fail);
                    break;

                default:
                    this.sendStatusView.setVisibility(8);
                    break;
            }
        }
    }
}
