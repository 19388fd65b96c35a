package cn.rallatra.mforce.widget.common.table;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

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

    public TableAdapter(Context context, TableColumn[] columns, List<TableDataSource> rows)
    {
        this.context = context;
        this.columns = columns != null ? columns : new TableColumn[0];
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
            String value = row.getValue(i, columns[i].getName(), false);
            if (value == null && row instanceof TableModel) {
                value = columns[i].getTitle();
            }
            line.addView(cell(value),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return line;
    }

    private TextView cell(String text)
    {
        TextView view = new TextView(context);
        view.setText(text != null ? text : "");
        return view;
    }
}
