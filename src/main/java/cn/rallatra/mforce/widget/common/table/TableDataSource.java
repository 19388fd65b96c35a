package cn.rallatra.mforce.widget.common.table;

/**
 * One row of a table. Cells are read and written by column index and column key.
 */
public interface TableDataSource
{

    /**
     * The text of the cell in column index, whose key is key; header is true while the header
     * row is drawn.
     */
    String getValue(int index, String key, boolean header);

    /**
     * Stores value as the cell of column index (key key), for rows that keep edits.
     */
    void setValue(int index, String key, String value);

    boolean isEditable();

    /**
     * True when the row's cells were changed since it was built.
     */
    boolean isChanged();

    /**
     * The key that identifies the row; null for none.
     */
    String getRowKey();

    /**
     * Drops what the row holds once the table no longer shows it.
     */
    void release();
}
