/*
 * Section-title provider for SectionedClassLoader that titles type-11 sections with class names
 * kept in the same order as the class ids given to ClassSortKeyProvider.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.loader.ContactSectionTitleProvider;
import cn.rallatra.mforce.logic.store.Contact;
import cn.ixdevan.sxyf.R;

import java.util.ArrayList;

public final class SectionTitleResolver extends ContactSectionTitleProvider {

    final SectionedClassLoader owner;

    private ArrayList<String> classNames;

    public SectionTitleResolver(SectionedClassLoader loader, Context context, ArrayList classNames) {
        super(context);
        owner = loader;
        this.classNames = classNames;
    }

    @Override
    public String getSectionTitle(Contact data, String key, String code) {
        if (11 == data.getType()) {
            // code is the five-digit key from SectionKeyProvider: "00001" parses to 1 and gives
            // classNames.get(1), while "09999" gives the "other class" string; context is
            // inherited from the base provider.
            int pos = Integer.parseInt(code);
            return pos == 9999 ? context.getString(R.string.school_contact_list_other_class) : classNames.get(pos);
        }
        return super.getSectionTitle(data, key, code);
    }
}
