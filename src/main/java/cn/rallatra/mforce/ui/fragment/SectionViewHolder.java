/*
 * Keeps the title TextView of a section row between getView calls.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public final class SectionViewHolder {

	public TextView title;
    public SectionViewHolder()
    {
    }
}
