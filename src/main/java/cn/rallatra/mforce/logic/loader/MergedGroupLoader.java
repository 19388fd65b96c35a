/*
 * Group loader that appends the recent contacts for the query string to the items GroupBaseLoader
 * produces, with sub-orgs always included.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.store.Contact;

public final class MergedGroupLoader extends GroupBaseLoader {
	
	public MergedGroupLoader(Context context, int mode,
			String[] projection, String sortOrder, String query) {
		super(context, mode, projection, true, sortOrder, query);
	}

	@Override
	protected final List<Contact> createItems() {
		List<Contact> results = super.createItems();
		
		String queryByUserInOrg = getUserId();
		List<Contact> recentContactsByQuery = Contact.listRecentContacts(getContext(), queryByUserInOrg);
		if (recentContactsByQuery != null && !recentContactsByQuery.isEmpty()) {
			// A null base list is replaced by a new one, so the recent contacts are still
			// returned.
			if (results == null) {
				results = new ArrayList<Contact>();
			}
			results.addAll(recentContactsByQuery);
		}
		return results;
	}

}
