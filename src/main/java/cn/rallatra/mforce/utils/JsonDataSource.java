/*
 * Reads table cells from a list of JSON object strings paired with a list of keys. getValue(i)
 * parses row i and returns the field named by the key at index i, ignoring the column name passed
 * in. getMsgId and getBehaviorId read those fields from the first row only. A single JsonParser is
 * created lazily and reused. The source is read-only: setValue and release do nothing and
 * isChanged always returns false.
 */
package cn.rallatra.mforce.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

public final class JsonDataSource
    implements TableDataSource
{

    public JsonDataSource()
    {
    }

    @Override
    public final boolean isChanged()
    {
        return false;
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

    public final void setKeys(List<String> list)
    {
        keys = list;
    }

    public final void setRows(List<String> list)
    {
        rows = list;
    }

    @Override
    public final void setValue(int i, String s, String s1)
    {
    }

    /**
     * Returns "" when rows is null, the first row is empty, or msgId is missing or JSON null. A
     * non-null but empty rows list makes get(0) throw IndexOutOfBoundsException.
     */
    public final String getMsgId()
    {
        Object row;
        if (rows == null)
        {
            row = "";
        } else
        {
            row = rows.get(0);
        }
        if (StringUtils.isEmpty(((String) (row))))
        {
            return "";
        }
        // Gson throws IllegalStateException here if the row parses to something other than a JSON
        // object.
        row = getParser().parse(((String) (row))).getAsJsonObject();
        if (((JsonObject) (row)).has("msgId") && !((JsonObject) (row)).get("msgId").isJsonNull())
        {
            return ((JsonObject) (row)).get("msgId").getAsString();
        } else
        {
            return "";
        }
    }

    /**
     * Same steps as getMsgId, reading behaviorId from the first row.
     */
    public final String getBehaviorId()
    {
        Object row;
        if (rows == null)
        {
            row = "";
        } else
        {
            row = rows.get(0);
        }
        if (StringUtils.isEmpty(((String) (row))))
        {
            return "";
        }
        row = getParser().parse(((String) (row))).getAsJsonObject();
        if (((JsonObject) (row)).has("behaviorId") && !((JsonObject) (row)).get("behaviorId").isJsonNull())
        {
            return ((JsonObject) (row)).get("behaviorId").getAsString();
        } else
        {
            return "";
        }
    }

    @Override
    public final String getValue(int i, String s, boolean flag)
    {
        Object row;
        if (rows == null)
        {
            row = "";
        } else
        {
            row = rows.get(i);
        }
        // An empty row gives "", but a missing or JSON-null field gives null below, so callers see
        // two different empty results.
        if (StringUtils.isEmpty(((String) (row))))
        {
            return "";
        }
        row = getParser().parse(((String) (row)));
        // The same index picks both the row and the key. For example, keys ["name","age"] with i =
        // 1 reads age from row 1. keys must be set before any non-empty row is read.
        s = (String)keys.get(i);
        row = ((JsonElement) (row)).getAsJsonObject();
        if (((JsonObject) (row)).has(s) && !((JsonObject) (row)).get(s).isJsonNull())
        {
            return ((JsonObject) (row)).get(s).getAsString();
        } else
        {
            return null;
        }
    }

    private JsonParser getParser()
    {
        if (parser == null)
        {
            parser = new JsonParser();
        }
        return parser;
    }

    private List<String> keys;
    private JsonParser parser;
    private List<String> rows;
}
