/*
 * Supplies sort keys to SectionHelper through ContactBaseLoader: a two-digit code chosen from the
 * contact type, mostly followed by the upper-case pinyin. For type 2 it reads the loader's
 * per-thread ContactListCallback. Org-based codes therefore appear only when the provider is
 * called on the thread that ran queryItems in check mode.
 */
package cn.rallatra.mforce.logic.loader;

import java.util.ArrayList;

import cn.rallatra.android.framework.ui.section.SortKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

public class ContactSortKeyProvider implements SortKeyProvider<Contact> {
	final ContactBaseLoader loader;

	protected ContactSortKeyProvider(ContactBaseLoader loader) {
		super();
		this.loader = loader;
	}

	// Sort keys start with a two-digit section code, mostly followed by the upper-case pinyin.
	@Override
	public String getSortKey(Contact obj) {
		int type = obj.getType();
	     String title;
	     switch(type) {
	     // The six negative types get bare two-character codes with no name, so every contact of
	     // one such type shares one key.
	     case -10006:
	         title = "04";
	         break;
	     case -10005:
	         title = "03";
	         break;
	     case -10004:
	         title = String.valueOf("11");
	         break;
	     case -10003:
	         title = "10";
	         break;
	     case -10002:
	         title = "09";
	         break;
	     case -10001:
	         title = "01";
	         break;
	     case 0:
	         title = "13" + ContactBaseLoader.getUpperCaseName(obj);
	         break;
	     case 2: {
	         String name = ContactBaseLoader.getUpperCaseName(obj);
	         String id = obj.getContactId();
	         
	         // Without a callback, every type 2 contact falls into "08". With one, the first list
	         // holding the id wins: superior gives "05", own "06", sub "07", else "08". A contact
	         // found in the own list with pinyin "wang" gets "06WANG".
	         ContactListCallback sessionCallback = this.loader.sessionHolder.get();
	         if(sessionCallback == null) {
	         	title = "08" + name;
	         } else {
	         	ArrayList superiorOrg;
	             ArrayList ownOrg;
	             ArrayList subOrg;
	             if((superiorOrg = sessionCallback.getSuperiorOrgIds()) != null && superiorOrg.contains(id)) {
	                 title = "05" + name;
	             } else if((ownOrg = sessionCallback.getOwnOrgIds()) != null && ownOrg.contains(id)) {
	                 title = "06" + name;
	             } else if((subOrg = sessionCallback.getSubOrgIds()) != null && subOrg.contains(id)) {
	                 title = "07" + name;
	             } else {
	                 title = "08" + name;
	             }
	         }
	         break;
	     }
	     case 7:
	         title = "02" +ContactBaseLoader.getUpperCaseName(obj);
	         break;
	     case 11:
	         title = "12" +ContactBaseLoader.getUpperCaseName(obj);
	         break;
	     // A name starting with an ASCII letter gets "60". Anything else, including an empty name,
	     // gets "80": "LI" gives "60LI", and "3D" gives "803D".
	     default: {
	         String name = ContactBaseLoader.getUpperCaseName(obj);
	         if(name.length() > 0) {
	             char startChar = name.charAt(0);
	             if(startChar >= 65 && (startChar <= 90 || startChar >= 97) && startChar <= 122) {
	                 title = "60" + name;
	             } else {
	                 title = "80" + name;
	             }
	         } else {
	             title = "80" + name;
	         }
	         break;
	     }
	     }
	     
		return title;
	}

}
