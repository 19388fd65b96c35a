/*
 * Fills the optional views of a message row from a cursor through an ItemHelper: state text,
 * "reply by" line, preview and unread badge. Views missing from the holder are skipped.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.view.MessageItemHolder;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.ixdevan.sxyf.R;

public class MessageItemBinder extends ItemViewBinder {



    public static <T> void bindItemView(Context context, MessageItemHolder holder,
            ItemHelper<T> helper, T cursor) {

        // START update state
        int state = helper.getItemState(cursor);

        if (holder.stateView != null) {
            // States -12 and -13 both show the committing text and -14 the failure text; any other
            // state uses the helper's text, or empty when it is null.
            if (state == -12 || state == -13) {
                holder.stateView.setText(R.string.widget_committing);
            } else if (state == -14) {
                holder.stateView.setText(R.string.widget_commit_failed);
            } else {
                String stateText = helper.getStateText(cursor);
                if (stateText != null) {
                    holder.stateView.setText(stateText);
                } else {
                    holder.stateView.setText("");
                }

            }
        }
        // END update state

        // START update replyby
        if (holder.replyByView != null) {
            String replyBy = helper.getReplyBy(cursor);

            if (!StringUtils.isEmpty(replyBy)) {
                holder.replyByView.setVisibility(View.VISIBLE);

                String serverName = helper.getServerName();

                // An empty server name selects the one-argument format; otherwise the server name
                // is added as a second argument.
                if (StringUtils.isEmpty(serverName)) {
                    holder.replyByView.setText(context.getString(
                            R.string.widget_reply_by, replyBy));
                } else {
                    holder.replyByView.setText(context.getString(
                            R.string.widget_reply_by_server, replyBy,
                            serverName));
                }
            } else {
                holder.replyByView.setText("");
            }
        }
        // END update replyby

        // START update preview
        if (holder.previewView != null) {
            String json = helper.getPreview(cursor);
            // A formatted preview falls back to the parsed summary when the preview is empty; an
            // unformatted preview is shown raw.
            if (helper.isFormattedPreview()) {
                if (!StringUtils.isEmpty(json)) {
                    holder.previewView.setText(ErrorHandler.parsePreview(context, json));
                } else {
                    json = helper.getSummary(cursor);
                    if(!StringUtils.isEmpty(json)) {
                        holder.previewView.setText(ErrorHandler.parseSummary(context, json));
                    } else {
                        holder.previewView.setText("");
                    }                    
                }
            } else {
                holder.previewView.setText(json != null ? json : "");
            }

        }
        // END update preview

        if (holder.badgeView != null) {
            int badge = helper.getUnreadCount(cursor);

            // State -10 adds one to the unread count before the group rule is applied.
            if (-10 == state) {
                badge++;
            }

            if (badge > 0) {
                // Rule 1 turns any positive count into -1, and rule 2 gives 1 for state -10 and -1
                // otherwise; other rules keep the count. For example, 3 unread with state -10
                // under rule 2 becomes 4, then 1.
                int rule = helper.getGroupRule(cursor);
                if (rule == 1) {
                    badge = -1;
                } else if (rule == 2) {
                    if (-10 == state) {
                        badge = 1;
                    } else {
                        badge = -1;
                    }
                }
            }

            holder.badgeView.setNumber(badge);
        }

    }
}
