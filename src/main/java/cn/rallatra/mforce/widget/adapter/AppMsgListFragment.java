package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.widget.core.WidgetContext;

/**
 * Lists the current user's messages in the current app, newest modification first, without search
 * or section headers.
 */
public class AppMsgListFragment extends BaseCursorListWidget {

	@Override
	protected final ItemHelper createHelper() {
		return new AppMsgAdapterHelper(this);
	}

	@Override
	public final Cursor queryCursor(CursorLoadArgs loadArgs) {
		WidgetContext ctx = getWidgetContext();
		ctx.getMsgId();
		return MessageQuery.queryAppMsgs(ctx.getContext(),
				getProjection(),
				ctx.getAppId(), UserInfo
						.getInstance().getUserId(), "AppMsg.lastModifyTimestamp DESC");
	}

	@Override
	protected final boolean isSearchable() {
		return false;
	}

	@Override
	protected final boolean isHeaderEnabled() {
		return false;
	}

}
