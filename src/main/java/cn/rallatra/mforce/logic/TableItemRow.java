package cn.rallatra.mforce.logic;

import android.util.SparseArray;

import cn.rallatra.mforce.widget.common.table.TableDataSource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * One line of a message's table (TableRowBuilder): a JSON object whose members are the cells, read
 * by column key. A cell set later for a column (setValue) is shown instead and marks the row
 * changed.
 */
final class TableItemRow implements TableDataSource {
    private final JsonObject line;
    private SparseArray<String> edits;

    TableItemRow(JsonObject line) {
        this.line = line;
    }

    @Override
    public String getValue(int index, String key, boolean header) {
        if (edits != null && edits.indexOfKey(index) >= 0) {
            return edits.get(index);
        }
        JsonElement value = key != null ? line.get(key) : null;
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    @Override
    public void setValue(int index, String key, String value) {
        if (edits == null) {
            edits = new SparseArray<String>();
        }
        edits.put(index, value);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isChanged() {
        return edits != null && edits.size() > 0;
    }

    /**
     * The line's "id", or null.
     */
    @Override
    public String getRowKey() {
        JsonElement id = line.get("id");
        return id != null && id.isJsonPrimitive() ? id.getAsString() : null;
    }

    @Override
    public void release() {
        edits = null;
    }
}
