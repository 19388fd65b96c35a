/*
 * A three-column grid of AppEntry items, fed either by a ContactLoader running under a
 * LoaderManager or by a list handed in directly. loadData stores the query and listeners and
 * starts loader 100. onCreateLoader builds or reuses the ContactLoader, and onLoadFinished reports
 * the count to the load listener before pushing the entries into the adapter. setData bypasses the
 * loader and fills the adapter itself. Taps on items are passed to the item listener.
 */
package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import cn.rallatra.mforce.logic.loader.ContactLoader;
import cn.rallatra.mforce.logic.store.AppEntry;

import java.util.ArrayList;

public class PopGridView extends ExtendGridView implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    /**
     * Kept from the last loadData call so stopLoading can destroy the loader later.
     */
    private LoaderManager loaderManager;

    private PopGridAdapter adapter;

    /**
     * A third of the usable display width, fixed at construction.
     */
    private int itemWidth;

    private ContactLoader loader;

    /**
     * 1 for loader data and 2 for data from setData; it is handed to the adapter only when the
     * adapter is first built.
     */
    private int mode = 1;

    private String query;

    private PopItemClickListener itemListener;

    private PopLoadListener loadListener;

    public PopGridView(Context context) {
        super(context);

        computeItemWidth(context);
        setOnItemClickListener(this);
    }

    public PopGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        computeItemWidth(context);
        setOnItemClickListener(this);
    }

    public PopGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        computeItemWidth(context);
        setOnItemClickListener(this);
    }

    private void computeItemWidth(Context context) {
        // Example: a display 1080 pixels wide with 30 pixels of padding on each side leaves 1020,
        // giving columns of 340. Padding is read at construction, so later padding changes do not
        // affect the width.
        int windowWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        itemWidth = windowWidth / 3;

        setColumnWidth(itemWidth);
    }

    public final void stopLoading() {
        if (loaderManager != null) {
            // Id 100 is the same id that loadData starts and the callbacks check.
            loaderManager.destroyLoader(100);
        }
        // Dropping the reference makes onCreateLoader build a new ContactLoader, with the current
        // query, on the next load.
        loader = null;
    }

    public final void loadData(final LoaderManager loaderManager, final String q,
            final PopItemClickListener itemListener, final PopLoadListener loadListener) {
        this.loaderManager = loaderManager;
        this.query = q;
        this.itemListener = itemListener;
        this.loadListener = loadListener;
        mode = 1;
        // initLoader reuses a loader with id 100 if the manager still holds one, and calls
        // onCreateLoader only otherwise.
        this.loaderManager.initLoader(100, null, this);
    }

    public final void setData(final ArrayList<AppEntry> entries, final PopItemClickListener itemListener) {
        this.itemListener = itemListener;
        this.mode = 2;

        // The first call creates and attaches the adapter; later calls only swap its entries.
        if (adapter == null) {
            adapter = new PopGridAdapter(this, getContext(), itemWidth, mode);
            adapter.setData(entries);
            setAdapter(adapter);
        } else {
            adapter.setData(entries);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<ArrayList<AppEntry>> onCreateLoader(int id, Bundle data) {
        switch (id) {
            case 100:
                // The ContactLoader is built with the query current at that time. Later
                // creations before stopLoading reuse it and mark its content changed to reload.
                if (loader == null) {
                    loader = new ContactLoader(getContext(), query);
                } else {
                    // Reuse keeps the query the loader was built with; a new query takes effect
                    // only after stopLoading.
                    loader.onContentChanged();
                }
                return loader;
        }
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            AppEntry entry = (AppEntry) adapter.getItem(position);
            // Null entries are ignored, and so are clicks made before any item listener is set.
            if (entry != null && itemListener != null) {
                itemListener.onItemClicked(entry);
            }
        }
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<AppEntry> entries = (ArrayList<AppEntry>) data;
        switch (loader.getId()) {
            case 100:
                if (loadListener != null) {
                    // Empty and null results both reach the listener as a count of 0 with no list.
                    if (entries == null || entries.isEmpty()) {
                        loadListener.onLoaded(0, null);
                    } else {
                        loadListener.onLoaded(entries.size(), entries);
                    }
                }

                if (adapter == null) {
                    adapter = new PopGridAdapter(this, getContext(), itemWidth, mode);
                    // The adapter receives the list as delivered, which may be null or empty.
                    adapter.setData(entries);
                    setAdapter(adapter);
                } else {
                    adapter.setData(entries);
                    adapter.notifyDataSetChanged();
                }
                return;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
