package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.logic.store.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches a list that is already loaded (the organisations of a picker) for the entries whose
 * name or pinyin holds the keyword. The keyword changes while the loader stays.
 */
public final class SearchLoader extends BaseLoader<List<Contact>> {

    private final List<?> items;
    private volatile String keyword;

    /**
     * @param items the loaded entries; null finds nothing
     */
    public SearchLoader(Context context, List<?> items, String keyword) {
        super(context);
        this.items = items;
        this.keyword = keyword;
    }

    /** Sets the searched text; a started loader searches again. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        onContentChanged();
    }

    @Override
    public List<Contact> loadInBackground() {
        ArrayList<Contact> result = new ArrayList<Contact>();
        String text = keyword;
        if (items == null || StringUtils.isEmpty(text)) {
            return result;
        }
        text = text.toLowerCase(Locale.ROOT);
        for (Object item : items) {
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                if (contains(contact.getName(), text) || contains(contact.getQuanPin(), text)) {
                    result.add(contact);
                }
            }
        }
        return result;
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(text);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
