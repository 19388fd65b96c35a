/*
 * Holds the views of one growth-type row; GrowTypeAdapter.newView sets them, and bindView then
 * fills them without looking them up again.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;

public final class GrowTypeViewHolder implements ViewHolder {
	public View container;
	public TextView nameView;
	
	/** 图标 **/
	public ContactIcon iconView;
	public CheckBox checkBox;
	
	public GrowTypeViewHolder() {
	}
}
