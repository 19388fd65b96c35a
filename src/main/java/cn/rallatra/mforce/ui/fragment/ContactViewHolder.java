/*
 * Holds the title, avatar and subtitle views of one contact row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder extends ItemViewHolder {

	public TextView title;
	public ImageView avatar;
	public TextView subtitle;
    public ContactViewHolder()
    {
    }

}
