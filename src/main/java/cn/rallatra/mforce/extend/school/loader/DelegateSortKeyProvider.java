/*
 * Section-key provider for ClassContactLoader that keeps the "00" type code as a section of its
 * own while includeSelf is set, and otherwise defers to ContactSectionKeyProvider.
 */
package cn.rallatra.mforce.extend.school.loader;

import cn.rallatra.mforce.logic.loader.ContactBaseLoader;
import cn.rallatra.mforce.logic.loader.ContactSectionKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

public final class DelegateSortKeyProvider extends ContactSectionKeyProvider {

    final ClassContactLoader owner;

    protected DelegateSortKeyProvider(ClassContactLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getSectionKey(Contact data, String code) {
        String value = ContactBaseLoader.getTypeCode(code);
        // "00" comes from the sort key ClassKeyProvider gives the manager.
        if (owner.includeSelf && "00".equals(value)) {
            return value;
        }
        return super.getSectionKey(data, code);
    }
}
