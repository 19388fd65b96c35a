package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;
import android.widget.ImageView;

/**
 * The views of the encouragement badge of a post in a feed row (FootListAdapter).
 */
final class EncourageHolder {
    ImageView icon;
    TextView text;
    final FootListAdapter owner;

    private EncourageHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    EncourageHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
