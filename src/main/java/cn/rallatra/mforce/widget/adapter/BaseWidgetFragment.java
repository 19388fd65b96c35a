package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.widget.common.table.TableBuilder;
import cn.rallatra.mforce.widget.common.table.TableColumn;
import cn.rallatra.mforce.widget.common.table.TableDataSource;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.property.PropertyBag;
import cn.ixdevan.sxyf.R;

import java.util.List;

/**
 * A widget that shows the rows (TableDataSource) its loader LOADER_ROWS loads in a list, under the
 * property's "columns" (each a name and a title), with a text while there are none. Subclasses create that loader in onCreateLoader; the base has none.
 * destroy() runs when the widget is released.
 */
public class BaseWidgetFragment extends Widget implements LoaderManager.LoaderCallbacks {

    protected static final int LOADER_ROWS = 20016;

    private ListView list;
    private TableColumn[] columns;

    @Override
    protected View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_table, container, false);
            list = (ListView) view.findViewById(R.id.widget_table_list);
            TextView empty = (TextView) view.findViewById(R.id.widget_table_empty);
            empty.setText(R.string.widget_table_empty);
            list.setEmptyView(empty);
            ActionRouter.setupListView(list);
            List<PropertyBag> given = getProperty() != null ? getProperty().getList("columns") : null;
            if (given != null) {
                columns = new TableColumn[given.size()];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = new TableColumn();
                    columns[i].setName(given.get(i).getString("name"));
                    columns[i].setTitle(given.get(i).getString("title"));
                }
            }
            ActionRouter.initLoader(getWidgetContext(), LOADER_ROWS, null, this);
        }
        return view;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == LOADER_ROWS && list != null) {
            TableBuilder builder = new TableBuilder(list.getContext());
            builder.setColumns(columns);
            builder.setRows((List<TableDataSource>) data);
            list.setAdapter(builder.build().getAdapter());
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (list != null) {
            list.setAdapter(null);
        }
    }

    /** Lets go of what the widget holds; called from release. */
    protected void destroy() {
        ActionRouter.destroyLoader(getWidgetContext(), LOADER_ROWS);
    }

    @Override
    protected void release() {
        super.release();
        destroy();
    }
}
