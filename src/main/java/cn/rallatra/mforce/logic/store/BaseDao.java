package cn.rallatra.mforce.logic.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Base of the stored records: a row id and the owning userId, the record's own writes through
 * the content provider, and the cursor and selection helpers the record classes share. A row is
 * addressed as its table URI with the row id appended; the writes split that id off into an
 * "_id=?" selection, since the provider matches an id path for only a few tables.
 */
public abstract class BaseDao {

    public static final String[] ID_PROJECTION = new String[]{"_id"};
    public static final String[] COUNT_PROJECTION = new String[]{"COUNT(*)"};

    /** Row id; 0 while the record is not stored. */
    protected long id;
    private String userId;

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Puts the record's columns into values.
     */
    public abstract void toValues(ContentValues values);

    public final ContentValues toValues() {
        ContentValues values = new ContentValues();
        toValues(values);
        return values;
    }

    /**
     * The URI of this record's row, usually buildItemUri over the table URI. Records that are
     * only read have none.
     */
    protected Uri getContentUri(Context context) {
        throw new UnsupportedOperationException(getClass().getName() + " has no content uri");
    }

    /**
     * Inserts the record and takes the new row id.
     */
    protected Uri insert(Context context) {
        Uri result = insert(context, tableUri(getContentUri(context)), toValues());
        if (result != null) {
            id = ContentUris.parseId(result);
        }
        return result;
    }

    /**
     * Writes the record over its stored row.
     */
    protected int update(Context context) {
        return update(context, tableUri(getContentUri(context)), toValues(), "_id=?",
                new String[]{String.valueOf(id)});
    }

    protected int delete(Context context) {
        return delete(context, tableUri(getContentUri(context)), id, null, null);
    }

    /**
     * How many stored rows are this record.
     */
    protected int countMatching(Context context) {
        return countRows(context, tableUri(getContentUri(context)), id, null, null);
    }

    private Uri tableUri(Uri uri) {
        String path = uri.getPath();
        if (id > 0 && path != null && path.endsWith("/" + id)) {
            return uri.buildUpon().path(path.substring(0, path.lastIndexOf('/'))).build();
        }
        return uri;
    }

