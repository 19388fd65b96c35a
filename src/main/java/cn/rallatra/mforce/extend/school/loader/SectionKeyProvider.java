/*
 * Section-key provider for SectionedClassLoader that groups type-11 contacts by class position.
 */
package cn.rallatra.mforce.extend.school.loader;

import cn.rallatra.mforce.logic.loader.ContactSectionKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

public final class SectionKeyProvider extends ContactSectionKeyProvider {

    final SectionedClassLoader owner;

    public SectionKeyProvider(SectionedClassLoader loader) {
        super();
        owner = loader;
    }

    @Override
    public String getSectionKey(Contact data, String code) {
        if (11 == data.getType()) {
            // Takes the five position digits after the "12" prefix written by
            // ClassSortKeyProvider, so "1200003..." gives "00003"; code must be at least seven
            // characters long.
            return code.substring(2, 7);
        }
        return super.getSectionKey(data, code);
    }

}
