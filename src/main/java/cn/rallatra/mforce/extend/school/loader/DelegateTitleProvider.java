/*
 * Section-title provider for ClassContactLoader that names the "00" section with the
 * parent_committee_delegate string while includeSelf is set, and leaves other titles to
 * ContactSectionTitleProvider.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ContactBaseLoader;
import cn.rallatra.mforce.logic.loader.ContactSectionTitleProvider;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

public final class DelegateTitleProvider extends ContactSectionTitleProvider {

    final ClassContactLoader owner;

    private Context context;

    public DelegateTitleProvider(ClassContactLoader owner, Context context) {
        super(context);
        this.owner = owner;
        this.context = context;
    }

    @Override
    public String getSectionTitle(Contact data, String key, String code) {
        String value = ContactBaseLoader.getTypeCode(key);
        // This check matches the one in DelegateSortKeyProvider, so the manager's section and its
        // title only appear together, and only when includeSelf is true.
        if (owner.includeSelf && "00".equals(value)) {
            return context.getString(R.string.parent_committee_delegate);
        }
        return super.getSectionTitle(data, key, code);
    }
}
