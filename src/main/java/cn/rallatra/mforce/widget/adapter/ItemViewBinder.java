package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.ui.view.MessageItemHolder;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ImageUtils2;

/**
 * A list widget whose rows are message items, and the binding of such a row from its helper:
 * title, subtitle, time and icon (MessageItemBinder adds state, reply and badge).
 */
public class ItemViewBinder extends PullListWidget {

    /**
     * Fills the row's title, subtitle, time and icon; a view the row does not have is skipped.
     * MessageItemBinder's method of the same form hides this one, so each binder's call runs its
     * own part.
     */
    public static <T> void bindItemView(Context context, MessageItemHolder holder, ItemHelper<T> helper,
            T item) {
        if (holder.nameView != null) {
            String title = helper.getItemTitle(item);
            holder.nameView.setText(title != null ? title : "");
        }
        if (holder.textView != null) {
            String subtitle = helper.getItemSubtitle(item);
            holder.textView.setText(subtitle != null ? subtitle : "");
            holder.textView.setVisibility(StringUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        }
        if (holder.timeView != null) {
            long time = helper.getItemTime(item);
            holder.timeView.setText(time > 0 ? DateUtils.formatTime(context, time) : "");
        }
        if (holder.iconView != null) {
            String icon = helper.getIcon(item);
            if (!StringUtils.isEmpty(icon)) {
                ImageUtils2.loadImage(holder.iconView, icon);
            }
        }
        if (holder.indicatorView != null) {
            holder.indicatorView.setVisibility(helper.isSelectable() ? View.VISIBLE : View.GONE);
        }
    }
}
