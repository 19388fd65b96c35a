package cn.rallatra.mforce.extend.school.loader;

import android.content.Context;

/**
 * A query of one table's records of a kind (recordType) that a user holds for a school; the
 * subclass names the table.
 */
public abstract class TableQuery {

    protected final Context context;
    protected final String schoolId;
    protected final String userId;
    protected final String recordType;

    protected TableQuery(Context context, String schoolId, String userId, String recordType) {
        this.context = context;
        this.schoolId = schoolId;
        this.userId = userId;
        this.recordType = recordType;
    }

    /** The table the query reads. */
    protected abstract String getTableName();
}
