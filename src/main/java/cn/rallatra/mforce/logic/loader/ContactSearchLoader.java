package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import java.util.Locale;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;

/**
 * Searches the contacts of the searched types (and of one organisation when an id is given) whose
 * name, pinyin or mobile number holds the keyword. The keyword changes while the loader stays.
 */
public final class ContactSearchLoader extends ContactListLoader2 {
    private final int[] searchTypeFilter;
    private volatile String keyword;

    public ContactSearchLoader(Context context, String orgId, int[] typeFilter,
            int[] searchTypeFilter, String sortKey, String userId) {
        super(context, 0, orgId, typeFilter, sortKey, userId);
        this.searchTypeFilter = searchTypeFilter;
    }

    /**
     * Sets the searched text; a started loader searches again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        onContentChanged();
    }

    @Override
    protected int[] getContactTypes() {
        return searchTypeFilter;
    }

    @Override
    protected boolean accept(Contact contact) {
        String text = keyword;
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        text = text.toLowerCase(Locale.ROOT);
        return contains(contact.getName(), text) || contains(contact.getQuanPin(), text)
                || contains(contact.getMobile(), text);
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }
}
