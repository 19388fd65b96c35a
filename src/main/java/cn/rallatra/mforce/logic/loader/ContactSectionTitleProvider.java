/*
 * Turns a key into a section header. Known codes map to string resources, some codes get no header
 * (null), and any other code keeps the label it was given.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionTitleProvider;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

public class ContactSectionTitleProvider implements SectionTitleProvider<Contact>{
	
	protected final Context context;

	public ContactSectionTitleProvider(Context context) {
		super();
		this.context = context;
	}



	@Override
	public String getSectionTitle(Contact obj, String key, String label) {
		// Only the first two characters are read, so the key must have at least two. "05" gives
		// the superior-org string; "01", "03", "04", "09", "10" and "11" give null; "60" falls
		// through and returns label.
		String typeCode = ContactBaseLoader.getTypeCode(key);
        
        int strId;
        if ("01".equals(typeCode)) {
            return null;
        } else if("05".equals(typeCode)) {
        	strId = R.string.contact_list_superior_org;
        } else if("06".equals(typeCode)) {
        	strId = R.string.contact_list_my_own_org;
        } else if("07".equals(typeCode)) {
        	strId = R.string.contact_list_sub_org;
        } else if("08".equals(typeCode)) {
        	strId = R.string.contact_list_other_org;
        } else if("09".equals(typeCode)) {
        	return null;  
        } else if("02".equals(typeCode)) {
        	strId = R.string.contact_list_interim_group;
        } else if("10".equals(typeCode)) {
        	return null;
        } else if("12".equals(typeCode)) {
        	strId = R.string.contact_list_school_class;
        } else if("11".equals(typeCode)) {
        	return null;
        } else if("80".equals(typeCode)) {
        	strId = R.string.contact_list_section_undefined_py;
        } else if("13".equals(typeCode)) {
        	strId = R.string.contact_list_service;
        } else if("03".equals(typeCode) || "04".equals(typeCode)) {
            return null;
        } else {
            return label;
        }
        
        return context.getString(strId);
	}
	

}
