/*
 * Loads filterable contacts, then appends the contacts related to the school through relations "1"
 * and "2" for the school's type, found with Contact.listWithRelation.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.FilterableContactLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

public final class SchoolContactsLoader extends FilterableContactLoader {

    private Context context;

    private String schoolId;

    public SchoolContactsLoader(Context context, int direction, String[] arguments, String sectionKey, String shortcut) {
        super(context, direction, arguments, true, sectionKey, shortcut);
        this.context = context;
        // The shortcut argument doubles as the school id and also goes to the base loader as its
        // shortcut.
        schoolId = shortcut;
    }

    @Override
    protected List<Contact> queryItems() {
        List<Contact> items = super.queryItems();
        Contact school = Contact.findById(context, schoolId, schoolId);
        // When the school contact is not found or has no related contacts, the base list is
        // returned as it is, which may be null.
        if (null != school) {
            List<Contact> headmasters = Contact.listWithRelation(context, schoolId, new String[] {
                    "1", "2"
            }, school.getType());
            if (null != headmasters && !headmasters.isEmpty()) {
                if (null == items) {
                    items = new ArrayList<Contact>();
                }
                items.addAll(headmasters);
            }
        }

        return items;
    }
}
