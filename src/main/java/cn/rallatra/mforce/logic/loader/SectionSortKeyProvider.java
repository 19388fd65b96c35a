/*
 * Sorts contacts first by the position of their org id in a given list, then by pinyin.
 */
package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

import cn.rallatra.android.framework.ui.section.SortKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

public final class SectionSortKeyProvider implements SortKeyProvider {
	private ArrayList<String> keys;
	private int defaultIndex;
	
	public SectionSortKeyProvider(ArrayList<String> keys, int defaultIndex) {
		super();
		this.keys = keys;
		this.defaultIndex = defaultIndex;
	}


	@Override
	public final String getSortKey(Object data) {
		Contact contact = (Contact) data;
		String orgId = contact.getOrgId();
		// An org not in keys takes defaultIndex. With keys [o1, o2], a contact of o2 with pinyin
		// "LI" gets "00001LI".
		int indexOf = this.keys.indexOf(orgId);
		if (indexOf < 0) {
			indexOf = defaultIndex;
		}
		// five-digit org position followed by the contact's pinyin
		return String.format("%05d%s", indexOf, contact.getQuanPin());
	}

}
