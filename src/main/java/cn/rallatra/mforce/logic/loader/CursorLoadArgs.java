package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.database.Cursor;

/**
 * A cursor loader whose query its callback runs (in the background), e.g. a widget's list of
 * stored messages. It loads again when the cursor's data change or on reload; the cursor
 * lifecycle (delivery, closing the old one) is CursorLoader's.
 */
public class CursorLoadArgs extends SimpleCursorLoader {

    /** Runs the query of a CursorLoadArgs. */
    public interface Callback {
        /** Called on the loader's thread; null for no rows. */
        Cursor queryCursor(CursorLoadArgs args);
    }

    private final Callback callback;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public CursorLoadArgs(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = callback.queryCursor(this);
        if (cursor != null) {
            // fills the window here, off the main thread
            cursor.getCount();
            cursor.registerContentObserver(observer);
        }
        return cursor;
    }

    /** Loads again now if started, otherwise when next started. */
    public final void reload() {
        onContentChanged();
    }
}
