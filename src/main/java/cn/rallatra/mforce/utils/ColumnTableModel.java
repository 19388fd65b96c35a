/*
 * Carries only a column array and a finished flag. It is not editable, reports no change, has no
 * row key and returns null for every value, while setValue and release do nothing.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.TableColumn;
import cn.rallatra.mforce.widget.common.table.TableModel;

public final class ColumnTableModel
    implements TableModel
{

    public ColumnTableModel()
    {
    }

    @Override
    public final TableColumn[] getColumns()
    {
        return columns;
    }

    @Override
    public final boolean isEditable()
    {
        return false;
    }

    @Override
    public final String getRowKey()
    {
        return null;
    }

    @Override
    public final boolean isChanged()
    {
        return false;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final String getValue(int i, String s, boolean flag)
    {
        return null;
    }

    @Override
    public final void setValue(int i, String s, String s1)
    {
    }

    public final void setColumns(TableColumn atablecolumn[])
    {
        columns = atablecolumn;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    /**
     * finished only goes from false to true; nothing here resets it.
     */
    public final void markFinished()
    {
        finished = true;
    }

    /**
     * Null until setColumns, and getColumns returns the array as stored.
     */
    TableColumn columns[];
    private boolean finished;
}
