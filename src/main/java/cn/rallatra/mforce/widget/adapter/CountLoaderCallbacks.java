/*
 * Loader callbacks that count for one contact through loader 20032 and show the result in the host
 * fragment's flowerCount text view.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.loader.ContactCountLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.core.WidgetContext;

final class CountLoaderCallbacks implements LoaderManager.LoaderCallbacks {

	private ContactCountLoader loader;
	final ContactFeedFragment host;
	private String contactId;

	public CountLoaderCallbacks(ContactFeedFragment host, String contactId) {
		this.host = host;
		this.contactId = contactId;
	}

	@Override
	public final Loader<Integer> onCreateLoader(int loaderId, Bundle args) {
		Loader<Integer> loader = null;
		switch (loaderId) {
		case 20032:
			WidgetContext widgetContext = host.getWidgetContext();
			// One loader is reused: a second create marks it changed instead of building a new
			// one. Any other id returns null.
			if (this.loader == null) {
				this.loader = new ContactCountLoader(widgetContext.getContext(), widgetContext.getAppId(), UserInfo.getInstance().getUserId(), this.contactId);
			} else {
				this.loader.onContentChanged();
			}
			loader = this.loader;
			break;

		default:
			break;
		}
		return loader;
	}

	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		Integer num = (Integer) data;
		switch (loader.getId()) {
		case 20032:
			// Nothing is shown when the view is absent. A count of 3 shows "3"; zero or a negative
			// count shows empty text.
			if (host.flowerCount != null) {
				if (num.intValue() > 0) {
					host.flowerCount.setText(String.valueOf(num));
				} else {
					host.flowerCount.setText("");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Nothing is released on reset; the loader stays held in the field.
	 */
	@Override
	public final void onLoaderReset(Loader loader) {

	}

}
