/*
 * Binds MqttMessage rows into a contact-message list. newView inflates the row layout once per
 * recycled view and stores its child views in a ContactViewHolder. bindView then fills the title
 * and content, and sets the avatar from the ContactLoader entry for the message's sender.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.BaseHolderAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.NotifyNumberView;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.utils.ViewUtils;
import cn.ixdevan.sxyf.R;

final class ContactListAdapter3 
	extends BaseHolderAdapter 
{
	
	/**
	 * userId is the current user; together with the context it selects the ContactLoader instance
	 * used to look up senders.
	 */
	public ContactListAdapter3(Context c, String userId)
	{
		super(c);
		this.userId = userId;
	}
	
	@Override
	public final ViewHolder newHolder()
	{
		return new ContactViewHolder();
	}
	
	
	@Override
    public final void bindView(ViewHolder holder, Object data, int position)
	{
		ContactViewHolder viewHolder = (ContactViewHolder)holder;
		
		MqttMessage message = (MqttMessage)data;
		// A null title or content is shown as an empty string rather than passed to setText.
		viewHolder.title.setText(message.getTitle() != null ? message.getTitle() : "");
		viewHolder.content.setText(message.getContent() != null ? message.getContent() : "");
		
		String contactUserId = message.getFromUserId();
		
		// The sender is looked up by fromUserId; a null result means the contact is not known to
		// this user's loader.
		ContactInfo2 ci = ContactLoader.getInstance(getContext(), userId)
				.getContact(contactUserId);
		if(null != ci)
		{
			viewHolder.icon.setContact(1, contactUserId, ci.getAvatar());
		}
		else
		{
			// For an unknown sender the icon is cleared through ImageUtils2 and given the generic
			// person drawable, so a reused row does not keep the avatar it showed before.
			ImageUtils2.clearImage(viewHolder.icon);
			viewHolder.icon.setImageResource(R.drawable.ic_person);
		}
		
		// The badge is set to 0 on every bind, whatever the message holds.
		viewHolder.notifyNumber.setNumber(0);
	}
	
	@Override
    public final View newView(ViewHolder holder, ViewGroup parent, int viewType) 
	{
		ContactViewHolder viewHolder = (ContactViewHolder)holder;
		// attachToRoot is false because the list attaches the returned row itself.
		View view = getInflater().inflate(R.layout.relate_msg_normal, parent, false);

		viewHolder.container = view.findViewById(R.id.widget_container);
		
		Resources resources = getContext().getResources();
		Drawable pressedBg = resources.getDrawable(R.drawable.bg_pref_item_single);
		// Each row's container gets its own background, taken from the single-item preference
		// drawable.
		ViewUtils.setBackground(viewHolder.container, pressedBg);
		viewHolder.icon = (ContactIcon) view.findViewById(R.id.icon);

		viewHolder.title = (TextView)view.findViewById(R.id.title);
		viewHolder.content = (TextView)view.findViewById(R.id.content);
		viewHolder.notifyNumber = (NotifyNumberView)view.findViewById(R.id.notify_num);

		return view;
	}
	
	private String userId;
}
