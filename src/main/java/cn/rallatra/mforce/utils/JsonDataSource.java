package cn.rallatra.mforce.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.widget.common.table.TableDataSource;

/**
 * Each row is a JSON object string, and row i is read with keys entry i.
 */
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
     * Reads msgId from the first row. A null list, an empty first row or a missing field gives an
     * empty string.
     */
    public final String getMsgId()
    {
        Object obj;
        if (rows == null)
        {
            obj = "";
        } else
        {
            obj = rows.get(0);
        }
        if (StringUtils.isEmpty(((String) (obj))))
        {
            return "";
        }
        obj = getParser().parse(((String) (obj))).getAsJsonObject();
        if (((JsonObject) (obj)).has("msgId") && !((JsonObject) (obj)).get("msgId").isJsonNull())
        {
            return ((JsonObject) (obj)).get("msgId").getAsString();
        } else
        {
            return "";
        }
    }

    /**
     * Same as getMsgId, but reads behaviorId.
     */
    public final String getBehaviorId()
    {
        Object obj;
        if (rows == null)
        {
            obj = "";
        } else
        {
            obj = rows.get(0);
        }
        if (StringUtils.isEmpty(((String) (obj))))
        {
            return "";
        }
        obj = getParser().parse(((String) (obj))).getAsJsonObject();
        if (((JsonObject) (obj)).has("behaviorId") && !((JsonObject) (obj)).get("behaviorId").isJsonNull())
        {
            return ((JsonObject) (obj)).get("behaviorId").getAsString();
        } else
        {
            return "";
        }
    }

    /**
     * The column key argument is ignored. Row i is looked up with keys entry i. A missing field
     * gives null, but an empty row gives an empty string.
     */
    @Override
    public final String getValue(int i, String s, boolean flag)
    {
        Object obj;
        if (rows == null)
        {
            obj = "";
        } else
        {
            obj = rows.get(i);
        }
        if (StringUtils.isEmpty(((String) (obj))))
        {
            return "";
        }
        obj = getParser().parse(((String) (obj)));
        s = (String)keys.get(i);
        obj = ((JsonElement) (obj)).getAsJsonObject();
        if (((JsonObject) (obj)).has(s) && !((JsonObject) (obj)).get(s).isJsonNull())
        {
            return ((JsonObject) (obj)).get(s).getAsString();
        } else
        {
            return null;
        }
    }

    /**
     * Created on first use and reused after that.
     */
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
