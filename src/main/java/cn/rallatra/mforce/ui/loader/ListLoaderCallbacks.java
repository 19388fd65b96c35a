package cn.rallatra.mforce.ui.loader;

import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The screen behind a ListLoader: which stored rows the list shows, how a row becomes an item,
 * and where the loaded items go.
 */
public interface ListLoaderCallbacks<T> {

    Uri getContentUri();

    String[] getProjection();

    String getSelection();

    String[] getSelectionArgs();

    String getSortOrder();

    /** Called on the loader's thread for each row, the cursor at that row. */
    T cursorToItem(Cursor cursor);

    /** Takes the items as loaded now (on the loader's delivery thread). */
    void onItemsLoaded(ArrayList<T> items);

    /** Called after each delivery, when the list's load is over. */
    void onRefreshComplete();
}
