package cn.rallatra.mforce.logic.transport.data;

import com.google.gson.Gson;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class ContentObject {
    private static final String TAG = "IMContentObject";

    private String title;
    private String content;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    public static ContentObject parse(String jsonMeeage) {
        ContentObject item;
        try {
            Gson gson = JsonUtils.getGson();
            item = gson.fromJson(jsonMeeage, ContentObject.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
            item = null;
        }

        return item;
    }

    public final String toJson() {
        return JsonUtils.getGson().toJson(this);
    }
}
