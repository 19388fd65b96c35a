package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.rallatra.mforce.logic.store.Contact;

/**
 * A contact loader that keeps, once a keyword is set, only the contacts that match it (see
 * matches).
 */
public class FilterableContactLoader extends BaseContactLoader {

    private String keyword;

    public FilterableContactLoader(Context context, int mode, String[] projection, boolean includeSubOrgs,
            String sortOrder, String userId) {
        super(context, mode, projection, includeSubOrgs, sortOrder, userId);
    }

    /** Takes effect on the next load; null or empty keeps every contact. */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected List<Contact> queryItems() {
        List<Contact> contacts = super.queryItems();
        String key = keyword;
        if (contacts == null || TextUtils.isEmpty(key)) {
            return contacts;
        }
        List<Contact> matched = new ArrayList<Contact>();
        for (Contact contact : contacts) {
            if (matches(contact, key)) {
                matched.add(contact);
            }
        }
        return matched;
    }

    /** Whether the contact's name or pinyin holds the keyword, ignoring case. */
    protected boolean matches(Contact contact, String keyword) {
        String key = keyword.toLowerCase(Locale.US);
        String name = contact.getName();
        String pinyin = contact.getQuanPin();
        return (name != null && name.toLowerCase(Locale.US).contains(key))
                || (pinyin != null && pinyin.toLowerCase(Locale.US).contains(key));
    }
}
