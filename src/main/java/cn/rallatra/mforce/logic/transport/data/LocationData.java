package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * A position: coordinates, address and name, with its direction and state.
 */
public class LocationData extends BaseEntity {

    private String address;
    private String createTime;
    private String direction;
    private String latitude;
    private String longitude;
    private String name;
    private String positionText;
    private String status;

    /**
     * @return the position read from its JSON, or null for malformed JSON
     */
    public static LocationData parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, LocationData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, LocationData.class);
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getCreateTime() {
        return createTime;
    }

    public final void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public final String getDirection() {
        return direction;
    }

    public final String getLatitude() {
        return latitude;
    }

    public final void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public final String getLongitude() {
        return longitude;
    }

    public final void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public final String getName() {
        return name;
    }

    public final String getPositionText() {
        return positionText;
    }

    public final String getStatus() {
        return status;
    }
}
