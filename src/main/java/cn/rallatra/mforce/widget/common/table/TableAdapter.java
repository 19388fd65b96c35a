package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.utils.JsonRowDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows table rows as lines of equal-width cells, one per column. A TableHeaderBase shows its text
 * across the line; a TableModel row shows the column title wherever it has no value.
 */
public class TableAdapter extends BaseAdapter
{

    private final Context context;

    private final TableColumn[] columns;

    private List<TableDataSource> rows;

    /** The keys of a time table's cells (JsonRowDataSource rows): the first column's, the others'. */
    private List<String> timeKeys;
    private List<String> dataKeys;

    public TableAdapter(Context context, TableColumn[] columns, List<TableDataSource> rows)
    {
        this.context = context;
        this.columns = columns != null ? columns : new TableColumn[0];
        this.rows = rows != null ? rows : new ArrayList<TableDataSource>();
    }

    /** The keys whose values a time table's cell shows, but in its first column. */
    public final void setTitles(List<String> keys)
    {
        dataKeys = keys;
    }

    /** The keys whose values a time table's cell shows in its first column (the time). */
    public final void setSubtitles(List<String> keys)
    {
        timeKeys = keys;
    }

    public final void setRows(List<TableDataSource> rows)
    {
        this.rows = rows != null ? rows : new ArrayList<TableDataSource>();
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public Object getItem(int position)
    {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEnabled(int position)
    {
        TableDataSource row = rows.get(position);
        return !(row instanceof TableHeaderBase) || ((TableHeaderBase) row).isSelectable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TableDataSource row = rows.get(position);
        LinearLayout line = new LinearLayout(context);
        line.setOrientation(LinearLayout.HORIZONTAL);
        if (row instanceof TableHeaderBase) {
            line.addView(cell(((TableHeaderBase) row).getTitle()),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return line;
        }
        for (int i = 0; i < columns.length; i++) {
            List<String> keys = i == 0 && timeKeys != null ? timeKeys : dataKeys;
            String value = row instanceof JsonRowDataSource && keys != null ? joinValues(row, i, keys)
                    : row.getValue(i, columns[i].getName(), false);
            if (value == null && row instanceof TableModel) {
                value = columns[i].getTitle();
            }
            line.addView(cell(value),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return line;
    }

    /** The values of the keys in the cell, one a line. */
    private static String joinValues(TableDataSource row, int index, List<String> keys)
    {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            String value = row.getValue(index, key, false);
            if (value != null && value.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        return text.toString();
    }

    private TextView cell(String text)
    {
        TextView view = new TextView(context);
        view.setText(text != null ? text : "");
        return view;
    }
}
