/*
 * Builds the address subtitle for each message item by parsing the item's data string into
 * position entries and filling the field_address string with the chosen address. Each result is
 * stored in a map keyed by the raw data string, so each distinct payload is parsed once. onChanged
 * and onReset empty that map, so subtitles are rebuilt after the list data changes.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.AppMsgItem;
import cn.rallatra.mforce.logic.model.AddressInfo;
import cn.rallatra.mforce.logic.model.PositionInfo;
import cn.rallatra.mforce.logic.model.PositionItem;
import cn.ixdevan.sxyf.R;

import java.util.HashMap;
import java.util.List;

public final class AddressListAdapter extends ItemDataAdapter {
	private Context context;
	/**
	 * When true, the parsed info's own address text is used if no position entry qualifies.
	 */
	private boolean showAddressFallback;
	/**
	 * The key is the item's raw data string, which may be null. The value is the finished
	 * subtitle, stored as "" when the data is empty or cannot be parsed, so a failing parse is not
	 * retried.
	 */
	private HashMap<String, String> addressCache;

	public AddressListAdapter(Context context, boolean showAddressFallback) {
		this.context = context;
		this.showAddressFallback = showAddressFallback;
		
		addressCache = new HashMap<String, String>();
	}

	@Override
	public final String getItemSubtitle(AppMsgItem item) {
		String key = item.getData();
		
		String subtitle = null;
		if(addressCache.containsKey(key)) {
			subtitle = addressCache.get(key);
		} else {
			String data = item.getData();
			subtitle = "";
			if(!StringUtils.isEmpty(data)) {
				PositionInfo info = PositionInfo.parse(data);
				if(info != null) {
					List<PositionItem> items = info.getItems();
					String value = null;
					// first address entry whose status is neither "0" nor "d"
					if(items != null && !items.isEmpty()) {
						for(PositionItem item2 : items) {
							String type = item2.getType();
							// Only entries of type "4" are candidates.
							if(String.valueOf(4).equals(type)) {
								String status = item2.getStatus();
								if(!"0".equals(status) && !"d".equals(status)) {
									value = item2.getValue();
									break;
								}
							}
						}
					}
					
					// Example: with no qualifying entry and the flag false, value stays null and
					// the subtitle is the format filled with "".
					if(showAddressFallback && value == null) {
						AddressInfo addrInfo = info.getAddress();
						if(addrInfo != null) {
							value = addrInfo.getText();
						}
					}
					
					subtitle = context.getString(R.string.field_address, value != null ? value : "");
				}
			}

			addressCache.put(key, subtitle);
		}
		
		return subtitle;
	}

	@Override
	public final String getPreview(Object item) {
		return getItemSubtitle((AppMsgItem) item);
	}

	@Override
	public final void onChanged() {
		super.onChanged();

		if(addressCache != null) {
			addressCache.clear();
		}
	}

	@Override
	public final void onReset() {
		super.onReset();

		if(addressCache != null) {
			addressCache.clear();
		}
	}
	
}
