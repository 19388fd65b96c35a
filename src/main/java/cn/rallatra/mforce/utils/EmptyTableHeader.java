/*
 * Table header built through TableHeaderBase with null text; its constructor is protected.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.TableHeaderBase;

public final class EmptyTableHeader extends TableHeaderBase
{

    protected EmptyTableHeader()
    {
        super(null);
    }
}
