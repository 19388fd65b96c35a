package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;

/**
 * References filled once in newView and read on every bindView.
 */
public final class ContactViewHolder implements ViewHolder
{

	public View container;
	public ContactIcon icon;
	public TextView title;
	public TextView content;
	public NotifyNumberView notifyNumber;
}
