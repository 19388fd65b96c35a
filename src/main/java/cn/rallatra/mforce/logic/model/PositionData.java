package cn.rallatra.mforce.logic.model;

import com.google.gson.JsonParseException;

import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.utils.JsonUtils;

/**
 * The position attached to a feed item, as its JSON holds it.
 */
public final class PositionData {

    private LocationData location;

    /**
     * Reads a position; an invalid one gives a PositionData without location.
     */
    public static PositionData parse(String json) {
        PositionData data = null;
        try {
            data = JsonUtils.getGson().fromJson(json, PositionData.class);
        } catch (JsonParseException e) {
            data = null;
        }
        return data != null ? data : new PositionData();
    }

    public LocationData getLocation() {
        return location;
    }
}
