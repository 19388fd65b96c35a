/*
 * Holds a single-text row's view for its FootListAdapter; the byte argument is ignored.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

final class TextHolder {
    TextView textView;
    final FootListAdapter owner;
    
    private TextHolder(FootListAdapter owner) {
        this.owner = owner;
    }

    TextHolder(FootListAdapter owner, byte unused) {
        this(owner);
    }
}
