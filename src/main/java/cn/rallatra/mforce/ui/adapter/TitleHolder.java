/*
 * Holds a row's title, subtitle, content and footer views for its FootListAdapter; the byte
 * constructor argument is ignored.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.View;
import android.widget.TextView;

final class TitleHolder {
    TextView titleView;
    TextView subtitleView;
    View contentView;
    View footerView;
    final FootListAdapter owner;

    private TitleHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    TitleHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
