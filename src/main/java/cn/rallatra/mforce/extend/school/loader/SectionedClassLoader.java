/*
 * Contact loader that, for role 13, hides the names and mobiles of other type-13 contacts and the
 * mobiles of type-1 contacts, and groups type-11 contacts into one section per class.
 * buildSections collects the org ids of type-11 items, loads the type-10 contacts with those ids
 * ordered by numeric _id, and builds the index with ClassSortKeyProvider, SectionKeyProvider and
 * SectionTitleResolver fed from parallel id and name lists. With no items, no org ids or no
 * type-10 rows, the base sectioning is used.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionHelper;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.UserRole;
import cn.rallatra.mforce.logic.loader.ContactBaseLoader;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

public class SectionedClassLoader extends ContactBaseLoader {

    /**
     * Role type read once at construction; queryItems masks contacts only when it equals 13.
     */
    private final int expectedType;

    public SectionedClassLoader(Context context, int direction, int orderType, String[] arguments, boolean appended,
            String sectionKey, String shortcut) {
        super(context, direction, orderType, arguments, appended, sectionKey, shortcut);

        expectedType = UserRole.getRoleType();
    }

    @Override
    protected final SectionIndex buildSections(List<Contact> items) {
        if (null == items || items.isEmpty()) {
            return super.buildSections(items);
        }

        ArrayList<String> containers = null;
        ArrayList<String> classFirstChars = null;
        // Collect the distinct org ids of all type-11 items
        for (Contact item : items) {
            int type = item.getType();
            if (11 == type) {
                String classFristName = item.getContactId();
                if (null == classFirstChars) {
                    classFirstChars = new ArrayList<String>();
                }
                classFirstChars.add(classFristName);
                String orgId = item.getOrgId();

                if (!StringUtils.isEmpty(orgId)) {
                    if (null == containers) {
                        containers = new ArrayList<String>();
                    }

                    if (!containers.contains(orgId)) {
                        containers.add(orgId);
                    }
                }
            }
        }

        if (containers != null && !containers.isEmpty()) {
            String[] containerArray = containers.toArray(new String[containers.size()]);

            // Example: org ids ["c7","c3"] can come back as c3 then c7, so the lists become
            // ["c3","c7"] with the matching names, and a contact in c7 sorts under position 1 and
            // takes the second name.
            ArrayList<Contact> importantItems = Contact.listByTypesAndIdsOrdered(getContext(), new int[] {10},
                    containerArray, getUserId(), "CAST(_id AS INTEGER) ASC");
            if (null != importantItems && !importantItems.isEmpty()) {
                containers.clear();
                classFirstChars = new ArrayList<String>();
                // Both lists are filled in step, so index i in containers and in classFirstChars
                // refers to the same row; the sort and title providers depend on that.
                for (Contact important : importantItems) {
                    containers.add(important.getContactId());
                    classFirstChars.add(important.getName());
                }
                importantItems.clear();

                SectionIndex sections = SectionHelper.buildIndex(items, new ClassSortKeyProvider(this, containers), new SectionKeyProvider(
                        this), new SectionTitleResolver(this, getContext(), classFirstChars));
                containers.clear();
                classFirstChars.clear();
                return sections;
            }
        }

        return super.buildSections(items);
    }

    @Override
    protected List<Contact> queryItems() {
        List<Contact> original = super.queryItems();
        if (expectedType == 13) {
            if (null != original && !original.isEmpty()) {
                final String selfId = getUserId();
                int type;
                for (Contact item : original) {
                    type = item.getType();
                    if (13 == type) {
                        // The user's own type-13 entry, matched against getUserId(), keeps its
                        // name and mobile.
                        if (!StringUtils.isEqual(item.getContactId(), selfId)) {
                            item.setName(null);
                            item.setMobile(null);
                        }
                    } else if (1 == type) {
                        item.setMobile(null);
                    }
                }
            }
        }

        return original;
    }
}
