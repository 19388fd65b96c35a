/*
 * Row holder that adds the title ViewStub and, once inflated, the title view, so the stub is
 * inflated at most once per holder.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.view.ViewStub;

final class TitleItemHolder extends EventItemHolder {

    final VcListAdapter owner;
    ViewStub titleStub;
    View titleView;
    
    TitleItemHolder(VcListAdapter owner) {
        super(owner);
        this.owner = owner;
    }
}
