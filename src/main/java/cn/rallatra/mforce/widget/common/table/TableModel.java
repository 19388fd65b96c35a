package cn.rallatra.mforce.widget.common.table;

/**
 * A row that brings the table's columns with it.
 */
public interface TableModel extends TableDataSource
{

    TableColumn[] getColumns();
}
