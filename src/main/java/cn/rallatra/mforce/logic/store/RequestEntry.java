package cn.rallatra.mforce.logic.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Cached request/response rows per user. A row is found by reqHash until updateRefId attaches a
 * refId. updateResponse then locates it by refId.
 */
public final class RequestEntry extends BaseDao {

    private static final Uri uri = RequestContract.CONTENT_URI;
    private static final String[] RESPONSE_COLUMNS = new String[]{
            "resp"};

    private String appId;
    private String request;
    private String requestHash;
    private String refId;
    private String response;
    /**
     * -1 marks the timestamp as unset. toValues writes any value above -1, including 0.
     */
    private long updateTimestamp = -1;

    /**
     * Returns the number of rows changed. 0 means no row of this user has this refId yet.
     */
    public static int updateResponse(final Context context, final String response, final long updateTimestamp,
                                     final String refId, final String userId) {
        final ContentValues values = new ContentValues(2);
        values.put("resp", response);
        values.put("updateTimestamp", updateTimestamp);
        return BaseDao.update(context, RequestEntry.uri,
                values,
                "refId=? AND userId=?",
                new String[]{refId, userId});
    }

    /**
     * Sets refId on every row of this user with the given reqHash, and returns how many rows
     * changed.
     */
    public static int updateRefId(final Context context, final String refId, final String requestHash, final String userId) {
        final ContentValues values = new ContentValues(1);
        values.put("refId", refId);
        return BaseDao.update(context, RequestEntry.uri,
                values,
                "reqHash=? AND userId=?",
                new String[]{requestHash, userId});
    }

    /**
     * Reads resp from the first row with this hash.
     */
    public static String findResponse(final Context context, final String requestHash, final String userId) {
        final Cursor cursor = BaseDao.query(context, RequestEntry.uri,
                RequestEntry.RESPONSE_COLUMNS,
                "reqHash=? AND userId=?",
                new String[]{requestHash, userId});
        return BaseDao.getFirstString(cursor);
    }

    public static boolean hasRequestHash(final Context context, final String requestHash, final String userId) {
        final Cursor cursor = BaseDao.query(context, RequestEntry.uri,
                BaseDao.ID_PROJECTION,
                "reqHash=? AND userId=?",
                new String[]{requestHash, userId});
        return BaseDao.exists(cursor);
    }

    public static boolean hasRefId(final Context context, final String refId, final String userId) {
        final Cursor cursor = BaseDao.query(context, RequestEntry.uri,
                BaseDao.ID_PROJECTION,
                "refId=? AND userId=?",
                new String[]{refId, userId});
        return BaseDao.exists(cursor);
    }

    /**
     * Short column names: req, reqHash, resp. Null fields are skipped.
     */
    @Override
    public final void toValues(final ContentValues values) {
        if (this.appId != null) {
            values.put("appId", this.appId);
        }
        if (this.request != null) {
            values.put("req", this.request);
        }
        if (this.requestHash != null) {
            values.put("reqHash", this.requestHash);
        }
        if (this.refId != null) {
            values.put("refId", this.refId);
        }
        if (this.response != null) {
            values.put("resp", this.response);
        }
        if (this.updateTimestamp > -1) {
            values.put("updateTimestamp", this.updateTimestamp);
        }
        final String userId = this.getUserId();
        if (userId != null) {
            values.put("userId", userId);
        }

    }

    @Override
    protected final Uri getContentUri(final Context context) {
        return BaseDao.buildItemUri(context, RequestEntry.uri, this.getId());
    }

    public final void setRequestHash(final String requestHash) {
        this.requestHash = requestHash;
    }

    /**
     * Deletes by this entry's id together with its reqHash and user. requestHash is only ever set
     * through setRequestHash, which must therefore be called first.
     */
    @Override
    protected final int delete(final Context context) {
        return BaseDao.delete(context, RequestEntry.uri,
                this.getId(),
                "reqHash=? AND userId=?",
                new String[]{this.requestHash, this.getUserId()});
    }

    public final void setRefId(final String refId) {
        this.refId = refId;
    }

    public final void setAppId(final String appId) {
        this.appId = appId;
    }

    public final void setRequest(final String request) {
        this.request = request;
    }

}
