package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;
import android.widget.ImageView;

/**
 * The views of the tag row (icon and name of the post's tag) in a feed row (FootListAdapter).
 */
final class UserTagHolder {
    TextView text;
    ImageView icon;
    final FootListAdapter owner;

    private UserTagHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    UserTagHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
