/*
 * Builds sections grouped by organisation instead of by type code. The distinct org ids of the
 * loaded contacts are looked up and ordered by pinyin, ignoring case. Each org's position then
 * becomes the sort and section key, and the org's name becomes its title. When no contact has an
 * org id, or the lookup returns nothing, the base type-code sections are used.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.rallatra.android.framework.ui.section.SectionHelper;
import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;

public class PinyinSectionLoader extends ContactBaseLoader{
	
	public PinyinSectionLoader(Context context, int flags, int mode,
			String[] projection, boolean includeSubOrgs, String sortOrder,
			String query) {
		super(context, flags, mode, projection, includeSubOrgs, sortOrder, query);
	}
	
	@Override
	protected final SectionIndex buildSections(
			List<Contact> contacts) {
		if (contacts != null && !contacts.isEmpty()) {
			ArrayList<String> orgIds = null;
			for (Contact contact : contacts) {
				String orgId = contact.getOrgId();
				if (!StringUtils.isEmpty(orgId)) {
					if (orgIds == null) {
						orgIds = new ArrayList<String>();
					}
					if (!orgIds.contains(orgId)) {
						orgIds.add(orgId);
					}
				}
			}
			
			if (orgIds != null && !orgIds.isEmpty()) {
				// orgIds is refilled from the lookup, so its order follows org pinyin and stays
				// parallel to orgNames. Position i is both an org's key index and its title index.
				ArrayList<Contact> orgsOrderByPinyin = queryByPinyin(orgIds);
				if (orgsOrderByPinyin != null && !orgsOrderByPinyin.isEmpty()) {
					orgIds.clear();
					ArrayList<String> orgNames = new ArrayList<String>();
					for (Contact contact : orgsOrderByPinyin) {
						orgIds.add(contact.getContactId());
						orgNames.add(contact.getName());
					}
					orgsOrderByPinyin.clear();
					
					SectionIndex buildSectionsWithKeys = buildSectionsWithKeys(contacts, orgIds, orgNames);
					orgIds.clear();
					orgNames.clear();
					return buildSectionsWithKeys;
				}
				
			}
		}
		
		return super.buildSections(contacts);
	}
	
	protected SectionIndex buildSectionsWithKeys(List<Contact> contacts, ArrayList<String> orgIds, ArrayList<String> orgNames) {
		// A contact whose org is missing from the ordered list gets index 0, so it sorts and is
		// titled with the first org.
		return SectionHelper.buildIndex(contacts, new SectionSortKeyProvider(orgIds, 0), new SectionKeyExtractor(), new SectionTitleResolver(orgNames));
	}
	
	protected ArrayList<Contact> queryByPinyin(ArrayList<String> orgIds) {
		ArrayList<Contact> orgsOrderByPinyin = Contact.listByIdsOrdered(getContext(), orgIds.toArray(new String[orgIds.size()]), getUserId(), "quanPin COLLATE NOCASE  ASC");
		return orgsOrderByPinyin;
	}

}
