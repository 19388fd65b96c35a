package cn.rallatra.mforce.logic.model;

import com.google.gson.JsonParseException;

import cn.rallatra.mforce.logic.transport.data.LocationData;
import cn.rallatra.mforce.utils.JsonUtils;

/**
 * The data of a position message: the position it reports.
 */
public final class PositionEnvelope {

    private LocationData position;

    /**
     * Reads a message's data; null when it is not valid.
     */
    public static PositionEnvelope parse(String data) {
        try {
            return JsonUtils.getGson().fromJson(data, PositionEnvelope.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public LocationData getPosition() {
        return position;
    }
}
