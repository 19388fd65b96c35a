/*
 * Sort-key provider for SectionedClassLoader that orders type-11 contacts by the position of their
 * org id in a list of class ids, leaving other types to ContactSortKeyProvider.
 */
package cn.rallatra.mforce.extend.school.loader;

import cn.rallatra.mforce.logic.loader.ContactSortKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;

/**
 * 班级排序
 */
public final class ClassSortKeyProvider extends ContactSortKeyProvider {

    final SectionedClassLoader owner;

    private ArrayList<String> sectionKeys;

    /**
     * Position used for org ids missing from the list; SectionTitleResolver maps 9999 to the
     * "other class" title.
     */
    private int fallbackIndex;

    public ClassSortKeyProvider(SectionedClassLoader loader, ArrayList classes) {
        super(loader);
        owner = loader;
        sectionKeys = classes;
        fallbackIndex = 9999;
    }

    @Override
    public String getSortKey(Contact data) {
        if (11 == data.getType()) {
            String classId = data.getOrgId();
            int pos = sectionKeys.indexOf(classId);
            if (pos < 0) {
                pos = fallbackIndex;
            }

            // Example: with the list ["c3","c7"] and org id "c7", the key is "12", then "00001",
            // then the getUpperCaseName result; SectionKeyProvider cuts out "00001" as the section
            // key.
            return String.format("%s%05d%s", "12", pos, SectionedClassLoader.getUpperCaseName(data));
        }

        return super.getSortKey(data);
    }
}