    /**
     * The URI of row id under uri; uri itself while the id is unset.
     */
    public static Uri buildItemUri(Context context, Uri uri, long id) {
        return id > 0 ? ContentUris.withAppendedId(uri, id) : uri;
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs) {
        return query(context, uri, projection, selection, selectionArgs, null);
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection,
                             String[] selectionArgs) {
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /**
     * Deletes row id when it is set, further limited by selection; with neither, no row.
     */
    public static int delete(Context context, Uri uri, long id, String selection, String[] selectionArgs) {
        StringBuilder where = new StringBuilder();
        String[] args = idSelection(where, id, selection, selectionArgs);
        return delete(context, uri, where.length() > 0 ? where.toString() : null, args);
    }

    public static int countRows(Context context, Uri uri, long id, String selection, String[] selectionArgs) {
        StringBuilder where = new StringBuilder();
        String[] args = idSelection(where, id, selection, selectionArgs);
        return countAndClose(query(context, uri, ID_PROJECTION, where.length() > 0 ? where.toString() : null, args));
    }

    private static String[] idSelection(StringBuilder where, long id, String selection, String[] selectionArgs) {
        // an unset id without a selection matches no row (its "_id=?"), not the whole table
        if (id <= 0 && selection != null) {
            where.append(selection);
            return selectionArgs;
        }
        where.append("_id=?");
        if (selection == null) {
            return new String[]{String.valueOf(id)};
        }
        where.append(" AND (").append(selection).append(')');
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(id);
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    /**
     * Lists the values of the first projection column over the rows whose column holds one of
     * values and whose whereColumn equals whereValue. Null when values is empty or nothing
     * matches.
     */
    public static ArrayList<String> queryIds(Context context, Uri uri, String[] projection, String column,
                                             String[] values, String whereColumn, String whereValue) {
        return queryIds(context, uri, projection, null, null, column, values,
                new String[]{whereColumn}, new String[]{whereValue});
    }

    public static ArrayList<String> queryIds(Context context, Uri uri, String[] projection, String column,
                                             String[] values, String[] whereColumns, String[] whereValues) {
        return queryIds(context, uri, projection, null, null, column, values, whereColumns, whereValues);
    }

    /**
     * As above, after a selection prefix that ends in "AND " and its arguments.
     */
    public static ArrayList<String> queryIds(Context context, Uri uri, String[] projection, StringBuilder prefix,
                                             String[] prefixArgs, String column, String[] values,
                                             String[] whereColumns, String[] whereValues) {
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder selection = prefix != null ? prefix : new StringBuilder();
        String[] inArgs = buildInSelection(selection, column, values, whereColumns, whereValues);
        String[] args = inArgs;
        if (prefixArgs != null && prefixArgs.length > 0) {
            args = new String[prefixArgs.length + inArgs.length];
            System.arraycopy(prefixArgs, 0, args, 0, prefixArgs.length);
            System.arraycopy(inArgs, 0, args, prefixArgs.length, inArgs.length);
        }
        return toStringList(query(context, uri, projection, selection.toString(), args), false);
    }

    /**
     * Appends "column IN (?,...)" and "AND whereColumn=?" for each where column, and returns the
     * arguments in that order.
     */
    public static String[] buildInSelection(StringBuilder selection, String column, String[] values,
                                            String[] whereColumns, String[] whereValues) {
        int n = values.length;
        int m = whereColumns == null ? 0 : whereColumns.length;
        String[] args = new String[n + m];
        selection.append(column);
        appendInClause(n, selection);
        System.arraycopy(values, 0, args, 0, n);
        for (int i = 0; i < m; i++) {
            selection.append(" AND ").append(whereColumns[i]).append("=?");
            args[n + i] = whereValues[i];
        }
        return args;
    }

    public static String[] buildInSelection(StringBuilder selection, String column, String[] values,
                                            String whereColumn, String whereValue) {
        return buildInSelection(selection, column, values, new String[]{whereColumn}, new String[]{whereValue});
    }

    /**
     * Appends "(?,?,...)" with count placeholders.
     */
    public static void appendPlaceholders(int count, StringBuilder builder) {
        builder.append('(');
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        builder.append(')');
    }

    /**
     * Appends " IN (?,?,...)" with count placeholders.
     */
    public static void appendInClause(int count, StringBuilder builder) {
        builder.append(" IN ");
        appendPlaceholders(count, builder);
    }

    public static void appendInClause(int count, StringBuffer buffer) {
        StringBuilder builder = new StringBuilder();
        appendInClause(count, builder);
        buffer.append(builder);
    }

    /**
     * The argument of a LIKE that matches text anywhere.
     */
    public static String likeArg(String text) {
        return "%" + text + "%";
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Moves to the first row; false for a null or empty cursor. The cursor stays open.
     */
    public static boolean moveToFirst(Cursor cursor) {
        return cursor != null && cursor.moveToFirst();
    }

    /**
     * Whether the cursor has a row; closes it.
     */
    public static boolean exists(Cursor cursor) {
        boolean result = getCount(cursor) > 0;
        closeCursor(cursor);
        return result;
    }

    /**
     * The row count, 0 for a null cursor. The cursor stays open.
     */
    public static int getCount(Cursor cursor) {
        return cursor != null ? cursor.getCount() : 0;
    }

    public static int countAndClose(Cursor cursor) {
        int count = getCount(cursor);
        closeCursor(cursor);
        return count;
    }

    /**
     * The first column of the first row, or null; closes the cursor.
     */
    public static String getFirstString(Cursor cursor) {
        String value = moveToFirst(cursor) ? cursor.getString(0) : null;
        closeCursor(cursor);
        return value;
    }

    /**
     * The first column of the first row as an int, or defaultValue; closes the cursor.
     */
    public static int getFirstInt(Cursor cursor, int defaultValue) {
        int value = moveToFirst(cursor) && !cursor.isNull(0) ? cursor.getInt(0) : defaultValue;
        closeCursor(cursor);
        return value;
    }

    /**
     * The first column of every row; closes the cursor. An empty cursor gives null, or an empty
     * list when keepEmpty is set.
     */
    public static ArrayList<String> toStringList(Cursor cursor, boolean keepEmpty) {
        ArrayList<String> list = null;
        if (getCount(cursor) > 0 || keepEmpty) {
            list = new ArrayList<String>();
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        closeCursor(cursor);
        return list;
    }
}
