package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

/**
 * The views of the text of a post in a feed row (FootListAdapter).
 */
final class ContentHolder {
    TextView textView;
    final FootListAdapter owner;

    private ContentHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    ContentHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
