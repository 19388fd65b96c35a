/*
 * Expandable group adapter that adds a position line to each message child. It parses the item's
 * data as a position envelope, takes the position's name, and formats it with
 * widget_position_list_content_fmt. Lines are cached by the raw data string. notifyDataSetChanged
 * clears the cache before the inherited notification, and refresh discards it.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.model.PositionEnvelope;
import cn.rallatra.mforce.ui.adapter.EventItemViewHolder;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class PositionListAdapter extends ExpandableItemAdapter {
	private Context context;
	final BaseMessageListAdapter owner;
	/**
	 * Created lazily. Only found names are stored, so items without one are parsed again on every
	 * bind.
	 */
	private HashMap<String, String> categoryCache;

	public PositionListAdapter(BaseMessageListAdapter owner, Context context,
			ArrayList list, ItemHelper dataAdapter) {
		super(owner, context, list, dataAdapter);
		this.owner = owner;
		this.context = context;
	}

	@Override
	protected final void bindChild(View convertView,
			EventItemViewHolder holder, Object object, Object object2,
			int groupPosition, int childPosition) {
		super.bindChild(convertView, holder, object, object2, groupPosition, childPosition);
		// Children that are not message items keep whatever the inherited binding set.
		if(object2 instanceof AppMsgItem) {
			TextView textView = holder.textView;
			String content = null;
			
			AppMsgItem item = (AppMsgItem) object2; 
			String key = item.getData();
			
			if(categoryCache == null) {
				categoryCache = new HashMap<String, String>();
			}
			if(categoryCache.containsKey(key)) {
				content = categoryCache.get(key);
			} else {
				String data = item.getData();
				String addr = null;
				
				if(!StringUtils.isEmpty(data)) {
					PositionEnvelope envelope = PositionEnvelope.parse(data);
					if(envelope != null && envelope.getPosition() != null) {
						addr = envelope.getPosition().getName();
					}
				}
			
				// An empty name still produces a line; only a missing envelope, position or name
				// produces none.
				if(addr != null)  {
					content = context.getString(R.string.widget_position_list_content_fmt, addr);
					categoryCache.put(key, content);
				}
			}

			// Empty text stops a recycled child view from keeping another item's line.
			textView.setText(content != null ? content : "");
		}
	}
	

	@Override
	public final void refresh() {
		super.refresh();
		
		if(categoryCache != null) {
			categoryCache.clear();
			categoryCache = null;
		}
	}

	@Override
	public final void notifyDataSetChanged() {
		// Clearing before super means any rebind it triggers already sees an empty cache.
		if(categoryCache != null) {
			categoryCache.clear();
		}
		
		super.notifyDataSetChanged();
	}
}
