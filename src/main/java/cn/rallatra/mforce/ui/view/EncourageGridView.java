/*
 * Fills a grid with CategoryEntry items that a ContactListLoader loads for a school and class
 * through the host's LoaderManager. load stores the ids and the listener and starts the loader.
 * onLoadFinished creates the EncourageAdapter on first use and gives it the list. setItems stores
 * RedFlower filters and applies them to the adapter once it exists. Item clicks and, optionally,
 * the first loaded item are reported to the ItemSelectListener.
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

import cn.rallatra.mforce.extend.school.loader.ContactListLoader;
import cn.rallatra.mforce.extend.school.report.RedFlower;
import cn.rallatra.mforce.logic.store.CategoryEntry;

import java.util.ArrayList;

/**
 * Three-column grid of CategoryEntry items loaded with loader id 1, with optional
 * auto-selection of the first item.
 */
public class EncourageGridView extends ExtendGridView implements LoaderManager.LoaderCallbacks,
        AdapterView.OnItemClickListener {

    private EncourageAdapter adapter;

    private ContactListLoader loader;

    private int columnWidth;

    /**
     * Kept here because setItems may run before the adapter exists; onLoadFinished applies it
     * later.
     */
    private ArrayList<RedFlower> pendingItems;

    private Context context;

    private String schoolId;

    private String classId;

    private boolean autoSelectFirst;

    private ItemSelectListener listener;

    public EncourageGridView(Context context) {
        super(context);
        this.context = context;
        configureColumns(context);
        setOnItemClickListener(this);
    }

    public EncourageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureColumns(context);
        setOnItemClickListener(this);
        this.context = context;
    }

    public EncourageGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureColumns(context);
        setOnItemClickListener(this);
        this.context = context;
    }

    // three columns across the screen width
    private void configureColumns(Context context) {
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        columnWidth = (screenWidth - getPaddingLeft() - getPaddingRight()) / 3;
        this.setColumnWidth(columnWidth);
    }

    /**
     * With a null LoaderManager nothing is loaded. Because the ids are stored before initLoader,
     * the loader created for id 1 uses them.
     */
    public final void load(LoaderManager lm, String schoolId, String classId,
            ItemSelectListener listener, boolean autoSelect) {
        this.schoolId = schoolId;
        this.classId = classId;
        this.listener = listener;
        autoSelectFirst = autoSelect;
        if (lm != null) {
            lm.initLoader(1, null, this);
        }
    }

    public final void setItems(ArrayList<RedFlower> items) {
        pendingItems = items;
        if (adapter != null) {
            adapter.setFilters(pendingItems);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Loader<ArrayList<CategoryEntry>> onCreateLoader(int id, Bundle args) {
        // The first call creates the loader. Later calls reuse it and mark its content as changed
        // instead of building a new one with new ids.
        if (loader == null) {
            loader = new ContactListLoader(context, schoolId, classId);
        } else {
            loader.onContentChanged();
        }
        return loader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is told first, then the adapter moves the selection mark to the clicked
        // position and redraws.
        if (adapter != null) {
            CategoryEntry cg = (CategoryEntry) adapter.getItem(position);
            if (cg != null) {
                if (listener != null) {
                    listener.onItemSelected(cg);
                }
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        @SuppressWarnings("unchecked")
        ArrayList<CategoryEntry> list = (ArrayList<CategoryEntry>) data;
        // With auto-select on, the first item is reported before the adapter is updated, and the
        // RedFlower filters are not applied.
        if (autoSelectFirst) {
            if (list != null && !list.isEmpty()) {
                if (listener != null) {
                    listener.onItemSelected(list.get(0));
                }
            }
        }
        if (adapter == null) {
            adapter = new EncourageAdapter(this, context, autoSelectFirst);
            setAdapter(adapter);
        }
        adapter.setItems(list);
        if (!autoSelectFirst) {
            adapter.setFilters(pendingItems);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
