package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixdevan.sxyf.R;
import cn.rallatra.mforce.utils.ListLoader;
import cn.rallatra.mforce.widget.common.table.TableColumn;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.property.PropertyBag;

import java.util.List;

/**
 * Base of the table widgets: a list of rows (TableDataSource) under columns, with a text while it
 * has no rows. The columns come from the property's "columns" (each a name and a title) unless a
 * subclass sets them; subclasses read their rows in refreshData and hand them to the list in
 * setupTable. The rows are read on the first resume.
 */
public abstract class BaseTableWidget extends Widget implements AdapterView.OnItemClickListener,
        ListLoader.Listener {

    /** The table's columns; null for none. */
    protected TableColumn[] columns;

    private ListView table;
    private boolean loaded;

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_table, container, false);
            table = (ListView) view.findViewById(R.id.widget_table_list);
            TextView empty = (TextView) view.findViewById(R.id.widget_table_empty);
            String emptyTitle = getEmptyTitle();
            empty.setText(emptyTitle != null ? emptyTitle : "");
            table.setEmptyView(empty);
            columns = readColumns(getProperty());
        }
        return view;
    }

    private static TableColumn[] readColumns(PropertyBag property) {
        List<PropertyBag> list = property != null ? property.getList("columns") : null;
        if (list == null) {
            return null;
        }
        TableColumn[] result = new TableColumn[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new TableColumn();
            result[i].setName(list.get(i).getString("name"));
            result[i].setTitle(list.get(i).getString("title"));
        }
        return result;
    }

    protected final ListView getTable() {
        return table;
    }

    /**
     * The text shown while the table has no rows; null for none.
     */
    protected String getEmptyTitle() {
        return getWidgetContext().getContext().getString(R.string.widget_table_empty);
    }

    /**
     * Reads the rows (and the columns where the subclass finds them), then shows them.
     */
    protected abstract void refreshData();

    /**
     * Hands the rows read last to the table.
     */
    protected abstract void setupTable();

    /**
     * Reads the rows unless they were read already.
     */
    protected final void ensureLoaded() {
        if (!loaded && table != null) {
            loaded = true;
            refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ensureLoaded();
    }

    /**
     * Lets the rows the table shows go (TableDataSource.release) and empties it, before new rows.
     */
    protected final void resetTable() {
        ListAdapter shown = table.getAdapter();
        if (shown != null) {
            for (int i = 0; i < shown.getCount(); i++) {
                Object row = shown.getItem(i);
                if (row instanceof TableDataSource) {
                    ((TableDataSource) row).release();
                }
            }
        }
        table.clearChoices();
        table.setAdapter(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void release() {
        super.release();
        if (table != null) {
            table.setAdapter(null);
        }
        loaded = false;
    }
}
