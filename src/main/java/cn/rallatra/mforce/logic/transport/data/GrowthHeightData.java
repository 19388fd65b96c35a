package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;

/**
 * A child's height and weight record.
 */
public class GrowthHeightData extends BaseEntity {

    private float height;
    private float weight;

    /**
     * @return the object read from its JSON, or null for malformed JSON
     */
    public static GrowthHeightData parse(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, GrowthHeightData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the object read from its JSON, or null for malformed JSON
     */
    public static GrowthHeightData fromJson(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, GrowthHeightData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this, GrowthHeightData.class);
    }

    public final float getHeight() {
        return height;
    }

    public final void setHeight(float height) {
        this.height = height;
    }

    public final float getWeight() {
        return weight;
    }

    public final void setWeight(float weight) {
        this.weight = weight;
    }
}
