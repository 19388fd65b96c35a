/*
 * Read-only table model for one StudentRankItem with a fixed column array. getValue maps the
 * column names name, score, rank and course to the item's getters and any other name to "",
 * ignoring the index and flag. The item's name and student id also serve as label and key. changed
 * starts false, and markChanged sets it with nothing here clearing it; setValue and release do
 * nothing.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.extend.school.report.StudentRankItem;
import cn.rallatra.mforce.widget.common.table.TableColumn;
import cn.rallatra.mforce.widget.common.table.TableModel;

public final class StudentRankTableModel
    implements LabelProvider, TableModel
{

    public StudentRankTableModel(TableColumn atablecolumn[], StudentRankItem studentrankitem)
    {
        // The array is kept as given, so getColumns returns the caller's own array.
        columns = atablecolumn;
        item = studentrankitem;
    }

    public final void markChanged()
    {
        changed = true;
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
    public final void setValue(int i, String s, String s1)
    {
    }

    @Override
    public final String getLabel()
    {
        return item.getName();
    }

    @Override
    public final String getKey()
    {
        return item.getStuId();
    }

    @Override
    public final String getValue(int i, String s, boolean flag)
    {
        // Every named column reads the item directly, so the item must be non-null.
        if ("name".equals(s))
        {
            return item.getName();
        }
        if ("score".equals(s))
        {
            return item.getScore();
        }
        if ("rank".equals(s))
        {
            return item.getRank();
        }
        if ("course".equals(s))
        {
            return item.getCourse();
        } else
        {
            return "";
        }
    }

    private boolean changed;
    private TableColumn columns[];
    private StudentRankItem item;
}
