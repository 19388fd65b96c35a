/*
 * Contact loader that always includes sub-orgs and appends the recent contacts for the query
 * string after the base query's contacts. When the base query returns null, a new list is created
 * so the recent contacts are not lost.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.mforce.logic.store.Contact;

public final class ExtendedContactLoader extends ContactBaseLoader {
    public ExtendedContactLoader(Context context, 
    		int flags, int mode, String[] projection, String sortOrder, String query) {
    	super(context, flags, mode, projection, true, sortOrder, query);
    }
    
    @Override
	protected final List<Contact> queryItems() {
		List<Contact> results = super.queryItems();
		
		List<Contact> recentContactsByQuery = Contact.listRecentContacts(getContext(), getUserId());
		if (recentContactsByQuery != null && !recentContactsByQuery.isEmpty()) {
			if (results == null) {
				results = new ArrayList<Contact>();
			}
			// Recent contacts go after the base items, and the combined list then passes through
			// the base loader's filtering and sectioning.
			results.addAll(recentContactsByQuery);
		}
		
		return results;
	}
}
