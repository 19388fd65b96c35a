package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

/**
 * An app row of AppListAdapter.
 */
final class ChildHolder {
    TextView titleView;
    NotifyNumberView numberView;
    View notifyNewView;
    View dividerView;

    ChildHolder(byte unused) {
    }
}
