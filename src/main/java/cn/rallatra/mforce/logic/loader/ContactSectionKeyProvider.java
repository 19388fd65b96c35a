/*
 * Maps a contact's sort key to a section key: keys with a known two-digit code each form one
 * section, and the remaining keys group by their third character.
 */
package cn.rallatra.mforce.logic.loader;

import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

public class ContactSectionKeyProvider implements SectionKeyProvider<Contact>{

	protected ContactSectionKeyProvider() {
		super();
	}

	@Override
	public String getSectionKey(Contact obj, String key) {
		// Every two-character key that ContactSortKeyProvider builds carries one of these codes,
		// so charAt(2) below is reached only for longer keys. "06WANG" gives "06", and "60LI"
		// gives "L".
		String typeCode = ContactBaseLoader.getTypeCode(key);
		if ("05".equals(typeCode)
        		|| "06".equals(typeCode)
        		|| "07".equals(typeCode)
        		|| "08".equals(typeCode)
        		|| "09".equals(typeCode)
            	|| "02".equals(typeCode)
            	|| "12".equals(typeCode)
            	|| "80".equals(typeCode)
            	|| "01".equals(typeCode)
            	|| "10".equals(typeCode)
            	|| "03".equals(typeCode)
            	|| "11".equals(typeCode)
            	|| "04".equals(typeCode)
            	|| "13".equals(typeCode)){
        	return typeCode;
        }
        
        // otherwise the section is the first letter after the code
        String subTypeCode = ContactBaseLoader.getSubTypeCode(key);
        return subTypeCode;

	}
	
}
