/*
 * Sort-key provider for ClassContactLoader that gives the loader's manager a fixed key and leaves
 * every other contact to ContactSortKeyProvider.
 */
package cn.rallatra.mforce.extend.school.loader;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.loader.ContactSortKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

public final class ClassKeyProvider extends ContactSortKeyProvider {

    final ClassContactLoader owner;

    protected ClassKeyProvider(ClassContactLoader loader) {
        super(loader);
        this.owner = loader;
    }

    @Override
    public String getSortKey(Contact data) {
        // "00" is the value DelegateSortKeyProvider and DelegateTitleProvider test for after
        // ContactBaseLoader.getTypeCode, so the manager lands in the delegate section.
        if (owner.includeSelf && StringUtils.isEqual(owner.teacherId, data.getContactId())) {
            return "00";
        }
        return super.getSortKey(data);
    }
}
