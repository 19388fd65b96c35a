/*
 * Holds a section row's title view, filled by GroupedListAdapter.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

public class SectionHolder {
	public TextView titleView;
}
