package cn.rallatra.mforce.logic.store;

import android.net.Uri;

/**
 * URIs of the Contact table and its joins.
 */
public final class CompanyUri {

    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "c");
    /** Contact with the count of its child contacts, optionally joined to its Org. */
    public static final Uri CONTACT_TREE = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "contactWithChildrenCount");
    /** Contact joined to its Org contact. */
    public static final Uri CONTACT_WITH_ORG = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "contactJoinOrgContact");
    /** ContactRelation joined to the related Contact. */
    public static final Uri CONTACT_WITH_RELATION = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "contactJoinRelation");
    /** Contact rows grouped by type. */
    public static final Uri CONTACT_TYPE_COUNT = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "contactGroupByType");
    /** Contact joined to NodeRelation. */
    public static final Uri CONTACT_WITH_NODE_RELATION = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "contactJoinNodeRelation");
    /** Classes with the number of parents of their students, as childrenCount. */
    public static final Uri ORG_CHILDREN = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "contactClassParentCount");

    private CompanyUri() {
    }
}
