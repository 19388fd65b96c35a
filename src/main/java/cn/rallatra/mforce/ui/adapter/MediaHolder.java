/*
 * Holds a media row's image and media grid for its FootListAdapter; the package constructor
 * ignores its byte argument.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;

import cn.rallatra.mforce.widget.base.grid.FootMediaGridView;

final class MediaHolder {
    ImageView imageView;
    FootMediaGridView mediaGrid;
    final FootListAdapter owner;

    private MediaHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    MediaHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
