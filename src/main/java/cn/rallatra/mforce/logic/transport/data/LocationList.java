package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

import java.util.List;

/**
 * Positions of a message.
 */
public class LocationList extends BaseEntity {

    private List<LocationData> locations;

    /**
     * @return the object read from its JSON, or null for malformed JSON
     */
    public static LocationList parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, LocationList.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final List<LocationData> getLocations() {
        return locations;
    }
}
