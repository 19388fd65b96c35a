package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One value of a list answer.
 */
public class ResponseItem extends BaseEntity {

    private String key;
    private String value;

    /**
     * @return the objects read from a JSON array, or null for malformed JSON
     */
    public static List<ResponseItem> parseList(String json) {
        try {
            return JsonUtils.getGson().fromJson(json, new TypeToken<List<ResponseItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return what the value is, e.g. "4_1" for the id of a new group
     */
    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }
}
