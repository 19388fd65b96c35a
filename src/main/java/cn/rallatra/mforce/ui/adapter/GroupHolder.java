package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A group row: the feed's day header (FootListAdapter: anchor icon, day, month, weekday) or an
 * app list's section (AppListAdapter: title and the content that can be hidden).
 */
final class GroupHolder {
    ImageView anchorView;
    TextView dateView, monthView, weekView;
    TextView titleView;
    View contentView;
    final FootListAdapter owner;

    GroupHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    GroupHolder(byte unused) {
        this.owner = null;
    }
}
