/*
 * Exposes one StudentRankItem as a table row whose cells can be overwritten. setValue stores a
 * string per column index, and getValue returns that string before falling back to the item's
 * score, rank or course, chosen by column name. The name column always comes from the item. The
 * item's name and student id also serve as label and key. After release, nothing that reads the
 * item may be called.
 */
package cn.rallatra.mforce.utils;

import android.util.SparseArray;

import cn.rallatra.mforce.extend.school.report.StudentRankItem;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

public final class StudentRankCellTableModel
    implements LabelProvider, TableDataSource
{

    public StudentRankCellTableModel(StudentRankItem studentrankitem)
    {
        item = studentrankitem;
    }

    /**
     * Only resets the flag; nothing in this class sets changed to true.
     */
    public final void reset()
    {
        changed = false;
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
        item = null;
        if (values != null)
        {
            values.clear();
            values = null;
        }
    }

    @Override
    public final void setValue(int i, String s, String s1)
    {
        if (values == null)
        {
            // Created on first use, so a model that is never edited holds no array.
            values = new SparseArray<String>();
        }
        // The key is the index alone, and the column name is ignored. After setValue(2, "score",
        // "95"), getValue(2, "rank", ...) also returns "95", and a second put at index 2 replaces
        // the first.
        values.put(i, s1);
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
        // Stored values are ignored for the name column, even one set at the same index.
        if ("name".equals(s))
        {
            s = item.getName();
        } else
        {
            // Values set for a cell take precedence over the item's own fields.
            if (values != null && values.indexOfKey(i) >= 0)
            {
                return values.get(i);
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
                // Column names other than score, rank and course give "".
                return "";
            }
        }
        return s;
    }

    private boolean changed;
    private StudentRankItem item;
    private SparseArray<String> values;
}
