package cn.rallatra.mforce.logic.loader;

import android.content.Context;

/**
 * A contact loader for search results and picks: a plain list of contacts, without the section
 * index that ContactBaseLoader can put first. Subclasses choose the contacts in queryItems.
 */
public class BaseContactLoader extends ContactBaseLoader {

    /**
     * @param mode           the ContactListHelper flags of the contacts to load
     * @param projection     ids of contacts left out
     * @param includeSubOrgs whether contacts of sub-organisations count
     * @param userId         the signed-in user
     */
    public BaseContactLoader(Context context, int mode, String[] projection, boolean includeSubOrgs,
            String sortOrder, String userId) {
        super(context, 0, mode, projection, includeSubOrgs, sortOrder, userId);
    }
}
