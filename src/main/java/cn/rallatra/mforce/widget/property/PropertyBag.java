package cn.rallatra.mforce.widget.property;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One node of a behavior definition: a JSON object whose "type" names the widget, whose "name"
 * names its place in the parent, whose "children" array holds the child nodes and whose other
 * members are the widget's properties. Child nodes are read on the first load().
 */
public final class PropertyBag {
    private final JsonObject node;
    private List<PropertyBag> children;

    public PropertyBag(JsonObject node) {
        this.node = node;
    }

    /**
     * Parses a behavior definition; a text that is not a JSON object throws a RuntimeException.
     */
    public static PropertyBag parse(String json) {
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException("A behavior definition must be a JSON object.");
        }
        PropertyBag bag = new PropertyBag(root.getAsJsonObject());
        bag.load();
        return bag;
    }

    /**
     * Reads the child nodes once; later calls keep what the first call read.
     */
    public void load() {
        if (children == null) {
            children = getList("children");
        }
    }

    public String getType() {
        return getString("type");
    }

    public String getName() {
        return getString("name");
    }

    public boolean has(String key) {
        JsonElement value = node.get(key);
        return value != null && !value.isJsonNull();
    }

    /**
     * A string, number or boolean as text; an object or array as its JSON; null when absent.
     */
    public String getString(String key) {
        JsonElement value = node.get(key);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /**
     * true, "true" and "1" read as true; any other present value as false.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    public int getInt(String key, int defaultValue) {
        JsonElement value = node.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return defaultValue;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        try {
            return primitive.isNumber() ? primitive.getAsInt() : Integer.parseInt(primitive.getAsString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The objects of a JSON array as bags; other members of the array are skipped. Null when the
     * key is absent or not an array.
     */
    public List<PropertyBag> getList(String key) {
        JsonElement value = node.get(key);
        if (value == null || !value.isJsonArray()) {
            return null;
        }
        JsonArray array = value.getAsJsonArray();
        List<PropertyBag> list = new ArrayList<PropertyBag>(array.size());
        for (JsonElement item : array) {
            if (item.isJsonObject()) {
                list.add(new PropertyBag(item.getAsJsonObject()));
            }
        }
        return list;
    }

    /**
     * The child nodes in their order; empty when there are none.
     */
    public List<PropertyBag> getChildren() {
        load();
        return children == null ? Collections.<PropertyBag>emptyList() : children;
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    /**
     * "visible" defaults to true.
     */
    public boolean isVisible() {
        return getBoolean("visible", true);
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
