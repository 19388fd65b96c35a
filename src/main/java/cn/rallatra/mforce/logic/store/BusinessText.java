package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Stores text rows identified by the pair refBusinessId and userId. save uses that pair to decide
 * between updating an existing row and inserting a new one.
 */
public final class BusinessText
        extends BaseDao
{
    private static final Uri uri = BusinessContract.CONTENT_URI;
    /**
     * The order here is the index order fillFromCursor reads: 0 _id, 1 refBusinessId, 2
     * textContent, 3 userId. Reordering it means changing both.
     */
    private static final String[] projection = new String[] { "_id", "refBusinessId", "textContent", "userId" };
    private static final String[] refProjection = { "refBusinessId" };

    private String refBusinessId;

    private String textContent;

    private String type;

    public static int deleteById(Context context, long id) {
        return delete(context, uri, "_id=?", new String[] { String.valueOf(id) });
    }

    public static int updateTextById(Context context, String textContent, long id) {
        ContentValues values = new ContentValues(1);
        values.put("textContent", textContent);
        return update(context, uri, values, "_id=?", new String[] { String.valueOf(id) });
    }

    public static int deleteByRefAndUser(Context context, String refBusinessId, String userId) {
        return delete(context, uri, "refBusinessId=? AND userId=?", new String[] { refBusinessId, userId });
    }

    /**
     * Returns 0 without touching the store when ids is null or empty. Otherwise the selection and
     * its arguments come from buildInArgs over refBusinessId, further limited to userId.
     */
    public static int deleteByRefIds(Context context, String[] ids, String userId)
    {
        if ((ids != null) && (ids.length > 0)) {
            StringBuilder sb = new StringBuilder();
            String[] whereArgs = buildInSelection(sb, "refBusinessId", ids, "userId", userId);
            return delete(context, uri, sb.toString(), whereArgs);
        }
        return 0;
    }

    /**
     * The existence check and the following write are separate store calls. The match uses the
     * object's refBusinessId and userId.
     */
    public static void save(Context context, BusinessText businessText) {
        String refBusinessId = businessText.refBusinessId;
        String userId = businessText.getUserId();
        Cursor cursor = query(context, uri, ID_PROJECTION, new StringBuilder().append("refBusinessId=? AND ").append("userId=?").toString(), new String[] { refBusinessId, userId });
        // update writes over the row by its id, so the stored row's id is taken first.
        if (moveToFirst(cursor)) {
            businessText.setId(cursor.getLong(0));
        }
        closeCursor(cursor);
        if (businessText.getId() > 0) {
            businessText.update(context);
        } else {
            businessText.insert(context);
        }
    }

    /**
     * Expects a cursor built from projection, because values are read by position.
     */
    private static void fillFromCursor(Cursor c, BusinessText businessText) {
        businessText.setId(c.getLong(0));
        businessText.refBusinessId = c.getString(1);
        businessText.textContent = c.getString(2);
        businessText.setUserId(c.getString(3));
    }

    /**
     * Returns null when no row matches. The cursor is closed in both cases.
     */
    public static BusinessText findByRefAndUser(Context context, String refBusinessId, String userId) {
        BusinessText businessText = null;
        Cursor c = query(context, uri, projection, "refBusinessId=? AND userId=?", new String[] { refBusinessId, userId });

        if (moveToFirst(c)) {
            businessText = new BusinessText();
            fillFromCursor(c, businessText);
        }
        closeCursor(c);
        return businessText;
    }

    public static ArrayList<String> findRefIds(Context context, String[] refBusinessIds, String userId) {
        return queryIds(context, uri, refProjection, "refBusinessId", refBusinessIds, "userId", userId);
    }

    public static ArrayList<BusinessText> findListByType(Context context, String type, String userId) {
        return readList(query(context,uri,projection,"type=? AND userId=?" , new String[] { type, userId }));
    }

    public static ArrayList<BusinessText> findListByRefIds(Context context, String[] refBusinessIds, String userId) {
        if ((refBusinessIds != null) && (refBusinessIds.length >= 0)) {
            StringBuilder sb = new StringBuilder();
            String[] whereArgs = buildInSelection(sb, "refBusinessId", refBusinessIds, "userId", userId);

            return readList(query(context, uri, projection, sb.toString(), whereArgs));
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when the cursor has no rows, so callers must check for
     * null. The cursor is closed even if reading throws.
     */
    private static ArrayList<BusinessText> readList(Cursor c) {
        ArrayList<BusinessText> businessTextList = null;
        try {
            int rowCount = getCount(c);
            if (rowCount > 0) {
                businessTextList = new ArrayList();
                while (c.moveToNext()) {
                    BusinessText businessText = new BusinessText();
                    fillFromCursor(c, businessText);
                    businessTextList.add(businessText);
                }
            }
        } finally {
            closeCursor(c);
        }
        return businessTextList;
    }

    public final String getTextContent()
    {
        return this.textContent;
    }

    /**
     * Only non-null fields are put. An update through these values leaves the other columns as
     * stored. type is written here although projection never reads it back.
     */
    @Override
    public final void toValues(ContentValues values) {
        String pending = null;
        if (this.refBusinessId != null) {
            values.put("refBusinessId", this.refBusinessId);
        }
        if (this.type != null) {
            values.put("type", this.type);
        }
        if (this.textContent != null) {
            values.put("textContent", this.textContent);
        }
        pending = getUserId();
        if (pending != null) {
            values.put("userId", pending);
        }
    }

    public final void setRefBusinessId(String refBusinessId) {
        this.refBusinessId = refBusinessId;
    }

    public final void setType(String type) {
        this.type = type;
    }

    @Override
    protected final Uri getContentUri(Context context) {
        return buildItemUri(context, uri, getId());
    }

    @Override
    protected final int countMatching(Context context) {
        return countRows(context, uri, getId(), "refBusinessId=? AND userId=?", new String[] { this.refBusinessId, getUserId() });
    }

    public final void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
