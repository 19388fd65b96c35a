package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

import java.util.ArrayList;

/**
 * The contacts or organisations picked on a selection screen; it travels as JSON back to the
 * screen that asked.
 */
public class SelectedItemList extends BaseEntity {

    private ArrayList<SelectedItem> items;

    /**
     * @return the object read from its JSON, or null for malformed JSON
     */
    public static SelectedItemList fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, SelectedItemList.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, SelectedItemList.class);
    }

    public final ArrayList<SelectedItem> getItems() {
        return items;
    }

    public final void setItems(ArrayList<SelectedItem> items) {
        this.items = items;
    }
}
