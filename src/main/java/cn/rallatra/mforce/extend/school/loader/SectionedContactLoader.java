/*
 * Pinyin-sectioned contact loader that always passes direction 1, loads contacts by a list of ids
 * ordered by quanPin, and builds its sections from the given keys and titles.
 */
package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.section.SectionHelper;
import cn.rallatra.mforce.logic.loader.PinyinSectionLoader;
import cn.rallatra.mforce.logic.loader.SectionKeyExtractor;
import cn.rallatra.mforce.logic.loader.SectionSortKeyProvider;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;

public final class SectionedContactLoader extends PinyinSectionLoader {

    public SectionedContactLoader(Context context, int orderType, String[] arguments, boolean appended,
            String sectionKey, String shortcut) {
        super(context, 1, orderType, arguments, appended, sectionKey, shortcut);

    }

    /* (non-Javadoc)
     * @see cn.rallatra.mforce.logic.loader.PinyinSectionLoader#buildSectionsWithKeys(java.util.List, java.util.ArrayList, java.util.ArrayList)
     */
    @Override
    protected SectionIndex buildSectionsWithKeys(List<Contact> items, ArrayList<String> keys, ArrayList<String> titles) {
        // The 9999 passed to SectionSortKeyProvider is the same value that this package's
        // SectionTitleProvider maps to the "other class" title; any other key is resolved by index
        // into titles.
        return SectionHelper.buildIndex(items, new SectionSortKeyProvider(keys, 9999), new SectionKeyExtractor(), new SectionTitleProvider(getContext(),
                titles));
    }

    /* (non-Javadoc)
     * @see cn.rallatra.mforce.logic.loader.PinyinSectionLoader#queryByPinyin(java.util.ArrayList)
     */
    @Override
    protected ArrayList<Contact> queryByPinyin(ArrayList<String> keys) {
        String[] idArray = keys.toArray(new String[keys.size()]);

        // SQLite's NOCASE collation on quanPin keeps letter case from affecting the order.
        return Contact.listByIdsOrdered(getContext(), idArray, getUserId(), "quanPin COLLATE NOCASE  ASC");
    }

}
