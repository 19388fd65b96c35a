/*
 * Caches the TextView of an inflated row title; VcListAdapter stores it as the title view's tag.
 */
package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

final class TitleHolder {
    
    final VcListAdapter owner;
    TextView titleText;
    
    TitleHolder(VcListAdapter owner) {
        this.owner = owner;
    }
}
