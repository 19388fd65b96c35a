/*
 * FileInfo subtype that adds a recording length, with its own Gson parse and serialize methods.
 */
package cn.rallatra.mforce.extend.school.report;

import cn.rallatra.mforce.utils.JsonUtils;
import cn.rallatra.mforce.utils.Logger;

public class AudioInfo extends FileInfo {
    private static final String TAG = "Audio";
    private int time;                         // 录音时长

    /**
     * Logs under TAG and returns null if Gson throws.
     */
    public static AudioInfo parseAudio(String json) {
        AudioInfo info = null;
        try {
            info = JsonUtils.getGson().fromJson(json, AudioInfo.class);
        } catch (Exception ex) {
            Logger.error(TAG, "fromJson error", ex);
        }
        return info;
    }

    @Override
    public final String toJsonString() {
        return JsonUtils.getGson().toJson(this, AudioInfo.class);
    }

    public final int getTime() {
        return time;
    }

    public final void setTime(int time) {
        this.time = time;
    }
}
