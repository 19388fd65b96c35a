/*
 * Supplies this list's cursor by passing the widget context's app and message ids, the current
 * user id and the base class's projection, selection and sort order to MessageQuery, together with
 * a status filter.
 */
package cn.rallatra.mforce.widget.adapter;

import android.database.Cursor;

import cn.rallatra.mforce.logic.MessageQuery;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.CursorLoadArgs;
import cn.rallatra.mforce.widget.core.WidgetContext;

public class CursorListWidget extends BaseCursorListWidget {

	@Override
	public final Cursor queryCursor(CursorLoadArgs args) {
		WidgetContext context = getWidgetContext();

		return MessageQuery.query(context.getContext(), getProjection(),
				context.getAppId(), context.getMsgId(),
				getSelection(), getSortOrder(), UserInfo.getInstance().getUserId(),
				getStatusFilter());
	}
	
	/**
	 * The default filter is "1"; subclasses may override this to query another status.
	 */
	protected String getStatusFilter(){
		return "1";
	}
	
	
}
