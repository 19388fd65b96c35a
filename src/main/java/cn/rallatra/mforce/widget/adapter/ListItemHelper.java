/*
 * Base for list item helpers: subclasses map a row of type T to its view type, key, id, text,
 * state and level. This class keeps the context and account used to look up contacts by key
 * through ContactLoader. init sets only those two; bindHost also records the WidgetContext, taking
 * its context and the current user's account. Items are enabled and in category 0 unless
 * overridden.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.ContactInfo2;
import cn.rallatra.mforce.ui.ContactLoader;
import cn.rallatra.mforce.widget.core.WidgetContext;

public abstract class ListItemHelper<T> {

	private Context context;
	private String accountId;
	private WidgetContext host;

	public final void init(Context context, String accountId) {
		this.context = context;
		this.accountId = accountId;
	}

	/**
	 * init or bindHost must run first, so that the loader is fetched with a context and an
	 * account.
	 */
	protected final ContactInfo2 findTemplate(String key) {
		final ContactLoader contactProvider = ContactLoader.getInstance(context, accountId);
		return contactProvider.getContact(key);
	}

	/**
	 * Null until bindHost runs, because init does not set it.
	 */
	protected final WidgetContext getHost() {
		return host;
	}

	public abstract int getItemViewType(T cursor);

	public int getItemCategory(T cursor) {
		return 0;
	}

	public abstract String getItemKey(T cursor);

	public abstract long getItemId(T cursor);

	public abstract String getItemText(T cursor);

	public String getItemSubtitle(T cursor) {
		return null;
	}

	public abstract int getItemState(T cursor);

	public abstract int getItemLevel(T cursor);

	public boolean isItemEnabled() {
		return true;
	}
	
	public final void bindHost(WidgetContext host) {
		this.host = host;
		this.context = host.getContext();
		this.accountId = UserInfo.getInstance().getAccountId();
	}
}
