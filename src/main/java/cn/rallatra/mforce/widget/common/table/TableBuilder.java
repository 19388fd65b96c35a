package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

/**
 * Builds a list that shows rows under the given columns.
 */
public final class TableBuilder
{

    private final Context context;

    private TableColumn[] columns;

    private List<TableDataSource> rows;

    public TableBuilder(Context context)
    {
        this.context = context;
    }

    public void setColumns(TableColumn[] columns)
    {
        this.columns = columns;
    }

    public void setRows(List<TableDataSource> rows)
    {
        this.rows = rows;
    }

    /**
     * A list whose adapter (a TableAdapter) shows the rows.
     */
    public ListView build()
    {
        ListView list = new ListView(context);
        list.setAdapter(new TableAdapter(context, columns, rows));
        return list;
    }
}
