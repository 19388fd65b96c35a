/*
 * Cursor adapter that adds an address line to each bound row. It parses the row's data column as a
 * message, takes the address from its location extra, and formats it with
 * widget_position_list_content_fmt. Formatted lines are cached by message id until releaseCache
 * drops the map.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;

public final class PositionCursorAdapter extends CursorItemAdapter {
	/**
	 * Created lazily on first bind. Only non-empty addresses are stored, so rows without one are
	 * parsed again on every bind.
	 */
	private HashMap<String, String> positionCache;
	
	public PositionCursorAdapter(Context context, Cursor cursor,
			ItemHelper<Cursor> dataAdapter) {
		super(context, cursor, dataAdapter);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		TextView textView = ((EventItemViewHolder) view.getTag()).textView;
		String content = null;
		
		// Indices 1 and 13 follow the projection in MessageCursorListAdapter: msgId and data.
		String msgId = cursor.getString(1);
		if(positionCache == null) {
			positionCache = new HashMap<String, String>();
		}
		if(positionCache.containsKey(msgId)) {
			content = positionCache.get(msgId);
		} else {
			String data = cursor.getString(13);
			String addr = null;
			
			if(!StringUtils.isEmpty(data)) {
				MqttMessage mqttMsg = MqttMessage.parse(data);
				if(mqttMsg != null && mqttMsg.getMessageExtra() != null) {
					LocationData locData = mqttMsg.getMessageExtra();
					if(locData != null) {
						addr = locData.getAddress();
					}
					
					if(!StringUtils.isEmpty(addr)) {
						content = mContext.getString(R.string.widget_position_list_content_fmt, addr);
						positionCache.put(msgId, content);
					}
				}
			}
		}

		// Rows without an address get empty text, so a recycled view never shows another row's
		// line.
		textView.setText(content != null ? content : "");
	}
	
	@Override
	public final void releaseCache() {
		super.releaseCache();
		
		if(positionCache != null) {
			positionCache.clear();
			// Set to null so the next bind starts a fresh map.
			positionCache = null;
		}
	}
}
