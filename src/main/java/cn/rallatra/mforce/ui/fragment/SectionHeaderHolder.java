/*
 * Caches the title view of a reused section header row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public final class SectionHeaderHolder {
	public TextView titleView;
}
