/*
 * Message list limited to the current user's department, using the id resolved from the contact
 * store when the view is first built. getSelection and getSelectionArgs together form a
 * parameterised query, and the same id is attached as category id to refresh and sync requests.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.store.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class GroupMessageList extends AbstractMessageList {
	private String groupId;

	/**
	 * The argument order must match the placeholders in getSelection: app id, user id, group rule
	 * (this list's app id), department id. A search adds two LIKE patterns; for example, search
	 * text abc gives "%abc%" twice.
	 */
	@Override
	public final String[] getSelectionArgs() {
		final WidgetContext context = getWidgetContext();
		String[] selectionArgs = null;
		if (!isSearching()) {
			selectionArgs = new String[] { context.getAppId(),
					UserInfo.getInstance().getUserId(), getAppId(), groupId };
		} else {

			String queryText = "%" + getSearchText() + "%";
			selectionArgs = new String[] { context.getAppId(),
					UserInfo.getInstance().getUserId(), getAppId(),
					groupId, queryText, queryText };
		}

		return selectionArgs;
	}

	@Override
	public final String getSelection() {
		String selection = "AppMsg.appId=? AND AppMsg.userId=? AND AppMsg.type NOT IN ('9','8','717171_1','717171_2') AND AppMsg.status NOT IN ('0','d') AND AppMsg.parentMsgId IS NULL AND AppMsg.groupRule=? AND cgId=?";

		// The timestamp is concatenated into the SQL as a literal, so it takes no entry in the
		// selection args.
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
	protected final void addRefreshParams(MqttMessage response) {
		super.addRefreshParams(response);
		response.setCategoryId(groupId);
	}

	@Override
	protected final void addSyncParams(MqttMessage response) {
		super.addSyncParams(response);
		response.setCategoryId(groupId);
	}

	@Override
	protected final View loadView(View convertView,
			LayoutInflater inflater, ViewGroup parent) {
		// groupId is resolved only when the view is first created, so queries and requests made
		// before loadView carry a null department id.
		if (convertView == null) {
			groupId = Contact.getDepartmentId(getWidgetContext().getContext(),
					UserInfo.getInstance().getUserId());
			convertView = super.loadView(convertView, inflater, parent);
		}
		return convertView;
	}

	@Override
	protected final boolean isGroupQuery() {
		return false;
	}
}
