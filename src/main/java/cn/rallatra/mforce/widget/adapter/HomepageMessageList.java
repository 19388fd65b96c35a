/*
 * Message list of one contact's messages, for a contact given as a screen argument. It filters by
 * fromUserId, never shows a "more" entry and leaves loadData empty. When the contact is not the
 * current user, it raises event 1005 with a title. After a read sync it marks pending messages
 * and, only if any changed, pushes a read sync for the app.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.ChatSender;
import cn.rallatra.mforce.utils.Logger;
import cn.rallatra.mforce.widget.core.WidgetContext;
import cn.ixdevan.sxyf.R;

public class HomepageMessageList extends AbstractMessageList {
	private String contactId;
	private String contactName;

	@Override
	public final String[] getSelectionArgs() {
		final WidgetContext context = getWidgetContext();
		String[] selectionArgs = null;
		// Same order as the placeholders below; contactId binds to fromUserId, and searching
		// appends "%text%" for summary and preview.
		if (!isSearching()) {
			selectionArgs = new String[] { context.getAppId(),
					UserInfo.getInstance().getUserId(), getAppId(), contactId };
		} else {

			String queryText = "%" + getSearchText() + "%";
			selectionArgs = new String[] { context.getAppId(),
					UserInfo.getInstance().getUserId(), getAppId(),
					contactId, queryText, queryText };
		}

		return selectionArgs;
	}

	@Override
	public final String getSelection() {
		String selection = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND fromUserId=?";

		if (hasTimestampFilter()) {
			selection = selection + " AND " + "AppMsg.createTimestamp>="
					+ getItemSource().getTimestamp();
		}
		
		if (isSearching() && !StringUtils.isEmpty(getSearchText())) {

			selection = selection
					+ " AND ( AppMsg.summary LIKE ? OR AppMsg.preview LIKE ?)";
		}

		return selection;
	}

	@Override
	protected final boolean isGroupQuery() {

		return false;
	}

	@Override
	protected final boolean isMoreEnabled() {
		return false;
	}

	@Override
	protected final void onSyncRead() {
		WidgetContext context = getWidgetContext();
		// ret is the number of messages the store marked; with zero changes no network sync is
		// attempted.
		int ret = AppMessage.markPendingByCgId(context.getContext(),
				context.getAppId(), UserInfo.getInstance().getUserId(), contactId);
		if (ret > 0) {
			try {
				// A failed sync is only logged, so a read sync never throws to the caller.
				ChatSender.syncRead(new String[] { context.getAppId() });
			} catch (Exception e) {
				Logger.error("VCMyItemList", "syncRead error", e);
			}
			
		
		}
	}
	
	

	@Override
	protected final void loadData() {
	}

	@Override
	protected final void addRefreshParams(MqttMessage msg) {
		super.addRefreshParams(msg);
		// Refresh and sync requests are both tagged with content "homepage" and the contact id as
		// category.
		msg.setContent("homepage");

		msg.setCategoryId(contactId);
	}

	@Override
	protected final void addSyncParams(MqttMessage msg) {
		super.addSyncParams(msg);
		msg.setContent("homepage");
		msg.setCategoryId(contactId);
	}

	@Override
	protected final View loadView(View convertView,
			LayoutInflater inflater, ViewGroup parent) {
		if (convertView == null) {
			final WidgetContext context = getWidgetContext();
			// args is dereferenced without a null check, so this widget requires the screen to
			// supply an argument Bundle.
			Bundle args = context.getArgs();
			if (args.containsKey("contact_id")) {
				contactId = args.getString("contact_id");
			}
			if (args.containsKey("contact_name")) {
				contactName = args.getString("contact_name");
			}
			// A null contactId also differs from the user id, so a missing contact_id still sends
			// the event, titled from contact_name or the default string.
			if (!StringUtils.isEqual(contactId, UserInfo.getInstance()
					.getUserId())) {
				// 不是自己的时候，才抛出事件
				String title = StringUtils.isEmpty(contactName) ? context
						.getContext().getString(R.string.widget_v_title_title)
						: context.getContext().getString(
								R.string.widget_vc_title_fmt, contactName);
				context.sendEvent(this, 1005, title);
			}
			convertView = super.loadView(convertView, inflater, parent);
		}
		return convertView;
	}
}
