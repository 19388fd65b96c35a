package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.List;

import cn.rallatra.mforce.logic.store.CompanyUri;
import cn.rallatra.mforce.logic.store.Contact;

/**
 * Loads a list of contact groups for the signed-in user. By default the groups are the contacts of
 * the types that the mode's flags show (as {@link ContactBaseLoader} reads them); subclasses list
 * other groups in {@link #createItems()}. The list is reloaded when company data changes.
 */
public abstract class GroupBaseLoader extends BaseLoader<List<Contact>> {

	private final int mode;
	private final String[] projection;
	private final boolean includeSubOrgs;
	private final String query;

	private List<Contact> results;
	private ForceLoadContentObserver contentObserver;

	/**
	 * @param sortOrder taken for the contact loaders' constructor form; the store orders the groups
	 * @param query the signed-in user whose groups are loaded
	 */
	public GroupBaseLoader(Context context, int mode, String[] projection, boolean includeSubOrgs,
			String sortOrder, String query) {
		super(context);
		this.mode = mode;
		this.projection = projection;
		this.includeSubOrgs = includeSubOrgs;
		this.query = query;
	}

	/** The signed-in user whose groups are loaded. */
	protected final String getUserId() {
		return query;
	}

	protected final String[] getProjection() {
		return projection;
	}

	/**
	 * @return the groups to show; may be null when there are none
	 */
	protected List<Contact> createItems() {
		return Contact.listByTypes(getContext(), query, ContactListHelper.getContactTypes(mode),
				projection, includeSubOrgs);
	}

	@Override
	public List<Contact> loadInBackground() {
		return createItems();
	}

	@Override
	public void deliverResult(List<Contact> data) {
		if (isReset()) {
			return;
		}
		results = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (results != null) {
			deliverResult(results);
		}
		if (contentObserver == null) {
			contentObserver = new ForceLoadContentObserver();
			getContext().getContentResolver().registerContentObserver(CompanyUri.CONTENT_URI, true,
					contentObserver);
		}
		if (takeContentChanged() || results == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
			contentObserver = null;
		}
		results = null;
	}
}
