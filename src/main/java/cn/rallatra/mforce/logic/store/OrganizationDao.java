package cn.rallatra.mforce.logic.store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A node of an organization tree (Node row), such as a station, with the relations (NodeRelation)
 * that hang nodes under their parents and the areas (AppNodeRelation) an app uses.
 */
public final class OrganizationDao {

    /** The Node table. */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "nd");
    /** The NodeRelation table. */
    public static final Uri RELATION_URI = Uri.withAppendedPath(ProviderUris.CONTENT_URI, "nr");

    private static final String[] COLUMNS = {"contactId", "name"};

    private String id;
    private String name;

    /**
     * How many nodes of the app's areas hang directly under the node.
     */
    public static int countSubNodes(Context context, String nodeId, String appId, String userId) {
        return BaseDao.countAndClose(BaseDao.query(context, RELATION_URI, BaseDao.ID_PROJECTION,
                "parentContactId=? AND userId=? AND (status NOT IN ('0','d') OR status IS NULL)"
                        + " AND contactId IN (SELECT areaId FROM AppNodeRelation WHERE appId=? AND userId=?)",
                new String[]{nodeId, userId, appId, userId}));
    }

    /**
     * The node, or null.
     */
    public static OrganizationDao queryNode(Context context, String nodeId, String userId) {
        Cursor cursor = BaseDao.query(context, CONTENT_URI, COLUMNS, "contactId=? AND userId=?",
                new String[]{nodeId, userId});
        OrganizationDao node = null;
        if (BaseDao.moveToFirst(cursor)) {
            node = new OrganizationDao();
            node.id = cursor.getString(0);
            node.name = cursor.getString(1);
        }
        BaseDao.closeCursor(cursor);
        return node;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
