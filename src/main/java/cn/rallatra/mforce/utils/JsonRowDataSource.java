/*
 * Reads table cells from a list of JSON object strings: getValue(i, s) parses row i and returns
 * field s. It gives "" when the row is empty or the field is missing or JSON null. The source is
 * read-only, and changed is never set in this class.
 */
package cn.rallatra.mforce.utils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

public final class JsonRowDataSource
    implements TableDataSource
{

    public JsonRowDataSource(List<String> list)
    {
        rows = list;
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final String getRowKey()
    {
        return null;
    }

    @Override
    public final boolean isEditable()
    {
        return false;
    }

    @Override
    public final boolean isChanged()
    {
        return changed;
    }

    @Override
    public final void setValue(int i, String s, String s1)
    {
    }

    @Override
    public final String getValue(int i, String s, boolean flag)
    {
        // rows comes from the constructor and must be non-null, with i inside its range.
        Object row = rows.get(i);
        if (StringUtils.isEmpty(((String) (row))))
        {
            return "";
        }
        // The parser is created on first use and reused for every later row.
        if (parser == null)
        {
            parser = new JsonParser();
        }
        row = parser.parse(((String) (row))).getAsJsonObject();
        if (((JsonObject) (row)).has(s) && !((JsonObject) (row)).get(s).isJsonNull())
        {
            return ((JsonObject) (row)).get(s).getAsString();
        } else
        {
            return "";
        }
    }

    private JsonParser parser;
    private List<String> rows;
    private boolean changed;
}
