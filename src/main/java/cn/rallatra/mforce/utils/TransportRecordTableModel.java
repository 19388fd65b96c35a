/*
 * Read-only table model for one TransportRecord. getValue maps the column names name, amount, id
 * and rate to the record's getters and any other name to "", leaving the index and flag unused.
 * markChanged sets changed, which nothing here clears; setValue and release do nothing.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.logic.transport.data.TransportRecord;
import cn.rallatra.mforce.widget.common.table.TableColumn;
import cn.rallatra.mforce.widget.common.table.TableModel;

public final class TransportRecordTableModel
    implements TableModel
{

    public TransportRecordTableModel(TableColumn atablecolumn[], TransportRecord transportrecord)
    {
        // The array is kept as given and returned as is by getColumns.
        columns = atablecolumn;
        transportRecord = transportrecord;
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
        return changed;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final String getValue(int i, String s, boolean flag)
    {
        // Only id and rate check for a null record and return "" in that case; name and amount
        // call the record directly, so they need a non-null record.
        if ("name".equals(s))
        {
            s = transportRecord.getName();
        } else
        {
            if ("amount".equals(s))
            {
                return transportRecord.getAmount();
            }
            if ("id".equals(s))
            {
                if (transportRecord == null)
                {
                    return "";
                } else
                {
                    return transportRecord.getId();
                }
            }
            if ("rate".equals(s))
            {
                if (transportRecord == null)
                {
                    return "";
                } else
                {
                    return transportRecord.getRate();
                }
            }
            // Unknown column names fall through to "".
            s = "";
        }
        return s;
    }

    @Override
    public final void setValue(int i, String s, String s1)
    {
    }

    public final void markChanged()
    {
        changed = true;
    }

    private TableColumn columns[];
    private boolean changed;
    private TransportRecord transportRecord;
}
