package cn.rallatra.mforce.ui.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.logic.loader.BaseLoader;

import java.util.ArrayList;

/**
 * Loads the stored rows that a screen names (ListLoaderCallbacks) as items, in the background,
 * through the screen's LoaderManager, and hands them to the screen. Loads again when told the
 * rows changed (startLoading), on forceLoad and on restartLoader.
 */
public class ListLoader<T> implements LoaderManager.LoaderCallbacks<ArrayList<T>> {

    private static final int LOADER_ID = 0x11a;
    /** How many rows a page of the list's server holds. */
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final ListLoaderCallbacks<T> callbacks;
    private final LoaderManager loaderManager;

    public ListLoader(Context context, ListLoaderCallbacks<T> callbacks, LoaderManager loaderManager) {
        this.context = context.getApplicationContext();
        this.callbacks = callbacks;
        this.loaderManager = loaderManager;
    }

    /** The number of rows a full page of the server's list holds; a shorter page is the last. */
    public final int getPageSize() {
        return PAGE_SIZE;
    }

    /** Starts the load anew, dropping a load under way. */
    public final void restartLoader() {
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    /** Loads again now, or starts loading if nothing has. */
    public final void forceLoad() {
        Loader<ArrayList<T>> loader = loaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.forceLoad();
        } else {
            loaderManager.initLoader(LOADER_ID, null, this);
        }
    }

    /** Loads again when the rows have changed: now if started, otherwise when next started. */
    public final void startLoading() {
        Loader<ArrayList<T>> loader = loaderManager.getLoader(LOADER_ID);
        if (loader != null) {
            loader.onContentChanged();
        } else {
            loaderManager.initLoader(LOADER_ID, null, this);
        }
    }

    /** Stops and drops the loader. */
    public final void destroy() {
        loaderManager.destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<ArrayList<T>> onCreateLoader(int id, Bundle args) {
        return new RowsLoader<T>(context, callbacks);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<T>> loader, ArrayList<T> items) {
        callbacks.onItemsLoaded(items);
        callbacks.onRefreshComplete();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<T>> loader) {
    }

    /** Queries the rows and turns each into an item. */
    private static final class RowsLoader<T> extends BaseLoader<ArrayList<T>> {
        private final ListLoaderCallbacks<T> callbacks;
        private ArrayList<T> items;

        RowsLoader(Context context, ListLoaderCallbacks<T> callbacks) {
            super(context);
            this.callbacks = callbacks;
        }

        @Override
        public ArrayList<T> loadInBackground() {
            ArrayList<T> result = new ArrayList<T>();
            Cursor cursor = getContext().getContentResolver().query(callbacks.getContentUri(),
                    callbacks.getProjection(), callbacks.getSelection(),
                    callbacks.getSelectionArgs(), callbacks.getSortOrder());
            if (cursor == null) {
                return result;
            }
            try {
                while (cursor.moveToNext()) {
                    result.add(callbacks.cursorToItem(cursor));
                }
            } finally {
                cursor.close();
            }
            return result;
        }

        @Override
        public void deliverResult(ArrayList<T> data) {
            items = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (items != null) {
                deliverResult(items);
            }
            if (takeContentChanged() || items == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            items = null;
        }
    }
}
