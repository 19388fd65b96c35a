package cn.rallatra.mforce.logic.model;

import com.google.gson.JsonParseException;

import java.util.List;

import cn.rallatra.mforce.logic.store.AppMessage;
import cn.rallatra.mforce.utils.JsonUtils;

/**
 * The media list that a message's data holds.
 */
public final class MediaResponse {

    private List<AppMessage.Media> medias;

    /**
     * Reads a message's data; null when it is not valid.
     */
    public static MediaResponse fromData(String data) {
        try {
            return JsonUtils.getGson().fromJson(data, MediaResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<AppMessage.Media> getMedias() {
        return medias;
    }
}
