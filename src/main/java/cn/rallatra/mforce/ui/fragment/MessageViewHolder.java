/*
 * Adds optional activity label, container and extra title views to the list item holder for
 * message rows.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ListItemViewHolder;

public final class MessageViewHolder extends ListItemViewHolder {

	public TextView activity;
	public View container;
	public TextView extTitle;
	
    public MessageViewHolder()
    {
    }

}
