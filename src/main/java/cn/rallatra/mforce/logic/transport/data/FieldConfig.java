package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import cn.rallatra.mforce.utils.JsonUtils;

public class FieldConfig {
    public static final String TYPE_NUMBER = "number";
    public static final String TYPE_PERCENT = "percent";

    private String field;
    private String title;
    private boolean editAble;
    private String type;
    private String range;

    public final String getField() {
        return this.field;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isEditAble() {
        return this.editAble;
    }

    public final String getType() {
        return this.type;
    }

    public final String getRange() {
        return this.range;
    }

    public static FieldConfig[] parse(JsonElement element) {
        try {
            FieldConfig[] configs = JsonUtils.getGson().fromJson(element, FieldConfig[].class);
            return configs;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }
}
