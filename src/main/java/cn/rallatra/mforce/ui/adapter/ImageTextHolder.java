/*
 * Holds an image-and-text row's views for its FootListAdapter; the package constructor ignores its
 * byte argument.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ImageTextHolder {
    ImageView imageView;
    TextView textView;
    final FootListAdapter owner;

    private ImageTextHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    ImageTextHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
