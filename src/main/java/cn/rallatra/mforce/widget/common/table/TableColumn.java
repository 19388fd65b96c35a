package cn.rallatra.mforce.widget.common.table;

/**
 * A table column: the key its cells are read by, and the title its header shows.
 */
public final class TableColumn
{

    private String name;

    private String title;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
