package cn.rallatra.mforce.logic.model;

import com.google.gson.JsonParseException;

import java.util.List;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * The data of a position message: its entries and its address.
 */
public final class PositionInfo {

    private List<PositionItem> items;
    private AddressInfo address;

    /**
     * Reads the JSON data of a message; null when it is not valid.
     */
    public static PositionInfo parse(String data) {
        try {
            return JsonUtils.getGson().fromJson(data, PositionInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<PositionItem> getItems() {
        return items;
    }

    public AddressInfo getAddress() {
        return address;
    }
}
