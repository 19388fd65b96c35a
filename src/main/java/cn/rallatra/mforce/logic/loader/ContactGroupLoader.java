/*
 * Group loader whose items come from Contact.listChildren for the loader's query string and
 * projection, with sub-orgs always included.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.List;

import cn.rallatra.mforce.logic.store.Contact;

public final class ContactGroupLoader extends GroupBaseLoader {
	
	public ContactGroupLoader(Context context, int mode,
			String[] projection, String sortOrder, String query) {
		super(context, mode, projection, true, sortOrder, query);
	}

	@Override
	protected final List<Contact> createItems() {
		List<Contact> contacts = Contact.listChildren(getContext(), getUserId(), new int[]{6}, getProjection(), new int[]{5});
		return contacts;
	}

}
