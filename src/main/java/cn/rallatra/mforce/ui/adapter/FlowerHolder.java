package cn.rallatra.mforce.ui.adapter;

import android.widget.LinearLayout;

/**
 * The views of the row of flowers a post got in a feed row (FootListAdapter).
 */
final class FlowerHolder {
    LinearLayout flowerLayout;
    final FootListAdapter owner;

    private FlowerHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    FlowerHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
