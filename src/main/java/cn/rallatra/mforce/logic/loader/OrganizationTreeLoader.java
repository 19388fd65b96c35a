package cn.rallatra.mforce.logic.loader;

import android.content.Context;

/**
 * The member tree of a picker: the contacts that the list's flags show together with the
 * organisation, group and class nodes of the item flags (ContactListHelper flags both), with the
 * filtered ids left out and members of sub-organisations when asked.
 */
public final class OrganizationTreeLoader extends ContactBaseLoader {

    /**
     * @param indexFlags the section flags (bit 0 builds the index of initials)
     * @param itemFlags the node types of the tree (e.g. 770: organisations, groups, classes)
     * @param listFlags the contacts listed below them ("get_flags")
     */
    public OrganizationTreeLoader(Context context, int indexFlags, int itemFlags, String[] filterIds,
            boolean includeSubOrgs, int listFlags, String userId) {
        super(context, indexFlags, itemFlags | listFlags, filterIds, includeSubOrgs, null, userId);
    }
}
