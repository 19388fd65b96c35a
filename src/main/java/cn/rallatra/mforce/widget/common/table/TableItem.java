package cn.rallatra.mforce.widget.common.table;

/**
 * A row that can carry a check mark.
 */
public interface TableItem
{

    boolean isCheckable();
}
