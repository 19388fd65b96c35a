package cn.rallatra.mforce.logic.model;

import com.google.gson.JsonParseException;

import java.util.ArrayList;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * The photos picked for a form field, kept as JSON in the field's value.
 */
public final class PhotoListData {

    private ArrayList<PhotoItem> items;

    /**
     * Reads a field value; null when it is not valid.
     */
    public static PhotoListData parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, PhotoListData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String toJson() {
        return JsonUtils.getGson().toJson(this);
    }

    public ArrayList<PhotoItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<PhotoItem> items) {
        this.items = items;
    }
}
