/*
 * Table header carrying the given text, passed straight to TableHeaderBase.
 */
package cn.rallatra.mforce.utils;

import cn.rallatra.mforce.widget.common.table.TableHeaderBase;

public final class TextTableHeader extends TableHeaderBase
{

    public TextTableHeader(String s)
    {
        super(s);
    }
}
