package cn.rallatra.mforce.widget.common.table;

/**
 * A row that shows one line of text across the table, such as a section title. Its first cell
 * holds the text; it can be made unselectable.
 */
public class TableHeaderBase implements TableDataSource
{

    private final String title;

    private boolean selectable = true;

    public TableHeaderBase(String title)
    {
        this.title = title;
    }

    public final String getTitle()
    {
        return title;
    }

    public final boolean isSelectable()
    {
        return selectable;
    }

    public final void setSelectable(boolean selectable)
    {
        this.selectable = selectable;
    }

    @Override
    public String getValue(int index, String key, boolean header)
    {
        return index == 0 ? title : null;
    }

    @Override
    public void setValue(int index, String key, String value)
    {
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public boolean isChanged()
    {
        return false;
    }

    @Override
    public String getRowKey()
    {
        return null;
    }

    @Override
    public void release()
    {
    }
}
